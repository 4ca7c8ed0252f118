/*
 * Fetches a JSON description of the latest version on a background thread and compares its
 * versionCode with the installed one. Only when the fetched number is larger does it post a dialog
 * to the UI thread that can open the download link in another app. checkVersion owns the thread,
 * fetch does the blocking HTTP read, and showUpdateDialog builds the dialog on the main thread.
 * Network failures, bad JSON and a missing versionCode are logged, and nothing is shown.
 */
package com.fenberel.app.version;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenberel.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查更新：在后台读取 url 处的版本信息
 * {"versionCode":2,"versionName":"1.1","content":"更新内容","downloadUrl":"http://.../app.apk"}，
 * 比当前版本新时弹出 VersionUpdateDialog，否则或读取失败时什么也不显示
 */
public class AppVersionChecker {
    private static final String TAG = "TAG_AppVersionChecker";

    public static void checkVersion(final Activity activity, final String url, final int versionCode,
                                    final String versionName, final String appName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject info = new JSONObject(fetch(url));
                    Logger.i(TAG, "installed " + versionCode + " (" + versionName + "), latest " + info);
                    // Strictly greater: a fetched 2 against an installed 2 shows nothing. getInt
                    // throws JSONException when the key is absent, which lands in the catch.
                    if (info.getInt("versionCode") > versionCode) {
                        // Views may only be touched on the UI thread, so the dialog is built
                        // there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showUpdateDialog(activity, appName, info.optString("versionName"),
                                        info.optString("content"), info.optString("downloadUrl"));
                            }
                        });
                    }
                } catch (IOException | JSONException e) {
                    Logger.e(TAG, "checkVersion: " + e.getMessage());
                }
            }
        }).start();
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A connect, or any single read, that waits longer than 5000 ms throws
        // SocketTimeoutException, an IOException that checkVersion catches.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decodes the whole body as UTF-8; an error status makes getInputStream throw before
            // this point.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static void showUpdateDialog(final Activity activity, String appName, String newVersionName,
                                         String content, final String downloadUrl) {
        final VersionUpdateDialog dialog = new VersionUpdateDialog(activity, 30, 260);
        // 对话框的视图在 show() 之后才存在
        dialog.show();
        dialog.getTitleView().setText(appName + " 发现新版本 " + newVersionName);
        dialog.getMessageView().setText(content);
        dialog.setOnBtnClickListener(new VersionUpdateDialog.DialogButtonListener() {
            @Override
            public void onPositiveClick() {
                // Hands the download URL to whichever app handles ACTION_VIEW; nothing is
                // downloaded here.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }
        });
    }
}
