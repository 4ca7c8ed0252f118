/*
 * Two result receivers that move a decode outcome onto their activity's UI thread.
 * QRDecodeCallback, handed to QRCodeDecoderThread by handleImageLongPress, logs the text in a and
 * posts DecodeResultRunnable, or posts DecodeFailedRunnable from b; both carry the image URL so
 * the dialogs can offer to save it. QrDecodeCallback does the same for MainActivity with
 * ScanResultRunnable and ScanFailedRunnable and carries an image path. The two class names differ
 * only in letter case.
 */
package com.fenberel.app;

import com.google.zxing.Result;

import com.fenberel.utils.Logger;
import com.yzq.zxinglibrary.e.d_2;

class QRDecodeCallback implements d_2 {
    final CustomActivityX5 activity;
    final String imageUrl;

    QRDecodeCallback(CustomActivityX5 act, String imageUrl) {
        this.activity = act;
        this.imageUrl = imageUrl;
    }

    @Override
    public void a(Result result) {
        Logger.e("TAG_CustomActivityX5", "Image Decode Success: result = " + result.getText());
        activity.runOnUiThread(new DecodeResultRunnable(this, result));
    }

    @Override
    public void b() {
        Logger.e("TAG_CustomActivityX5", "Image Decode Failed");
        activity.runOnUiThread(new DecodeFailedRunnable(this));
    }
}

class QrDecodeCallback implements d_2 {
    final MainActivity activity;
    final String imagePath;

    QrDecodeCallback(MainActivity activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    @Override
    public void a(Result result) {
        Logger.e("TAG_MainActivity", "Image Decode Success: result = " + result.getText());
        activity.runOnUiThread(new ScanResultRunnable(this, result));
    }

    @Override
    public void b() {
        Logger.e("TAG_MainActivity", "Image Decode Failed");
        activity.runOnUiThread(new ScanFailedRunnable(this));
    }
}
