/*
 * Stand-in for the Umeng share SDK (not served by any registry reachable here): only what the app calls.
 */
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {

    public UMWeb(String url) {
        super(url);
    }
}
