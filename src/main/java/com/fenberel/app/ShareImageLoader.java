/*
 * Downloads an image from a URL into a bitmap on the thread that runs it, using Glide. It then
 * hands the bitmap to the UI thread for sharing on the chosen platform, or shows a failure toast
 * there.
 */
package com.fenberel.app;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.concurrent.ExecutionException;

class ShareImageLoader implements Runnable {
    final String url;
    final MainActivity activity;
    final SHARE_MEDIA media;

    ShareImageLoader(MainActivity activity, String url, SHARE_MEDIA media) {
        this.activity = activity;
        this.url = url;
        this.media = media;
    }

    @Override
    public void run() {
        try {
            // get() blocks until Glide finishes loading, so this must run on a worker thread. Load
            // errors arrive as ExecutionException.
            Bitmap bitmap = Glide.with(this.activity.activity).asBitmap().load(url).submit().get();
            if (null != bitmap)
                this.activity.runOnUiThread(new ShareBitmapRunnable(this, bitmap));
            else
                showShareFailed();
        } catch (InterruptedException | ExecutionException e) {
            showShareFailed();
        }
    }

    // Toast 只能在主线程显示
    private void showShareFailed() {
        // Used both when no bitmap is returned and when the download throws. No shareResult is
        // sent in either case.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.activity, "分享异常，重新分享试试。", Toast.LENGTH_LONG).show();
            }
        });
    }
}
