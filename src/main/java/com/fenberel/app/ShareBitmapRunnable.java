package com.fenberel.app;

import android.graphics.Bitmap;

class ShareBitmapRunnable implements Runnable {
    final ImageShareTask imageShareTask;
    final Bitmap bitmap;

    ShareBitmapRunnable(ImageShareTask imageShareTask, Bitmap bitmap) {
        this.imageShareTask = imageShareTask;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        ImageShareTask task = imageShareTask;
        task.activity.shareImage(task.shareMedia, bitmap);
    }
}
