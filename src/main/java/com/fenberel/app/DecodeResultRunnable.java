/*
 * Runs on the UI thread with a decoded QR result. It offers save or open when opening is enabled
 * and the trimmed text is non-empty; otherwise it shows the save-only dialog if either save flag
 * is set, and does nothing when neither is.
 */
package com.fenberel.app;

import android.text.TextUtils;

import com.google.zxing.Result;

class DecodeResultRunnable implements Runnable {
    final QRDecodeCallback callback;
    final Result result;

    DecodeResultRunnable(QRDecodeCallback callback, Result result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        if (callback.activity.qrCodeOpenEnabled && !TextUtils.isEmpty(result.getText().trim())) {
            callback.activity.showQRCodeDialog(callback.imageUrl, result);
        } else if (callback.activity.saveImageEnabled || callback.activity.qrCodeSaveEnabled) {
            callback.activity.showSaveImageDialog(callback.imageUrl);
        }
    }
}
