/*
 * Hosts one web page in a WebView, taking its start URL, game flag and orientation from intent
 * extras, and exposes the activity to page script as android. The WebViewClient routes every
 * navigation to another app, an SDK or an in-place load. It also resets pageTrusted at each page
 * start, so the bridge methods that check it ignore other hosts. Bridge calls start login,
 * sharing, scanning and mini-program launches, which answer the page through callJsFunction. File
 * input, geolocation, scan and save park state in fields before a permission prompt or
 * startActivityForResult, and the permission and activity-result callbacks consume that state by
 * request code.
 */
package com.fenberel.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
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
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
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
import com.fenberel.utils.CameraProvider;
import com.fenberel.utils.FileUtils;
import com.fenberel.utils.Logger;
import com.fenberel.utils.Test;
import com.fenberel.utils.decodeimg.QRCodeDecoderThread;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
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


import org.json.JSONObject;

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

public class CustomActivityX5 extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    private static final String LOG_TAG = "TAG_CustomActivityX5";
    /**
     * These codes are shared between startActivityForResult and EasyPermissions prompts, and
     * onActivityResult and the permission callbacks branch on their exact values, so each must
     * stay distinct. The current set has no repeats. Every activity result is also passed to the
     * social SDK before any branch runs.
     */
    private static final int REQUEST_PICK_IMAGE = 128;
    private static final int REQUEST_CAPTURE_IMAGE = 129;
    private static final int REQUEST_STORAGE_PERMISSION_PICK = 132;
    private static final int REQUEST_CAMERA_PERMISSION = 131;
    private static final int REQUEST_CAPTURE_VIDEO = 160;
    private static final int REQUEST_VIDEO_PERMISSION = 161;
    private static final int REQUEST_RECORD_AUDIO = 170;
    private static final int REQUEST_AUDIO_PERMISSION = 171;
    private static final int REQUEST_LOCATION_PERMISSION = 151;
    private static final int REQUEST_LOCATION_SETTINGS = 153;
    private static final int REQUEST_SCAN_PERMISSION = 140;
    private static final int REQUEST_SCAN_QRCODE = 141;
    private static final int REQUEST_SAVE_IMAGE_PERMISSION = 142;

    /**
     * Alias used by inner classes, where this would name the anonymous object, and by
     * ImageShareTask, which reaches the activity as activity.activity for Glide.
     */
    final CustomActivityX5 activity = this;
    /**
     * Start URL read from the API_URL extra in onCreate; it becomes null when the extra is absent.
     * Its host is the reference for pageTrusted, and the whole string is sent as the Referer for
     * wx.tenpay pages.
     */
    private String apiUrl = "";
    // set as each page starts: the bridge answers only pages on the host of the screen's own page
    private volatile boolean pageTrusted;
    /**
     * Read from the IS_GAME extra. When set, applyGameFlags makes the window fullscreen and the
     * back key asks for confirmation instead of walking the history.
     */
    private boolean isGame;
    /**
     * Only the exact strings landscape and portrait lock the orientation; null or any other value
     * keeps the manifest default.
     */
    private String screenOrientation = "";
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * True until the first progress report above 40. While it is true the progress bar follows
     * loading, and clearing it makes the WebView reveal run only once per activity.
     */
    private boolean firstLoad = true;

    /**
     * Pending answers for the page's file input. Each must receive exactly one onReceiveValue,
     * with null meaning cancelled, and then be cleared; when both are set, result handling prefers
     * the array form.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageArray;
    /**
     * Where the camera is told to write. On Android 10 and later cameraImageUri is a MediaStore
     * row from createImageUri; below that, cameraImageFile is the file and cameraImageUri its file
     * or FileProvider URI. onActivityResult falls back to these when the camera returns no data.
     */
    private Uri cameraImageUri;
    private File cameraImageFile;
    /**
     * Target file for video capture, created by createVideoFile just before the intent is built
     * and read back in onActivityResult.
     */
    private File cameraVideoFile;

    /**
     * Held from the page's geolocation prompt until an answer is known, which may come after a
     * permission prompt or a trip through the location settings screen; the same origin is passed
     * back to invoke.
     */
    private GeolocationPermissionsCallback geolocationCallback;
    private String geolocationOrigin = "";

    /**
     * Set by saoYiSao before any permission prompt, so the mode survives until REQUEST_SCAN_QRCODE
     * returns. True loads a web result in the WebView; false hands the text to the page's
     * saoYiSaoResult.
     */
    private boolean loadScanResultInWeb = false;
    /**
     * URL waiting for the storage permission; only the most recent request is kept.
     */
    private String pendingImageUrl = "";
    /**
     * True for 2000 ms after a first back press with no history; a second press within that window
     * finishes the activity.
     */
    private boolean exitPending = false;
    /**
     * sharePending is set when a share starts and cleared in onResume, and inForeground follows
     * onResume and onPause. onRestart combines the two to report a finished share when no listener
     * result has come back.
     */
    private boolean sharePending;
    private boolean inForeground;

    /**
     * Long-press options for web images, package-private because DecodeResultRunnable and
     * DecodeFailedRunnable read them. With these defaults a long press always runs a QR decode
     * first, since the direct save dialog needs saveImageEnabled.
     */
    boolean saveImageEnabled = false;
    boolean qrCodeSaveEnabled = true;
    boolean qrCodeOpenEnabled = true;

    /**
     * Routes every navigation. App schemes, login, downloads, map, dial and payment links go to
     * other apps or SDKs, and any other http(s) URL is offered to the pay interceptor before it
     * loads in place.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        // Cached on the first map link so the package lookup runs once; the label is still
        // reloaded on every map link.
        PackageInfo packageInfo;
        String appLabel;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The host comparison ignores case and leaves out scheme and port, so any page served
            // from the start URL's host counts as trusted. A URL without a host, such as a data:
            // or javascript: URL, or a null apiUrl, makes the flag false.
            String host = Uri.parse(url).getHost();
            pageTrusted = host != null && apiUrl != null && host.equalsIgnoreCase(Uri.parse(apiUrl).getHost());
            super.onPageStarted(view, url, favicon);
        }

        // Returns true on every path, so the WebView never navigates by itself. Any URL that
        // should display is loaded again through view.loadUrl, and a non-http(s) URL that matches
        // nothing below is dropped.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.e(LOG_TAG, "shouldOverrideUrlLoading String: " + url);
            // These two app schemes are parsed as intent: URIs; clearing the component and adding
            // BROWSABLE limits them to activities that accept browser links. When nothing
            // resolves, the URL is swallowed. When parsing throws, the URL falls through to the
            // checks below, which then drop it.
            if (url.startsWith("tbopen://") || url.startsWith("mqqwpa://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setComponent(null);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                    return true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Only a trusted page has the web OAuth page replaced by native login, whose outcome
            // reaches the page through loginResult. On any other page the URL falls through and
            // loads like any https link.
            if (pageTrusted && url.startsWith("https://open.weixin.qq.com/connect/oauth2/authorize")) {
                startOauthLogin(SHARE_MEDIA.WEIXIN);
                return true;
            } else if (url.toLowerCase().endsWith(".apk") && (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))) {//apk文件
                Uri uri = Uri.parse(url);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                startActivity(intent);
                return true;
            } else if (url.contains("api.map.baidu.com/direction")) {
                Uri uri = Uri.parse(url);
                try {
                    if (packageInfo == null) {
                        packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    }
                    appLabel = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("intent://map/direction?")
                            .append("origin=")
                            .append(uri.getQueryParameter("origin"))
                            .append("&destination=")
                            .append(uri.getQueryParameter("destination"))
                            .append("&mode=")
                            .append(uri.getQueryParameter("mode"))
                            .append("&region=")
                            .append(uri.getQueryParameter("region"))
                            .append("&src=")
                            .append(getPackageName())
                            .append("|")
                            .append(appLabel)
                            .append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                    Intent intent = Intent.parseUri(stringBuilder.toString(), 0);
                    startActivity(intent);
                } catch (Exception ex) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }
                return true;
            } else if (url.contains("api.map.baidu.com/marker")) {
                Uri uri = Uri.parse(url);
                try {
                    if (packageInfo == null) {
                        packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    }
                    appLabel = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("intent://map/direction?")
                            .append("origin=")
                            .append("&destination=latlng:")
                            .append(uri.getQueryParameter("location"))
                            .append("|name:")
                            .append(uri.getQueryParameter("content"))
                            .append("&mode=driving")
                            .append("&region=")
                            .append("&src=")
                            .append(getPackageName())
                            .append("|")
                            .append(appLabel)
                            .append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                    Intent intent = Intent.parseUri(stringBuilder.toString(), 0);
                    startActivity(intent);
                } catch (Exception ex) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }
                return true;
            } else if (url.startsWith("tel:")) {
                Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.startsWith("https://wx.tenpay.com")) {//微信H5支付
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", apiUrl);
                view.loadUrl(url, extraHeaders);
                return true;
            } else if (url.contains("weixin://wap/pay") || url.contains("http://weixin/wap/pay")) {
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    return true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Every remaining http(s) URL is first offered to the pay SDK's interceptor, and it is
            // loaded in place only when the interceptor declines. An intercepted URL reports later
            // through onPayResult.
            if (url.startsWith("http") || url.startsWith("https")) {
                PayTask task = new PayTask(activity);
                boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final H5PayResultModel result) {
                        final String url = result.getReturnUrl();
                        final String resultCode = result.getResultCode();
                        Logger.i(LOG_TAG, "支付结果返回 " + resultCode + " , " + url);
                        // The callback is ignored unless both the return URL and the result code
                        // are non-empty. Its work is posted to the UI thread before it touches the
                        // WebView or shows a toast.
                        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(resultCode)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only 9000 navigates, to the return URL; the other listed
                                    // codes show a toast, and any unlisted code does nothing.
                                    if (TextUtils.equals("9000", resultCode)) {
                                        view.loadUrl(url);
                                    } else if (TextUtils.equals("8000", resultCode)) {
                                        Toast.makeText(activity, "正在处理中", Toast.LENGTH_SHORT).show();
                                    } else if (TextUtils.equals("4000", resultCode)) {//订单支付失败
                                        Toast.makeText(activity, "订单支付失败", Toast.LENGTH_SHORT).show();
                                    } else if (TextUtils.equals("5000", resultCode)) {//重复请求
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
                if (!isIntercepted) {
                    view.loadUrl(url);
                }
            }
            return true;
        }
    };

    /**
     * Connects the page's file inputs, geolocation prompts and load progress to the activity's
     * dialogs and pending fields.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        // Any earlier pending request is answered with null first, so it completes before the new
        // callback replaces it. Returning true tells the WebView the app will answer, which
        // happens through cancelFileChooser or the result handlers.
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (uploadMessageArray != null) {
                uploadMessageArray.onReceiveValue(null);
                uploadMessageArray = null;
            }
            uploadMessageArray = filePathCallback;
            showMediaChooser();
            return true;
        }

        // The origin and callback are stored because the answer can arrive much later, from
        // onPermissionsGranted, onPermissionsDenied or the location settings result. Deny answers
        // at once, with retain set to true.
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
            Logger.e(LOG_TAG, "请求定位 -------");
            activity.geolocationCallback = callback;
            activity.geolocationOrigin = origin;
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("位置信息")
                    .setMessage(origin + ", 允许获取您的地理位置信息吗？")
                    .setCancelable(true)
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestLocation();
                        }
                    })
                    .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, true);
                        }
                    });
            AlertDialog dialog = builder.create();
            // setCancelable(false) on the dialog overrides the builder's true, so back and outside
            // taps cannot close it and the prompt ends only through one of the two buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Logger.e(LOG_TAG, "onProgressChanged: " + newProgress);
            // Example: reports of 10 and 30 move the progress bar, and the first report above 40,
            // say 45, schedules the reveal once. After 1500 ms the window turns gray, the bar
            // hides and the WebView shows; later reports, even 100, change nothing.
            if (newProgress > 40) {
                if (firstLoad) {
                    firstLoad = false;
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
            } else if (firstLoad) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
    };

    /**
     * Every outcome, including error and cancel, continues into fetchPlatformInfo with
     * authorization, so clearing a stored authorization never stops a login.
     */
    protected UMAuthListener deleteOauthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA media) {
            Logger.e(LOG_TAG, media + " deleteOauth Authorize onStart");
        }

        @Override
        public void onComplete(SHARE_MEDIA media, int i, Map<String, String> map) {
            Logger.e(LOG_TAG, media + " deleteOauth Authorize succeed ,arg1 = " + i);
            fetchPlatformInfo(media, true);
        }

        @Override
        public void onError(SHARE_MEDIA media, int i, Throwable throwable) {
            Logger.e(LOG_TAG, media + " deleteOauth Authorize fail : " + throwable.getMessage());
            fetchPlatformInfo(media, true);
        }

        @Override
        public void onCancel(SHARE_MEDIA media, int i) {
            Logger.e(LOG_TAG, media + " deleteOauth Authorize cancel ,arg1 = " + i);
            fetchPlatformInfo(media, true);
        }
    };

    /**
     * Each outcome calls the page's loginResult with a JSON object holding status, statusCode (101
     * success, 102 error, 100 cancel), message and resource. Resource is the platform's data on
     * success and an empty object otherwise.
     */
    protected UMAuthListener loginListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA media) {
            Logger.e(LOG_TAG, media + " Authorize onStart");
        }

        @Override
        public void onComplete(SHARE_MEDIA media, int i, Map<String, String> data) {
            Gson serializer = new Gson();
            Map<String, Object> map = new HashMap<>();
            map.put("status", true);
            map.put("statusCode", "101");
            map.put("message", "登录授权成功");
            map.put("resource", data);
            callJsFunction("loginResult", serializer.toJson(map));
            Logger.e(LOG_TAG, media + "登录完成：" + serializer.toJson(map));
        }

        @Override
        public void onError(SHARE_MEDIA media, int i, Throwable throwable) {
            Gson serializer = new Gson();
            Map<String, Object> map = new HashMap<>();
            map.put("status", false);
            map.put("statusCode", "102");
            map.put("message", throwable.getMessage());
            map.put("resource", new HashMap<String, String>());
            callJsFunction("loginResult", serializer.toJson(map));
            Logger.e(LOG_TAG, media + "登录失败：" + serializer.toJson(map));
        }

        @Override
        public void onCancel(SHARE_MEDIA media, int i) {
            Gson serializer = new Gson();
            Map<String, Object> map = new HashMap<>();
            map.put("status", false);
            map.put("statusCode", "100");
            map.put("message", "登录授权取消");
            map.put("resource", new HashMap<String, String>());
            callJsFunction("loginResult", serializer.toJson(map));
            Logger.e(LOG_TAG, media + "登录取消：" + serializer.toJson(map));
        }
    };

    /**
     * onStart marks a share as in progress for onRestart. The other outcomes call the page's
     * shareResult with status, statusCode (101, 102 or 100, as for login) and message, with no
     * resource key.
     */
    protected UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Logger.e(LOG_TAG, "分享开始：" + platform);
            sharePending = true;
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Gson serializer = new Gson();
            Map<String, Object> map = new HashMap<>();
            map.put("status", true);
            map.put("statusCode", "101");
            map.put("message", "分享完成");
            callJsFunction("shareResult", serializer.toJson(map));
            Logger.e(LOG_TAG, "分享完成：" + serializer.toJson(map));
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Gson serializer = new Gson();
            Map<String, Object> map = new HashMap<>();
            map.put("status", false);
            map.put("statusCode", "102");
            map.put("message", t.getMessage());
            callJsFunction("shareResult", serializer.toJson(map));
            Logger.e(LOG_TAG, "分享失败：" + serializer.toJson(map));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Gson serializer = new Gson();
            Map<String, Object> map = new HashMap<>();
            map.put("status", false);
            map.put("statusCode", "100");
            map.put("message", "分享取消");
            callJsFunction("shareResult", serializer.toJson(map));
            Logger.e(LOG_TAG, "分享取消：" + serializer.toJson(map));
        }
    };

    /**
     * finish also triggers the WebView teardown in onDestroy; pages on other hosts cannot close
     * the activity.
     */
    @JavascriptInterface
    public void closePage() {
        if (!pageTrusted) return;
        finish();
    }

    /**
     * Builds a mini-program launch request with the app id from the weixin_appid string resource.
     * The three arguments are passed through as given, and the return value of sendReq is not
     * read.
     */
    @JavascriptInterface
    public void launchMin(String path, String userName, int miniprogramType) {
        if (!pageTrusted) return;
        IWXAPI api = WXAPIFactory.createWXAPI(this.activity, getString(R.string.weixin_appid));
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        req.path = path;                            //拉起小程序页面的可带参路径
        req.miniprogramType = miniprogramType;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * Saves at once when storage write permission is held; otherwise the URL is parked in
     * pendingImageUrl and onPermissionsGranted calls this again with it. It is also called from
     * the long-press save dialogs. A second request made before the prompt ends replaces the first
     * URL.
     */
    @JavascriptInterface
    public void saveImgToAlbum(final String url) {
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            FileUtils.saveImgFromNet(activity, url);
        } else {
            pendingImageUrl = url;
            EasyPermissions.requestPermissions(CustomActivityX5.this,
                    "保存图片：需要使用你的存储权限",
                    REQUEST_SAVE_IMAGE_PERMISSION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Shorthand that sends the scan result back to the page's saoYiSaoResult instead of loading
     * it.
     */
    @JavascriptInterface
    public void saoYiSao() {
        saoYiSao(false);
    }

    /**
     * The mode is stored before any prompt because startScan may run later from
     * onPermissionsGranted. Camera and storage are both required, and if either is missing both
     * are requested together.
     */
    @JavascriptInterface
    public void saoYiSao(boolean loadResultInWebView) {
        if (!pageTrusted) return;
        loadScanResultInWeb = loadResultInWebView;
        if (EasyPermissions.hasPermissions(activity,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startScan();
        } else {
            EasyPermissions.requestPermissions(
                    CustomActivityX5.this,
                    "扫一扫：需要使用你的相机权限、存储权限",
                    REQUEST_SCAN_PERMISSION,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * The platform name is mapped by SHARE_MEDIA.convertToEmun before login starts.
     */
    @JavascriptInterface
    public void loginOauth(String platform) {
        if (!pageTrusted) return;
        startOauthLogin(toShareMedia(platform));
    }

    /**
     * Not exposed to script, and also reached from the OAuth URL interception. It skips
     * deleteOauth and asks getPlatformInfo to authorize, with the result going to loginListener.
     */
    public void startOauthLogin(SHARE_MEDIA platform) {
        Logger.e(LOG_TAG, String.format("loginOauth %s in android", platform));
        this.fetchPlatformInfo(platform, true);
    }

    /**
     * Only the exact, case-sensitive name WEIXIN is accepted; any other platform gets a toast and
     * no share.
     */
    @JavascriptInterface
    public void shareWithEmoji(String platform, String imageUrl) {
        if (!pageTrusted) return;
        if (TextUtils.equals("WEIXIN", platform)) {
            this.shareEmoji(toShareMedia(platform), imageUrl);
        } else {
            Toast.makeText(activity, "该平台暂不支持此分享", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The image is fetched on a new thread by ImageShareTask, which shares it on the UI thread
     * once Glide returns a bitmap.
     */
    @JavascriptInterface
    public void shareWithImage(String platform, String imageUrl) {
        if (!pageTrusted) return;
        shareImageFromUrl(toShareMedia(platform), imageUrl);
    }

    /**
     * The video, text, web and music forms pass straight to their share helpers, and their results
     * reach the page through shareListener.
     */
    @JavascriptInterface
    public void shareWithVideo(String platform, final String title, final String description, final String picUrl, final String videoUrl) {
        if (!pageTrusted) return;
        shareVideoMedia(toShareMedia(platform), title, description, picUrl, videoUrl);
    }

    @JavascriptInterface
    public void shareWithText(String platform, String text) {
        if (!pageTrusted) return;
        shareText(toShareMedia(platform), text);
    }

    @JavascriptInterface
    public void shareWithWeb(String platform, final String title, final String description, final String picUrl, final String targetUrl) {
        if (!pageTrusted) return;
        shareWebMedia(toShareMedia(platform), title, description, picUrl, targetUrl);
    }

    @JavascriptInterface
    public void shareWithMusic(String platform, final String title, final String description, final String picUrl, final String musicUrl, String targetUrl) {
        if (!pageTrusted) return;
        shareMusic(toShareMedia(platform), title, description, picUrl, musicUrl, targetUrl);
    }

    /**
     * Mini-program shares, like emoji shares, are limited to the exact name WEIXIN.
     */
    @JavascriptInterface
    public void shareWithMin(String platform, final String title, final String description, final String picUrl, final String webpageUrl, final String path, final String userName) {
        if (!pageTrusted) return;
        if (TextUtils.equals("WEIXIN", platform)) {
            shareMiniProgram(toShareMedia(platform), title, description, picUrl, webpageUrl, path, userName);
        } else {
            Toast.makeText(activity, "该平台暂不支持此分享", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * In web mode only http and https schemes are loaded, compared exactly as written, so an
     * upper-case scheme or plain text is shown in a toast. The trimmed text is parsed but the
     * untrimmed text is loaded. In the other mode the raw text goes to saoYiSaoResult.
     */
    private void onScanResult(boolean loadResultInWebView, String resultText) {
        Logger.e(LOG_TAG, "saoYiSaoResult: " + resultText);
        if (loadResultInWebView) {
            String scheme = Uri.parse(resultText.trim()).getScheme();
            if (TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme)) {
                webView.loadUrl(resultText);
            } else {
                Toast.makeText(activity, resultText, Toast.LENGTH_SHORT).show();
            }
        } else {
            callJsFunction("saoYiSaoResult", resultText);
        }
    }

    /**
     * Builds the link card with createWebMedia and shares it straight to one platform, without the
     * share board.
     */
    private void shareWebMedia(final SHARE_MEDIA shareMedia, final String title, final String description, final String picUrl, final String targetUrl) {
        Logger.e(LOG_TAG, String.format("shareWithWeb %s in android", shareMedia));
        new ShareAction(activity).setPlatform(shareMedia).withMedia(createWebMedia(title, description, picUrl, targetUrl)).setCallback(shareListener).share();
    }

    /**
     * Shows a bottom board with the two buttons from addShareButtons. A tap calls the shareWithWeb
     * bridge method with the button keyword, so the share still passes the pageTrusted check.
     * Closing the board reports a cancel through the dismiss listener set in
     * createShareBoardConfig.
     */
    private void openShareBoard(final String title, final String description, final String picUrl, final String targetUrl) {
        Logger.e(LOG_TAG, "shareWithWeb in android");
        ShareBoardConfig config = createShareBoardConfig();
        ShareAction action = new ShareAction(activity);
        action.setDisplayList();
        addShareButtons(action);
        action.setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA media) {
                shareWithWeb(snsPlatform.mKeyword, title, description, picUrl, targetUrl);
            }
        });
        action.open(config);
    }

    private void shareVideoMedia(final SHARE_MEDIA shareMedia, final String title, final String description, final String picUrl, final String videoUrl) {
        Logger.e(LOG_TAG, String.format("shareWithVideo %s in android", shareMedia));
        new ShareAction(activity)
                .setPlatform(shareMedia)
                .withMedia(createVideoMedia(title, description, picUrl, videoUrl))
                .setCallback(shareListener).share();
    }

    private void shareMusic(SHARE_MEDIA shareMedia, final String title, final String description, final String picUrl, final String musicUrl, String targetUrl) {
        Logger.e(LOG_TAG, String.format("shareWithMusic %s in android", shareMedia));
        new ShareAction(activity)
                .setPlatform(shareMedia)
                .withMedia(createMusicMedia(title, description, picUrl, musicUrl, targetUrl))
                .setCallback(shareListener).share();
    }

    private void shareMiniProgram(final SHARE_MEDIA shareMedia, final String title, final String description, final String picUrl, final String webpageUrl, final String path, final String userName) {
        Logger.e(LOG_TAG, String.format("shareWithMin %s in android", shareMedia));
        new ShareAction(activity).setPlatform(shareMedia).withMedia(createMiniProgramMedia(title, description, picUrl, webpageUrl, path, userName)).setCallback(shareListener).share();
    }

    /**
     * Package-private so ShareBitmapRunnable can call it on the UI thread after the download.
     */
    final void shareImage(final SHARE_MEDIA shareMedia, Bitmap image) {
        Logger.e(LOG_TAG, String.format("shareWithImage %s in android", shareMedia));
        new ShareAction(activity).setPlatform(shareMedia).withMedia(createImageMedia(image)).setCallback(shareListener).share();
    }

    /**
     * Starts a new thread for each call, with no pool or cancellation; ImageShareTask posts back
     * to the UI thread itself.
     */
    private void shareImageFromUrl(SHARE_MEDIA shareMedia, String imageUrl) {
        new Thread(new ImageShareTask(this, imageUrl, shareMedia)).start();
    }

    private void shareText(SHARE_MEDIA shareMedia, String text) {
        Logger.e(LOG_TAG, String.format("shareWithText %s in android", shareMedia));
        new ShareAction(activity).setPlatform(shareMedia).withText(text).setCallback(shareListener).share();
    }

    private void shareEmoji(SHARE_MEDIA shareMedia, String url) {
        Logger.e(LOG_TAG, String.format("shareWithEmoji %s in android", shareMedia));
        new ShareAction(activity).setPlatform(shareMedia).withMedia(createEmojiMedia(url)).setCallback(shareListener).share();
    }

    /**
     * Offers a single save option. The dialog cannot be cancelled, so it closes through that
     * option or 取消.
     */
    final void showSaveImageDialog(String url) {
        String[] option = new String[]{"保存图片"};
        new AlertDialog.Builder(activity).setItems(option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {//保存图片
                    saveImgToAlbum(url);
                }
            }
        }).setNegativeButton("取消", null).setCancelable(false).create().show();
    }

    /**
     * Option 0 saves the image. Option 1 lower-cases the decoded text's scheme, treating a missing
     * scheme as empty. Then http or https loads in the WebView, wxp shows the text with a hint and
     * reopens the save dialog, and anything else only appears in a toast.
     */
    final void showQRCodeDialog(String url, final Result result) {
        String[] option = new String[]{"保存图片", "识别二维码"};
        new AlertDialog.Builder(activity).setItems(option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {//保存图片
                    saveImgToAlbum(url);
                } else if (which == 1) {//识别二维码
                    String scheme = Uri.parse(result.getText().trim()).getScheme();
                    scheme = scheme == null ? "" : scheme.toLowerCase();
                    if (TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme)) {
                        webView.loadUrl(result.getText().trim());
                    } else if (TextUtils.equals("wxp", scheme)) {
                        Toast.makeText(activity, result.getText().trim() + "\n\n微信支付码，请保存图片后，在微信中识别", Toast.LENGTH_SHORT).show();
                        showSaveImageDialog(url);
                    } else {
                        Toast.makeText(activity, result.getText().trim(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }).setNegativeButton("取消", null).setCancelable(false).create().show();
    }

    /**
     * The extras are read first because applyScreenOrientation, applyGameFlags and initWebView all
     * depend on them. A missing IS_GAME keeps the false default, while missing strings become
     * null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_x5);

        Intent intent = getIntent();
        apiUrl = intent.getStringExtra("API_URL");
        isGame = intent.getBooleanExtra("IS_GAME", isGame);
        screenOrientation = intent.getStringExtra("SCREEN_ORIENTATION");

        applyScreenOrientation();
        applyGameFlags();
        initWebView();

    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.e(LOG_TAG, "onStart");
    }

    /**
     * MobclickAgent.onResume and onPause form the analytics session pair. Clearing sharePending
     * here means only the onRestart just before this resume can act on a pending share.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(activity);
        Logger.e(LOG_TAG, "onResume");
        sharePending = false;
        inForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
        Logger.e(LOG_TAG, "onPause");
        inForeground = false;
    }

    /**
     * onRestart runs before onResume on the way back from the share target. The check 200 ms later
     * reports success only if onResume has still not set inForeground by then; when the activity
     * resumes quickly, the share result is left to shareListener.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.e(LOG_TAG, "onRestart");
        if (sharePending) {
            sharePending = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!inForeground) {
                        Gson serializer = new Gson();
                        Map<String, Object> map = new HashMap<>();
                        map.put("status", true);
                        map.put("statusCode", "101");
                        map.put("message", "分享完成");
                        callJsFunction("shareResult", serializer.toJson(map));
                        Logger.e(LOG_TAG, "分享完成，留在微信：" + serializer.toJson(map));
                    }
                }
            }, 200);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.e(LOG_TAG, "onStop");
    }

    /**
     * The social SDK's state is reset and released first. The WebView is then blanked, its history
     * cleared, detached from its parent and destroyed before super, and setting the field to null
     * lets the delayed reveal runnable see that the screen is gone.
     */
    @Override
    protected void onDestroy() {
        UMShareAPI.get(activity).setShareConfig(new UMShareConfig().isNeedAuthOnGetUserInfo(false));
        UMShareAPI.get(activity).release();
        if (this.webView != null) {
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
     * The social SDK gets every result first, since its login and share flows return through here;
     * then the request code picks the branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CAPTURE_IMAGE) {
            // With no pending file input there is nothing to answer, and a cancelled camera
            // answers the pending input with null.
            if (uploadMessage == null && uploadMessageArray == null) {
                return;
            }
            if (resultCode != RESULT_OK) {
                cancelFileChooser();
            } else {
                Uri result = null;
                if (intent != null && intent.getData() != null) {
                    result = intent.getData();
                }
                // A camera given EXTRA_OUTPUT may return no data, so the prepared target is used
                // instead: the MediaStore URI on Android 10 and later, or the file URI of
                // cameraImageFile below that. A scan broadcast then makes the new photo visible to
                // media apps.
                if (result == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//10.0
                        result = cameraImageUri;
                    } else {
                        result = Uri.fromFile(cameraImageFile);
                    }
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                    activity.sendBroadcast(mediaScanIntent);
                }
                if (uploadMessageArray != null) {
                    uploadMessageArray.onReceiveValue(new Uri[]{result});
                    uploadMessageArray = null;
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            }
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            if (uploadMessage == null && uploadMessageArray == null) {
                return;
            }
            if (resultCode != RESULT_OK) {
                cancelFileChooser();
            } else {
                // The array form goes through handleFileChooserResult, which also handles
                // multi-select ClipData; the single form gets the one data URI.
                Uri result = (intent != null) ? intent.getData() : null;
                if (uploadMessageArray != null) {
                    handleFileChooserResult(intent);
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            }
        } else if (requestCode == REQUEST_SCAN_QRCODE) {
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    // The scanner returns its text in the codedContent extra, which is posted
                    // through the WebView to run on the UI thread. A cancelled scan sends nothing
                    // to the page.
                    final String scanResult = intent.getStringExtra("codedContent");
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            onScanResult(loadScanResultInWeb, scanResult);
                        }
                    });
                }
            }
        } else if (requestCode == REQUEST_LOCATION_SETTINGS) {
            // Returning from the location settings screen answers the stored prompt with the
            // current GPS provider state; the callback field is not cleared.
            if (geolocationCallback != null) {
                geolocationCallback.invoke(geolocationOrigin, isGpsEnabled(), true);
            }
        } else if (requestCode == REQUEST_CAPTURE_VIDEO) {

            if (uploadMessage == null && uploadMessageArray == null) {
                return;
            }
            if (resultCode != RESULT_OK) {
                cancelFileChooser();
            } else {
                Uri result = null;
                if (intent != null && intent.getData() != null) {
                    result = intent.getData();
                }
                Logger.e(LOG_TAG, "" + cameraVideoFile.length());
                // When the camera returns no URI, the prepared file is used if it exists;
                // otherwise the page receives an array holding null.
                if (result == null && isFileExists(cameraVideoFile)) {
                    result = Uri.fromFile(cameraVideoFile);
                }
                if (uploadMessageArray != null) {
                    uploadMessageArray.onReceiveValue(new Uri[]{result});
                    uploadMessageArray = null;
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            }
        } else if (requestCode == REQUEST_RECORD_AUDIO) {
            if (uploadMessage == null && uploadMessageArray == null) {
                return;
            }
            if (resultCode != RESULT_OK) {
                cancelFileChooser();
            } else {
                Uri result = null;
                if (intent != null && intent.getData() != null) {
                    result = intent.getData();
                }
                // Recorder results are delivered only when the content URI maps, through its DATA
                // column, to a file that exists.
                if (result != null && isFilePathExists(getPathFromUri(result))) {
                    Logger.e(LOG_TAG, "" + new File(getPathFromUri(result)).length());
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
    }

    /**
     * EasyPermissions turns the raw result into onPermissionsGranted and onPermissionsDenied
     * calls. When one request asks for several permissions it reports the granted and denied
     * subsets separately, so both callbacks may run for the same request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.i(LOG_TAG, "onRequestPermissionsResult : requestCode = " + requestCode);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, CustomActivityX5.this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Logger.i(LOG_TAG, "权限拒绝：requestCode = " + requestCode + " , perms = " + perms.toString());
        // Location is answered false only while coarse location is still missing; if coarse was
        // granted, onPermissionsGranted has already answered. Denials for file-input requests
        // cancel the pending callback.
        if (requestCode == REQUEST_LOCATION_PERMISSION && !EasyPermissions.hasPermissions(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            handleGeolocationPermission(false);
        } else if (requestCode == REQUEST_STORAGE_PERMISSION_PICK || requestCode == REQUEST_CAMERA_PERMISSION || requestCode == REQUEST_VIDEO_PERMISSION || requestCode == REQUEST_AUDIO_PERMISSION) {
            cancelFileChooser();
        }
        // Only permissions still missing are checked for a permanent denial, and if any is found
        // the app-settings dialog is offered.
        List<String> permissions = new ArrayList<>();
        for (String permission : perms) {
            if (!EasyPermissions.hasPermissions(activity, permission)) {
                permissions.add(permission);
            }
        }
        if (EasyPermissions.somePermissionPermanentlyDenied(CustomActivityX5.this, permissions)) {
            new AppSettingsDialog.Builder(CustomActivityX5.this).build().show();
        }
    }

    /**
     * Each request code resumes the action that asked for it; the save case reuses the
     * pendingImageUrl stored by saveImgToAlbum.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Logger.i(LOG_TAG, "权限授予：requestCode = " + requestCode + " , perms = " + perms.toString());
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            handleGeolocationPermission(true);
        } else if (requestCode == REQUEST_STORAGE_PERMISSION_PICK) {
            openImagePicker();
        } else if (requestCode == REQUEST_CAMERA_PERMISSION) {
            startCamera();
        } else if (requestCode == REQUEST_VIDEO_PERMISSION) {
            startVideoCapture();
        } else if (requestCode == REQUEST_AUDIO_PERMISSION) {
            startRecordAudio();
        } else if (requestCode == REQUEST_SCAN_PERMISSION) {
            startScan();
        } else if (requestCode == REQUEST_SAVE_IMAGE_PERMISSION) {//保存图片
            saveImgToAlbum(pendingImageUrl);
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        Logger.i(LOG_TAG, "被接受的理由：requestCode = " + requestCode);
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        Logger.i(LOG_TAG, "理由被否定：requestCode = " + requestCode);
    }

    /**
     * Back never reaches the default handler, so the activity closes only through finish. Games
     * confirm in a dialog. Otherwise the WebView goes back one step; with no history, a first
     * press shows a toast and arms exitPending, a second press within 2000 ms finishes, and after
     * that the flag resets.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isGame) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("确认退出")
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        })
                        .setNeutralButton("取消", null);
                builder.setCancelable(false);
                builder.create().show();
            } else if (webView.canGoBack()) {
                webView.goBack();
            } else if (exitPending) {
                finish();
            } else {
                Toast.makeText(activity, "再按一次退出当前页面", Toast.LENGTH_SHORT).show();
                exitPending = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only image hits act: the image URL from getExtra goes to handleImageLongPress, and the press
     * is consumed when any of the three flags is set. Links, phone numbers and the other hit types
     * are only logged and left to the default handling.
     */
    private void setupLongClickListener() {
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = webView.getHitTestResult();
                if (null == result)
                    return false;
                int type = result.getType();
                switch (type) {
                    case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                        Logger.e(LOG_TAG, "onLongClick: 超链接 = " + result.getExtra());
                        break;
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    case WebView.HitTestResult.IMAGE_TYPE:
                        Logger.e(LOG_TAG, "onLongClick: 图片 = " + result.getExtra());
                        handleImageLongPress(result.getExtra());
                        return saveImageEnabled || qrCodeSaveEnabled || qrCodeOpenEnabled;
                    case WebView.HitTestResult.EMAIL_TYPE:
                        Logger.e(LOG_TAG, "onLongClick: Email = " + result.getExtra());
                        break;
                    case WebView.HitTestResult.PHONE_TYPE:
                        Logger.e(LOG_TAG, "onLongClick: 处理拨号 = " + result.getExtra());
                        break;
                    case WebView.HitTestResult.UNKNOWN_TYPE:
                        Logger.e(LOG_TAG, "onLongClick: 未知 = " + result.getExtra());
                        break;
                    case WebView.HitTestResult.GEO_TYPE:
                        Logger.e(LOG_TAG, "onLongClick: 地图类型 = " + result.getExtra());
                        break;
                    case WebView.HitTestResult.EDIT_TEXT_TYPE:
                        Logger.e(LOG_TAG, "onLongClick: 文字类型 = " + result.getExtra());
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Picks from the external image store through a system chooser; if no gallery app resolves,
     * the pending file input is cancelled.
     */
    private void openImagePicker() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (galleryIntent.resolveActivity(getPackageManager()) != null) {
            Intent chooser = Intent.createChooser(galleryIntent, "Image Chooser");
            startActivityForResult(chooser, REQUEST_PICK_IMAGE);
        } else {
            cancelFileChooser();
        }
    }

    /**
     * Each keyword is the SHARE_MEDIA name, which openShareBoard passes back to shareWithWeb and
     * toShareMedia converts again.
     */
    private void addShareButtons(ShareAction action) {
        action.addButton("微信", SHARE_MEDIA.WEIXIN.toString(), "umeng_socialize_wechat", "umeng_socialize_wechat");
        action.addButton("朋友圈", SHARE_MEDIA.WEIXIN_CIRCLE.toString(), "umeng_socialize_wxcircle", "umeng_socialize_wxcircle");
    }

    /**
     * The dismiss listener reports a cancel to the page's shareResult whenever the board closes.
     */
    @NonNull
    private ShareBoardConfig createShareBoardConfig() {
        ShareBoardConfig config = new ShareBoardConfig();
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM);
        config.setShareboardBackgroundColor(Color.WHITE);
        config.setTitleTextColor(Color.BLACK);
        config.setTitleText("分享方式");
        config.setTitleVisibility(true);

        config.setMenuItemTextColor(Color.BLACK);
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_ROUNDED_SQUARE, 10);
        config.setMenuItemIconPressedColor(Color.BLUE);
        config.setMenuItemBackgroundColor(Color.WHITE, Color.GRAY);

        config.setIndicatorColor(Color.GRAY, Color.BLUE);
        config.setIndicatorVisibility(true);

        config.setCancelButtonTextColor(Color.BLACK);
        config.setCancelButtonBackground(Color.WHITE, Color.GRAY);
        config.setCancelButtonText("取消分享");
        config.setCancelButtonVisibility(true);

        config.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Gson serializer = new Gson();
                Map<String, Object> map = new HashMap<>();
                map.put("status", false);
                map.put("statusCode", "100");
                map.put("message", "分享取消");
                callJsFunction("shareResult", serializer.toJson(map));
                Logger.e(LOG_TAG, "分享取消：" + serializer.toJson(map));
            }
        });
        return config;
    }

    /**
     * The same URL serves as both the emoji and its thumbnail.
     */
    @NonNull
    private UMEmoji createEmojiMedia(String url) {
        UMEmoji emoji = new UMEmoji(activity, url);
        emoji.setThumb(new UMImage(activity, url));
        return emoji;
    }

    /**
     * The thumbnail is a tenth of each side, so a 1080 x 1920 bitmap yields 108 x 192.
     */
    @NonNull
    private UMImage createImageMedia(Bitmap image) {
        UMImage media = new UMImage(activity, image);
        Bitmap thumb = ThumbnailUtils.extractThumbnail(image, image.getWidth() / 10, image.getHeight() / 10);
        media.setThumb(new UMImage(activity, thumb));
        return media;
    }

    /**
     * An empty or null picUrl falls back to the launcher icon as the thumbnail; the web,
     * mini-program and music cards below use the same rule.
     */
    @NonNull
    private UMVideo createVideoMedia(String title, String description, String picUrl, String videoUrl) {
        UMImage thumb = TextUtils.isEmpty(picUrl) ? new UMImage(activity, R.mipmap.ic_launcher) : new UMImage(activity, picUrl);
        UMVideo media = new UMVideo(videoUrl);
        media.setTitle(title);
        media.setThumb(thumb);
        media.setDescription(description);
        return media;
    }

    @NonNull
    private UMWeb createWebMedia(String title, String description, String picUrl, String targetUrl) {
        UMImage thumb = TextUtils.isEmpty(picUrl) ? new UMImage(activity, R.mipmap.ic_launcher) : new UMImage(activity, picUrl);
        UMWeb media = new UMWeb(targetUrl);
        media.setTitle(title);
        media.setThumb(thumb);
        media.setDescription(description);
        return media;
    }

    @NonNull
    private UMMin createMiniProgramMedia(String title, String description, String picUrl, String webpageUrl, String path, String userName) {
        UMImage thumb = TextUtils.isEmpty(picUrl) ? new UMImage(activity, R.mipmap.ic_launcher) : new UMImage(activity, picUrl);
        UMMin media = new UMMin(webpageUrl);
        media.setThumb(thumb);
        media.setTitle(title);
        media.setDescription(description);
        media.setPath(path);
        media.setUserName(userName);
        return media;
    }

    @NonNull
    private UMusic createMusicMedia(String title, String description, String picUrl, String musicUrl, String targetUrl) {
        UMImage thumb = TextUtils.isEmpty(picUrl) ? new UMImage(activity, R.mipmap.ic_launcher) : new UMImage(activity, picUrl);
        UMusic media = new UMusic(musicUrl);
        media.setTitle(title);
        media.setThumb(thumb);
        media.setDescription(description);
        media.setmTargetUrl(targetUrl);
        return media;
    }

    /**
     * Names the file <current millis>.mp4 in the public Movies directory and creates any missing
     * parent directories; the file itself is left for the camera to write.
     */
    private void createVideoFile() {
        Logger.e(LOG_TAG, "开始创建视频文件...");
        String fileName = Calendar.getInstance().getTimeInMillis() + ".mp4";
        Logger.e(LOG_TAG, "设置视频文件的名称为：" + fileName);
        cameraVideoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), fileName);
        cameraVideoFile.getParentFile().mkdirs();
        Logger.e(LOG_TAG, "按设置的目录层级创建视频文件，路径：" + cameraVideoFile.getAbsolutePath());
        cameraVideoFile.setWritable(true);
        Logger.e(LOG_TAG, "将视频文件设置可写");
    }

    /**
     * Clears the stored authorization; deleteOauthListener then continues to fetchPlatformInfo
     * whatever the outcome.
     */
    private void deleteOauth(SHARE_MEDIA platform) {
        UMShareAPI.get(activity).deleteOauth(activity, platform, deleteOauthListener);
    }

    /**
     * The config is set before getPlatformInfo runs. The flag goes to isNeedAuthOnGetUserInfo, and
     * onDestroy resets it to false.
     */
    private void fetchPlatformInfo(SHARE_MEDIA platform, boolean authDone) {
        UMShareAPI.get(activity).setShareConfig(new UMShareConfig().isNeedAuthOnGetUserInfo(authDone));
        UMShareAPI.get(activity).getPlatformInfo(activity, platform, loginListener);
    }

    /**
     * Reads the DATA column of the first row as a file path. A null cursor gives an empty string,
     * and the column value itself may be null, which isFilePathExists turns into false.
     */
    private String getPathFromUri(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String imgPath = cursor.getString(columnIndex);
            cursor.close();
            return imgPath;
        }
        return "";
    }

    /**
     * A null file or an exists check that throws counts as absent.
     */
    private boolean isFileExists(File file) {
        boolean result;
        try {
            if (file != null && file.exists()) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    /**
     * new File(null) throws a NullPointerException, which is caught here and reported as absent.
     */
    private boolean isFilePathExists(String filePath) {
        boolean result = false;
        try {
            result = isFileExists(new File(filePath));
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    /**
     * The WebView is configured before loadUrl, so the clients and the script bridge are in place
     * for the first page; the long-press listener is attached afterwards.
     */
    private void initWebView() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        configureWebView(webView);
        webView.loadUrl(apiUrl);
        setupLongClickListener();
    }

    /**
     * The user agent gets the device model and Android release prepended, as <model>/Android
     * <release>/<default agent>. Pages are never read from cache, and file access, DOM storage,
     * databases and geolocation are enabled, with the geolocation database in the app's private
     * database directory. Finally the activity is exposed to script as window.android.
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void configureWebView(WebView webView) {
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        WebSettings settings = webView.getSettings();
        String userAgentString = Build.MODEL + "/" + "Android " + Build.VERSION.RELEASE + "/" + settings.getUserAgentString();
        settings.setUserAgentString(userAgentString);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true);//支持缩放
        settings.setDisplayZoomControls(false);
        settings.setDatabaseEnabled(true);
        settings.setSaveFormData(true);
        settings.setSavePassword(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);//设置适应Html5
        settings.setGeolocationEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setSupportZoom(true);
        settings.setSupportMultipleWindows(true);

        settings.setAppCacheEnabled(true);
        String dir = activity.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        // 地理定位
        settings.setGeolocationDatabasePath(dir);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(-1);
        }
        /*JS交互*/
        webView.addJavascriptInterface(activity, "android");

    }

    /**
     * Clip items fill the array for multi-select, but when the intent also carries a data string,
     * that single URI replaces them. A null intent delivers null, which counts as a cancel. The
     * caller has already checked that uploadMessageArray is set.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(Intent intent) {
        Uri[] results = null;
        String dataString = null;
        if (intent != null) {
            dataString = intent.getDataString();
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
     * Example: functionName saoYiSaoResult with params a"b runs javascript:saoYiSaoResult("a\"b").
     * A null params becomes the text null inside the quotes. The call runs on the UI thread
     * whatever thread reported the result.
     */
    private void callJsFunction(final String functionName, final String params) {
        Logger.e(LOG_TAG, "function = " + functionName + " ,result = " + params);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Build the javascript: URL that calls the page function; the argument is passed as a quoted JS string
                webView.loadUrl(String.format("javascript:%s(%s)", functionName, JSONObject.quote(String.valueOf(params))));
            }
        });
    }

    private SHARE_MEDIA toShareMedia(String platType) {
        return SHARE_MEDIA.convertToEmun(platType);
    }

    /**
     * Fullscreen and Test.assistActivity apply only to games, so isGame must be read from the
     * intent before this runs.
     */
    private void applyGameFlags() {
        if (isGame) {
            Test.assistActivity(activity);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Matching is exact, so Landscape or a null value leaves the orientation unset.
     */
    private void applyScreenOrientation() {
        if (TextUtils.equals("landscape", screenOrientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (TextUtils.equals("portrait", screenOrientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Builds <yyyyMMdd_HHmmss>.jpeg, so two photos taken in the same second get the same name. Two
     * listed brands use DCIM/Camera on external storage and all others use DCIM, and mkdir creates
     * only the last level. Returns null when the directory cannot be made or the file's storage is
     * not mounted.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        File imageFile;
        String albumPath = null;
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileTag = timeStamp + ".jpeg";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
                albumPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";
            } else if (Build.BRAND.equalsIgnoreCase("Huawei")) {
                albumPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";
            } else {
                albumPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM";
            }
            imageFile = new File(albumPath);
        } else {
            imageFile = getExternalFilesDir(Environment.DIRECTORY_DCIM);
        }
        if (imageFile == null) {
            return null;
        }
        if (!imageFile.exists() && !imageFile.mkdir()) {
            return null;
        }
        File image = new File(albumPath, imageFileTag);
        if (Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(image))) {
            return image;
        } else {
            return null;
        }
    }

    /**
     * Inserts an empty row into the external image store, or the internal one when external
     * storage is not mounted, and the camera writes into that row. A null insert result makes
     * startCamera cancel the file input.
     */
    private Uri createImageUri() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    /*判断存储卡是否挂载*/
    private boolean isExternalStorageMounted() {
        // Also tells the user with a toast when storage is missing, so callers only need to
        // cancel.
        boolean isMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!isMounted) {
            Toast.makeText(activity, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
        }
        return isMounted;
    }

    /**
     * Only the GPS provider counts; network location alone reads as off.
     */
    private boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Without a stored callback there is no prompt to answer. Granting while GPS is off answers
     * nothing yet and opens the settings dialog; the answer then comes from that dialog or from
     * the settings result.
     */
    private void handleGeolocationPermission(boolean allow) {
        if (activity.geolocationCallback == null) {
            return;
        }
        if (activity.geolocationOrigin == null) {
            activity.geolocationOrigin = "";
        }
        Logger.e(LOG_TAG, "allowrequestGeolocation: " + allow);
        if (allow) {
            if (isGpsEnabled()) {
                activity.geolocationCallback.invoke(activity.geolocationOrigin, allow, true);
            } else {
                showGpsSettingsDialog();
            }
        } else {
            activity.geolocationCallback.invoke(activity.geolocationOrigin, allow, true);
        }
    }

    /**
     * The dialog appears only while GPS is still off. Cancel denies the stored prompt, and
     * Settings opens the location settings with REQUEST_LOCATION_SETTINGS, answered in
     * onActivityResult.
     */
    private void showGpsSettingsDialog() {
        if (!isGpsEnabled()) {
            new AlertDialog.Builder(activity)
                    .setTitle("提示")
                    .setMessage("当前应用缺少GPS权限。\n请点击\"设置\"-\"定位服务\"-允许此权限")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleGeolocationPermission(false);
                        }
                    })
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Answers whichever callback is pending with null and clears it, so a second call does
     * nothing.
     */
    private void cancelFileChooser() {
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
     * Fine and coarse location are asked for together, and holding both answers the prompt right
     * away.
     */
    private void requestLocation() {
        Logger.e(LOG_TAG, "requestGeolocation: ================== ");
        if (EasyPermissions.hasPermissions(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            handleGeolocationPermission(true);
        } else {
            EasyPermissions.requestPermissions(
                    CustomActivityX5.this,
                    "获取位置：需要使用你的位置信息",
                    REQUEST_LOCATION_PERMISSION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /**
     * Opens the scanner only when CameraProvider reports the camera usable; otherwise the call
     * ends with no result sent to the page.
     */
    private void startScan() {
        if (CameraProvider.isCameraCanUse()) {
            Intent intent = new Intent(activity, CaptureActivity.class);
            startActivityForResult(intent, REQUEST_SCAN_QRCODE);
        }
    }

    /**
     * Video capture needs camera, microphone and storage; a denial cancels the file input in
     * onPermissionsDenied.
     */
    private void checkVideoPermission() {
        if (EasyPermissions.hasPermissions(
                activity,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startVideoCapture();
        } else {
            EasyPermissions.requestPermissions(
                    CustomActivityX5.this,
                    "录制视频：需要使用你的相机权限、录音权限、存储权限",
                    REQUEST_VIDEO_PERMISSION,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /*启动视频摄像头*/
    private void startVideoCapture() {
        // The output file is created before its URI is built. From Android 6 the URI comes from
        // FileProvider with authority <package>.fileprovider, which must match the provider
        // declared for the app; older versions use the plain file URI. Read permission is granted
        // to the camera app, and an unusable camera cancels the file input.
        if (CameraProvider.isCameraCanUse()) {
            Intent videoCaptureIntent = new Intent();
            videoCaptureIntent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
            videoCaptureIntent.addCategory(Intent.CATEGORY_DEFAULT);
            Logger.e(LOG_TAG, "指定启动相机动作，完成");
            createVideoFile();
            Logger.e(LOG_TAG, "创建视频文件结束");
            videoCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 添加这一句表示对目标应用临时授权该Uri所代表的文件
            Logger.e(LOG_TAG, "添加 7.0 文件权限");
            Uri uri = Uri.fromFile(cameraVideoFile);
            Uri singedUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                singedUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileprovider", cameraVideoFile);
            } else {
                singedUri = uri;
            }
            videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, singedUri);// 将uri加入到extra中
            Logger.e(LOG_TAG, "将uri加入启动相机的额外数据");
            Logger.e(LOG_TAG, "启动相机...");
            startActivityForResult(videoCaptureIntent, REQUEST_CAPTURE_VIDEO);
            Logger.e(LOG_TAG, "拍摄中...");
        } else {
            cancelFileChooser();
        }
    }

    /**
     * Photo capture needs camera and storage; a denial cancels the file input.
     */
    private void checkCameraPermission() {
        if (EasyPermissions.hasPermissions(
                activity,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startCamera();
        } else {
            EasyPermissions.requestPermissions(
                    CustomActivityX5.this,
                    "使用相机拍照：需要使用你的相机权限、存储权限",
                    REQUEST_CAMERA_PERMISSION,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Gallery access needs only storage; a denial cancels the file input.
     */
    private void checkPickImagePermission() {
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openImagePicker();
        } else {
            EasyPermissions.requestPermissions(CustomActivityX5.this,
                    "使用图库：需要使用你的存储权限",
                    REQUEST_STORAGE_PERMISSION_PICK,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /*显示相机和相册选择选项*/
    private void showMediaChooser() {
        // Without mounted storage the input is cancelled after the toast from
        // isExternalStorageMounted. The list has two items, so only indexes 0 and 1 occur. Back
        // and outside taps cannot dismiss the dialog, so it ends through an item or through 取消,
        // which cancels.
        if (!isExternalStorageMounted()) {
            cancelFileChooser();
            return;
        }
        String[] option = new String[]{"相机", "相册"};
        new AlertDialog.Builder(activity)
                .setItems(option, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {//相机
                            checkCameraPermission();
                        } else if (which == 1) {//相册
                            checkPickImagePermission();
                        } else if (which == 2) {//视频
                            checkVideoPermission();
                        } else if (which == 3) {//录音
                            checkRecordAudioPermission();
                        }
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelFileChooser();
                    }
                })
                .setCancelable(false)
                .create().show();
    }

    /**
     * Audio recording needs microphone and storage; a denial cancels the file input.
     */
    private void checkRecordAudioPermission() {
        if (EasyPermissions.hasPermissions(activity,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startRecordAudio();
        } else {
            EasyPermissions.requestPermissions(CustomActivityX5.this,
                    "使用录音机：需要使用你的录音权限、存储权限",
                    REQUEST_AUDIO_PERMISSION,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /*启动录音机*/
    private void startRecordAudio() {
        // No resolve check comes first: a missing recorder app surfaces as
        // ActivityNotFoundException, which cancels the input and shows a toast.
        try {
            Intent audioIntent = new Intent();
            audioIntent.setAction(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            Logger.e(LOG_TAG, "创建录音文件");
            audioIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Logger.e(LOG_TAG, "启动录音...");
            startActivityForResult(audioIntent, REQUEST_RECORD_AUDIO);
            Logger.e(LOG_TAG, "录音中...");
        } catch (ActivityNotFoundException e) {
            cancelFileChooser();
            Toast.makeText(activity, "没有系统录音机程序", Toast.LENGTH_SHORT).show();
        }
    }

    /*启动相机*/
    private void startCamera() {
        // Android 10 and later write into a new MediaStore row. Older versions create a file and
        // pass a FileProvider URI from Android 7, or a file URI before that. Any step that yields
        // no URI, no camera app or a failed file creation cancels the pending input; a second
        // cancel after an IOException does nothing. Write permission is granted so the camera can
        // fill the URI.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            Uri imageUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//10.0
                imageUri = createImageUri();
            } else {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    cancelFileChooser();
                    photoFile = null;
                }
                if (photoFile != null) {
                    cameraImageFile = photoFile;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {/*7.0*/
                        imageUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileprovider", photoFile);
                    } else {
                        imageUri = Uri.fromFile(photoFile);
                    }
                }
            }
            if (imageUri != null) {
                cameraImageUri = imageUri;
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION); // 添加这一句表示对目标应用临时授权该Uri所代表的文件
                startActivityForResult(takePictureIntent, REQUEST_CAPTURE_IMAGE);
            } else {
                cancelFileChooser();
            }
        } else {
            cancelFileChooser();
        }
    }

    /**
     * A save dialog opens directly only when saveImageEnabled is set and qrCodeOpenEnabled is not,
     * which is what both halves of the condition reduce to; every other enabled case decodes
     * first. With the defaults (save off, QR save on, QR open on) a long press starts
     * QRCodeDecoderThread, and its callbacks pick the dialog.
     */
    private void handleImageLongPress(String url) {
        Logger.e(LOG_TAG, "saveImage: Norma = "
                + saveImageEnabled
                + " , QRCode = "
                + qrCodeSaveEnabled
                + " , openQRCode = "
                + qrCodeOpenEnabled);
        if (saveImageEnabled || qrCodeSaveEnabled || qrCodeOpenEnabled) {
            if (saveImageEnabled && (!qrCodeSaveEnabled && !qrCodeOpenEnabled || qrCodeSaveEnabled && !qrCodeOpenEnabled)) {
                showSaveImageDialog(url);
            } else {
                new QRCodeDecoderThread(activity, url, new QRDecodeCallback(CustomActivityX5.this, url)).start();
            }
        }
    }
}
