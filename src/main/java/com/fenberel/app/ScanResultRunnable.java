package com.fenberel.app;

import android.text.TextUtils;

import b.d.b.r;

class ScanResultRunnable implements Runnable {
    private final QrDecodeCallback callback;
    private final r result;

    ScanResultRunnable(QrDecodeCallback callback, r result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        if (this.callback.activity.openQrCodeEnabled && !TextUtils.isEmpty(result.g().trim())) {
            this.callback.activity.showImageActionDialog(this.callback.imagePath, this.result);
        } else if (this.callback.activity.saveImageEnabled || this.callback.activity.qrCodeEnabled) {
            this.callback.activity.showSaveImageDialog(this.callback.imagePath);
        }
    }
}
