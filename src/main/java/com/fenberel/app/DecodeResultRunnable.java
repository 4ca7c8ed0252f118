package com.fenberel.app;

import android.text.TextUtils;

import b.d.b.r;

class DecodeResultRunnable implements Runnable {
    final QRDecodeCallback callback;
    final r result;

    DecodeResultRunnable(QRDecodeCallback callback, r result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        if (callback.activity.qrCodeOpenEnabled && !TextUtils.isEmpty(result.g().trim())) {
            callback.activity.showQRCodeDialog(callback.scannedText, result);
        } else if (callback.activity.saveImageEnabled || callback.activity.qrCodeSaveEnabled) {
            callback.activity.showSaveImageDialog(callback.scannedText);
        }
    }
}
