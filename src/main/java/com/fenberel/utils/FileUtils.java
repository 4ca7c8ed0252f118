/*
 * Downloads an image through Glide on a new thread and writes it as a full-quality JPEG into the
 * public Pictures folder. It then asks the media scanner to index the file and posts a toast to
 * the main looper saying whether the save worked.
 */
package com.fenberel.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class FileUtils {
    private static final String TAG = "TAG_FileUtils";

    /**
     * 在后台下载网络图片，保存到系统相册（Pictures 目录）并通知媒体库，完成后提示
     */
    public static void saveImgFromNet(final Context context, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                try {
                    // submit().get() blocks this worker thread until Glide has the bitmap; a
                    // failed load surfaces as ExecutionException and leaves saved false.
                    Bitmap bitmap = Glide.with(context).asBitmap().load(url).submit().get();
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    dir.mkdirs();
                    // Naming by the current millisecond keeps separate saves from overwriting each
                    // other, unless two land in the same millisecond.
                    File file = new File(dir, System.currentTimeMillis() + ".jpg");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                    // 保存图片后发送广播通知更新数据库
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                } catch (InterruptedException | ExecutionException | IOException e) {
                    Logger.e(TAG, "saveImgFromNet: " + e.getMessage());
                }
                // saved is true only when compress succeeded; any caught exception keeps it false,
                // so the failure text is shown.
                final String message = saved ? "图片已保存到相册" : "图片保存失败";
                // Toast 只能在主线程显示
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}
