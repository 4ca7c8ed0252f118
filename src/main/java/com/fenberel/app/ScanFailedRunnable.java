/*
 * Handles a failed QR decode on a long-pressed image by offering the save dialog for that image,
 * but only when image saving is enabled on the activity.
 */
package com.fenberel.app;

class ScanFailedRunnable implements Runnable {
    private final QrDecodeCallback callback;

    ScanFailedRunnable(QrDecodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The flag is read when the task runs. With the defaults (saving off), a failed decode
        // shows nothing.
        if (callback.activity.saveImageEnabled) {
            callback.activity.showSaveImageDialog(callback.imagePath);
        }
    }
}
