/*
 * Stand-in for the Umeng share SDK (not served by any registry reachable here): only what the app calls.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMEmoji extends BaseMediaObject {

    public UMEmoji(Context context, String url) {
        super(url);
    }
}
