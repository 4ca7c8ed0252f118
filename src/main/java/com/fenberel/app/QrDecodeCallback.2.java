package com.fenberel.app;

import b.d.b.r;

import com.fenberel.utils.Logger;
import com.yzq.zxinglibrary.e.d_2;

class QrDecodeCallback implements d_2 {
    final MainActivity activity;
    final String imagePath;

    QrDecodeCallback(MainActivity activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    @Override
    public void a(r result) {
        Logger.e("TAG_MainActivity", "Image Decode Success: result = " + result.g());
        activity.runOnUiThread(new ScanResultRunnable(this, result));
    }

    @Override
    public void b() {
        Logger.e("TAG_MainActivity", "Image Decode Failed");
        activity.runOnUiThread(new ScanFailedRunnable(this));
    }
}
