/*
 * Stand-in for the Umeng share SDK (not served by any registry reachable here): only what the app calls.
 * A WeChat mini program message; the url is the web page older clients open instead.
 */
package com.umeng.socialize.media;

public class UMMin extends BaseMediaObject {
    String path;
    String userName;

    public UMMin(String webpageUrl) {
        super(webpageUrl);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
