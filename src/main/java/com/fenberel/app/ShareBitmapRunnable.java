/*
 * Runs on the UI thread with a downloaded bitmap and passes it to the owning activity's
 * shareImage. Each constructor sets exactly one of imageShareTask and loader; run checks loader
 * first and takes the activity and platform from whichever one is set.
 */
package com.fenberel.app;

import android.graphics.Bitmap;

class ShareBitmapRunnable implements Runnable {
    final ImageShareTask imageShareTask;
    final Bitmap bitmap;
    private final ShareImageLoader loader;

    ShareBitmapRunnable(ImageShareTask imageShareTask, Bitmap bitmap) {
        this.imageShareTask = imageShareTask;
        this.bitmap = bitmap;
        this.loader = null;
    }

    ShareBitmapRunnable(ShareImageLoader loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
        this.imageShareTask = null;
    }

    @Override
    public void run() {
        if (loader != null) {
            loader.activity.shareImage(loader.media, this.bitmap);
            return;
        }
        imageShareTask.activity.shareImage(imageShareTask.shareMedia, bitmap);
    }
}
