/*
 * Hosts one WebView page, whose start address arrives in the launching intent, and links that page
 * to native features: sharing and OAuth login through the UMeng SDK, WeChat mini-program launch,
 * QR scanning, saving images, file upload from camera or gallery, and geolocation. The
 * WebViewClient sends special URLs (app schemes, Baidu map links, tel:, payment pages, Alipay
 * interception) to other apps or reloads them itself. The WebChromeClient drives the first-load
 * progress splash, file choosers and location prompts. Asynchronous flows keep their pending state
 * in fields (upload callbacks, camera file, geolocation callback, pending image URL), set before a
 * permission request or startActivityForResult and read later in onPermissionsGranted/Denied or
 * handleActivityResult. Results go back to the page through callJs, which runs a named JavaScript
 * function with a JSON or text argument.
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
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.bumptech.glide.Glide;
import com.fenberel.utils.CameraProvider;
import com.fenberel.utils.FileUtils;
import com.fenberel.utils.Logger;
import com.fenberel.utils.Test;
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
import java.util.concurrent.ExecutionException;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that permission outcomes arrive in
 * onPermissionsGranted/onPermissionsDenied, keyed by the request codes below.
 * onRequestPermissionsResult must keep forwarding to EasyPermissions for those callbacks to fire
 * at all.
 */
