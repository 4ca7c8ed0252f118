/*
 * Loads an image by URL with Glide off the main thread and turns its ARGB pixels into a zxing
 * luminance source. It binarizes that source and decodes one QR code with the TRY_HARDER hint. It
 * then calls callback.a with the Result, or callback.b when loading fails or no code is found,
 * both on this worker thread.
 */
package com.fenberel.utils.decodeimg;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.yzq.zxinglibrary.e.d_2;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * 下载图片并识别其中的二维码：成功回调 a(result)，任何失败回调 b()
 */
public class QRCodeDecoderThread extends Thread {
    private final Context context;
    private final String imageUrl;
    private final d_2 callback;

    public QRCodeDecoderThread(Context context, String imageUrl, d_2 callback) {
        this.context = context;
        this.imageUrl = imageUrl;
        this.callback = callback;
    }

    @Override
    public void run() {
        Result result;
        try {
            Bitmap bitmap = Glide.with(context).asBitmap().load(imageUrl).submit().get();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One int per pixel, row by row with a stride equal to width; a 200x200 image needs
            // 40,000 entries.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            result = new QRCodeReader().decode(image, hints);
        } catch (InterruptedException | ExecutionException | ReaderException e) {
            callback.b();
            return;
        }
        callback.a(result);
    }
}
