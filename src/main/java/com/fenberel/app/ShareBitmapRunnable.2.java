package com.fenberel.app;

import android.graphics.Bitmap;

class ShareBitmapRunnable implements Runnable {
    private final ShareImageLoader loader;

    private final Bitmap bitmap;

    ShareBitmapRunnable(ShareImageLoader loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        loader.activity.shareImage(loader.media, this.bitmap);
    }
}
