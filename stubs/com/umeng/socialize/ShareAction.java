/*
 * Stand-in for the Umeng share SDK (not served by any registry reachable here): only what the app calls.
 * share() shares to no real platform: it logs the platform and media under the tag "ShareAction", then
 * reports onStart and onResult for its platform, or onError when the platform is unknown (null).
 * The share board is not rebuilt.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private SHARE_MEDIA platform;
    private Object content;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.content = media;
        return this;
    }

    public ShareAction withText(String text) {
        this.content = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        Log.i("ShareAction", "share " + platform + " " + content);
        if (callback == null) {
            return;
        }
        if (platform == null) {
            callback.onError(null, new Throwable("unknown platform"));
            return;
        }
        callback.onStart(platform);
        callback.onResult(platform);
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        return this;
    }

    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        return this;
    }

    public void open(ShareBoardConfig config) {
    }
}
