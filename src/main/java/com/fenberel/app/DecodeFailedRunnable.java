/*
 * Runs on the UI thread after a failed decode of a long-pressed image and offers the plain save
 * dialog, but only when saveImageEnabled is set.
 */
package com.fenberel.app;

class DecodeFailedRunnable implements Runnable {
    final QRDecodeCallback callback;

    DecodeFailedRunnable(QRDecodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.activity.saveImageEnabled) {
            callback.activity.showSaveImageDialog(callback.imageUrl);
        }
    }
}