public class CustomActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    private static final String TAG = "TAG_CustomActivity";

    // 文件选择请求码
    private static final int REQUEST_FILE_CHOOSER = 128;
    // 相机请求码
    private static final int REQUEST_CAMERA_IMAGE = 129;
    // 相册权限请求码
    private static final int REQUEST_GALLERY_PERMISSION = 132;
    // 相机权限请求码
    private static final int REQUEST_CAMERA_PERMISSION = 131;

    // 录像请求码
    private static final int REQUEST_VIDEO_CAPTURE = 160;
    /**
     * Every request code in this block must stay distinct. Permission codes are matched by
     * equality in onPermissionsGranted/Denied and activity codes in handleActivityResult, so two
     * equal values would send one flow's result into another flow's branch.
     */
    private static final int REQUEST_VIDEO_PERMISSION = 161;

    // 录音请求码
    private static final int REQUEST_RECORD_AUDIO = 170;
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 171;

    // 获取定位请求码
    private static final int REQUEST_LOCATION_PERMISSION = 151;
    // 获取位置服务请求码
    private static final int REQUEST_LOCATION_SETTINGS = 153;

    // 扫一扫请求码
    private static final int REQUEST_SCAN_PERMISSION = 140;
    /**
     * A scan started with this code returns the decoded text in the "codedContent" extra, which
     * handleActivityResult reads.
     */
    private static final int REQUEST_SCAN = 141;

    // 保存图片请求码
    private static final int REQUEST_SAVE_IMAGE_PERMISSION = 142;

    /**
     * Self-reference so that the anonymous listeners and runnables below can pass the activity as
     * a Context without writing CustomActivity.this.
     */
    final CustomActivity activity = this;
    /**
     * Stays true until load progress first passes 40. While it is true the progress bar mirrors
     * loading; once it turns false, later page loads never show the bar again.
     */
    private boolean firstProgress = true;

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Pending file-chooser callbacks. Whichever one is non-null is answered once, with URIs or
     * with null, and then set to null, so a later chooser starts from a clean state.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageArray;

    /**
     * Where the camera was told to write its photo: a MediaStore URI on API 29+, or the URI built
     * for cameraImageFile below that. handleActivityResult uses these when the camera returns no
     * data URI.
     */
    private Uri cameraImageUri;
    private File cameraImageFile;

    /**
     * Replaced by createVideoFile before each recording and read back when the video result
     * carries no data URI.
     */
    private File videoFile;

    /**
     * Saved from the WebView's location prompt so the answer can be given later, after a
     * permission dialog or a trip to the location settings screen.
     */
    private GeolocationPermissions.Callback geoCallback;
    private String geoOrigin = "";

    private final boolean loadEnabled = true;

    /**
     * isResumed and sharePending together let onRestart decide whether a share counts as finished
     * while the user stays in the share target app.
     */
    private boolean isResumed;
    private boolean sharePending;

    /**
     * Set by saoYiSao(boolean) before the scan starts and read when the result arrives. True
     * navigates to or toasts the result; false hands it to the page's saoYiSaoResult function.
     */
    private boolean scanReturnsToPage = false;

    /**
     * Holds the URL when storage permission must be requested first; onPermissionsGranted replays
     * saveImgToAlbum with it. A second request before the grant overwrites it, so only the latest
     * URL is saved.
     */
    private String pendingImageUrl = "";

    // 两秒内再次按返回键则退出
    private boolean exitPending = false;

    /* 长按操作 */
    // 保存图片
    boolean saveImageEnabled = false;
    // 扫一扫
    boolean qrCodeEnabled = true;
    // 识别并打开二维码
    boolean openQrCodeEnabled = true;

    /**
     * Start page from the API_URL extra. Its host decides pageTrusted, and it is sent as the
     * Referer for tenpay pages. When the extra is missing it stays null, and onPageStarted then
     * never marks a page trusted.
     */
    private String apiUrl = "";
    // set as each page starts: the bridge answers only pages on the host of the screen's own page
    private volatile boolean pageTrusted;
    /**
     * From the IS_GAME extra. It selects fullscreen mode and a confirm-to-exit dialog on back
     * instead of walking the page history.
     */
    private boolean isGame = false;
    /**
     * Only the exact strings "landscape" and "portrait" lock the screen; null or any other value
     * leaves orientation to the system.
     */
    private String screenOrientation = "";

    /**
     * packageInfo and appLabel are filled lazily on the first Baidu map link and reused to build
     * the src parameter of later map intents.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        PackageInfo packageInfo;
        String appLabel;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The host match ignores case, so a page on the start host written in different letter
            // case counts as trusted. A subdomain, another host, or a URL with no host (for
            // example about:blank) sets pageTrusted to false.
            String host = Uri.parse(url).getHost();
            pageTrusted = host != null && apiUrl != null && host.equalsIgnoreCase(Uri.parse(apiUrl).getHost());
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every path through this method returns true, so the WebView never loads a URL by
            // itself. http(s) links that no branch claims are reloaded explicitly at the end, and
            // links with other schemes are dropped.
            Logger.e(TAG, "shouldOverrideUrlLoading String: " + url);

            // The link is parsed as an intent URI with its component cleared and the BROWSABLE
            // category added, so it can only open an activity that accepts browsable intents. When
            // nothing resolves, the link is silently consumed. A parse failure falls through to
            // the later checks, where the non-http guard drops it.
            if (url.startsWith("tbopen://") || url.startsWith("mqqwpa://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setComponent(null);

                    if (intent.resolveActivity(getPackageManager()) != null) startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The WeChat OAuth page is intercepted only on trusted pages. Native login starts
            // instead, and its outcome reaches the page through the loginResult callback rather
            // than a redirect.
            if (pageTrusted && url.startsWith("https://open.weixin.qq.com/connect/oauth2/authorize")) {
                startOauthLogin(SHARE_MEDIA.WEIXIN);
                return true;
            }

            // APK links over http or https are passed to an external ACTION_VIEW handler instead
            // of being loaded in the page.
            if (url.toLowerCase().endsWith(".apk") && (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }

            /* START 百度导航 */
            if (url.contains("api.map.baidu.com/direction")) {
                // Copies the origin, destination, mode and region query parameters into a bdapp
                // intent aimed at the Baidu Map package. A missing parameter is concatenated as
                // the text null. If the intent cannot be parsed or started, the catch opens the
                // original web URL in an external viewer.
                Uri uri = Uri.parse(url);
                try {
                    if (packageInfo == null) {
                        packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    }

                    appLabel = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();

                    Intent intent = Intent.parseUri(
                            "intent://map/direction?" +
                                    "origin="+ uri.getQueryParameter("origin") +"" +
                                    "&destination="+ uri.getQueryParameter("destination") +"" +
                                    "&mode="+ uri.getQueryParameter("mode") +"" +
                                    "&region="+ uri.getQueryParameter("region") +"" +
                                    "&src=" + getPackageName() + "|" + appLabel + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end",
                            0);

                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }
                return true;
            }
            // Turns a marker link into a driving-direction intent: location becomes the latlng and
            // content the name of the destination, with origin and region left empty. Failures
            // fall back to the external viewer, as in the direction branch.
            if (url.contains("api.map.baidu.com/marker")) {
                Uri uri = Uri.parse(url);
                try {
                    if (packageInfo == null) {
                        packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    }

                    appLabel = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();

                    Intent intent = Intent.parseUri(
                            "intent://map/direction?" +
                                    "origin="+ "" +"" +
                                    "&destination="+ "latlng:" + uri.getQueryParameter("location") + "|name:" + uri.getQueryParameter("content") + "" +
                                    "&mode="+ "driving" +"" +
                                    "&region="+ "" +"" +
                                    "&src=" + getPackageName() + "|" + appLabel + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end",
                            0);

                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }
                return true;
            }
            /* END 百度导航 */

            if (url.startsWith("tel:")) {
                // ACTION_DIAL only fills in the dialer; the user still places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            if (url.startsWith("https://wx.tenpay.com")) {
                // tenpay pages are reloaded in this WebView with a Referer header of apiUrl.
                // Returning true stops the default load, which would go out without that header.
                Map< String, String > extraHeaders = new HashMap< String, String >();
                extraHeaders.put("Referer", apiUrl);
                view.loadUrl(url, extraHeaders);
                return true;
            }

            if (url.contains("weixin://wap/pay") || url.contains("http://weixin/wap/pay")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // startsWith("http") already covers https. Any other scheme that reaches this point,
            // such as mailto: or intent:, is consumed with no load and no external launch.
            if (!url.startsWith("http") && !url.startsWith("https")) {
                return true;
            }

            // 交给支付宝拦截支付链接
            final PayTask task = new PayTask(activity);
            // Offers the URL to the Alipay SDK. When the SDK claims it, the outcome comes back
            // later through onPayResult, which posts its work to the UI thread before touching the
            // WebView or showing toasts. Nothing happens unless both the return URL and the result
            // code are non-empty.
            boolean isInterceptPay = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                @Override
                public void onPayResult(final H5PayResultModel result) {
                    // 支付结果返回
                    final String url = result.getReturnUrl();
                    final String code = result.getResultCode();
                    Logger.i(TAG, "支付结果返回 " + code + " , " + url);
                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(code)) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // Code "9000" loads the returned URL in the page. Codes 8000,
                                // 4000, 5000, 6001 and 6002 each show their own toast, and any
                                // other code is ignored.
                                if (TextUtils.equals("9000", code)) {
                                    view.loadUrl(url);
                                } else if (TextUtils.equals("8000", code)) {
                                    Toast.makeText(activity, "正在处理中", Toast.LENGTH_SHORT).show();
                                } else if (TextUtils.equals("4000", code)) {
                                    Toast.makeText(activity, "订单支付失败", Toast.LENGTH_SHORT).show();
                                } else if (TextUtils.equals("5000", code)) {
                                    Toast.makeText(activity, "重复请求", Toast.LENGTH_SHORT).show();
                                } else if (TextUtils.equals("6001", code)) {
                                    Toast.makeText(activity, "用户中途取消", Toast.LENGTH_SHORT).show();
                                } else if (TextUtils.equals("6002", code)) {
                                    Toast.makeText(activity, "网络连接出错", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            });

            // A claimed URL is left to the SDK. Anything else must be loaded by hand here, because
            // the method returns true either way.
            if (isInterceptPay) {
                //可以由支付宝处理当前的url
            } else {
                view.loadUrl(url); //非支付链接，自行加载
            }

            return true;
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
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
                        public void onClick(DialogInterface dialog, int which) {
                            requestLocation();
                        }
                    }).setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, true);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setCancelable(false);
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Logger.e(TAG, "onProgressChanged: "+ newProgress);
            if (newProgress > 40) {
                if (firstProgress) {
                    firstProgress = false;
                    // 将延迟的代码加入到消息队列中
                    new android.os.Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (webView == null) return; // the screen closed before its page was shown
                            activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.GRAY));
                            progressBar.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                        }
                    }, 1500);
                }
            } else {
                if (firstProgress) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        }

        // A chooser that is still pending gets null before the new callback replaces it, so every
        // callback the WebView hands over is answered exactly once. Returning true tells the
        // WebView that the app shows its own chooser, here the camera/gallery dialog.
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            if (uploadMessageArray != null) {
                uploadMessageArray.onReceiveValue(null);
                uploadMessageArray = null;
            }

            uploadMessageArray = filePathCallback;

            showFileChooserDialog();

            return true;
        }
    };

    /**
     * 删除授权
     */
    protected UMAuthListener deleteAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Logger.e(TAG, platform + " deleteOauth Authorize onStart");
        }

        // Every outcome of removing the authorization (success, error or cancel) continues into
        // requestPlatformInfo with auth set to true, so the user is always sent through a new
        // login and the page always receives a loginResult.
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Logger.e(TAG, platform + " deleteOauth Authorize succeed ,arg1 = " + action);

            requestPlatformInfo(platform,true);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Logger.e(TAG, platform + " deleteOauth Authorize fail : " + t.getMessage());

            requestPlatformInfo(platform,true);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Logger.e(TAG, platform + " deleteOauth Authorize cancel ,arg1 = " + action);

            requestPlatformInfo(platform,true);
        }
    };

    /**
     * 登录授权
     */
    protected UMAuthListener loginAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Logger.e(TAG, platform + " Authorize onStart");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Builds the JSON sent to loginResult, for example
            // {"status":true,"statusCode":"101","message":…,"resource":{platform fields}}. Errors
            // use 102 with the exception message and cancels use 100; both carry an empty resource
            // object, so the page can read resource in every case.
            Gson gson = new Gson();
            Map< String, Object > loginMap = new HashMap< String, Object >();
            loginMap.put("status", true);
            loginMap.put("statusCode", "101");
            loginMap.put("message", "登录授权成功");
            loginMap.put("resource", data);
            callJs("loginResult", gson.toJson(loginMap));

            Logger.e(TAG, platform + "登录完成：" + gson.toJson(loginMap));
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Gson gson = new Gson();
            Map< String, Object > loginMap = new HashMap< String, Object >();
            loginMap.put("status", false);
            loginMap.put("statusCode", "102");
            loginMap.put("message", t.getMessage());
            loginMap.put("resource", new HashMap< String, Object >());
            callJs("loginResult", gson.toJson(loginMap));

            Logger.e(TAG, platform + "登录失败：" + gson.toJson(loginMap));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Gson gson = new Gson();
            Map< String, Object > loginMap = new HashMap< String, Object >();
            loginMap.put("status", false);
            loginMap.put("statusCode", "100");
            loginMap.put("message", "登录授权取消");
            loginMap.put("resource", new HashMap< String, Object >());
            callJs("loginResult", gson.toJson(loginMap));

            Logger.e(TAG, platform + "登录取消：" + gson.toJson(loginMap));
        }
    };

    /**
     * Share outcomes reach the page's shareResult with the same status codes as login (101 done,
     * 102 error, 100 cancelled) but without a resource field. onStart raises sharePending so
     * onRestart can judge a share whose result never arrives.
     */
    protected UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Logger.e(TAG, "分享开始：" + platform);

            sharePending = true;
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Gson gson = new Gson();
            Map< String, Object > shareMap = new HashMap< String, Object >();
            shareMap.put("status", true);
            shareMap.put("statusCode", "101");
            shareMap.put("message", "分享完成");
            callJs("shareResult", gson.toJson(shareMap));

            Logger.e(TAG, "分享完成：" + gson.toJson(shareMap));
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Gson gson = new Gson();
            Map< String, Object > shareMap = new HashMap< String, Object >();
            shareMap.put("status", false);
            shareMap.put("statusCode", "102");
            shareMap.put("message", t.getMessage());
            callJs("shareResult", gson.toJson(shareMap));

            Logger.e(TAG, "分享失败：" + gson.toJson(shareMap));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Gson gson = new Gson();
            Map< String, Object > shareMap = new HashMap< String, Object >();
            shareMap.put("status", false);
            shareMap.put("statusCode", "100");
            shareMap.put("message", "分享取消");
            callJs("shareResult", gson.toJson(shareMap));

            Logger.e(TAG, "分享取消：" + gson.toJson(shareMap));
        }
    };

    @JavascriptInterface
    public void closePage() {
        if (!pageTrusted) return;
        finish();
    }

    @JavascriptInterface
    public void launchMin(String path, String userName, int miniprogramType) {
        if (!pageTrusted) return;
        // The app id comes from the weixin_appid string resource. path, userName and
        // miniprogramType are copied into the request unchanged.
        String appId = getString(R.string.weixin_appid);
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = miniprogramType;

        api.sendReq(req);
    }

    @JavascriptInterface
    public void loginOauth(String platform) {
        // The platform name is converted to a SHARE_MEDIA value through toSharePlatform and then
        // follows the same login flow as the intercepted OAuth page.
        if (!pageTrusted) return;
        startOauthLogin(toSharePlatform(platform));
    }

    @JavascriptInterface
    public void saoYiSao() {
        saoYiSao(false);
    }

    /* 保存图片到本地 */
    @JavascriptInterface
    public void saveImgToAlbum(String url) {
        // Reached from the page, from the native long-press dialogs, and again from
        // onPermissionsGranted after storage access is granted. With permission the image is
        // downloaded at once; otherwise the URL waits in pendingImageUrl.
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            FileUtils.saveImgFromNet(activity, url);
        } else {
            pendingImageUrl = url;
            EasyPermissions.requestPermissions(activity, "保存图片：需要使用你的存储权限", REQUEST_SAVE_IMAGE_PERMISSION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: apiUrl and the flags must be read before initViews, which loads apiUrl,
        // and orientation and fullscreen are applied before the content is shown. A missing
        // IS_GAME extra keeps the field's default of false.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Intent intent = getIntent();
        apiUrl = intent.getStringExtra("API_URL");
        isGame = intent.getBooleanExtra("IS_GAME", isGame);
        screenOrientation = intent.getStringExtra("SCREEN_ORIENTATION");
        applyOrientation();

        applyFullscreen();

        initViews();
    }

    /**
     * Each share helper builds one UMeng media object and starts a ShareAction with shareListener,
     * so every outcome reaches the page as shareResult.
     */
    private void shareWithEmojiMedia(SHARE_MEDIA platform, String url) {
        Logger.e(TAG, String.format("shareWithEmoji %s in android", platform));

        new ShareAction(activity).setPlatform(platform).withMedia(buildEmoji(url)).setCallback(shareListener).share();
    }

    /**
     * Called on the UI thread once shareImageFromUrl has fetched the bitmap.
     */
    final void shareWithImageMedia(SHARE_MEDIA platform, Bitmap bitmap) {
        Logger.e(TAG, String.format("shareWithImage %s in android", platform));

        new ShareAction(activity).setPlatform(platform).withMedia(buildImage(bitmap)).setCallback(shareListener).share();
    }

    private void shareText(SHARE_MEDIA platform, String text) {
        Logger.e(TAG, String.format("shareWithText %s in android", platform));

        new ShareAction(activity).setPlatform(platform).withText(text).setCallback(shareListener).share();
    }

    private void shareVideo(SHARE_MEDIA platform, String title, String description, String videoThumbUrl,
                            String videoUrl) {
        Logger.e(TAG, String.format("shareWithVideo %s in android", platform));

        new ShareAction(activity).setPlatform(platform).withMedia(buildVideo(title, description, videoThumbUrl, videoUrl))
                .setCallback(shareListener).share();
    }

    private void shareWeb(SHARE_MEDIA platform, String title, String description, String thumbUrl, String url) {
        Logger.e(TAG, String.format("shareWithWeb %s in android", platform));

        new ShareAction(activity).setPlatform(platform).withMedia(buildWeb(title, description, thumbUrl, url))
                .setCallback(shareListener).share();
    }

    /* 打开分享面板，选择平台后分享链接 */
    private void openShareBoard(final String title, final String description, final String thumbUrl, final String url) {
        Logger.e(TAG, "shareWithWeb in android");

        // setDisplayList() is called with no platforms; the board's entries come from
        // addShareButtons. Closing the board fires the dismiss listener from
        // buildShareBoardConfig, which reports a cancel to the page.
        ShareBoardConfig config = buildShareBoardConfig();
        ShareAction shareAction = new ShareAction(activity);
        shareAction.setDisplayList();
        addShareButtons(shareAction);
        shareAction.setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform) {
                // The keyword is the SHARE_MEDIA name stored by addShareButtons, which
                // toSharePlatform turns back into the enum. Going through the public shareWithWeb
                // applies the pageTrusted check again.
                shareWithWeb(snsPlatform.mKeyword, title, description, thumbUrl, url);
            }
        });
        shareAction.open(config);
    }

    private void shareWithMinMedia(SHARE_MEDIA platform, String title, String description, String thumbUrl, String url,
                                   String path, String userName) {
        Logger.e(TAG, String.format("shareWithMin %s in android", platform));

        new ShareAction(activity).setPlatform(platform).withMedia(buildMiniProgram(title, description, thumbUrl, url, path, userName))
                .setCallback(shareListener).share();
    }

    private void shareWithMusicMedia(SHARE_MEDIA platform, String title, String description, String thumbUrl, String mediaUrl, String directUrl) {
        Logger.e(TAG, String.format("shareWithMusic %s in android", platform));

        new ShareAction(activity).setPlatform(platform).withMedia(buildMusic(title, description, thumbUrl, mediaUrl, directUrl))
                .setCallback(shareListener).share();
    }

    @JavascriptInterface
    public void shareWithText(String platform, String text) {
        if (!pageTrusted) return;
        shareText(toSharePlatform(platform), text);

    }

    @JavascriptInterface
    public void shareWithImage(String platform, String image) {
        if (!pageTrusted) return;
        // Only the image URL comes from the page; fetching and sharing run asynchronously in
        // shareImageFromUrl.
        shareImageFromUrl(toSharePlatform(platform), image);
    }

    @JavascriptInterface
    public void shareWithEmoji(String platform, String emoji) {
        if (!pageTrusted) return;
        // Only the exact upper-case name "WEIXIN" is accepted; any other platform gets a toast
        // saying the share type is not supported, and no shareResult is sent.
        if (TextUtils.equals("WEIXIN", platform)) {
            shareWithEmojiMedia(toSharePlatform(platform), emoji);
        } else {
            Toast.makeText(activity, "该平台暂不支持此分享", Toast.LENGTH_LONG).show();
        }
    }

    @JavascriptInterface
    public void shareWithVideo(String platform, String title, String description, String videoThumb, String videoUrl) {
        if (!pageTrusted) return;
        shareVideo(toSharePlatform(platform), title, description, videoThumb, videoUrl);
    }

    @JavascriptInterface
    public void shareWithWeb(String platform, String title, String description, String imageUrl, String url) {
        if (!pageTrusted) return;
        shareWeb(toSharePlatform(platform), title, description, imageUrl, url);
    }

    @JavascriptInterface
    public void shareWithMin(String platform, String title, String description, String imageUrl, String webpageUrl, String path, String userName) {
        if (!pageTrusted) return;
        // Mini-program shares follow the same WEIXIN-only rule as emoji shares.
        if (TextUtils.equals("WEIXIN", platform)) {
            shareWithMinMedia(toSharePlatform(platform), title, description, imageUrl, webpageUrl, path, userName);
        } else {
            Toast.makeText(activity, "该平台暂不支持此分享", Toast.LENGTH_LONG).show();
        }
    }

    @JavascriptInterface
    public void shareWithMusic(String platform, String title, String description, String imageUrl, String musicUrl, String directUrl) {
        if (!pageTrusted) return;
        shareWithMusicMedia(toSharePlatform(platform), title, description, imageUrl, musicUrl, directUrl);
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // The UMeng SDK sees every result first so its own login and share activities can finish;
        // the request code then selects one branch. Each file branch returns early when no chooser
        // is pending and answers null when the result is not RESULT_OK.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, intent);

        /* 响应选择图片回调 */
        if (requestCode == REQUEST_CAMERA_IMAGE) {
            if(uploadMessage == null && uploadMessageArray == null) {
                return;
            }

            if (resultCode != RESULT_OK) {
                cancelFileChooser();
                return;
            }

            Uri result = null;
            if (intent != null && intent.getData() != null) {
                result = intent.getData();
            }

            // With no data URI, the output location chosen in startCamera is used: the MediaStore
            // URI on API 29+, or a file URI for cameraImageFile below that. A media-scanner
            // broadcast then makes the new photo visible to gallery apps.
            if (result == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    result = cameraImageUri;
                } else {
                    result = Uri.fromFile(cameraImageFile);
                }

                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                activity.sendBroadcast(scanIntent);
            }

            if(uploadMessageArray != null) {
                uploadMessageArray.onReceiveValue(new Uri[]{result});
                uploadMessageArray = null;
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }

            return;
        } else if (requestCode == REQUEST_FILE_CHOOSER) {
            if(uploadMessage == null && uploadMessageArray == null) {
                return;
            }

            if (resultCode != RESULT_OK) {
                cancelFileChooser();
                return;
            }

            // A null intent gives a null URI for the single-value callback; the array callback is
            // handled in handleFileChooserResult, which also covers multiple selection.
            Uri result = intent == null ? null : intent.getData();

            if(uploadMessageArray != null) {
                handleFileChooserResult(intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }

            return;
        } else if (requestCode == REQUEST_SCAN) {
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    // 显示扫描到的内容
                    final String saoYiSaoResult = intent.getStringExtra("codedContent");
                    // The scanned text is handled in a runnable posted to the WebView's queue,
                    // after this result dispatch returns. A cancelled scan, or an OK result with
                    // no intent, sends nothing to the page.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            handleScanResult(scanReturnsToPage, saoYiSaoResult);
                        }
                    });
                }
            }

            return;
        } else if (requestCode == REQUEST_LOCATION_SETTINGS) {
            // The result code is ignored, since the settings screen is not expected to return a
            // value; the pending location prompt is answered with whatever isGpsEnabled() reports
            // on return.
            if (geoCallback != null) {
                geoCallback.invoke(geoOrigin, isGpsEnabled(), true);
            }

            return;
        } else if (requestCode == REQUEST_VIDEO_CAPTURE) {
            if(uploadMessage == null && uploadMessageArray == null) {
                return;
            }

            if (resultCode != RESULT_OK) {
                cancelFileChooser();
                return;
            }

            Uri result = null;
            if (intent != null && intent.getData() != null) {
                result = intent.getData();
            }

            Logger.e(TAG, videoFile.length() +"");
            // The recorded file is used only when the camera returned no URI and videoFile exists
            // on disk.
            if (result == null && isFileExists(videoFile)) {
                result = Uri.fromFile(videoFile);
            }

            if(uploadMessageArray != null) {
                uploadMessageArray.onReceiveValue(new Uri[]{result});
                uploadMessageArray = null;
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }

            return;
        } else if (requestCode == REQUEST_RECORD_AUDIO) {
            if (uploadMessage == null && uploadMessageArray == null) {
                return;
            }

            if (resultCode != RESULT_OK) {
                cancelFileChooser();
                return;
            }

            Uri result = null;
            if (intent != null && intent.getData() != null) {
                result = intent.getData();
            }

            // The content URI is turned into a file path through the DATA column. If that path is
            // missing, the method returns before either callback is answered; the callback then
            // stays pending until cancelFileChooser or the next onShowFileChooser clears it.
            if (result == null || !isPathExists(getPathFromUri(result))) {
                return;
            }

            Logger.e(TAG, new File(getPathFromUri(result)).length() +"");

            if(uploadMessageArray != null) {
                uploadMessageArray.onReceiveValue(new Uri[]{result});
                uploadMessageArray = null;
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    private void shareImageFromUrl(final SHARE_MEDIA platform, final String imagePath) {
        // Glide's submit().get() blocks, so the download runs on a new thread. A bitmap is posted
        // back to the UI thread for sharing; a null bitmap, an interrupted wait or a failed load
        // shows the failure toast instead.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = Glide.with(activity)
                            .asBitmap()
                            .load(imagePath)
                            .submit()
                            .get();
                    if(bitmap != null){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shareWithImageMedia(platform, bitmap);
                            }
                        });
                    } else {
                        showShareFailedToast();
                        return;
                    }
                } catch (InterruptedException e) {
                    showShareFailedToast();
                    return;
                } catch (ExecutionException e) {
                    showShareFailedToast();
                    return;
                }

            }
        }).start();
    }

    // 在主线程提示分享失败
    private void showShareFailedToast() {
        // Posts to the UI thread because it is called from the download thread in
        // shareImageFromUrl.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "分享异常，重新分享试试。", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The base class handles the result first; handleActivityResult then forwards it to the
        // UMeng SDK and the request-code branches.
        super.onActivityResult(requestCode, resultCode, intent);
        handleActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onDestroy() {
        // Resets the SDK's fetch-with-auth setting to false and releases the SDK. The WebView is
        // blanked, detached from its parent and destroyed, then set to null; the delayed reveal in
        // onProgressChanged checks for that null.
        UMShareAPI.get(activity).setShareConfig(new UMShareConfig().isNeedAuthOnGetUserInfo(false));
        UMShareAPI.get(activity).release();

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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. Games show a non-cancelable exit dialog. Otherwise the page
        // goes back in history, and at the first page two presses within 2000 ms close the screen:
        // a press at 0 s shows the toast, one at 1.5 s finishes, but one at 2.5 s shows the toast
        // again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isGame) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("确认退出")
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNeutralButton("取消", null);
                AlertDialog alertDialog = builder.create();
                alertDialog.setCancelable(false);
                alertDialog.show();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    if (exitPending) {
                        finish();
                    } else {
                        Toast.makeText(activity, "再按一次退出当前页面", Toast.LENGTH_SHORT).show();
                        exitPending = true;

                        // 将延迟的代码加入到消息队列中
                        new android.os.Handler().postDelayed(new Runnable() {
                            public void run() {
                                exitPending = false;
                            }
                        }, 2000);
                    }
                }
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(activity);
        Logger.e(TAG, "onPause");

        // Read by the delayed check in onRestart to see whether the activity resumed within 200
        // ms.
        isResumed = false;
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Logger.i(TAG, "权限拒绝：requestCode = " + requestCode + " , perms = " + perms.toString());
        // Location counts as denied only when coarse access is still missing, so granting coarse
        // alone does not reject the prompt. Denials for the four file-chooser permission codes
        // answer the chooser with null so the page's file input is released.
        if (requestCode == REQUEST_LOCATION_PERMISSION && !EasyPermissions.hasPermissions(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            handleGeolocationResult(false);
        } else if (requestCode == REQUEST_GALLERY_PERMISSION || requestCode == REQUEST_CAMERA_PERMISSION || requestCode == REQUEST_VIDEO_PERMISSION || requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
            cancelFileChooser();
        }

        // Collects the requested permissions still not held. If any of them is permanently denied,
        // AppSettingsDialog points the user to the system settings, because the system will no
        // longer show the permission dialog for it.
        List< String > lackedPermission = new ArrayList<>();
        for (String permission : perms) {
            if (!EasyPermissions.hasPermissions(activity, permission)) {
                lackedPermission.add(permission);
            }
        }

        if (EasyPermissions.somePermissionPermanentlyDenied(activity, lackedPermission)) {
            // 一些权限被永久拒绝授权。展示对话框，以便用户转到设置页面以启用所需权限。
            new AppSettingsDialog.Builder(activity).build().show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Logger.i(TAG, "权限授予：requestCode = " + requestCode + " , perms = " + perms.toString());
        // Resumes the action that was waiting for the permission; each branch calls the same start
        // method used when the permission was already held.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            handleGeolocationResult(true);
        } else if (requestCode == REQUEST_GALLERY_PERMISSION) {
            openImagePicker();
        } else if (requestCode == REQUEST_CAMERA_PERMISSION) {
            startCamera();
        } else if (requestCode == REQUEST_VIDEO_PERMISSION) {
            startVideoCapture();
        } else if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
            startRecordAudio();
        } else if (requestCode == REQUEST_SCAN_PERMISSION) {
            startScan();
        } else if (requestCode == REQUEST_SAVE_IMAGE_PERMISSION) {
            saveImgToAlbum(pendingImageUrl);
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.i(TAG, "onRequestPermissionsResult : requestCode = " + requestCode);
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted/Denied and the
        // rationale callbacks with this activity as receiver.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, activity);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Logger.e(TAG, "onRestart");

        // sharePending is cleared here so the check runs once per share. Only if onResume has not
        // set isResumed within 200 ms is the share reported as finished, with the same JSON as
        // shareListener.onResult.
        if (sharePending) {
            sharePending = false;
            // 分享后未回到前台，视为分享完成并停留在分享平台
            new android.os.Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!isResumed) {
                        Gson gson = new Gson();
                        Map< String, Object > shareMap = new HashMap< String, Object >();
                        shareMap.put("status", true);
                        shareMap.put("statusCode", "101");
                        shareMap.put("message", "分享完成");
                        callJs("shareResult", gson.toJson(shareMap));

                        Logger.e(TAG, "分享完成，留在微信：" + gson.toJson(shareMap));
                    }
                }
            }, 200);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(activity);
        Logger.e(TAG, "onResume");

        // onRestart runs before onResume and has already read sharePending, so clearing it here
        // only stops a stale flag from reaching a later restart.
        sharePending = false;

        isResumed = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.e(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.e(TAG, "onStop");
    }

    private void initViews() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);

        // The clients and the JavaScript bridge must be attached before loadUrl, so the first page
        // already has URL interception, the progress splash and the android object.
        configureWebView(webView);

        webView.loadUrl(apiUrl);

        this.setupLongClickListener();
    }

    /* 检测SD卡是否存在 */
    private boolean isSdCardMounted() {
        // Besides returning the state, shows a toast when external storage is not mounted;
        // showFileChooserDialog then cancels the chooser.
        String state = Environment.getExternalStorageState();
        boolean mounted = state.equals(Environment.MEDIA_MOUNTED);

        if (!mounted) {
            Toast.makeText(activity, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
        }

        return mounted;
    }

    private void setupLongClickListener() {
        // Only image hit types lead to an action; for them the extra holds the image URL.
        // Returning true consumes the long press, so the WebView's default handling is suppressed
        // whenever any of the three long-press options is on; every other type is only logged and
        // returns false.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = webView.getHitTestResult();
                if (null == result) {
                    return false;
                }

                int type = result.getType();
                switch (type) {
                    case WebView.HitTestResult.UNKNOWN_TYPE: // 未知
                        Logger.e(TAG, "onLongClick: 未知 = " + result.getExtra());
                        break;
                    case WebView.HitTestResult.PHONE_TYPE: // 处理拨号
                        Logger.e(TAG, "onLongClick: 处理拨号 = " + result.getExtra());
                        break;
                    case WebView.HitTestResult.EMAIL_TYPE: // Email
                        Logger.e(TAG, "onLongClick: Email = " + result.getExtra());
                        break;
                    case WebView.HitTestResult.GEO_TYPE: // 地图类型
                        Logger.e(TAG, "onLongClick: 地图类型 = " + result.getExtra());
                        break;
                    case WebView.HitTestResult.SRC_ANCHOR_TYPE: // 超链接
                        Logger.e(TAG, "onLongClick: 超链接 = " + result.getExtra());
                        break;
                    case WebView.HitTestResult.IMAGE_TYPE:
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE: // 带有链接的图片类型
                        Logger.e(TAG, "onLongClick: 图片 = " + result.getExtra());
                        // 保存图片
                        handleImageLongPress(result.getExtra());
                        if (saveImageEnabled || qrCodeEnabled || openQrCodeEnabled) {
                            return true;
                        }
                        break;
                    case WebView.HitTestResult.EDIT_TEXT_TYPE: // 文字
                        Logger.e(TAG, "onLongClick: 文字类型 = " + result.getExtra());
                        break;
                }

                return false;
            }
        });
    }

    /* 是否打开GPS */
    private boolean isGpsEnabled() {
        // Checks only the GPS provider, so a device with just network location turned on counts as
        // off and leads to the settings dialog.
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void requestLocation() {
        Logger.e(TAG, "requestGeolocation: ================== ");
        // Both fine and coarse location must be held to skip the request; a grant continues
        // through onPermissionsGranted into handleGeolocationResult(true).
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            handleGeolocationResult(true);
        } else {
            EasyPermissions.requestPermissions(activity, "获取位置：需要使用你的位置信息", REQUEST_LOCATION_PERMISSION,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(Intent intent) {
        // A multiple selection arrives as ClipData and fills one slot per item, but a non-null
        // data string then replaces it with a single URI. A null intent passes null, which the
        // WebView treats as a cancelled choice.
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

            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }

        uploadMessageArray.onReceiveValue(results);
        uploadMessageArray = null;
    }

    private void openImagePicker() {
        // Picks from the external images collection through a chooser; with no app able to handle
        // it, the upload is cancelled instead.
        Intent imagePicker = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (imagePicker.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(Intent.createChooser(imagePicker, "Image Chooser"), REQUEST_FILE_CHOOSER);
        } else {
            cancelFileChooser();
        }
    }

    private void requestRecordAudio() {
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startRecordAudio();
        } else {
            EasyPermissions.requestPermissions(activity, "使用录音机：需要使用你的录音权限、存储权限", REQUEST_RECORD_AUDIO_PERMISSION,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void startRecordAudio() {
        // Uses the system sound recorder. When no recorder app exists, the upload is cancelled and
        // a toast explains why.
        try {
            Intent intent = new Intent();
            intent.setAction(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            Logger.e(TAG, "创建录音文件");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Logger.e(TAG, "启动录音...");
            startActivityForResult(intent, REQUEST_RECORD_AUDIO);
            Logger.e(TAG, "录音中...");
        } catch (ActivityNotFoundException ex) {
            cancelFileChooser();
            Toast.makeText(activity, "没有系统录音机程序", Toast.LENGTH_SHORT).show();
        }
    }

    private Uri createImageUri() {
        // Inserts an empty image row, on the external volume when it is mounted and on the
        // internal one otherwise; the resulting URI is where the camera writes on API 29+.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }

    }

    private void startCamera() {
        // Below API 29 the photo goes to a file from createImageFile, exposed through the
        // package's ".fileprovider" authority on API 24+ (this must match the provider in the
        // manifest) or as a file URI earlier. The write-permission flag lets the camera write
        // through a content URI. Each failure cancels the upload; cancelFileChooser may run twice
        // on the IOException path, which is harmless because it clears the callbacks.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (intent.resolveActivity(getPackageManager()) != null) {
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri = createImageUri();
            } else {
                File imageFile = null;
                try {
                    imageFile = createImageFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    cancelFileChooser();
                }

                if (imageFile != null) {
                    cameraImageFile = imageFile;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(activity, activity.getApplicationContext()
                                .getPackageName() + ".fileprovider", imageFile);
                    } else {
                        uri = Uri.fromFile(imageFile);
                    }
                }
            }
            if (uri != null) {
                cameraImageUri = uri;

                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                startActivityForResult(intent, REQUEST_CAMERA_IMAGE);
            } else {
                cancelFileChooser();
            }
        } else {
            cancelFileChooser();
        }
    }

    /* 显示 GPS 权限设置对话框 */
    private void showGpsSettingsDialog() {
        // Shown only while GPS is off. "Cancel" denies the pending prompt; "Settings" opens the
        // location settings, and the answer is given when that screen returns.
        if (!isGpsEnabled()) {
            new AlertDialog.Builder(activity).setTitle("提示")
                    .setMessage("当前应用缺少GPS权限。\n请点击\"设置\"-\"定位服务\"-允许此权限")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleGeolocationResult(false);
                        }
                    }).setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
                        }
                    }).setCancelable(false).show();
        }
    }

    private void handleGeolocationResult(boolean allow) {
        // Does nothing without a pending prompt. An allow while GPS is off does not answer yet but
        // goes through the GPS settings dialog first; a deny is answered at once.
        if (geoCallback == null) {
            return;
        }

        if (geoOrigin == null) {
            geoOrigin = "";
        }

        Logger.e(TAG, "allowrequestGeolocation: " + allow);

        if (allow) {
            if (isGpsEnabled()) {
                geoCallback.invoke(geoOrigin, allow, true);
            } else {
                showGpsSettingsDialog();
            }
        } else {
            geoCallback.invoke(geoOrigin, allow, true);
        }
    }

    private void callJs(final String function, final String result) {
        // Builds a javascript: URL such as javascript:shareResult('{"status":true}') and loads it
        // on the UI thread, since callers include SDK callbacks and background threads. A null
        // result is formatted as the text null inside the quotes.
        Logger.e(TAG, "function = " + function + " ,result = " + result);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 调用JS中的fun
                webView.loadUrl(String.format("javascript:%s('%s')", function, escapeJsString(result)));
            }
        });
    }

    // 转义后作为JS单引号字符串参数传入
    private static String escapeJsString(String value) {
        // Backslashes are escaped first; doing it later would double the backslashes added for
        // quotes. For example a\b'c becomes a\\b\'c, and line breaks become \n and \r so the
        // quoted literal stays on one line.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    // 获取文件地址
    private String getPathFromUri(Uri uri) {
        // Reads the DATA column of the first row. A failed query leaves the empty string, which
        // isPathExists treats as a file that does not exist.
        String path = "";
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            path = cursor.getString(index);
            cursor.close();
        }
        return path;
    }

    private boolean isFileExists(File file) {
        // Any exception, and a null file, count as missing.
        try {
            if (file != null && file.exists()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isPathExists(String path) {
        // A null path makes the File constructor throw; the catch turns that into false.
        try {
            File file = new File(path);
            return isFileExists(file);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 请求相机权限
     */
    private void requestCamera() {
        // Camera and storage are both required, because the photo is written to shared storage
        // before it is handed to the page.
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startCamera();
        } else {
            EasyPermissions.requestPermissions(activity, "使用相机拍照：需要使用你的相机权限、存储权限", REQUEST_CAMERA_PERMISSION,
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void requestVideoCapture() {
        // Camera, microphone and storage are all required before recording; the grant resumes
        // through onPermissionsGranted with REQUEST_VIDEO_PERMISSION.
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startVideoCapture();
        } else {
            EasyPermissions.requestPermissions(activity, "录制视频：需要使用你的相机权限、录音权限、存储权限", REQUEST_VIDEO_PERMISSION,
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void deleteOauth(SHARE_MEDIA platform) {
        // The outcome goes to deleteAuthListener, which starts a fresh login on every result.
        UMShareAPI.get(activity).deleteOauth(activity, platform, deleteAuthListener);
    }

    private void requestPlatformInfo(SHARE_MEDIA platform, boolean auth) {
        // The auth flag must be set on the shared config before getPlatformInfo, which then
        // reports to loginAuthListener and so to the page's loginResult; onDestroy sets it back to
        // false.
        UMShareAPI.get(activity).setShareConfig(new UMShareConfig().isNeedAuthOnGetUserInfo(auth));
        UMShareAPI.get(activity).getPlatformInfo(activity, platform, loginAuthListener);
    }

    private void startOauthLogin(SHARE_MEDIA platform) {
        Logger.e(TAG, String.format("loginOauth %s in android", platform));
        requestPlatformInfo(platform, true);
    }

    /**
     *  选择相机操作、选择相册操作、选择录像操作、选择录音机操作
     */
    private void showFileChooserDialog() {
        // Without mounted storage the upload is cancelled before any dialog. The dialog offers
        // camera at index 0 and gallery at index 1; it is non-cancelable and its button cancels,
        // so every path either starts a capture or pick flow or answers the callback.
        if (!isSdCardMounted()) {
            cancelFileChooser();
            return;
        }

        String[] items = {"相机", "相册"};

        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    requestCamera();
                } else if (which == 1) {
                    openGallery();
                } else if (which == 2) {
                    requestVideoCapture();
                } else if (which == 3) {
                    requestRecordAudio();
                }
            }
        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelFileChooser();
            }
        }).setCancelable(false).create().show();
    }

    private void openGallery() {
        // Storage access is required before picking; otherwise the picker starts from
        // onPermissionsGranted after REQUEST_GALLERY_PERMISSION is granted.
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openImagePicker();
        } else {
            EasyPermissions.requestPermissions(activity, "使用图库：需要使用你的存储权限", REQUEST_GALLERY_PERMISSION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private File createImageFile() throws IOException {
        // The name has one-second resolution, so two photos taken within the same second get the
        // same file name. Brands xiaomi and huawei write into DCIM/Camera, all others into DCIM.
        // mkdir creates only one level, and the file is returned only when its storage state
        // reports mounted.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = timeStamp + ".jpeg";
        File imageFile = null;
        String destDirectoryPath = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if(Build.BRAND.equalsIgnoreCase("xiaomi")) { // 小米
                destDirectoryPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";
            }else if(Build.BRAND.equalsIgnoreCase("Huawei")) { //华为
                destDirectoryPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";
            } else{//其它
                destDirectoryPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM";
            }

            imageFile = new File(destDirectoryPath);
        } else {
            imageFile = getExternalFilesDir(Environment.DIRECTORY_DCIM);
        }

        if (imageFile == null) {
            return null;
        }

        if (!imageFile.exists()) {
            if (!imageFile.mkdir()) {
                return null;
            }
        }

        imageFile = new File(destDirectoryPath, imageFileName);

        return Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(imageFile)) ? imageFile : null;
    }

    private void startScan() {
        // When CameraProvider.isCameraCanUse() returns false, no scan starts and the page receives
        // no callback.
        if (CameraProvider.isCameraCanUse()) {
            // 二维码扫描
            startActivityForResult(new Intent(activity, CaptureActivity.class), REQUEST_SCAN);
        }
    }

    /**
     * 扫一扫
     */
    @JavascriptInterface
    public void saoYiSao(boolean resultToPage) {
        // The flag is stored before any permission request because the scan may start only later
        // from onPermissionsGranted, and the flag is read when its result arrives.
        if (!pageTrusted) return;
        scanReturnsToPage = resultToPage;
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startScan();
        } else {
            EasyPermissions.requestPermissions(activity, "扫一扫：需要使用你的相机权限、存储权限", REQUEST_SCAN_PERMISSION,
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void startVideoCapture() {
        // The output file is created first. From API 23 it is passed as a FileProvider content
        // URI, earlier as a file URI; handleActivityResult falls back to the same videoFile.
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                uri = FileProvider.getUriForFile(activity, activity.getApplicationContext()
                        .getPackageName() + ".fileprovider", videoFile);
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            Logger.e(TAG, "将uri加入启动相机的额外数据");

            Logger.e(TAG, "启动相机...");
            startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
            Logger.e(TAG, "拍摄中...");
        } else {
            cancelFileChooser();
        }
    }

    private void createVideoFile() {
        // Named by the current millisecond with an .mp4 extension, in the public Movies directory,
        // whose missing parent folders are created first.
        Logger.e(TAG, "开始创建视频文件...");
        String videoName = Calendar.getInstance().getTimeInMillis() + ".mp4";
        Logger.e(TAG, "设置视频文件的名称为：" + videoName);

        //在公共影片目录下创建视频文件
        videoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), videoName);
        //没有文件夹的创建相应的文件夹
        videoFile.getParentFile().mkdirs();
        Logger.e(TAG, "按设置的目录层级创建视频文件，路径：" + videoFile.getAbsolutePath());

        //设置可写权限
        videoFile.setWritable(true);
        Logger.e(TAG, "将视频文件设置可写");
    }

    /**
     * 字符串转分享平台
     */
    private SHARE_MEDIA toSharePlatform(String platform) {
        return SHARE_MEDIA.convertToEmun(platform);
    }

    private void handleScanResult(boolean resultToPage, final String result) {
        // With resultToPage, a trimmed http or https scheme loads the result in the WebView and
        // anything else is shown as a toast; the scheme compare is case-sensitive, so "HTTPS:…"
        // gives a toast. Otherwise the raw text goes to the page's saoYiSaoResult.
        Logger.e(TAG, "saoYiSaoResult: "+ result);

        if (resultToPage) {
            if (TextUtils.equals("http", Uri.parse(result.trim()).getScheme()) || TextUtils.equals("https", Uri.parse(result.trim()).getScheme())) {
                webView.loadUrl(result);
            } else {
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
            }
        } else {
            callJs("saoYiSaoResult", result);
        }
    }

    /* 处理图片长按 */
    private void handleImageLongPress(final String imageUrl) {
        // 保存图片 , 识别
        Logger.e(TAG, "saveImage: " + "Norma = " + saveImageEnabled + " , QRCode = " + qrCodeEnabled + " , openQRCode = " + openQrCodeEnabled);

        // The defaults (save off, QR on, open-QR on) always decode. Decoded non-empty text opens
        // the save-or-open dialog; empty text falls back to the save dialog because qrCodeEnabled
        // is set; a failed decode shows nothing because saving is off.
        if (!saveImageEnabled && !qrCodeEnabled && !openQrCodeEnabled) {
            return;
        }

        // The condition reduces to saveImageEnabled && !openQrCodeEnabled: with nothing to open,
        // the save dialog appears at once without decoding.
        if (saveImageEnabled && ((!qrCodeEnabled && !openQrCodeEnabled) || (qrCodeEnabled && !openQrCodeEnabled))) {
            showSaveImageDialog(imageUrl);

            return;
        }

        // 异步识别图片中的二维码
        new QRCodeDecoderThread(activity, imageUrl, new com.yzq.zxinglibrary.e.d_2() {
            // Decoding runs on its own thread, so both overrides post their dialogs to the UI
            // thread. With decoded text, open-QR and non-empty text lead to the QR dialog;
            // otherwise the save dialog appears if saving or QR is enabled. The no-argument
            // override shows the save dialog only when saving is enabled.
            @Override
            public void a(final Result result) {
                Logger.e(TAG, "Image Decode Success: result = "+ result.getText());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (openQrCodeEnabled && !TextUtils.isEmpty(result.getText().trim())) {
                            showQrResultDialog(imageUrl, result);
                        } else if (saveImageEnabled || qrCodeEnabled) {
                            showSaveImageDialog(imageUrl);
                        }
                    }
                });
            }

            @Override
            public void b() {
                Logger.e(TAG, "Image Decode Failed");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (saveImageEnabled) {
                            showSaveImageDialog(imageUrl);
                        }
                    }
                });
            }
        }).start();
    }

    /* 显示保存图片对话框 */
    final void showSaveImageDialog(final String imageUrl) {
        // Its one item, at index 0, saves through saveImgToAlbum, so the storage permission flow
        // applies.
        String[] items = {"保存图片"};

        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    saveImgToAlbum(imageUrl);
                }
            }
        }).setNegativeButton("取消", null).setCancelable(false).create().show();
    }

    /* 显示识别二维码结果对话框 */
    final void showQrResultDialog(final String imageUrl, final Result result) {
        String[] items = {"保存图片", "识别二维码"};

        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    saveImgToAlbum(imageUrl);
                } else if (which == 1) {
                    // The scheme is lowercased here, so an upper-case HTTPS link still opens in
                    // the WebView. A "wxp" code cannot be handled in this app, so the user is told
                    // to save the image and the save dialog opens again; any other text is only
                    // toasted.
                    String uriScheme = Uri.parse(result.getText().trim()).getScheme();
                    String scheme = uriScheme == null ? "" : uriScheme.toLowerCase();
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

    private void cancelFileChooser() {
        // Safe to call more than once: each callback gets null once and is then cleared.
        if(uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(null);
            uploadMessageArray = null;
        }

        if(uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    // 向 addButton 中添加按钮
    private void addShareButtons(ShareAction shareAction) {
        // The second argument is the keyword that openShareBoard turns back into a platform; the
        // last two are the icon names for the buttons.
        shareAction
                .addButton("微信", SHARE_MEDIA.WEIXIN.toString(), "umeng_socialize_wechat", "umeng_socialize_wechat");

        shareAction
                .addButton("朋友圈", SHARE_MEDIA.WEIXIN_CIRCLE.toString(), "umeng_socialize_wxcircle", "umeng_socialize_wxcircle");
    }

    /**
     * 构建视频的参数
     * @param title 视频标题
     * @param description 视频描述
     * @param videoThumbUrl 缩略图地址，为空时使用应用图标
     * @param videoUrl 视频地址
     */
    @NonNull
    private UMVideo buildVideo(String title, String description, String videoThumbUrl, String videoUrl) {
        UMImage image;
        if (TextUtils.isEmpty(videoThumbUrl)) {
            image = new UMImage(activity, R.mipmap.ic_launcher);
        } else {
            image = new UMImage(activity, videoThumbUrl);
        }

        UMVideo video = new UMVideo(videoUrl);
        video.setTitle(title);
        video.setThumb(image);
        video.setDescription(description);

        return video;
    }

    /**
     * 构建微信小程序分享平台对象
     */
    @NonNull
    private UMMin buildMiniProgram(String title, String description, String imageUrl, String webpageUrl,
                                   String path, String userName) {
        // Same thumbnail rule as buildVideo: an empty image URL falls back to the launcher icon.
        // webpageUrl becomes the UMMin's URL, and path and userName are copied into it.
        UMImage image;
        if (TextUtils.isEmpty(imageUrl)) {
            image = new UMImage(activity, R.mipmap.ic_launcher);
        } else {
            image = new UMImage(activity, imageUrl);
        }

        UMMin miniProgram = new UMMin(webpageUrl);
        miniProgram.setThumb(image);
        miniProgram.setTitle(title);
        miniProgram.setDescription(description);
        miniProgram.setPath(path);
        miniProgram.setUserName(userName);

        return miniProgram;
    }

    @NonNull
    private UMusic buildMusic(String title, String description, String thumbUrl, String mediaUrl, String directUrl) {
        // mediaUrl becomes the music source and directUrl its target URL; an empty thumbUrl uses
        // the launcher icon.
        UMImage image;
        if (TextUtils.isEmpty(thumbUrl)) {
            image = new UMImage(activity, R.mipmap.ic_launcher);
        } else {
            image = new UMImage(activity, thumbUrl);
        }

        UMusic music = new UMusic(mediaUrl);
        music.setTitle(title);
        music.setThumb(image);
        music.setDescription(description);
        music.setmTargetUrl(directUrl);

        return music;
    }

    @NonNull
    private UMWeb buildWeb(String title, String description, String thumbUrl, String url) {
        UMImage image;
        // An empty thumbUrl falls back to the launcher icon, so a web share always carries a
        // thumbnail.
        if (TextUtils.isEmpty(thumbUrl)) {
            image = new UMImage(activity, R.mipmap.ic_launcher);
        } else {
            image = new UMImage(activity, thumbUrl);
        }

        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription(description);

        return web;
    }

    /**
     * 构建图片的参数
     * @param bitmap 图片bitmap对象
     */
    @NonNull
    private UMImage buildImage(Bitmap bitmap) {
        UMImage image = new UMImage(activity, bitmap);
        // The thumbnail is one tenth of each side, for example a 1080×1920 bitmap gives a 108×192
        // thumbnail.
        Bitmap thumBmp = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth() / 10, bitmap.getHeight() / 10);

        UMImage thumb = new UMImage(activity, thumBmp);

        image.setThumb(thumb);

        return image;
    }

    @NonNull
    private UMEmoji buildEmoji(String url) {
        // The same URL serves as both the emoji and its thumbnail.
        UMEmoji emoji = new UMEmoji(activity, url);
        emoji.setThumb(new UMImage(activity, url));

        return emoji;
    }

    /**
     * 构建分享Board需要的config
     *
     * @return config实体
     */
    @NonNull
    private ShareBoardConfig buildShareBoardConfig() {
        // Only appearance is set here, apart from the dismiss listener, which reports a cancel to
        // the page's shareResult.
        ShareBoardConfig config = new ShareBoardConfig();

        // menu栏的排列模式
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM);

        // 分享面板的背景色
        config.setShareboardBackgroundColor(Color.WHITE);

        // 分享面板的Title栏的字体颜色
        config.setTitleTextColor(Color.BLACK);

        // 分享面板的Title栏title值
        config.setTitleText("分享方式");

        // 分享面板是否显示Title栏
        config.setTitleVisibility(true);

        // 分享面板icon下方的字体颜色
        config.setMenuItemTextColor(Color.BLACK);

        // 分享面板icon 背景样式
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_ROUNDED_SQUARE, 10);

        // 分享面板icon 背景点击（press）色值
        config.setMenuItemIconPressedColor(Color.BLUE);

        config.setMenuItemBackgroundColor(Color.WHITE,Color.GRAY);

        config.setIndicatorColor(Color.GRAY,Color.BLUE);

        // 是否显示indicator
        config.setIndicatorVisibility(true);

        // 取消按钮文字颜色
        config.setCancelButtonTextColor(Color.BLACK);

        // 取消按钮背景color
        config.setCancelButtonBackground(Color.WHITE, Color.GRAY);

        // 取消按钮显示文字
        config.setCancelButtonText("取消分享");

        // 取消按钮是否显示
        config.setCancelButtonVisibility(true);

        // 分享面板关闭时回调分享取消
        config.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Gson gson = new Gson();
                Map< String, Object > shareMap = new HashMap< String, Object >();
                shareMap.put("status", false);
                shareMap.put("statusCode", "100");
                shareMap.put("message", "分享取消");
                callJs("shareResult", gson.toJson(shareMap));

                Logger.e(TAG, "分享取消：" + gson.toJson(shareMap));
            }
        });

        return config;
    }

    /* 对窗口进行全屏控制 */
    private void applyFullscreen() {
        // Only game pages change the window: the Test.assistActivity call and the fullscreen flag.
        if (isGame) {
            Test.assistActivity(activity);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /* 屏幕方向适配 */
    private void applyOrientation() {
        // Uses exact, case-sensitive matches of the extra.
        if (TextUtils.equals("landscape", screenOrientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (TextUtils.equals("portrait", screenOrientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @SuppressLint({"NewApi", "AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void configureWebView(WebView wv) {
        wv.setWebViewClient(webViewClient);
        wv.setWebChromeClient(webChromeClient);

        WebSettings webSetting = wv.getSettings();
        //设置 User-Agent 标识
        webSetting.setUserAgentString(android.os.Build.MODEL + "/Android " + android.os.Build.VERSION.RELEASE + "/" + webSetting.getUserAgentString());
        //设置WebView.JavaScript可执行
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        //设置是否显示缩放按钮
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false);

        // 开启数据库存储与表单保存
        wv.getSettings().setDatabaseEnabled(true);
        wv.getSettings().setSaveFormData(true);
        wv.getSettings().setSavePassword(true);

        //自动加载图片、支持 DOM Storage
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setDomStorageEnabled(true);
        //设置地理定位支持
        webSetting.setGeolocationEnabled(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setSupportZoom(true);
        //设置允许加载多窗口支持
        webSetting.setSupportMultipleWindows(true);

        //开启 Application Caches 功能
        webSetting.setAppCacheEnabled(true);
        // The private "database" directory of the app is used as the geolocation database path.
        String dir = activity.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        //设置地理定位数据库路径
        webSetting.setGeolocationDatabasePath(dir);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        } else {
            webSetting.setMixedContentMode(-1);
        }

        wv.addJavascriptInterface(activity, "android");
    }
}
