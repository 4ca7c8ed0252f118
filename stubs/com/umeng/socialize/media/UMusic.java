/*
 * Stand-in for the Umeng share SDK (not served by any registry reachable here): only what the app calls.
 */
package com.umeng.socialize.media;

public class UMusic extends BaseMediaObject {
    String targetUrl;

    public UMusic(String musicUrl) {
        super(musicUrl);
    }

    public void setmTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
