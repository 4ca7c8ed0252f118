package com.fenberel.app;

import b.d.b.r;

import com.fenberel.utils.Logger;
import com.yzq.zxinglibrary.e.d_2;

class QRDecodeCallback implements d_2 {
    final CustomActivityX5 activity;
    final String scannedText;

    QRDecodeCallback(CustomActivityX5 act, String text) {
        this.activity = act;
        this.scannedText = text;
    }

    @Override
    public void a(r result) {
        Logger.e("TAG_CustomActivityX5", "Image Decode Success: result = " + result.g());
        activity.runOnUiThread(new DecodeResultRunnable(this, result));
    }

    @Override
    public void b() {
        Logger.e("TAG_CustomActivityX5", "Image Decode Failed");
        activity.runOnUiThread(new DecodeFailedRunnable(this));
    }
}
