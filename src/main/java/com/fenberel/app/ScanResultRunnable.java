/*
 * Handles a decoded QR result by choosing which dialog to show for the long-pressed image. It
 * reads the activity's flags when it runs.
 */
package com.fenberel.app;

import android.text.TextUtils;

import com.google.zxing.Result;

class ScanResultRunnable implements Runnable {
    private final QrDecodeCallback callback;
    private final Result result;

    ScanResultRunnable(QrDecodeCallback callback, Result result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        // Example with the defaults: text "abc" shows the save-or-recognise dialog, while blank
        // text (empty after trimming) falls back to the save-only dialog because QR handling is
        // on.
        if (this.callback.activity.openQrCodeEnabled && !TextUtils.isEmpty(result.getText().trim())) {
            this.callback.activity.showImageActionDialog(this.callback.imagePath, this.result);
        } else if (this.callback.activity.saveImageEnabled || this.callback.activity.qrCodeEnabled) {
            this.callback.activity.showSaveImageDialog(this.callback.imagePath);
        }
    }
}
