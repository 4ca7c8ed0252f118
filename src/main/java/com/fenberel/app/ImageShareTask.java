/*
 * Downloads a share image off the UI thread and hands it back for sharing. run executes on the
 * thread started by shareImageFromUrl and blocks on Glide until the bitmap arrives. It then posts
 * ShareBitmapRunnable to the UI thread, or shows an error toast when the bitmap is null or the
 * load fails or is interrupted.
 */
package com.fenberel.app;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.concurrent.ExecutionException;

class ImageShareTask implements Runnable {
    final CustomActivityX5 activity;
    final String imageUrl;
    final SHARE_MEDIA shareMedia;

    ImageShareTask(CustomActivityX5 act, String url, SHARE_MEDIA share) {
        this.activity = act;
        this.imageUrl = url;
        this.shareMedia = share;
    }

    @Override
    public void run() {
        try {
            // submit().get() blocks until Glide finishes, and Glide refuses to block this way on
            // the main thread, so the task must stay on a worker thread; load failures arrive
            // wrapped in ExecutionException.
            Bitmap bitmap = Glide
                .with(activity.activity)
                .asBitmap()
                .load(imageUrl)
                .submit()
                .get();
            if (bitmap != null) {
                activity.runOnUiThread(new ShareBitmapRunnable(this, bitmap));
            } else {
                showShareError();
            }
        } catch (InterruptedException | ExecutionException e) {
            showShareError();
        }
    }

    // Toasts must be shown on the UI thread; this task runs on a worker thread
    private void showShareError() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.activity, "分享异常，重新分享试试。", Toast.LENGTH_LONG).show();
            }
        });
    }
}
