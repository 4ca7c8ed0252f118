/*
 * Runs the app's single WebView screen. It loads the home URL and exposes this activity to page
 * script as the JavaScript object "android", so pages can share, log in, scan QR codes, launch a
 * mini program, save images and close the screen. Results go back to the page by evaluating a
 * named JavaScript function with a JSON or plain-text argument. The WebViewClient sends special
 * URLs to other apps and marks each page as trusted or not, and most bridge methods do nothing for
 * untrusted pages. Uploads, scanning, saving and geolocation follow one pattern: check
 * permissions, ask if needed, resume in onPermissionsGranted, start an activity for result, then
 * settle the stored callback in onActivityResult.
 */
package com.fenberel.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;

import com.google.gson.Gson;
import com.google.zxing.Result;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.fenberel.app.version.AppVersionChecker;
import com.fenberel.utils.CameraProvider;
import com.fenberel.utils.FileUtils;
import com.fenberel.utils.Logger;
import com.fenberel.utils.decodeimg.QRCodeDecoderThread;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.yzq.zxinglibrary.android.CaptureActivity;


import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implementing the EasyPermissions callbacks lets the library report each permission request back
 * to onPermissionsGranted or onPermissionsDenied. The rationale callbacks only log.
 */
public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    private static final String TAG = "TAG_" + MainActivity.class.getSimpleName();
    /**
     * Anonymous listeners and the helper classes in this package reach the activity through this
     * field. ShareImageLoader, for example, reads it as activity.activity.
     */
    final MainActivity activity = this;

    // 自己定义请求码, 用于做最终的回调依据

    private static final int REQUEST_IMAGE_PICK = 128;
    /**
     * Each flow has its own code, so onActivityResult and the permission callbacks can tell flows
     * apart. Permission requests use 131, 132, 140, 142, 151, 161 and 171. Activity results use
     * 128, 129, 141, 153, 160 and 170.
     */
    private static final int REQUEST_CAMERA_CAPTURE = 129;
    private static final int REQUEST_STORAGE_FOR_PICK = 132;
    private static final int REQUEST_CAMERA_PERMISSION = 131;

    private static final int REQUEST_VIDEO_CAPTURE = 160;
    private static final int REQUEST_VIDEO_PERMISSION = 161;

    private static final int REQUEST_RECORD_AUDIO = 170;
    private static final int REQUEST_RECORD_PERMISSION = 171;

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Stays true only until the first page passes 40 % progress. After that, onProgressChanged no
     * longer touches the progress bar for any later page.
     */
    private boolean pageLoading = true;

    /**
     * Pending file-chooser callbacks: one takes a single Uri, the other an array. Every path that
     * ends an upload hands the pending one a value (null on cancel) and then clears the field.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Set by onShowFileChooser and read by the camera, gallery, video and audio branches of
     * onActivityResult.
     */
    private ValueCallback<Uri[]> uploadMessageArray;

    private static final int REQUEST_LOCATION_PERMISSION = 151;
    /**
     * The geolocation prompt's callback and origin are kept here because the answer may come much
     * later. It can arrive after a runtime permission request or after a return from the location
     * settings screen.
     */
    private GeolocationPermissions.Callback geoCallback;
    private String geoOrigin = "";
    /**
     * Used when the system location settings screen is opened from showGpsDialog. On return,
     * onActivityResult answers the stored geolocation callback.
     */
    private static final int REQUEST_LOCATION_SETTINGS = 153;


    private final boolean enabled = true;

    private static final int REQUEST_SCAN_PERMISSION = 140;
    private static final int REQUEST_SCAN = 141;
    /**
     * Written by saoYiSao before the scan starts and read when the scan result arrives. True loads
     * an http/https result in the WebView; false sends the text to the page's saoYiSaoResult
     * function.
     */
    private boolean scanResultToPage = false;

    private static final int REQUEST_SAVE_PERMISSION = 142;
    /**
     * Holds the image URL while storage permission is being asked for. onPermissionsGranted
     * replays it through saveImgToAlbum.
     */
    private String pendingSaveUrl = "";

    /**
     * Set when a share starts and cleared in onResume. onRestart reads it to decide whether to
     * report a share result that the share SDK may not deliver.
     */
    private boolean waitingForShareResult;
    /**
     * True between onResume and onPause. The delayed check in onRestart reads it.
     */
    private boolean resumed;

    /**
     * The first page loaded. Its host also decides which pages count as trusted, and it is sent as
     * the Referer header for the payment pages handled in shouldOverrideUrlLoading.
     */
    private String homeUrl = "http://www.app-home.example/";
    // set as each page starts: the bridge answers only pages on the host of the screen's own page
    private volatile boolean pageTrusted;
    /**
     * The output target handed to the camera. onActivityResult falls back to it when the result
     * intent carries no data: the URI on Android 10 and later, the file below that.
     */
    private Uri cameraImageUri;
    private File cameraImageFile;

    /**
     * Target file for video capture, created by createVideoFile. onActivityResult reads it back
     * when the camera returns no URI.
     */
    private File videoFile;

    /**
     * Arms a 2000 ms window after the first back press at the root page. A second press inside
     * that window exits.
     */
    private boolean backPressedOnce = false;

    // 长按图片时的处理开关
    boolean saveImageEnabled = false;
    /**
     * The three flags choose what long-pressing an image does. They are package-private so
     * ScanResultRunnable and ScanFailedRunnable can read them. With the defaults (save off, QR on,
     * open-QR on), decodeQrFromImage takes the decoding branch.
     */
    boolean qrCodeEnabled = true;
    boolean openQrCodeEnabled = true;

    /**
     * Bridge methods run on a WebView background thread, not the UI thread. An untrusted page gets
     * no signal at all, just as with the other guarded methods.
     */
    @JavascriptInterface
    public void closePage() {
        if (!pageTrusted) return;
        finish();
    }

    /**
     * Platform names are converted by toShareMedia. The outcome reaches the page later through its
     * shareResult function, never as a return value.
     */
    @JavascriptInterface
    /**
     * 分享文本
     */
    public void shareWithText(String platform, String text) {
        if (!pageTrusted) return;
        shareText(toShareMedia(platform), text);
    }

    /**
     * The image is downloaded on a new thread before sharing. A failed download shows a toast and
     * sends no shareResult.
     */
    @JavascriptInterface
    /**
     * 分享图片
     */
    public void shareWithImage(String platform, String url) {
        if (!pageTrusted) return;
        shareImageFromUrl(toShareMedia(platform), url);
    }

    /**
     * Also reached from the share board in showShareBoardWeb, with the tapped button's keyword, so
     * the trust check applies there too.
     */
    @JavascriptInterface
    /**
     * 分享网页
     */
    public void shareWithWeb(String platform, String title, String description, String thumb, String url) {
        if (!pageTrusted) return;
        shareWeb(toShareMedia(platform), title, description, thumb, url);
    }

    /**
     * Delegates to the share SDK's name-to-enum conversion. The bridge methods pass page strings
     * such as "WEIXIN" through it.
     */
    private SHARE_MEDIA toShareMedia(String platform) {
        return SHARE_MEDIA.convertToEmun(platform);
    }

    /**
     * An empty thumb falls back to the launcher icon in createVideo.
     */
    @JavascriptInterface
    /**
     * 分享视频
     */
    public void shareWithVideo(String platform, String title, String description, String thumb, String mediaUrl) {
        if (!pageTrusted) return;
        shareVideo(toShareMedia(platform), title, description, thumb, mediaUrl);
    }

    /**
     * Only the exact, case-sensitive name "WEIXIN" is accepted. Any other platform gets a toast
     * and no shareResult.
     */
    @JavascriptInterface
    /**
     * 分享表情
     */
    public void shareWithEmoji(String platform, String path) {
        if (!pageTrusted) return;
        if (TextUtils.equals("WEIXIN", platform)) {
            shareEmoji(toShareMedia(platform), path);
        } else {
            Toast.makeText(this.activity, "该平台暂不支持此分享", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Limited to "WEIXIN", like shareWithEmoji. The seven string arguments are passed unchanged
     * into createMin.
     */
    @JavascriptInterface
    /**
     * 分享小程序
     * title：小程序消息title
     * description：小程序消息desc
     * thumb：小程序消息封面图片的url
     * webpageUrl：兼容低版本的网页链接
     * path：小程序页面的路径
     * userName：小程序原始 id
     */
    public void shareWithMin(String platform, String title, String description, String thumb, String webpageUrl, String path, String userName) {
        if (!pageTrusted) return;
        if (TextUtils.equals("WEIXIN", platform)) {
            shareMin(toShareMedia(platform), title, description, thumb, webpageUrl, path, userName);
        } else {
            Toast.makeText(this.activity, "该平台暂不支持此分享", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The page's thumb URL becomes the cover image; an empty thumb uses the launcher icon (see
     * createMusic).
     */
    @JavascriptInterface
    /**
     * 分享音乐
     * thumb：封面图片的url
     * musicUrl：音乐的url
     */
    public void shareWithMusic(String platform, String title, String description, String thumb, String musicUrl, String targetUrl) {
        if (!pageTrusted) return;
        shareMusic(toShareMedia(platform), title, description, thumb, musicUrl, targetUrl);
    }

    /**
     * Same as saoYiSao(false): the decoded text is sent to the page's saoYiSaoResult function
     * rather than opened.
     */
    @JavascriptInterface
    /**
     * 扫一扫二维码
     */
    public void saoYiSao() {
        saoYiSao(false);
    }

    /**
     * The flag is stored before the permission request so it survives the permission round trip.
     * onPermissionsGranted then calls startScan, and the result comes back through
     * onActivityResult with REQUEST_SCAN.
     */
    @JavascriptInterface
    /**
     * 扫一扫二维码
     * 参数：结果要不要跳转到页面
     */
    public void saoYiSao(boolean resultToPage) {
        if (!pageTrusted) return;
        this.activity.scanResultToPage = resultToPage;
        if (EasyPermissions.hasPermissions(this.activity, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startScan();
        } else {
            EasyPermissions.requestPermissions(this.activity, "扫一扫：需要使用你的相机权限、存储权限", REQUEST_SCAN_PERMISSION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Builds a fresh SDK handle from the app id string resource on each call. The three arguments
     * go into the request unchanged; nothing reports back to the page.
     */
    @JavascriptInterface
    /**
     * 启动微信小程序
     * path：小程序的页面路径
     * userName：小程序的原始ID
     * miniprogramType：小程序的发布版本
     */
    public void launchMin(String path, String userName, int miniprogramType) {
        if (!pageTrusted) return;
        String APP_ID = getString(R.string.weixin_appid);
        IWXAPI api = WXAPIFactory.createWXAPI(this.activity, APP_ID);

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; //填小程序原始id
        req.path = path;   //拉起小程序页面的可带参路径
        req.miniprogramType = miniprogramType;
        api.sendReq(req);
    }

    /**
     * Starts a forced authorization and user-info request. The page gets the outcome through its
     * loginResult function.
     */
    @JavascriptInterface
    /**
     * 登录
     */
    public void loginOauth(String platform) {
        if (!pageTrusted) return;
        loginWith(toShareMedia(platform));
    }

    /**
     * With storage permission the download starts at once. Without it, the URL waits in
     * pendingSaveUrl until onPermissionsGranted replays this call. The image dialogs below also
     * call this method.
     */
    @JavascriptInterface
    public void saveImgToAlbum(String url) {
        if (EasyPermissions.hasPermissions(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            FileUtils.saveImgFromNet(this.activity, url);
        } else {
            this.pendingSaveUrl = url;
            EasyPermissions.requestPermissions(this.activity, "保存图片：需要使用你的存储权限", REQUEST_SAVE_PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Always passes force = true, so the SDK asks for authorization even if it already holds some.
     */
    private void loginWith(SHARE_MEDIA platform) {
        Logger.e(TAG, String.format("loginOauth %s in android", platform));
        requestUserInfo(platform, true);
    }

    /**
     * 分享完成
     */
    protected UMShareListener shareListener = new UMShareListener() {
        // Marks a share as in progress, so onRestart can still report completion if the SDK gives
        // no callback when the user comes back.
        @Override
        public void onStart(SHARE_MEDIA platform) {
            /**
             * 分享开始的回调
             */
            Logger.e(TAG, "分享开始：" + platform);
            waitingForShareResult = true;
        }

        // Share and login results share one shape: statusCode "100" means cancelled, "101" success
        // and "102" failure. Here the page receives
        // {"status":true,"statusCode":"101","message":...} as a string argument.
        @Override
        public void onResult(SHARE_MEDIA platform) {
            /**
             * 分享成功
             */
            Gson gson = new Gson();
            Map<String, Object> result = new HashMap<>();
            result.put("status", true);
            result.put("statusCode", "101");
            result.put("message", "分享完成");
            callJavascript("shareResult", gson.toJson(result));
            Logger.e(TAG, "分享完成：" + gson.toJson(result));
        }

        // The message is the throwable's own text, so its wording depends on the SDK's error.
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            /**
             * 分享失败
             */
            Gson gson = new Gson();
            Map<String, Object> result = new HashMap<>();
            result.put("status", false);
            result.put("statusCode", "102");
            result.put("message", t.getMessage());
            callJavascript("shareResult", gson.toJson(result));
            Logger.e(TAG, "分享失败：" + gson.toJson(result));
        }

        // Sends the cancelled shape, with status false and code "100".
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            /**
             * 分享取消
             */
            Gson gson = new Gson();
            Map<String, Object> result = new HashMap<>();
            result.put("status", false);
            result.put("statusCode", "100");
            result.put("message", "分享取消");
            callJavascript("shareResult", gson.toJson(result));
            Logger.e(TAG, "分享取消：" + gson.toJson(result));
        }
    };

    /**
     * 登录完成
     */
    protected UMAuthListener loginAuthListener = new UMAuthListener() {
        // Log only; nothing is sent to the page until the request completes, fails or is
        // cancelled.
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //授权开始的回调
            Logger.e(TAG, "" + platform + " Authorize onStart");
        }

        // The SDK's user-data map is nested under "resource". The page receives, for example,
        // {"status":true,"statusCode":"101","message":...,"resource":{...}}.
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            //授权完成回调
            Gson gson = new Gson();
            Map<String, Object> result = new HashMap<>();
            result.put("status", true);
            result.put("statusCode", "101");
            result.put("message", "登录授权成功");
            result.put("resource", data);
            callJavascript("loginResult", gson.toJson(result));
            Logger.e(TAG, "" + platform + "登录完成：" + gson.toJson(result));
        }

        // An empty "resource" map is still included, so the page finds the key on failure as well
        // as on success.
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            //授权失败回调
            Gson gson = new Gson();
            Map<String, Object> result = new HashMap<>();
            result.put("status", false);
            result.put("statusCode", "102");
            result.put("message", t.getMessage());
            result.put("resource", new HashMap<String, String>());
            callJavascript("loginResult", gson.toJson(result));
            Logger.e(TAG, "" + platform + "登录失败：" + gson.toJson(result));
        }

        // Also sends an empty "resource" map, with code "100".
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            //授权取消的回调
            Gson gson = new Gson();
            Map<String, Object> result = new HashMap<>();
            result.put("status", false);
            result.put("statusCode", "100");
            result.put("message", "登录授权取消");
            result.put("resource", new HashMap<String, String>());
            callJavascript("loginResult", gson.toJson(result));
            Logger.e(TAG, "" + platform + "登录取消：" + gson.toJson(result));
        }
    };

    /**
     * 删除授权
     */
    protected UMAuthListener deleteOauthListener = new UMAuthListener() {
        // Log only.
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //授权开始的回调
            Logger.e(TAG, "" + platform + " deleteOauth Authorize onStart");
        }

        // All three outcomes of removing an authorization go on to a forced login. deleteOauth
        // therefore acts as "log in again", and the page still hears the result through
        // loginResult.
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            //授权完成回调
            Logger.e(TAG, "" + platform + " deleteOauth Authorize succeed ,arg1 = " + action);
            requestUserInfo(platform, true);
        }

        // A failed removal still starts a fresh login.
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            //授权失败回调
            Logger.e(TAG, "" + platform + " deleteOauth Authorize fail : " + t.getMessage());
            requestUserInfo(platform, true);
        }

        // A cancelled removal still starts a fresh login.
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            //授权取消的回调
            Logger.e(TAG, "" + platform + " deleteOauth Authorize cancel ,arg1 = " + action);
            requestUserInfo(platform, true);
        }
    };

    /**
     * Must run before the first loadUrl in initViews, so the clients and the "android" bridge are
     * in place for the home page.
     */
    @SuppressLint({"NewApi", "AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void configureWebView(final WebView webView) {
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        WebSettings settings = webView.getSettings();
        // The agent becomes "MODEL/Android RELEASE/" followed by the WebView's default agent, so
        // pages can tell the device model and OS version.
        String userAgent = Build.MODEL + "/Android " + Build.VERSION.RELEASE + "/" + settings.getUserAgentString();
        settings.setUserAgentString(userAgent);

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDatabaseEnabled(true);

        settings.setSaveFormData(true);
        settings.setSavePassword(true);

        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        // Every load goes to the network and never reuses cached responses.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setSupportZoom(true);
        settings.setSupportMultipleWindows(true);
        // APP cache api
        settings.setAppCacheEnabled(true);
        // Geolocation data is stored under the app-private "database" directory.
        settings.setGeolocationDatabasePath(this.activity.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTPS pages are not allowed to load HTTP subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        } else {
            settings.setMixedContentMode(-1);  //5.0 以前
        }

        // Page script calls these methods as window.android.name(...). Only methods annotated
        // @JavascriptInterface can be called, and most of them first check pageTrusted.
        webView.addJavascriptInterface(this.activity, "android");
    }

    /**
     * Opens a bottom share board with the two buttons from addShareButtons. A tap shares the web
     * page through shareWithWeb with the tapped platform's keyword. The dismiss listener from
     * buildShareBoardConfig reports a cancel.
     */
    private void showShareBoardWeb(String title, String description, String thumb, String url) {
        Logger.e(TAG, "shareWithWeb in android");
        ShareBoardConfig config = buildShareBoardConfig();

        ShareAction shareAction = new ShareAction(this.activity);
        shareAction.setDisplayList();
        addShareButtons(shareAction);
        shareAction.setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                shareWithWeb(snsPlatform.mKeyword, title, description, thumb, url);
            }
        });
        shareAction.open(config);
    }

    /**
     * Each share method follows the same chain: platform, content, shareListener, then share().
     * The page hears the result only through shareListener.
     */
    private void shareWeb(SHARE_MEDIA platform, String title, String description, String thumb, String url) {
        Logger.e(TAG, String.format("shareWithWeb %s in android", platform));
        ShareAction shareAction = new ShareAction(this.activity);
        shareAction.setPlatform(platform)
                .withMedia(createWeb(title, description, thumb, url))
                .setCallback(shareListener)
                .share();
    }

    /**
     * Glide's blocking get() in ShareImageLoader cannot run on the UI thread or hold up the bridge
     * thread, so the download gets its own thread.
     */
    private void shareImageFromUrl(SHARE_MEDIA platform, String url) {
        new Thread(new ShareImageLoader(this, url, platform)).start();
    }

    /**
     * Package-private so helper classes in this package can hand it a downloaded bitmap on the UI
     * thread.
     */
    final void shareImage(SHARE_MEDIA platform, Bitmap bitmap) {
        Logger.e(TAG, String.format("shareWithImage %s in android", platform));
        ShareAction shareAction = new ShareAction(this.activity);
        shareAction.setPlatform(platform)
                .withMedia(createImage(bitmap))
                .setCallback(shareListener)
                .share();
    }

    /**
     * Plain text needs no media object; withText carries it directly.
     */
    private void shareText(SHARE_MEDIA platform, String text) {
        Logger.e(TAG, String.format("shareWithText %s in android", platform));
        ShareAction shareAction = new ShareAction(this.activity);
        shareAction.setPlatform(platform)
                .withText(text)
                .setCallback(shareListener)
                .share();
    }

    /**
     * The media URL, title, description and cover are built by createVideo.
     */
    private void shareVideo(SHARE_MEDIA platform, String title, String description, String thumb, String mediaUrl) {
        Logger.e(TAG, String.format("shareWithVideo %s in android", platform));
        ShareAction shareAction = new ShareAction(this.activity);
        shareAction.setPlatform(platform)
                .withMedia(createVideo(title, description, thumb, mediaUrl))
                .setCallback(shareListener)
                .share();
    }

    /**
     * Path is used as both the emoji and its thumbnail, as createEmoji shows.
     */
    private void shareEmoji(SHARE_MEDIA platform, String path) {
        Logger.e(TAG, String.format("shareWithEmoji %s in android", platform));
        ShareAction shareAction = new ShareAction(this.activity);
        shareAction.setPlatform(platform)
                .withMedia(createEmoji(path))
                .setCallback(shareListener)
                .share();
    }

    /**
     * The web page URL given here is the fallback link that createMin sets up.
     */
    private void shareMin(SHARE_MEDIA platform, String title, String description, String thumb, String webpageUrl, String path, String userName) {
        Logger.e(TAG, String.format("shareWithMin %s in android", platform));
        ShareAction shareAction = new ShareAction(this.activity);
        shareAction.setPlatform(platform)
                .withMedia(createMin(title, description, thumb, webpageUrl, path, userName))
                .setCallback(shareListener)
                .share();
    }

    /**
     * targetUrl becomes the music object's target link in createMusic.
     */
    private void shareMusic(SHARE_MEDIA platform, String title, String description, String thumb, String musicUrl, String targetUrl) {
        Logger.e(TAG, String.format("shareWithMusic %s in android", platform));
        ShareAction shareAction = new ShareAction(this.activity);
        shareAction.setPlatform(platform)
                .withMedia(createMusic(title, description, thumb, musicUrl, targetUrl))
                .setCallback(shareListener)
                .share();
    }

    /**
     * Clears the stored authorization for the platform. deleteOauthListener then starts a new
     * forced login whatever the outcome.
     */
    private void deleteOauth(SHARE_MEDIA platform) {
        UMShareAPI.get(this.activity).deleteOauth(this.activity, platform, deleteOauthListener);
    }

    /**
     * The config is set on the shared SDK instance before getPlatformInfo, so the force flag
     * applies to this request. onDestroy sets it back to false.
     */
    private void requestUserInfo(SHARE_MEDIA platform, boolean force) {
        UMShareAPI.get(this.activity).setShareConfig(new UMShareConfig()
                .isNeedAuthOnGetUserInfo(force)
        );
        UMShareAPI.get(this.activity).getPlatformInfo(this.activity, platform, this.loginAuthListener);
    }

    /**
     * Escapes backslashes first, so the backslashes added for quotes and newlines are not doubled.
     * For example, it's becomes it\'s and the call becomes
     * javascript:shareResult('{"message":"it\'s"}'). A null result turns into the text "null". The
     * function name is not escaped, so callers pass fixed names only.
     */
    private void callJavascript(final String function, final String result) {
        Logger.e(TAG, "function = " + function + " ,result = " + result);
        // 转义结果，避免其内容跳出 JS 字符串
        final String escaped = String.valueOf(result).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // Callers include the bridge thread and SDK callbacks, but WebView methods must be called
        // on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(String.format("javascript:%s('%s')", function, escaped));
            }
        });
    }

    /**
     * Checks each navigation against its rules in order, and the first matching rule decides what
     * happens.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        // Trust is recomputed at the start of each page by comparing hosts, ignoring case. A page
        // on the home host is trusted whatever its scheme, port or path; a subdomain or any other
        // host is not.
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            String host = Uri.parse(url).getHost();
            pageTrusted = host != null && host.equalsIgnoreCase(Uri.parse(homeUrl).getHost());
            super.onPageStarted(view, url, favicon);
        }

        // Every path returns true, so the WebView never follows a link by itself. Pages reach the
        // view only through the explicit loadUrl calls below.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) { //在WebView中而不是系统浏览器中显示
            Logger.e(TAG, "shouldOverrideUrlLoading String: " + url);
            // These schemes are parsed as intent URIs. The named component is cleared and
            // BROWSABLE added, so the target is found through intent filters. If no app matches,
            // the link is dropped. A parse error falls through to the later rules.
            if (url.startsWith("tbopen://") || url.startsWith("mqqwpa://")) {
                try {
                    Intent intent = Intent.parseUri(url,
                            Intent.URI_INTENT_SCHEME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setComponent(null);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On a trusted page, this authorization page is replaced by native login with
            // loginResult. Untrusted pages fall through and load it as an ordinary http URL.
            if (pageTrusted && url.startsWith("https://open.weixin.qq.com/connect/oauth2/authorize")) {
                loginWith(SHARE_MEDIA.WEIXIN);
                return true;
            }

            if (url.toLowerCase().endsWith(".apk") && (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }

            // Converts the direction link into an intent for the map app. It copies the origin,
            // destination, mode and region query parameters, and adds a src of "package|app
            // label". If launching fails, for example because the app is missing, the catch opens
            // the original link with a plain VIEW intent.
            if (url.contains("api.map.baidu.com/direction")) {
                Uri uri = Uri.parse(url);
                try {
                    // The package info is cached in this client's field, so the lookup runs once
                    // per client.
                    if (packageInfo == null) {
                        packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    }
                    appName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();

                    Intent intent = Intent.parseUri("intent://map/direction?origin=" + uri.getQueryParameter("origin")
                                    + "&destination=" + uri.getQueryParameter("destination")
                                    + "&mode=" + uri.getQueryParameter("mode")
                                    + "&region=" + uri.getQueryParameter("region")
                                    + "&src=" + getPackageName() + "|" + appName
                                    + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end"
                            , 0);
                    startActivity(intent); // 启动调用
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(uri);
                    startActivity(intent);
                }
                return true;
            }

            // A marker link becomes a driving route to its point. The destination is "latlng:"
            // plus the location parameter, "|name:" plus the content parameter; origin and region
            // are left empty.
            if (url.contains("api.map.baidu.com/marker")) {
                Uri uri = Uri.parse(url);
                try {
                    if (packageInfo == null) {
                        packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    }
                    appName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();

                    Intent intent = Intent.parseUri("intent://map/direction?origin="
                                    + "&destination=latlng:" + uri.getQueryParameter("location") + "|name:" + uri.getQueryParameter("content")
                                    + "&mode=driving"
                                    + "&region="
                                    + "&src=" + getPackageName() + "|" + appName
                                    + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end"
                            , 0);
                    startActivity(intent); // 启动调用
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(uri);
                    startActivity(intent);
                }
                return true;
            }

            // ACTION_DIAL only fills in the dialer, so no call permission is needed.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            // These pages load in this view with homeUrl as the Referer header.
            if (url.startsWith("https://wx.tenpay.com")) {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", homeUrl);
                view.loadUrl(url, extraHeaders);
                return true;
            }

            if (url.contains("weixin://wap/pay") || url.contains("http://weixin/wap/pay")) {
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // "https" URLs also match the "http" prefix. So every web URL is offered to the
            // payment SDK first, and loaded here only if the SDK does not claim it.
            if (url.startsWith("http") || url.startsWith("https")) {
                PayTask task = new PayTask(activity);
                // 调用H5支付接口，并返回结果页面
                boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final H5PayResultModel result) {
                        // 支付结果返回
                        final String url = result.getReturnUrl();
                        final String resultCode = result.getResultCode();
                        Logger.i(TAG, "支付结果返回 " + resultCode + " , " + url);

                        // The result is used only when both the return URL and the code are
                        // non-empty. The code then chooses between loading and a toast on the UI
                        // thread.
                        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(resultCode)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // "9000" loads the return URL. Codes 8000, 4000, 5000, 6001
                                    // and 6002 each show their toast, and any other code does
                                    // nothing.
                                    if (TextUtils.equals("9000", resultCode)) {
                                        view.loadUrl(url);
                                    } else if (TextUtils.equals("8000", resultCode)) {
                                        Toast.makeText(activity, "正在处理中", Toast.LENGTH_SHORT).show();
                                    } else if (TextUtils.equals("4000", resultCode)) {
                                        Toast.makeText(activity, "订单支付失败", Toast.LENGTH_SHORT).show();
                                    } else if (TextUtils.equals("5000", resultCode)) {
                                        Toast.makeText(activity, "重复请求", Toast.LENGTH_SHORT).show();
                                    } else if (TextUtils.equals("6001", resultCode)) {
                                        Toast.makeText(activity, "用户中途取消", Toast.LENGTH_SHORT).show();
                                    } else if (TextUtils.equals("6002", resultCode)) {
                                        Toast.makeText(activity, "网络连接出错", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                });

                //判断是否成功拦截
                if (!isIntercepted) {
                    view.loadUrl(url);
                }

                return true;
            }

            // Anything not matched above is swallowed without loading, for example a mailto: link
            // or a custom scheme.
            return true;
        }

        // Per-client cache for the map rules; appName is rebuilt from packageInfo each time.
        PackageInfo packageInfo;
        String appName;
    };
    /**
     * Handles load progress, geolocation prompts and file choosers for the WebView.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Logger.e(TAG, "onProgressChanged: " + newProgress);
            // The first time progress passes 40 %, the spinner is kept for 1500 ms more, then the
            // WebView is revealed. For example, 10 and 35 update the bar, 45 schedules the reveal,
            // and later pages never touch the bar.
            if (newProgress > 40) {
                if (pageLoading) {
                    pageLoading = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (webView == null) return; // the screen closed before its page was shown
                            activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.GRAY));
                            progressBar.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                        }
                    }, 1500);
                }
            } else {
                if (pageLoading) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        }

        // The callback and origin go into activity fields because the answer may come after a
        // permission dialog or the settings screen. The prompt has no cancel path, so the user
        // must choose.
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            Logger.e(TAG, "请求定位 -------");
            activity.geoCallback = callback;
            activity.geoOrigin = origin;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("位置信息")
                    .setMessage(origin + ", 允许获取您的地理位置信息吗？")
                    .setCancelable(true)
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Allowing runs the runtime permission check, then the GPS check in
                            // respondGeolocation.
                            checkGeolocationPermission();
                        }
                    }).setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The third argument, true, asks the WebView to remember the refusal for this
                    // origin.
                    callback.invoke(origin, false, true);
                }
            });
            Dialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        // For Android >= 5.0
        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A still-pending earlier request gets null first, so it ends before the new callback
            // replaces it. Returning true promises that the callback will be answered later.
            if (uploadMessageArray != null) {
                uploadMessageArray.onReceiveValue(null);
                uploadMessageArray = null;
            }
            uploadMessageArray = filePathCallback;
            showUploadChooser();
            return true;
        }
    };

    /**
     * The share SDK sees every result first, so activities it started can finish their flow. The
     * four upload branches share a pattern. With no pending callback they return at once; with a
     * result other than RESULT_OK they cancel through resetFileCallbacks.
     */
    @Override
    /**
     *
     * 此函数的参数要注意
     * @param requestCode
     * @param resultCode
     * @param data
     *
     * requestCode为指定的请求码
     * resultCode为返回码
     * data为返回的数据体intent
     *
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 表面意思就是运行一般的指定的代码，在调用第三方的时候需要运行这段代码
         * 这个是第三方开发者的约定代码
         */
        UMShareAPI.get(this.activity).onActivityResult(requestCode, resultCode, data);
        /**
         *  利用设定的requestCode请求码判断返回的数据是哪个操作的返回
         */
        if (requestCode == REQUEST_CAMERA_CAPTURE) {
            if (uploadMessage == null && uploadMessageArray == null)
                return;
            if (resultCode != RESULT_OK) {
                resetFileCallbacks();
                return;
            }
            // A camera given EXTRA_OUTPUT usually returns no data. The photo is then taken from
            // the saved target: the MediaStore URI on Android 10 and later, otherwise a file URI
            // for cameraImageFile. A media-scan broadcast is sent for that target.
            Uri result = (data == null || data.getData() == null) ? null : data.getData();

            if (result == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    result = cameraImageUri;
                } else {
                    result = Uri.fromFile(cameraImageFile);
                }
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                this.activity.sendBroadcast(scanIntent);
            }

            // The array callback takes priority if both callbacks are set.
            if (uploadMessageArray != null) {
                uploadMessageArray.onReceiveValue(new Uri[]{result});
                uploadMessageArray = null;
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == REQUEST_IMAGE_PICK) {
            if (uploadMessage == null && uploadMessageArray == null)
                return;
            if (resultCode != RESULT_OK) {
                resetFileCallbacks();
                return;
            }

            Uri result = (data == null) ? null : data.getData();

            // The array form goes through handleFileChooserResult, which also reads multi-item
            // ClipData.
            if (uploadMessageArray != null) {
                handleFileChooserResult(data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == REQUEST_SCAN) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The scanner returns its text in the "codedContent" extra. Handling is posted
                    // to the WebView's queue. A cancelled scan or missing data leaves the page
                    // without a result.
                    final String codedContent = data.getStringExtra("codedContent");
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            handleScanResult(scanResultToPage, codedContent);
                        }
                    });
                }
            }
        } else if (requestCode == REQUEST_LOCATION_SETTINGS) {
            // The answer follows the current GPS state, not resultCode: turning GPS on in settings
            // grants, leaving it off refuses.
            if (geoCallback != null) {
                geoCallback.invoke(geoOrigin, isGpsEnabled(), true);
            }
        } else if (requestCode == REQUEST_VIDEO_CAPTURE) {
            if (uploadMessage == null && uploadMessageArray == null)
                return;
            if (resultCode != RESULT_OK) {
                resetFileCallbacks();
                return;
            }
            Uri result = (data == null || data.getData() == null) ? null : data.getData();

            Logger.e(TAG, videoFile.length() + "");
            // Falls back to the file passed as EXTRA_OUTPUT, but only if that file exists.
            if (result == null && isFileExists(videoFile)) {
                result = Uri.fromFile(videoFile);
            }
            if (uploadMessageArray != null) {
                uploadMessageArray.onReceiveValue(new Uri[]{result});
                uploadMessageArray = null;
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == REQUEST_RECORD_AUDIO) {
            if (uploadMessage == null && uploadMessageArray == null)
                return;
            if (resultCode != RESULT_OK) {
                resetFileCallbacks();
                return;
            }
            Uri result = (data == null || data.getData() == null) ? null : data.getData();
            // The URI is handed over only when MediaStore resolves it to a path whose file exists.
            if (result != null && isFilePathExists(getPathFromUri(result))) {
                Logger.e(TAG, new File(getPathFromUri(result)).length() + "");
                if (uploadMessageArray != null) {
                    uploadMessageArray.onReceiveValue(new Uri[]{result});
                    uploadMessageArray = null;
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            }
        }
    }

    /**
     * Reads the DATA column of the first row for the URI. A null cursor gives "". The column value
     * itself may be null, and isFilePathExists treats that as missing.
     */
    private String getPathFromUri(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            cursor.close();
            return imagePath;
        }
        return "";
    }

    /**
     * A null file, a missing file or an exception while checking all give false.
     */
    private boolean isFileExists(File file) {
        try {
            if (file != null && file.exists()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null path makes the File constructor throw, which is caught and reported as false.
     */
    private boolean isFilePathExists(String path) {
        try {
            File f = new File(path);
            return isFileExists(f);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An instance that arrives with FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes at once and does
        // no setup.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Logger.i(TAG, "0");
            finish();
            return;
        }
        // A launcher start that does not begin a new task finishes right away, so the existing
        // task is shown instead of a second copy of this screen.
        if (!this.activity.isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            Logger.i(TAG, "10");
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                Logger.i(TAG, "11");
                finish();
                return;
            }
        }

        // The splash screen is started over this one before the content is set, so the WebView
        // loads behind the splash.
        startActivity(new Intent(this, SplashActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        setContentView(R.layout.activity_main);
        initState();
        initViews();

        // Runs only when a version URL is configured, about 1000 ms after the window's decor view
        // gets the posted task.
        if (!TextUtils.isEmpty(BuildConfig.VERSION_CODE_URL)) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportAppVersion();
                }
            }, 1000);
        }
    }

    /**
     * Passes the installed version code, version name and app label to the checker. A failed
     * lookup of its own package is only logged.
     */
    private void reportAppVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int oldVersion = packageInfo.versionCode;
            String oldVersionName = packageInfo.versionName;
            String appName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
            AppVersionChecker.checkVersion(this.activity, BuildConfig.VERSION_CODE_URL, oldVersion, oldVersionName, appName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initState() {

    }

    /**
     * Configuring comes before loadUrl, so the first page already has the clients and the bridge.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        configureWebView(webView);
        webView.loadUrl(this.homeUrl);
        setupLongClickHandler();
    }

    private void setupLongClickHandler() {
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press and blocks the WebView's own handling.
                // Only the image cases can return true.
                final WebView.HitTestResult result = webView.getHitTestResult();
                if (null == result)
                    return false;
                int type = result.getType();
                switch (type) {
                    case WebView.HitTestResult.UNKNOWN_TYPE:
                        Logger.e(TAG, "onLongClick: 未知 = " + result.getExtra());
                        return false;
                    case WebView.HitTestResult.PHONE_TYPE: //处理拨号
                        Logger.e(TAG, "onLongClick: 处理拨号 = " + result.getExtra());
                        return false;
                    case WebView.HitTestResult.EMAIL_TYPE:
                        Logger.e(TAG, "onLongClick: Email = " + result.getExtra());
                        return false;
                    case WebView.HitTestResult.GEO_TYPE: // 地图类型
                        Logger.e(TAG, "onLongClick: 地图类型 = " + result.getExtra());
                        return false;
                    case WebView.HitTestResult.IMAGE_TYPE: // 图片类型
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE: // 带有链接的图片类型
                        // getExtra() holds the image's URL, which is passed on as the image path.
                        Logger.e(TAG, "onLongClick: 图片 = " + result.getExtra());
                        // 获取图片的URL
                        decodeQrFromImage(result.getExtra());
                        // Consumes the press exactly when some image flag is on. That matches
                        // decodeQrFromImage, which does nothing when all three are off.
                        return saveImageEnabled || qrCodeEnabled || openQrCodeEnabled;
                    case WebView.HitTestResult.SRC_ANCHOR_TYPE: //超链接
                        Logger.e(TAG, "onLongClick: 超链接 = " + result.getExtra());
                        return false;
                    case WebView.HitTestResult.EDIT_TEXT_TYPE: // 处理编辑框类型
                        Logger.e(TAG, "onLongClick: 文字类型 = " + result.getExtra());
                        return false;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Flags are save (S), QR (Q) and open-QR (O). All off does nothing. S on with O off shows the
     * save dialog without decoding. Every other mix decodes on a worker thread and lets
     * QrDecodeCallback choose the dialog. The defaults (off, on, on) decode.
     */
    private void decodeQrFromImage(String imagePath) {
        Logger.e(TAG, "saveImage: Norma = " + saveImageEnabled + " , QRCode = " + qrCodeEnabled + " , openQRCode = " + openQrCodeEnabled);
        if (!saveImageEnabled && !qrCodeEnabled && !openQrCodeEnabled) {
            return;
        } else if (saveImageEnabled && ((!qrCodeEnabled && !openQrCodeEnabled) || (qrCodeEnabled && !openQrCodeEnabled))) {
            showSaveImageDialog(imagePath);
        } else {
            new QRCodeDecoderThread(this.activity, imagePath, new QrDecodeCallback(this, imagePath)).start();
        }
    }

    /**
     * 此方法用于调用系统各个入口
     */
    private void showUploadChooser() {
        // Without mounted external storage, the pending upload is cancelled right away and
        // isSdCardMounted shows a toast.
        if (!isSdCardMounted()) {
            resetFileCallbacks();
            return;
        }

        // The dialog cannot be dismissed by touch or back. The user picks an item or the cancel
        // button, and the cancel button settles the callback through resetFileCallbacks.
        String[] uploads = {"相册", "相机"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setItems(uploads, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // 通过相册
                    checkImagePickPermission();
                } else if (which == 1) {
                    // 通过相机
                    checkCameraPermission();
                } else if (which == 2) {
                    // 通过视频
                    checkVideoPermission();
                } else if (which == 3) {
                    // 录音
                    checkRecordPermission();
                }
            }
        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetFileCallbacks();
            }
        }).setCancelable(false).create().show();
    }

    /**
     * 权限的申请和及操作成功的情况下事件的处理
     */


    /**
     * 检查录音权限
     */
    private void checkRecordPermission() {
        // All four upload checks work the same way. If permission is held they start now;
        // otherwise onPermissionsGranted starts them after approval, and onPermissionsDenied
        // cancels the pending upload.
        if (EasyPermissions.hasPermissions(this.activity, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startRecording();
        } else {
            EasyPermissions.requestPermissions(this.activity, "使用录音机：需要使用你的录音权限、存储权限", REQUEST_RECORD_PERMISSION, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * 检查视频权限
     */
    private void checkVideoPermission() {
        // Video needs camera, microphone and storage together.
        if (EasyPermissions.hasPermissions(this.activity, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startVideoCapture();
        } else {
            EasyPermissions.requestPermissions(this.activity, "录制视频：需要使用你的相机权限、录音权限、存储权限", REQUEST_VIDEO_PERMISSION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * 检查相机的权限
     */
    private void checkCameraPermission() {
        // Camera needs camera and storage permissions.
        if (EasyPermissions.hasPermissions(this.activity, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startCamera();
        } else {
            EasyPermissions.requestPermissions(this.activity, "使用相机拍照：需要使用你的相机权限、存储权限", REQUEST_CAMERA_PERMISSION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * 检测存储的权限
     */
    private void checkImagePickPermission() {
        // The gallery needs only storage permission.
        if (EasyPermissions.hasPermissions(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            pickImageFromGallery();
        } else {
            EasyPermissions.requestPermissions(this.activity, "使用图库：需要使用你的存储权限", REQUEST_STORAGE_FOR_PICK, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Asks for both location permissions. On denial, onPermissionsDenied refuses only if coarse
     * location is still missing.
     */
    private void checkGeolocationPermission() {
        Logger.e(TAG, "requestGeolocation: ================== ");
        if (EasyPermissions.hasPermissions(this.activity, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            respondGeolocation(true);
        } else {
            EasyPermissions.requestPermissions(this.activity, "获取位置：需要使用你的位置信息", REQUEST_LOCATION_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /**
     * 录音
     */
    private void startRecording() {
        // If no app handles the record action, startActivityForResult throws. The upload is then
        // cancelled and a toast shown.
        try {
            Intent intent = new Intent();
            intent.setAction(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            Logger.e(TAG, "创建录音文件");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Logger.e(TAG, "启动录音...");
            startActivityForResult(intent, REQUEST_RECORD_AUDIO);
            Logger.e(TAG, "录音中...");
        } catch (ActivityNotFoundException e) {
            resetFileCallbacks();
            Toast.makeText(this.activity, "没有系统录音机程序", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 启动相机
     */
    private void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (intent.resolveActivity(getPackageManager()) != null) {
            Uri photoUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                photoUri = createImageUri();
            } else {
                File cameraImage = null;
                try {
                    cameraImage = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    resetFileCallbacks();
                }
                if (cameraImage != null) {
                    cameraImageFile = cameraImage;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        photoUri = FileProvider.getUriForFile(this.activity,
                                getApplicationContext().getPackageName() + ".fileprovider", cameraImage);
                    } else {
                        photoUri = Uri.fromFile(cameraImage);
                    }
                }
            }
            if (photoUri != null) {
                // Saved for onActivityResult, which uses it when the camera returns no data.
                cameraImageUri = photoUri;
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_CAMERA_CAPTURE);
            } else {
                resetFileCallbacks();
            }
        } else {
            resetFileCallbacks();
        }
    }

    /**
     * 录制视频
     */
    private void startVideoCapture() {
        // The video goes to the public Movies folder as <millis>.mp4. On API 23 and above the
        // camera gets a FileProvider URI, below that a file URI. If the camera cannot be used, the
        // upload is cancelled.
        if (CameraProvider.isCameraCanUse()) {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Logger.e(TAG, "指定启动相机动作，完成");

            createVideoFile();
            Logger.e(TAG, "创建视频文件结束");

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Logger.e(TAG, "添加 7.0 文件权限");

            Uri uri = Uri.fromFile(videoFile);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? FileProvider.getUriForFile(this.activity, this.activity.getApplicationContext().getPackageName() + ".fileprovider", videoFile) : uri);

            Logger.e(TAG, "将uri加入启动相机的额外数据");

            //启动相机程序
            Logger.e(TAG, "启动相机...");
            startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
            Logger.e(TAG, "拍摄中...");
        } else {
            resetFileCallbacks();
        }
    }

    /**
     * mkdirs creates any missing parent folders. The name uses the current time in milliseconds.
     */
    private void createVideoFile() {
        Logger.e(TAG, "开始创建视频文件...");
        String fileName = Calendar.getInstance().getTimeInMillis() + ".mp4";
        Logger.e(TAG, "设置视频文件的名称为：" + fileName);

        videoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), fileName);
        videoFile.getParentFile().mkdirs();
        Logger.e(TAG, "按设置的目录层级创建视频文件，路径：" + videoFile.getAbsolutePath());

        videoFile.setWritable(true);
        Logger.e(TAG, "将视频文件设置可写");
    }

    final void showImageActionDialog(final String imageUrl, final Result result) {
        String[] items = {"保存图片", "识别二维码"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    saveImgToAlbum(imageUrl);
                } else if (which == 1) {
                    String scheme = Uri.parse(result.getText().trim()).getScheme();
                    if (scheme == null) {
                        scheme = "";
                    } else {
                        scheme = scheme.toLowerCase();
                    }
                    if (TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme)) {
                        webView.loadUrl(result.getText().trim());
                    } else if (TextUtils.equals("wxp", scheme)) {
                        Toast.makeText(activity, result.getText().trim() + "\n\n微信支付码，请保存图片后，在微信中识别", Toast.LENGTH_SHORT).show();
                        showSaveImageDialog(imageUrl);
                    } else {
                        Toast.makeText(activity, result.getText().trim(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }).setNegativeButton("取消", null).setCancelable(false).create().show();
    }

    /**
     * A single-item list that leads to saveImgToAlbum. Cancel does nothing else.
     */
    final void showSaveImageDialog(final String imageUrl) {
        String[] items = {"保存图片"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    saveImgToAlbum(imageUrl);
                }
            }
        }).setNegativeButton("取消", null).setCancelable(false).create().show();
    }

    /**
     * 启动程序，打开手机相册
     * 打开相册相当于就是一个跳转界面，这个跳转到手机的相册实现选择图片
     * 这个动作写为一个单独的方法，想调用就直接调用
     */
    private void pickImageFromGallery() {
        // Wrapped in a chooser so the user can pick the gallery app. If no app can pick images,
        // the upload is cancelled.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(Intent.createChooser(intent, "Image Chooser"), REQUEST_IMAGE_PICK);
        } else {
            resetFileCallbacks();
        }
    }

    /**
     * 创建位图文件
     * 主要是生成一个图片的file文件，因为在调用相机的那个界面完成了图片，这个我们必须给他一样东西，这样他才能把拍照的图片放进我们给的文件里面
     */
    private File createImageFile() throws IOException {
        // 定义好的图片路径
        String imageFileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpeg";
        // The name has the form yyyyMMdd_HHmmss.jpeg in the default locale. With mounted storage
        // the folder is DCIM/Camera for two listed brands and DCIM for all others. Null is
        // returned when the folder cannot be created or the file's storage is not mounted.
        String dirPath;
        File cameraFolder;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String brand = Build.BRAND;
            if (brand.equalsIgnoreCase("xiaomi")) {
                dirPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera"; // 把保存的路径赋给这个Path路径
                cameraFolder = new File(dirPath);
            } else if (brand.equalsIgnoreCase("Huawei")) {
                dirPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera"; // 把保存的路径赋给这个Path路径
                cameraFolder = new File(dirPath);
            } else {
                dirPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM";
                cameraFolder = new File(dirPath);
            }
        } else {
            dirPath = null;
            cameraFolder = getExternalFilesDir(Environment.DIRECTORY_DCIM);
        }

        // 图片文件夹不为空的情况下 直接给函数里的图片文件赋值
        File imageFile;
        if (cameraFolder != null) {
            if (!cameraFolder.exists()) {
                // mkdir creates only the last folder level.
                if (!cameraFolder.mkdir()) {
                    return null;
                }
            }
            imageFile = new File(dirPath, imageFileName);

            // 返回最后生成的图片文件
            if (!Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(imageFile))) {
                return null;
            }
            return imageFile;
        } else {
            return null;
        }
    }

    /**
     * 暨创建图片uri
     * Android 10以后使用这种方法
     *
     * @return uri
     */
    private Uri createImageUri() {
        // Inserts an empty image row and returns its content URI, which the camera then writes
        // into. External storage is used when mounted, internal otherwise.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    /**
     * 判断sdcard是否可用
     */
    private boolean isSdCardMounted() {
        // Shows a toast whenever storage is not mounted, so callers only need to stop.
        String state = Environment.getExternalStorageState(); // 得到手机存储状态
        boolean enabled = state.equals(Environment.MEDIA_MOUNTED);
        if (!enabled) {
            Toast.makeText(this.activity, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
        }
        return enabled;
    }

    /**
     * 处理获取到的相册返回信息
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(Intent intent) {
        // Multiple picks come as ClipData and fill an array. A non-null data string then replaces
        // that array with a single URI: with two clip items and a data string, only the
        // data-string URI is delivered. A null intent delivers null. The caller has already
        // checked that the array callback is set.
        Uri[] results = null;

        if (intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageArray.onReceiveValue(results);
        uploadMessageArray = null;
    }

    /**
     * 重置当前的文件路径
     */
    private void resetFileCallbacks() {
        // Null tells the WebView the chooser was cancelled. Because each field is cleared, a
        // second call does nothing.
        if (uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(null);
            uploadMessageArray = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    /**
     * If the camera cannot be used, nothing starts and the page gets no scan result.
     */
    private void startScan() {
        if (CameraProvider.isCameraCanUse()) {
            startActivityForResult(new Intent(this.activity, CaptureActivity.class), REQUEST_SCAN);
        }
    }

    /**
     * Allow with GPS on grants. Allow with GPS off opens the settings dialog first. Deny refuses.
     * A null origin is turned into "" before the callback is used.
     */
    private void respondGeolocation(boolean allow) {
        if (this.activity.geoCallback == null)
            return;
        if (this.activity.geoOrigin == null)
            this.activity.geoOrigin = "";
        Logger.e(TAG, "allowrequestGeolocation: " + allow);
        if (allow) {
            if (isGpsEnabled()) {
                this.activity.geoCallback.invoke(this.activity.geoOrigin, allow, true);
            } else {
                showGpsDialog();
            }
        } else {
            this.activity.geoCallback.invoke(this.activity.geoOrigin, allow, true);
        }
    }

    /**
     * GPS is checked again. Cancel refuses through respondGeolocation(false), and "Settings" comes
     * back through REQUEST_LOCATION_SETTINGS.
     */
    private void showGpsDialog() {
        if (!isGpsEnabled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle("提示")
                    .setMessage("当前应用缺少GPS权限。\n请点击\"设置\"-\"定位服务\"-允许此权限")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            respondGeolocation(false);
                        }
                    })
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // 转到手机设置界面，用户设置GPS
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, REQUEST_LOCATION_SETTINGS); // 设置完成后返回到原来的界面
                        }
                    }).setCancelable(false).show();
        }
    }

    /**
     * Only the GPS provider counts, so network-only location reads as off.
     */
    private boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) this.activity.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void handleScanResult(boolean toPage, String result) {
        Logger.e(TAG, "saoYiSaoResult: " + result);
        if (toPage) {
            if (TextUtils.equals("http", Uri.parse(result.trim()).getScheme()) || TextUtils.equals("https", Uri.parse(result.trim()).getScheme())) {
                webView.loadUrl(result);
            } else {
                Toast.makeText(this.activity, result, Toast.LENGTH_SHORT).show();
            }
        } else
            callJavascript("saoYiSaoResult", result);
    }

    private void addShareButtons(ShareAction shareAction) {
        // The keywords are the enum names, so the share board's callback can turn them back into
        // platforms through toShareMedia. The last two arguments are drawable resource names.
        shareAction.addButton("微信", SHARE_MEDIA.WEIXIN.toString(), "umeng_socialize_wechat", "umeng_socialize_wechat");
        shareAction.addButton("朋友圈", SHARE_MEDIA.WEIXIN_CIRCLE.toString(), "umeng_socialize_wxcircle", "umeng_socialize_wxcircle");
    }

    /**
     * Styles the bottom share board. Its dismiss listener sends the page the cancelled shareResult
     * (status false, code "100").
     */
    @NonNull
    private ShareBoardConfig buildShareBoardConfig() {

        //设置面板位置，背景色
        ShareBoardConfig config = new ShareBoardConfig();
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM);
        config.setShareboardBackgroundColor(Color.WHITE);
        //设置面板title、背景颜色、字体颜色样式
        config.setTitleTextColor(Color.BLACK);
        config.setTitleText("分享方式");
        config.setTitleVisibility(true);
        //设置样列按钮的字体颜色背景色及是否显示
        config.setMenuItemTextColor(Color.BLACK);
        //ShareBoardConfig.BG_SHAPE_CIRCULAR 圆形背景
        //ShareBoardConfig.BG_SHAPE_NONE 方形无圆弧
        //ShareBoardConfig.BG_SHAPE_ROUNDED_SQUARE 圆角方形，需要指定圆弧大小
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_ROUNDED_SQUARE, 10);
        //点击后的背景颜色
        config.setMenuItemIconPressedColor(Color.BLUE);
        config.setMenuItemBackgroundColor(Color.WHITE, Color.GRAY);
        //设置面板的指示器样式
        config.setIndicatorColor(Color.GRAY, Color.BLUE);
        //设置指示器是否显示
        config.setIndicatorVisibility(true);
        //按钮的文字和背景，已经分割线的颜色设置
        config.setCancelButtonTextColor(Color.BLACK);
        config.setCancelButtonBackground(Color.WHITE, Color.GRAY);
        config.setCancelButtonText("取消分享");
        config.setCancelButtonVisibility(true);
        config.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Gson gson = new Gson();
                Map<String, Object> result = new HashMap<>();
                result.put("status", false);
                result.put("statusCode", "100");
                result.put("message", "分享取消");
                callJavascript("shareResult", gson.toJson(result));
                Logger.e(TAG, "分享取消：" + gson.toJson(result));
            }
        });
        return config;
    }

    /**
     * Log only.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Logger.e(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        // The analytics onResume and onPause calls go in pairs. Clearing waitingForShareResult
        // here stops a report from onRestart once the screen is really in front.
        super.onResume();
        MobclickAgent.onResume(this.activity);
        Logger.e(TAG, "onResume");
        this.waitingForShareResult = false;
        this.resumed = true;
    }

    @Override
    protected void onPause() {
        // resumed turns false here, so the check in onRestart can tell the screen is not in front.
        super.onPause();
        MobclickAgent.onPause(this.activity);
        Logger.e(TAG, "onPause");
        this.resumed = false;
    }

    /**
     * onRestart runs before onResume, so the flag is still set when this check runs. The delayed
     * check sends a success shareResult only if the screen is still not resumed 200 ms later.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.e(TAG, "onRestart");
        if (this.waitingForShareResult) {
            this.waitingForShareResult = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!resumed) {
                        Gson gson = new Gson();
                        Map<String, Object> result = new HashMap<>();
                        result.put("status", true);
                        result.put("statusCode", "101");
                        result.put("message", "分享完成");
                        callJavascript("shareResult", gson.toJson(result));
                        Logger.e(TAG, "分享完成，留在微信：" + gson.toJson(result));
                    }
                }
            }, 200);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.e(TAG, "onStop");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes back in WebView history first. At the root, the first press shows a
        // toast and opens a 2000 ms window. A second press inside it ends the whole process with
        // System.exit. The key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                if (backPressedOnce) {
                    System.exit(0);
                } else {
                    Toast.makeText(this.activity, "再按一次退出", Toast.LENGTH_SHORT).show();
                    backPressedOnce = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backPressedOnce = false;
                        }
                    }, 2000);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        UMShareAPI.get(this.activity).setShareConfig(new UMShareConfig()
                .isNeedAuthOnGetUserInfo(false)
        );
        UMShareAPI.get(this.activity).release();
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * The thumbnail is a tenth of each side; a 1080x1920 bitmap gives a 108x192 thumbnail.
     */
    @NonNull
    private UMImage createImage(Bitmap bitmap) {
        UMImage image = new UMImage(this.activity, bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(bitmap, width / 10, height / 10);
        image.setThumb(new UMImage(this.activity, thumbBitmap));
        return image;
    }

    /**
     * An empty or null thumb uses the launcher icon; otherwise the thumb string is used as an
     * image URL.
     */
    @NonNull
    private UMVideo createVideo(String title, String description, String thumb, String mediaUrl) {
        UMImage image;
        if (TextUtils.isEmpty(thumb)) {
            image = new UMImage(this.activity, R.mipmap.ic_launcher);
        } else {
            image = new UMImage(this.activity, thumb);
        }
        UMVideo video = new UMVideo(mediaUrl);
        //标题
        video.setTitle(title);
        //封面图片
        video.setThumb(image);
        //描述
        video.setDescription(description);
        return video;
    }

    /**
     * One path serves as both the emoji and its thumbnail.
     */
    @NonNull
    private UMEmoji createEmoji(String path) {
        UMEmoji emoji = new UMEmoji(this.activity, path);//网络图片

        emoji.setThumb(new UMImage(this.activity, path));//网络图片
        return emoji;
    }

    /**
     * The page URL passed to the UMMin constructor is the fallback link. The cover falls back to
     * the launcher icon when thumb is empty.
     */
    @NonNull
    private UMMin createMin(String title, String description, String thumb, String webpageUrl, String path, String userName) {
        //微信小程序实体类
        UMImage umImage;
        if (TextUtils.isEmpty(thumb)) {
            umImage = new UMImage(this.activity, R.mipmap.ic_launcher);//直接传入资源Id
        } else {
            umImage = new UMImage(this.activity, thumb);
        }
        UMMin umin = new UMMin(webpageUrl);
        // 兼容低版本的网页链接
        umin.setThumb(umImage);
        // 小程序消息封面图片
        umin.setTitle(title);
        // 小程序消息title
        umin.setDescription(description);
        // 小程序消息desc
        umin.setPath(path);
        //小程序页面路径
        umin.setUserName(userName);
        // 小程序原始id,在微信平台查询
        return umin;
    }

    /**
     * The cover falls back to the launcher icon when thumb is empty; targetUrl becomes the music's
     * target link.
     */
    @NonNull
    private UMusic createMusic(String title, String description, String thumb, String musicUrl, String targetUrl) {
        UMImage image;
        if (TextUtils.isEmpty(thumb)) {
            image = new UMImage(this.activity, R.mipmap.ic_launcher);//直接传入资源Id
        } else {
            image = new UMImage(this.activity, thumb);
        }
        UMusic music = new UMusic(musicUrl);
        music.setTitle(title);
        music.setThumb(image);
        music.setDescription(description);
        music.setmTargetUrl(targetUrl);
        return music;
    }

    /**
     * The cover falls back to the launcher icon when thumb is empty.
     */
    @NonNull
    private UMWeb createWeb(String title, String description, String thumb, String url) {
        UMImage image;
        if (TextUtils.isEmpty(thumb)) {
            image = new UMImage(this.activity, R.mipmap.ic_launcher);//本地图片
        } else {
            image = new UMImage(this.activity, thumb);
        }
        UMWeb web = new UMWeb(url);
        //标题
        web.setTitle(title);
        //封面图片
        web.setThumb(image);
        //描述
        web.setDescription(description);
        return web;
    }

    /**
     * EasyPermissions sorts the results and reports them through onPermissionsGranted and
     * onPermissionsDenied below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.i(TAG, "onRequestPermissionsResult : requestCode = " + requestCode);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this.activity);
    }

    /**
     * Resumes the flow that asked, by request code. The save flow replays the URL it stored before
     * asking.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Logger.i(TAG, "权限授予：requestCode = " + requestCode + " , perms = " + perms.toString());
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            respondGeolocation(true);
        } else if (requestCode == REQUEST_STORAGE_FOR_PICK) {
            pickImageFromGallery();
        } else if (requestCode == REQUEST_CAMERA_PERMISSION) {
            startCamera();
        } else if (requestCode == REQUEST_VIDEO_PERMISSION) {
            startVideoCapture();
        } else if (requestCode == REQUEST_RECORD_PERMISSION) {
            startRecording();
        } else if (requestCode == REQUEST_SCAN_PERMISSION) {
            startScan();
        } else if (requestCode == REQUEST_SAVE_PERMISSION) {
            saveImgToAlbum(this.pendingSaveUrl);
        }
    }

    /**
     * Location is refused only while coarse location is still missing. The four upload codes
     * cancel the pending upload, and other codes do nothing here. Afterwards, if any requested
     * permission is still missing and was permanently denied, the app settings dialog opens.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Logger.i(TAG, "权限拒绝：requestCode = " + requestCode + " , perms = " + perms.toString());
        if (requestCode == REQUEST_LOCATION_PERMISSION && !EasyPermissions.hasPermissions(this.activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            respondGeolocation(false);
        } else if (requestCode == REQUEST_STORAGE_FOR_PICK || requestCode == REQUEST_CAMERA_PERMISSION
                || requestCode == REQUEST_VIDEO_PERMISSION || requestCode == REQUEST_RECORD_PERMISSION) {
            resetFileCallbacks();
        }

        List<String> denyList = new ArrayList<>();
        for (String s : perms) {
            // Keeps only the permissions still not held, so the permanent-denial check looks only
            // at those.
            if (!EasyPermissions.hasPermissions(this.activity, s)) {
                denyList.add(s);
            }
        }

        if (EasyPermissions.somePermissionPermanentlyDenied(this.activity, denyList)) {
            new AppSettingsDialog.Builder(this.activity).build().show();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        Logger.i(TAG, "被接受的理由：requestCode = " + requestCode);
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        Logger.i(TAG, "理由被否定：requestCode = " + requestCode);
    }


}
