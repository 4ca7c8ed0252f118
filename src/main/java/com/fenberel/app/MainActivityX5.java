/*
 * Hosts one X5 WebView screen that loads homeUrl and gives the page native features: file upload
 * from the gallery or camera, geolocation, QR scanning, image saving, Umeng login and sharing,
 * WeChat mini-program launch and Alipay H5 payment interception. The page calls in through this
 * activity, registered as "android"; all of those entry points except saveImgToAlbum act only
 * while pageTrusted holds, and onPageStarted sets that flag from the host of each loading URL.
 * Most native actions follow one chain: check runtime permissions, request them under a request
 * code if missing, then resume from onPermissionsGranted or give up in onPermissionsDenied.
 * Results of launched activities return in onActivityResult under the same codes. Pending
 * file-chooser callbacks, the geolocation callback and the scan mode are fields shared across
 * these steps, and callJavascript sends results back to named page functions.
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
import com.bumptech.glide.Glide;
import com.fenberel.app.version.AppVersionChecker;
import com.fenberel.utils.CameraProvider;
import com.fenberel.utils.FileUtils;
import com.fenberel.utils.Logger;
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
 * 首页（X5内核）
 */
public class MainActivityX5 extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks{
    private static final String TAG = "TAG_MainActivityX5";

    /**
     * Request codes tie each permission request to the action it resumes, and each launched
     * activity to its result branch. onPermissionsGranted, onPermissionsDenied and
     * onActivityResult compare them only by equality, so every value must stay distinct.
     */
    private final static int REQUEST_VIDEO_CAPTURE = 160; // MAIN - 请求摄像
    private final static int REQUEST_VIDEO_PERMISSION = 161; // MAIN - 权限

    private final static int REQUEST_CAMERA_PERMISSION = 131; // MAIN - 权限
    private final static int REQUEST_IMAGE_CAPTURE = 129; // MAIN - 请求拍照
    private final static int REQUEST_IMAGE_PICK = 128; // MAIN - 请求从相册
    private final static int REQUEST_ALBUM_PERMISSION = 132; // MAIN - 权限

    private final static int REQUEST_AUDIO_CAPTURE = 170; // 录音调用
    private final static int REQUEST_RECORD_PERMISSION = 171; // 录音权限

    private final static int REQUEST_LOCATION_PERMISSION = 151; // MAIN - 定位权限
    private final static int REQUEST_LOCATION_SETTINGS = 153; // MAIN - GPS

    private final static int REQUEST_SCAN_PERMISSION = 140; // MAIN - 权限
    private final static int REQUEST_SCAN = 141; // MAIN - 扫码
    private final static int REQUEST_SAVE_PERMISSION = 142; // MAIN - 保存图片权限

    private WebView webView;
    private ProgressBar progressBar;

    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending multi-file callback from onShowFileChooser. It is held across the permission prompt
     * and the launched picker or camera. It is then answered and cleared in onActivityResult, or
     * answered with null by resetFileCallbacks.
     */
    private ValueCallback<Uri[]> uploadMessageArray;
    /**
     * The camera writes to one of these targets: a MediaStore row on Android 10 and up
     * (cameraImageUri), or a DCIM file below that (cameraImageFile). onActivityResult falls back
     * to them when the camera returns no data URI.
     */
    private Uri cameraImageUri;
    private File cameraImageFile;
    /**
     * Recreated before each video capture. onActivityResult logs its length and uses it when the
     * recorder returns no URI.
     */
    private File videoFile;
    /**
     * Kept from the last location prompt so the page can be answered later, after the permission
     * request or the GPS settings screen. geoOrigin is the origin passed back with that answer.
     */
    private GeolocationPermissionsCallback geolocationCallback;
    /**
     * shareStarted is set when a share begins and cleared in onResume. appInForeground is true
     * only between onResume and onPause. onRestart reads both to decide whether to report a share
     * as finished.
     */
    private boolean shareStarted;
    private boolean appInForeground;
    // 作用域变量
    final MainActivityX5 self = this;
    /**
     * Stays true until loading first passes 40% progress. While it is true, the progress bar
     * follows loading; once it is cleared, the reveal runs one time and later loads leave the bar
     * hidden.
     */
    private boolean pageRevealPending = true;
    private String geoOrigin = "";
    /**
     * Constant switch; configureWebView enables WebView geolocation only when it is true.
     */
    private final boolean geoEnabled = true;
    // 二维码扫描 - 打开源
    private boolean scanResultToPage = false;
    // 保存图片权限 - 图片地址
    private String pendingSaveUrl = "";
    /**
     * First page loaded and the host that pageTrusted is compared against. It is also sent as the
     * Referer header for the payment page.
     */
    private String homeUrl = "http://www.home.example/";
    // set as each page starts: the bridge answers only pages on the host of the screen's own page
    private volatile boolean pageTrusted;
    /**
     * Armed by the first back press at the root page and cleared 2 seconds later. A second press
     * inside that window exits.
     */
    private boolean exitPending = false;
    // （长按图片 - 菜单显示）
    boolean showSaveMenu = false; // 保存图片
    boolean showQrMenu = true; // 二维码
    boolean showOpenQrMenu = true; // 打开二维码
    // 页面视图
    private WebViewClient webViewClient = new WebViewClient() {
        // Looked up once and cached for the map intents; appName becomes part of their src
        // parameter.
        PackageInfo packageInfo;
        String appName;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The host is compared case-insensitively and must match in full, so a subdomain or a
            // different host closes the bridge. A URL without a host, such as about:blank, also
            // leaves it closed.
            String host = Uri.parse(url).getHost();
            pageTrusted = host != null && host.equalsIgnoreCase(Uri.parse(homeUrl).getHost());
            super.onPageStarted(view, url, favicon);
        }

        // URL rules are checked in order and the first match wins. Every path returns true, so the
        // WebView never loads a URL by itself: plain web URLs are loaded here through view.loadUrl
        // once the Alipay check declines them.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.e(TAG, "shouldOverrideUrlLoading String: " + url);
            // These schemes are parsed as intent URIs and handed to an installed app. Clearing the
            // component keeps the URI from naming a specific activity, and the BROWSABLE category
            // limits matches to browsable activities. If nothing resolves, the link is still
            // consumed; a parse error falls through to the later rules.
            if (url.startsWith("tbopen://") || url.startsWith("mqqwpa://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 微信登录
            if (pageTrusted && url.startsWith("https://open.weixin.qq.com/connect/oauth2/authorize")){
                startOauthLogin(SHARE_MEDIA.WEIXIN);
                return true;
            }
            // 下载APK安装包
            if(url.toLowerCase().endsWith(".apk") && (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }
            // 调用百度地图APP方式，路线
            if(url.contains("api.map.baidu.com/direction")){
                Uri uri = Uri.parse(url);
                try {
                    if(packageInfo == null) packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    appName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                    Intent intent = Intent.parseUri("intent://map/direction?" +
                            "origin=" + uri.getQueryParameter("origin") +
                            "&destination=" + uri.getQueryParameter("destination") +
                            "&mode=" + uri.getQueryParameter("mode") +
                            "&region=" + uri.getQueryParameter("region") +
                            "&src=" + getPackageName() + "|" + appName +
                            "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end", 0);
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
            // Marker links become a driving route to the marked point: location becomes the latlng
            // destination and content its name, with origin and region left empty. Failures fall
            // back to the web URL in the same way as direction links.
            if(url.contains("api.map.baidu.com/marker")){
                Uri uri = Uri.parse(url);
                try {
                    if(packageInfo == null) packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    appName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                    Intent intent = Intent.parseUri("intent://map/direction?" +
                            "origin=" +
                            "&destination=latlng:" + uri.getQueryParameter("location") + "|name:" + uri.getQueryParameter("content") +
                            "&mode=driving" +
                            "&region=" +
                            "&src=" + getPackageName() + "|" + appName +
                            "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end", 0);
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
            // 拨号连接
            if(url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            // 微信h5支付，带上Referer加载
            if(url.startsWith("https://wx.tenpay.com")) {
                // Loading through view.loadUrl with the header, and returning true, replaces the
                // WebView's own load, which would not carry this Referer.
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", homeUrl);
                view.loadUrl(url, extraHeaders);
                return true;
            }
            // 微信支付跳转
            if (url.contains("weixin://wap/pay") || url.contains("http://weixin/wap/pay")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 非http链接不加载
            if (!(url.startsWith("http") || url.startsWith("https"))) {
                // Any remaining non-http scheme (mailto:, intent: and so on) is dropped with no
                // action.
                return true;
            }
            // 支付宝H5支付拦截
            PayTask task = new PayTask(self);
            // When payInterceptorWithUrl returns true, the SDK handles this URL and later calls
            // onPayResult; when it returns false, the URL is loaded below.
            boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                @Override
                public void onPayResult(final H5PayResultModel result) {
                    final String returnUrl = result.getReturnUrl();
                    final String resultCode = result.getResultCode();
                    Logger.i(TAG, "支付结果返回 " + resultCode + " , " + returnUrl);
                    // Results are acted on only when they carry both a return URL and a code. The
                    // work is posted to the UI thread because the callback may arrive on another
                    // thread. Code 9000 loads the return URL; 8000, 4000, 5000, 6001 and 6002 each
                    // show a toast; any other code does nothing.
                    if (!TextUtils.isEmpty(returnUrl) && !TextUtils.isEmpty(resultCode)) {
                        self.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(TextUtils.equals("9000", resultCode)){
                                    view.loadUrl(returnUrl);
                                }else if(TextUtils.equals("8000", resultCode)){
                                    Toast.makeText(self, "正在处理中", Toast.LENGTH_SHORT).show();
                                }else if(TextUtils.equals("4000", resultCode)){
                                    Toast.makeText(self, "订单支付失败", Toast.LENGTH_SHORT).show();
                                }else if(TextUtils.equals("5000", resultCode)){
                                    Toast.makeText(self, "重复请求", Toast.LENGTH_SHORT).show();
                                }else if(TextUtils.equals("6001", resultCode)){
                                    Toast.makeText(self, "用户中途取消", Toast.LENGTH_SHORT).show();
                                }else if(TextUtils.equals("6002", resultCode)){
                                    Toast.makeText(self, "网络连接出错", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                }
            });
            if (!isIntercepted) {
                view.loadUrl(url);
            }
            return true;
        }
    };
    // 程序视图
    private WebChromeClient webChromeClient = new WebChromeClient() {

        // Stores the callback and origin, then asks the user first. Allow goes on to the runtime
        // permission request; Don't allow answers false at once. The third invoke argument, true,
        // asks the WebView to remember the decision for that origin.
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissionsCallback callback) {
            Logger.e(TAG, "请求定位 -------");
            geolocationCallback = callback;
            geoOrigin = origin;
            AlertDialog.Builder builder = new AlertDialog.Builder(self);
            builder.setTitle("位置信息").setMessage(origin + ", 允许获取您的地理位置信息吗？")
                    .setCancelable(true)
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            requestLocationPermission();
                        }
                    })
                    .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            callback.invoke(origin, false, true);
                        }
                    });
            Dialog alertDialog = builder.create();
            alertDialog.setCancelable(false);//不能通过返回按钮关闭
            alertDialog.setCanceledOnTouchOutside(false);//不能通过触摸对话框之外关闭
            alertDialog.show();
        }

        // The first time progress passes 40, the reveal is scheduled 1.5 s later: gray window
        // background, progress bar hidden, page shown. Example: progress 10, 35, 60, 100 updates
        // the bar twice, schedules one reveal at 60, and 100 changes nothing. The null check
        // covers the screen closing during that delay.
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Logger.e(TAG, "onProgressChanged: " + newProgress);
            if(newProgress > 40){
                if(pageRevealPending){
                    pageRevealPending = false;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (webView == null) return; // the screen closed before its page was shown
                            self.getWindow().setBackgroundDrawable(new ColorDrawable(Color.GRAY));
                            progressBar.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                        }
                    }, 1500);
                }
            }else{
                if(pageRevealPending) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        }

        // Android 5.0 上传文件控件
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // A chooser that is still pending gets null before the new callback replaces it, so
            // the older request is not left waiting. fileChooserParams is not read; the dialog
            // offers the same choices for any accept type.
            if (uploadMessageArray != null) {
                uploadMessageArray.onReceiveValue(null);
                uploadMessageArray = null;
            }
            uploadMessageArray = filePathCallback;
            showFileChooserDialog();
            // Returning true tells the WebView that this activity will answer filePathCallback.
            return true;
        }

    };

    /**
     * configureWebView must run before the first loadUrl: it installs the clients and the page
     * bridge, so onPageStarted sets pageTrusted for the home page.
     */
    private void initViews() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        configureWebView(webView);
        webView.loadUrl(homeUrl);

        setupLongClickHandler();
    }

    /**
     * Each capture gets a new file named by the clock in milliseconds, under the public Movies
     * folder, with missing folders created. Example: a reading of 1234567 gives
     * Movies/1234567.mp4.
     */
    private void createVideoFile(){
        Logger.e(TAG, "开始创建视频文件...");
        // 设置拍摄视频文件的名称
        String videoName = Calendar.getInstance().getTimeInMillis() + ".mp4";
        Logger.e(TAG, "设置视频文件的名称为：" + videoName);
        // 将视频文件按设置的目录层级进行创建
        videoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), videoName);
        videoFile.getParentFile().mkdirs();
        Logger.e(TAG, "按设置的目录层级创建视频文件，路径：" + videoFile.getAbsolutePath());
        videoFile.setWritable(true);
        Logger.e(TAG, "将视频文件设置可写");
    }
    /**
     * 请求权限数据返回
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Resumes the action that asked for permission, chosen by request code; a save uses the
        // URL parked in pendingSaveUrl. EasyPermissions passes only the granted subset here. A
        // partly granted request therefore reaches both this method and onPermissionsDenied.
        Logger.i(TAG, "权限授予：requestCode = " + requestCode + " , perms = " + perms.toString());
        if (requestCode == REQUEST_LOCATION_PERMISSION) {// 定位
            handleGeoPermissionResult(true);
        } else if (requestCode == REQUEST_ALBUM_PERMISSION) {// 相册
            openImagePicker();
        } else if (requestCode == REQUEST_CAMERA_PERMISSION) {// 相机
            startImageCapture();
        } else if (requestCode == REQUEST_VIDEO_PERMISSION) {// 录像
            startVideoCapture();
        } else if (requestCode == REQUEST_RECORD_PERMISSION) {// 录音
            startRecordAudio();
        } else if (requestCode == REQUEST_SCAN_PERMISSION) {// 扫码
            startScanCapture();
        } else if (requestCode == REQUEST_SAVE_PERMISSION) {// 保存图片
            saveImgToAlbum(pendingSaveUrl);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Logger.i(TAG, "权限拒绝：requestCode = " + requestCode + " , perms = " + perms.toString());
        // Location is refused only when coarse location is also missing, so a coarse-only grant
        // still lets handleGeoPermissionResult proceed from the granted path.
        if (requestCode == REQUEST_LOCATION_PERMISSION && !EasyPermissions.hasPermissions(self, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            handleGeoPermissionResult(false);
        } else if (requestCode == REQUEST_ALBUM_PERMISSION
                || requestCode == REQUEST_CAMERA_PERMISSION
                || requestCode == REQUEST_VIDEO_PERMISSION
                || requestCode == REQUEST_RECORD_PERMISSION) {
            // The file-related codes release the pending chooser, so the page sees a cancelled
            // pick.
            resetFileCallbacks();
        }
        // Only permissions still not held count. If any of them is permanently denied, the system
        // settings dialog is offered, because the app can no longer ask directly.
        List<String> deniedList = new ArrayList<>();
        for (String permission : perms) {
            if (!EasyPermissions.hasPermissions(self, permission)) {
                deniedList.add(permission);
            }
        }
        if (EasyPermissions.somePermissionPermanentlyDenied(self, deniedList)) {
            new AppSettingsDialog.Builder(self).build().show();
        }
    }

    /**
     * 请求权限结果返回，自动调用下面两个方法：onPermissionsGranted、onPermissionsDenied
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.i(TAG, "onRequestPermissionsResult : requestCode = " + requestCode);
        // self is the receiver, so EasyPermissions dispatches the result to this class's granted
        // and denied callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, self);
    }

    /**
     * 被接受的理由时触发
     */
    @Override
    public void onRationaleAccepted(int requestCode) {
        Logger.i(TAG, "被接受的理由：requestCode = " + requestCode);
    }

    /**
     * 理由被否定时触发
     */
    @Override
    public void onRationaleDenied(int requestCode) {
        Logger.i(TAG, "理由被否定：requestCode = " + requestCode);
    }

    private void requestLocationPermission() {
        Logger.e(TAG, "requestGeolocation: ================== ");
        // Both fine and coarse location must be held to skip the request; otherwise the rationale
        // text is shown and the result comes back under REQUEST_LOCATION_PERMISSION.
        if (EasyPermissions.hasPermissions(self, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            handleGeoPermissionResult(true);
        } else {
            EasyPermissions.requestPermissions(self, "获取位置：需要使用你的位置信息"
                    , REQUEST_LOCATION_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    private void handleGeoPermissionResult(boolean granted) {
        // Nothing is pending unless a location prompt came first, so a stray call does nothing.
        // geoOrigin is replaced by an empty string if null because it is passed straight to
        // invoke.
        if (geolocationCallback == null) return;
        if (geoOrigin == null) geoOrigin = "";
        Logger.e(TAG, "allowrequestGeolocation: " + granted);
        if (granted) {
            // A grant with GPS off does not answer yet. The settings dialog takes over, and the
            // answer comes from its Cancel button or from onActivityResult after the settings
            // screen closes.
            if (isGpsEnabled()) {
                geolocationCallback.invoke(geoOrigin, granted, true);
            } else {
                showGpsSettingsDialog();
            }
        } else {
            geolocationCallback.invoke(geoOrigin, granted, true);
        }
    }

    private boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) self.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts, so network-only location reads as off. A missing
        // LocationManager also gives false.
        return (manager != null) && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private boolean isSdCardMounted() {
        // Shows a toast when storage is not mounted; callers rely on the false result to stop.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            Toast.makeText(self, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void requestAlbumPermission() {
        // Gallery access is gated on write-storage permission. Once granted, the flow resumes at
        // openImagePicker through onPermissionsGranted.
        if (EasyPermissions.hasPermissions(self, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openImagePicker();
        } else {
            EasyPermissions.requestPermissions(self, "使用图库：需要使用你的存储权限", REQUEST_ALBUM_PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void requestCameraPermission() {
        // The camera path needs both camera and storage; without them, the request resumes at
        // startImageCapture when granted.
        if (EasyPermissions.hasPermissions(self, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startImageCapture();
        } else {
            EasyPermissions.requestPermissions(self, "使用相机拍照：需要使用你的相机权限、存储权限", REQUEST_CAMERA_PERMISSION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void requestVideoPermission() {
        // Video needs camera, microphone and storage together.
        if (EasyPermissions.hasPermissions(self, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startVideoCapture();
        } else {
            EasyPermissions.requestPermissions(self, "录制视频：需要使用你的相机权限、录音权限、存储权限", REQUEST_VIDEO_PERMISSION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void requestRecordPermission() {
        // Audio needs microphone and storage together.
        if (EasyPermissions.hasPermissions(self, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startRecordAudio();
        } else {
            EasyPermissions.requestPermissions(self, "使用录音机：需要使用你的录音权限、存储权限", REQUEST_RECORD_PERMISSION, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void showGpsSettingsDialog() {
        // Shown only while GPS is still off. Cancel answers the page with false; Settings opens
        // location settings, and on return onActivityResult answers with the GPS state at that
        // moment. Not cancelable, so back or an outside tap cannot skip both paths.
        if (!isGpsEnabled()) {
            new AlertDialog.Builder(self)
                    .setTitle("提示")
                    .setMessage("当前应用缺少GPS权限。\n请点击\"设置\"-\"定位服务\"-允许此权限")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleGeoPermissionResult(false);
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

    private void showFileChooserDialog() {
        // With storage unmounted, the chooser is released at once and no dialog appears.
        if (!isSdCardMounted()) {
            resetFileCallbacks();
            return;
        }
        String[] items = new String[]{"相册", "相机"};//确定类型
        // Each entry goes through its permission check first. The Cancel button releases the
        // chooser, and the dialog cannot be dismissed any other way, so the user must pick an
        // entry or press Cancel.
        AlertDialog dialog = new AlertDialog.Builder(self).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {// 相册
                    requestAlbumPermission();
                } else if (which == 1) {// 相机
                    requestCameraPermission();
                } else if(which == 2) {// 录像
                    requestVideoPermission();
                } else if(which == 3) {// 录音
                    requestRecordPermission();
                }
            }
        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetFileCallbacks();
            }
        }).setCancelable(false).create();
        dialog.show();
    }

    private void openImagePicker() {
        // Picks one image from MediaStore through a system chooser. If no app handles ACTION_PICK,
        // the page's chooser is released at once.
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (pickPhoto.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(Intent.createChooser(pickPhoto, "Image Chooser"), REQUEST_IMAGE_PICK);
        } else {
            resetFileCallbacks();
        }
    }

    private void startScanCapture() {
        // The scanner is launched only when CameraProvider.isCameraCanUse() returns true;
        // otherwise nothing happens and the page receives no scan result.
        if (CameraProvider.isCameraCanUse()) startActivityForResult(new Intent(self, CaptureActivity.class), REQUEST_SCAN);
    }

    private void startVideoCapture() {
        if (CameraProvider.isCameraCanUse()){
            // 创建启动录制视频的Intent。请求拍摄视频
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);   //录像动作
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Logger.e(TAG, "指定启动相机动作，完成");
            // Intent是需要附带MP4文件对象，这里开始创建视频文件对象
            createVideoFile();
            Logger.e(TAG, "创建视频文件结束");
            // 相机写入文件时需要授予Uri权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//赋予读取权限
            Logger.e(TAG, "添加 7.0 文件权限");
            Uri finalUri = Uri.fromFile(videoFile);  //将路径拼装成Uri
            // From Android 6, the output is a FileProvider content URI under the authority
            // "<package>.fileprovider"; below that, a file URI is used. getUriForFile throws
            // IllegalArgumentException if the provider's paths do not cover the Movies folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                finalUri = FileProvider.getUriForFile(self, self.getApplicationContext().getPackageName() + ".fileprovider",videoFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, finalUri); //为录像的结果指定存放的路径
            Logger.e(TAG, "将uri加入启动相机的额外数据");
            Logger.e(TAG, "启动相机...");
            startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
            Logger.e(TAG, "拍摄中...");
        }else{
            resetFileCallbacks();
        }
    }

    private void startImageCapture() {
        // The camera writes to a target chosen here. Android 10 and up inserts an empty MediaStore
        // row. Older versions create a DCIM file and wrap it in a FileProvider URI from Android 7,
        // or a file URI before that.
        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePicture.resolveActivity(getPackageManager()) != null) {// 表示是否相机存在、可使用
            Uri tempUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10 - 保存相片到系统相册
                tempUri = createImageUri();
            } else {
                File imageFile = null;
                try {
                    imageFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The chooser is released here; with imageFile null, tempUri stays null and
                    // the release below runs again, finding both fields already empty.
                    resetFileCallbacks();
                }
                if (imageFile != null) {
                    cameraImageFile = imageFile;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tempUri = FileProvider.getUriForFile(self, self.getApplicationContext().getPackageName() + ".fileprovider", imageFile);
                    } else {
                        tempUri = Uri.fromFile(imageFile);
                    }
                }
            }
            if (tempUri != null) {
                // The URI is kept for onActivityResult, because a camera given EXTRA_OUTPUT may
                // return no data. The write grant lets the camera app fill the URI.
                cameraImageUri = tempUri;
                takePicture.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                takePicture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(takePicture, REQUEST_IMAGE_CAPTURE);
            } else {
                resetFileCallbacks();
            }
        } else {
            resetFileCallbacks();
        }
    }

    private void startRecordAudio() {
        // Relies on a system recorder handling RECORD_SOUND_ACTION. No output URI is given, so
        // onActivityResult uses whatever URI the recorder returns. With no recorder, the chooser
        // is released and a toast is shown.
        try {
            Intent intent = new Intent();
            intent.setAction(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            Logger.e(TAG, "创建录音文件");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Logger.e(TAG, "启动录音...");
            startActivityForResult(intent, REQUEST_AUDIO_CAPTURE);
            Logger.e(TAG, "录音中...");
        }catch(ActivityNotFoundException e){
            resetFileCallbacks();
            Toast.makeText(self, "没有系统录音机程序", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private File createImageFile() throws IOException {
        // The yyyyMMdd_HHmmss pattern has one-second resolution, so two shots in the same second
        // get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = timeStamp + ".jpeg";
        String filePath = null;
        File imageDir = null;
        // With storage mounted, the file goes to DCIM/Camera for the two brands named here, or to
        // DCIM for the rest. Otherwise the app-specific DCIM folder is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            String brand = android.os.Build.BRAND;
            if(brand.equalsIgnoreCase("xiaomi")) {
                filePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";
                imageDir = new File(filePath);
            }else if(brand.equalsIgnoreCase("Huawei")){
                filePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";
                imageDir = new File(filePath);
            } else {
                filePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM";
                imageDir = new File(filePath);
            }
        }else{
            imageDir = getExternalFilesDir(Environment.DIRECTORY_DCIM);
        }
        if (imageDir == null) return null;
        // 系统相册中没有相应文件夹时 - 新建文件夹
        if (!imageDir.exists() && !imageDir.mkdir()) return null;
        File imageFile = new File(filePath, imageFileName);
        String state = EnvironmentCompat.getStorageState(imageFile);
        return Environment.MEDIA_MOUNTED.equals(state) ? imageFile : null;
    }

    private Uri createImageUri() {
        // Inserting an empty row leaves the name and place to the provider. insert can return
        // null, which startImageCapture treats as having no target.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    /**
     * Answers any pending chooser with null, which the page sees as a cancelled pick, and clears
     * both fields so neither callback is answered twice.
     */
    private void resetFileCallbacks(){
        if (uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(null);
            uploadMessageArray = null;
        }
        if(uploadMessage != null){
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    private void initHook() {
    }

    /**
     * 选择文件、扫码、GPS设置的结果返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Umeng receives every result first so its login and share flows can complete; then the
        // request code picks the branch.
        UMShareAPI.get(self).onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // A result that arrives with no pending chooser is ignored. When the camera returns no
            // data URI, the saved target is used, and a media-scan broadcast asks the gallery to
            // index the new picture.
            if (uploadMessage == null && uploadMessageArray == null) return;
            if (resultCode != RESULT_OK) {// RESULT_OK = -1
                resetFileCallbacks();
            } else {
                // 获取拍照返回的uri
                Uri result = data == null || data.getData() == null ? null : data.getData();
                if(result == null){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q  ) {
                        // Android 10 - 保存相片到系统相册
                        result = cameraImageUri;
                    } else {
                        result = Uri.fromFile(cameraImageFile);
                    }
                    // 保存图片后发送广播通知更新数据库
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                    this.self.sendBroadcast(scanIntent);
                }
                if (uploadMessageArray != null) {
                    uploadMessageArray.onReceiveValue(new Uri[]{result});
                    uploadMessageArray = null;
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            }
        } else if (requestCode == REQUEST_IMAGE_PICK) {
            if (uploadMessage == null && uploadMessageArray == null) return;
            if (resultCode != RESULT_OK) {// RESULT_OK = -1
                resetFileCallbacks();
            } else {
                // For the multi-file callback, the whole Intent is parsed by
                // handleFileChooserResult, which also reads multi-select ClipData.
                Uri imgUrl = data == null ? null : data.getData();
                if (uploadMessageArray != null) {
                    handleFileChooserResult(data);
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(imgUrl);
                    uploadMessage = null;
                }
            }
        } else if (requestCode == REQUEST_SCAN){// 二维码识别
            if(resultCode == RESULT_OK) {
                if (data != null) {
                    // The scanner returns its text in the codedContent extra. Handling is posted
                    // to the WebView so it runs on the UI thread after this callback returns.
                    final String content = data.getStringExtra("codedContent");
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            handleScanResult(scanResultToPage, content);
                        }
                    });
                }
            }
        } else if (requestCode == REQUEST_LOCATION_SETTINGS){// GPS设置
            if (geolocationCallback != null) {
                // Answers with the GPS state at return: turning GPS on in settings gives true,
                // leaving it off gives false.
                geolocationCallback.invoke(geoOrigin, isGpsEnabled(), true);
            }
        } else if(requestCode == REQUEST_AUDIO_CAPTURE) {
            if (uploadMessage == null && uploadMessageArray == null) return;
            if (resultCode != RESULT_OK) {// RESULT_OK = -1
                resetFileCallbacks();
            } else {
                // 获取录音返回的uri
                Uri result = null;
                if(data != null){
                    result = data.getData() == null ? null : data.getData();
                }
                // The recorder's URI is resolved to a path through the _data column, and only a
                // path naming an existing file is passed to the page.
                if(result != null && isFilePathExists(getPathFromUri(result))){
                    Logger.e(TAG, new File(getPathFromUri(result)).length()+"");
                    if (uploadMessageArray != null) {
                        uploadMessageArray.onReceiveValue(new Uri[]{result});
                        uploadMessageArray = null;
                    } else if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(result);
                        uploadMessage = null;
                    }
                }
            }
        } else if(requestCode == REQUEST_VIDEO_CAPTURE) {
            if (uploadMessage == null && uploadMessageArray == null) return;
            if (resultCode != RESULT_OK) {// RESULT_OK = -1
                resetFileCallbacks();
            } else {
                // 获取摄像返回的uri
                Uri result = null;
                if(data != null){
                    result = data.getData() == null ? null : data.getData();
                }
                Logger.e(TAG, videoFile.length()+"");
                // Prefers the recorder's URI. Without one, the prepared videoFile is used if it
                // exists; otherwise the page receives null, either alone or inside a one-element
                // array.
                if(result == null){
                    if (isFileExists(videoFile)) {
                        result = Uri.fromFile(videoFile);
                    }
                }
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

    private String getPathFromUri(Uri uri){
        // Reads the _data column of the first row. Without a cursor, the result is an empty
        // string, which isFilePathExists treats as missing.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        String path = "";
        if (cursor != null) {
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex("_data"));
            cursor.close();
        }
        return path;
    }

    private boolean isFileExists(File file) {
        // Null-safe existence check; an exception thrown while checking, such as a
        // SecurityException, counts as absent.
        try {
            if (file != null && file.exists()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private boolean isFilePathExists(String filePath) {
        try {
            // new File(null) throws NullPointerException, so a null path also ends in false
            // through the catch.
            File file = new File(filePath);
            if (isFileExists(file)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(Intent intent) {
        String dataString = intent == null ? null : intent.getDataString();
        ClipData clipData = intent == null ? null : intent.getClipData();
        Uri[] results = null;
        // Multi-select ClipData fills the array first, but a non-null data string then replaces it
        // with that single URI; with neither, null is delivered. Callers must check that
        // uploadMessageArray is set. Example: one picked image with a data URI and no clip gives a
        // one-element array.
        if (clipData != null) {
            results = new Uri[clipData.getItemCount()];
            for (int i = 0; i < clipData.getItemCount(); i++) {
                ClipData.Item item = clipData.getItemAt(i);
                results[i] = item.getUri();
            }
        }
        if (dataString != null)
            results = new Uri[]{Uri.parse(dataString)};
        uploadMessageArray.onReceiveValue(results);
        uploadMessageArray = null;
    }

    private void handleScanResult(boolean resultToPage, String content) {
        Logger.e(TAG, "saoYiSaoResult: " + content);
        // In page mode, only text whose trimmed scheme is exactly lower-case http or https is
        // loaded, and loadUrl receives the untrimmed text. Any other text is shown in a toast;
        // upper-case HTTP counts as other because getScheme keeps case. Otherwise the text goes to
        // the page's saoYiSaoResult.
        if (resultToPage) {
            if(TextUtils.equals("http", Uri.parse(content.trim()).getScheme()) || TextUtils.equals("https", Uri.parse(content.trim()).getScheme())){
                webView.loadUrl(content);
            }else {
                Toast.makeText(self, content, Toast.LENGTH_SHORT).show();
            }
        } else {
            callJavascript("saoYiSaoResult", content);
        }
    }

    private void handleImageLongClick(final String imgUrl) {
        Logger.e(TAG, "saveImage: Norma = " + showSaveMenu + " , QRCode = " + showQrMenu + " , openQRCode = " + showOpenQrMenu);
        if (showSaveMenu || showQrMenu || showOpenQrMenu) {
            // The inner test reduces to showQrMenu OR showOpenQrMenu, and not (showQrMenu and not
            // showOpenQrMenu), which equals showOpenQrMenu. Checking the four cases: both on gives
            // true, QR only gives false, open only gives true, neither gives false. So this branch
            // means save plus open-QR: the image is decoded, and if the b override runs, the save
            // dialog still appears.
            if(showSaveMenu && ((showQrMenu||showOpenQrMenu)&&!(showQrMenu&&!showOpenQrMenu))){
                new QRCodeDecoderThread
                        (
                                self
                                ,imgUrl
                                ,new com.yzq.zxinglibrary.e.d_2() {
                                    @Override
                                    public void a(final Result result) {
                                        Logger.e(TAG, "Image Decode Success: result = " + result.getText());
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (showOpenQrMenu && !TextUtils.isEmpty(result.getText().trim())) {
                                                    showQrImageDialog(imgUrl, result);
                                                } else if (showSaveMenu || showQrMenu) {
                                                    showSaveImageDialog(imgUrl);
                                                }
                                            }
                                        });
                                    }
                                    @Override
                                    public void b() {
                                        Logger.e(TAG, "Image Decode Failed");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (showSaveMenu) {
                                                    showSaveImageDialog(imgUrl);
                                                }
                                            }
                                        });
                                    }
                                }
                        ).start();
            }else if(showSaveMenu) {
                showSaveImageDialog(imgUrl);

            }else{
                // With saving off, decoding runs. Only the a override can show a dialog; the b
                // override shows nothing.
                new QRCodeDecoderThread
                        (
                                self
                                ,imgUrl
                                ,new com.yzq.zxinglibrary.e.d_2() {
                                    @Override
                                    public void a(final Result result) {
                                        Logger.e(TAG, "Image Decode Success: result = " + result.getText());
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (showOpenQrMenu && !TextUtils.isEmpty(result.getText().trim())) {
                                                    showQrImageDialog(imgUrl, result);
                                                } else if (showSaveMenu || showQrMenu) {
                                                    showSaveImageDialog(imgUrl);
                                                }
                                            }
                                        });
                                    }
                                    @Override
                                    public void b() {
                                        Logger.e(TAG, "Image Decode Failed");
                                    }
                                }
                        ).start();
            }
        }
    }

    private void callJavascript(final String function, String result) {
        Logger.e(TAG, "function = " + function);
        // 转义后放入JS单引号字符串
        final String res = result == null ? null : result.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // Posted to the UI thread because callers include SDK listeners and page calls that may
        // run on other threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(String.format("javascript:%s('%s')", function, res));
            }
        });

    }

    /**
     * 保存图片
     */
    final void showSaveImageDialog(final String imgUrl) {
        // One-item list; choosing it goes through saveImgToAlbum, so missing storage permission is
        // requested first.
        String[] items = new String[]{"保存图片"};
        Dialog dialog = new AlertDialog.Builder(self)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0://保存图片
                                saveImgToAlbum(imgUrl);
                                break;
                        }
                    }
                })
                .setNegativeButton("取消", null).setCancelable(false)
                .create();
        dialog.show();
    }

    /**
     * 保存图片
     */
    @JavascriptInterface
    public void saveImgToAlbum(String url) {
        // Also callable from the page. Without write permission, the URL is parked and the save
        // resumes from onPermissionsGranted; a second call before the answer replaces the parked
        // URL.
        if (EasyPermissions.hasPermissions(self, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            FileUtils.saveImgFromNet(self, url);
        } else {
            pendingSaveUrl = url;
            EasyPermissions.requestPermissions(self, "保存图片：需要使用你的存储权限", REQUEST_SAVE_PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * 识别二维码
     */
    final void showQrImageDialog(final String imgUrl, final Result result) {
        String[] items = new String[]{"保存图片","识别二维码"};
        Dialog dialog = new AlertDialog.Builder(self)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0://保存图片
                                saveImgToAlbum(imgUrl);
                                break;
                            case 1://识别二维码
                                // The scheme is lower-cased, so HTTPS and https both load in the
                                // WebView. wxp shows the text with a hint and reopens the save
                                // dialog; any other text is only shown in a toast.
                                String scheme = Uri.parse(result.getText().trim()).getScheme();
                                scheme = scheme == null ? "" : scheme.toLowerCase();
                                if (TextUtils.equals("http",scheme) || TextUtils.equals("https",scheme)) {
                                    webView.loadUrl(result.getText().trim());
                                } else if(TextUtils.equals("wxp",scheme)){
                                    Toast.makeText(self, result.getText().trim()+"\n\n微信支付码，请保存图片后，在微信中识别", Toast.LENGTH_SHORT).show();
                                    showSaveImageDialog(imgUrl);
                                } else{
                                    Toast.makeText(self, result.getText().trim(), Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    }
                })
                .setNegativeButton("取消", null).setCancelable(false)
                .create();
        dialog.show();
    }

    /**
     * 长按事件 ( type:0-未知 2-电话 3-地图 4-email 5/8-图片 7-超链接 9-编辑文本 )
     */
    private void setupLongClickHandler() {
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only image hits (IMAGE_TYPE or SRC_IMAGE_ANCHOR_TYPE) act; for them, getExtra
                // holds the image URL. Every other type is only logged and returns false.
                WebView.HitTestResult result = webView.getHitTestResult();
                if (null == result) return false;
                int type = result.getType();
                if (type == WebView.HitTestResult.UNKNOWN_TYPE) {//未知类型
                    Logger.e(TAG, "onLongClick: 未知 = " + result.getExtra());
                } else if (type == WebView.HitTestResult.PHONE_TYPE) {//处理拨号
                    Logger.e(TAG, "onLongClick: 处理拨号 = " + result.getExtra());
                } else if (type == WebView.HitTestResult.EMAIL_TYPE) {//电子邮件
                    Logger.e(TAG, "onLongClick: Email = " + result.getExtra());
                } else if (type == WebView.HitTestResult.GEO_TYPE) {//地图类型
                    Logger.e(TAG, "onLongClick: 地图类型 = " + result.getExtra());
                } else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE){//超链接
                    Logger.e(TAG, "onLongClick: 超链接 = " + result.getExtra());
                } else if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE || type == WebView.HitTestResult.IMAGE_TYPE) {//带图片链接类型
                    Logger.e(TAG, "onLongClick: 图片 = " + result.getExtra());
                    handleImageLongClick(result.getExtra());
                    // Returning true consumes the long press when any menu flag is on, so the
                    // WebView's default long-press handling does not also run.
                    return showSaveMenu || showQrMenu || showOpenQrMenu;
                } else if (type == WebView.HitTestResult.EDIT_TEXT_TYPE) {//文字类型
                    Logger.e(TAG, "onLongClick: 文字类型 = " + result.getExtra());
                }
                return false;
            }
        });
    }

    private SHARE_MEDIA toSharePlatform(String platform){
        // The page passes a platform name such as WEIXIN, which is looked up with convertToEmun.
        return SHARE_MEDIA.convertToEmun(platform);
    }

    /**
     * 文字分享
     */
    private void shareTextMedia(SHARE_MEDIA share_media, final String text){
        Logger.e(TAG, String.format("shareWithText %s in android", share_media));
        // Each share method builds its media object, targets one platform and reports through
        // shareListener, so the page hears back through shareResult.
        new ShareAction(self).setPlatform(share_media).withText(text).setCallback(shareListener).share();
    }

    /**
     * 图片分享 - Emoji
     */
    private void shareEmojiMedia(SHARE_MEDIA share_media, final String emojiPath){
        Logger.e(TAG, String.format("shareWithEmoji %s in android", share_media));
        new ShareAction(self).setPlatform(share_media).withMedia(buildEmojiMedia(emojiPath)).setCallback(shareListener).share();
    }
    private  @NonNull
    UMEmoji buildEmojiMedia(String emojiPath) {
        // The same path serves as both the emoji and its thumbnail.
        UMEmoji emoji = new UMEmoji(self, emojiPath);
        //设置缩略图
        emoji.setThumb(new UMImage(self, emojiPath));
        return emoji;
    }

    /**
     * 图片分享 - 网络图
     */
    final void shareImageMedia(SHARE_MEDIA share_media, final Bitmap image){// 有传值
        Logger.e(TAG, String.format("shareWithImage %s in android", share_media));
        new ShareAction(self).setPlatform(share_media).withMedia(buildImageMedia(image)).setCallback(shareListener).share();
    }
    private @NonNull
    UMImage buildImageMedia(Bitmap bitmap) {
        UMImage image = new UMImage(self, bitmap);
        // The thumbnail is a tenth of each side: a 1080x1920 bitmap gives 108x192.
        Bitmap thumbBmp = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth() / 10, bitmap.getHeight() / 10);
        image.setThumb(new UMImage(self, thumbBmp));
        return image;
    }

    private void fetchAndShareImage(final SHARE_MEDIA share_media, final String imagePath){
        // Glide's submit().get() blocks, so the download runs on a new thread. Success and failure
        // both return to the UI thread; an interrupted or failed load shows the retry toast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap image = Glide.with(self).asBitmap().load(imagePath).submit().get();// 获取网络图片
                    if(image != null){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shareImageMedia(share_media, image);
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(self, "分享异常，重新分享试试。", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (InterruptedException | ExecutionException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(self, "分享异常，重新分享试试。", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 视频分享
     */
    private void shareVideoMedia(SHARE_MEDIA share_media, final String title, final String description, final String image, final String video){
        Logger.e(TAG, String.format("shareWithVideo %s in android", share_media));
        new ShareAction(self).setPlatform(share_media).withMedia(buildVideoMedia(title, description, image, video)).setCallback(shareListener).share();
    }
    private @NonNull
    UMVideo buildVideoMedia(final String title, final String description, final String image, final String video){
        // Video, web, mini-program and music shares all fall back to the launcher icon as
        // thumbnail when the given one is empty or null.
        UMImage imageOfVideo = TextUtils.isEmpty(image) ? new UMImage(self, R.mipmap.ic_launcher) : new UMImage(self, image);
        UMVideo umVideo = new UMVideo(video);
        umVideo.setTitle(title);
        umVideo.setThumb(imageOfVideo);
        umVideo.setDescription(description);
        return umVideo;
    }

    /**
     * 网页分享
     */
    private void shareWebMedia(SHARE_MEDIA share_media, final String title, final String description, final String thumb, final String targetUrl){
        Logger.e(TAG, String.format("shareWithWeb %s in android", share_media));
        new ShareAction(self).setPlatform(share_media).withMedia(buildWebMedia(title, description, thumb, targetUrl)).setCallback(shareListener).share();
    }
    @NonNull
    private UMWeb buildWebMedia(final String title, final String description, final String thumb, final String targetUrl) {
        UMImage image = TextUtils.isEmpty(thumb) ? new UMImage(self, R.mipmap.ic_launcher) : new UMImage(self, thumb);
        UMWeb web = new UMWeb(targetUrl);
        web.setTitle(title);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(description);//描述
        return web;
    }

    /**
     * 小程序分享
     */
    private void shareMiniProgramMedia(SHARE_MEDIA share_media, final String title, final String description, final String thumb, final String targetUrl, final String path, final String userName){
        Logger.e(TAG, String.format("shareWithMin %s in android", share_media));
        new ShareAction(self).setPlatform(share_media).withMedia(buildMiniProgramMedia(title,description,thumb,targetUrl, path, userName)).setCallback(shareListener).share();
    }
    private @NonNull
    UMMin buildMiniProgramMedia(final String title, final String description, final String thumb, final String targetUrl, final String path, final String userName) {
        UMImage image = TextUtils.isEmpty(thumb) ? new UMImage(self, R.mipmap.ic_launcher) : new UMImage(self, thumb);
        // 兼容低版本的网页链接
        UMMin umMin = new UMMin(targetUrl);
        // 小程序消息封面图片
        umMin.setThumb(image);
        // 小程序消息title
        umMin.setTitle(title);
        // 小程序消息描述
        umMin.setDescription(description);
        //小程序页面路径
        umMin.setPath(path);
        // userName and path choose the mini-program and its page; targetUrl is the web fallback.
        umMin.setUserName(userName);//小程序原始id,在微信平台查询
        return umMin;
    }

    /**
     * 音频分享
     */
    private void shareMusicMedia(SHARE_MEDIA share_media, final String title, final String description, final String thumb, final String musicUrl, final String targetUrl){
        Logger.e(TAG, String.format("shareWithMusic %s in android", share_media));
        new ShareAction(self).setPlatform(share_media).withMedia(buildMusicMedia(title, description, thumb, musicUrl, targetUrl)).setCallback(shareListener).share();
    }
    private @NonNull
    UMusic buildMusicMedia(final String title, final String description, final String thumb, final String musicUrl, final String targetUrl) {
        UMImage image = TextUtils.isEmpty(thumb) ? new UMImage(self, R.mipmap.ic_launcher) : new UMImage(self, thumb);
        // setmTargetUrl sets the page opened from the music card, separate from musicUrl, which is
        // the audio itself.
        UMusic music = new UMusic(musicUrl);//音乐URL
        music.setTitle(title);//音乐标题
        music.setThumb(image);//音乐缩略图
        music.setDescription(description);//音乐描述
        music.setmTargetUrl(targetUrl);//跳转链接
        return music;
    }

    /**
     * 分享弹窗
     */
    private void showShareBoard(final String title, final String description, final String thumb, final String targetUrl){
        Logger.e(TAG, "shareWithWeb in android");
        // Builds a board with only the two custom buttons added below, after setDisplayList is
        // called with no platforms. A tap passes the button keyword to shareWithWeb, which turns
        // it back into a platform and applies the pageTrusted check.
        final ShareBoardConfig config = createShareBoardConfig();
        ShareAction shareAction = new ShareAction(self);
        shareAction.setDisplayList();
        addShareButtons(shareAction);
        shareAction.setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // share_media - CUSTOM
                shareWithWeb(snsPlatform.mKeyword, title, description, thumb, targetUrl);
            }
        });
        shareAction.open(config);
    }

    private void addShareButtons(ShareAction shareAction) {
        // The keyword of each button is the enum's string form, so toSharePlatform can map it back
        // to the same platform.
        shareAction.addButton("微信", SHARE_MEDIA.WEIXIN.toString(), "umeng_socialize_wechat",
                "umeng_socialize_wechat");
        shareAction.addButton("朋友圈", SHARE_MEDIA.WEIXIN_CIRCLE.toString(), "umeng_socialize_wxcircle",
                "umeng_socialize_wxcircle");
    }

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

        // Dismissing the board reports a cancelled share to the page with status false and
        // statusCode 100.
        config.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Gson gson = new Gson();
                Map<String,Object> map = new HashMap<String,Object>();
                map.put("status", false);
                map.put("statusCode","100");
                map.put("message","分享取消");
                callJavascript("shareResult", gson.toJson(map));
                Logger.e(TAG, "分享取消：" + gson.toJson(map));
            }
        });
        return config;
    }

    /**
     * 删除授权回调，结束后重新获取平台信息
     */
    private UMAuthListener deleteOauthListener = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Logger.e(TAG, share_media + " deleteOauth Authorize onStart");
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                Logger.e(TAG, share_media + " deleteOauth Authorize succeed ,arg1 = " + i);
                requestPlatformInfo(share_media, true);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                Logger.e(TAG, share_media + " deleteOauth Authorize fail : " + throwable.getMessage());
                requestPlatformInfo(share_media, true);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                Logger.e(TAG, share_media + " deleteOauth Authorize cancel ,arg1 = " + i);
                requestPlatformInfo(share_media, true);
            }
    };
    private void deleteOauthAccount(SHARE_MEDIA share_media){
        // deleteOauthListener restarts login once removal finishes, fails or is cancelled.
        UMShareAPI.get(self).deleteOauth(self, share_media, deleteOauthListener);
    }

    /**
     * 登录授权,参数:微信platformName,需要是大写
     * 登录结果：callJavascript("loginResult", gson.toJson(map))
     */
    private UMAuthListener loginAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Logger.e(TAG, share_media + " Authorize onStart");
        }

        // Sends status true, statusCode 101 and the platform's user data as resource to
        // loginResult. Gson serializes the map, so key order follows the HashMap and is not fixed.
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> data) {
            Gson gson = new Gson();
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("status", true);
            map.put("statusCode","101");
            map.put("message","登录授权成功");
            map.put("resource", data);
            callJavascript("loginResult", gson.toJson(map));
            Logger.e(TAG, share_media + "登录完成");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // Failure uses status false, statusCode 102 and the throwable's message, with an empty
            // resource object so the page can read the same fields in every case.
            Gson gson = new Gson();
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("status", false);
            map.put("statusCode","102");
            map.put("message",throwable.getMessage());
            map.put("resource", new HashMap<>());
            callJavascript("loginResult", gson.toJson(map));
            Logger.e(TAG, share_media + "登录失败：" + gson.toJson(map));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            // Cancel uses statusCode 100 with an empty resource, the same code the share board
            // uses for a cancelled share.
            Gson gson = new Gson();
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("status", false);
            map.put("statusCode","100");
            map.put("message","登录授权取消");
            map.put("resource", new HashMap<>());
            callJavascript("loginResult", gson.toJson(map));
            Logger.e(TAG, share_media + "登录取消：" + gson.toJson(map));
        }
    };
    @JavascriptInterface
    public void loginOauth(String platformName){
        // Trusted pages only; the page names the platform in capitals, such as WEIXIN.
        if (!pageTrusted) return;
        startOauthLogin(toSharePlatform(platformName));
    }
    /**
     * Public but not marked for the page; shouldOverrideUrlLoading also calls it. Login always
     * asks with authorization required.
     */
    public void startOauthLogin( SHARE_MEDIA platform){
        Logger.e(TAG, String.format("loginOauth %s in android", platform));
        requestPlatformInfo(platform, true);
    }

    private void requestPlatformInfo(SHARE_MEDIA platform, boolean needAuth){
        // The config goes onto the shared UMShareAPI instance before getPlatformInfo so the flag
        // applies to this request; onDestroy resets it to false.
        UMShareAPI.get(self).setShareConfig(new UMShareConfig().isNeedAuthOnGetUserInfo(needAuth));
        UMShareAPI.get(self).getPlatformInfo(self, platform, loginAuthListener);
    }

    /**
     * 分享结果：callJavascript("shareResult", gson.toJson(map))
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // Marks the share as started for the onRestart check, which reports success if the
            // screen restarts without resuming.
            Logger.e(TAG, "分享开始：" + platform);
            shareStarted = true;
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Same codes as login: 101 for done, 102 for error with the throwable's message, 100
            // for cancel.
            Gson gson = new Gson();
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("status", true);
            map.put("statusCode","101");
            map.put("message","分享完成");
            //返回数据
            callJavascript("shareResult", gson.toJson(map));
            Logger.e(TAG, "分享完成：" + gson.toJson(map));
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Gson gson = new Gson();
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("status", false);
            map.put("statusCode","102");
            map.put("message",t.getMessage());
            //返回数据
            callJavascript("shareResult", gson.toJson(map));
            Logger.e(TAG, "分享失败：" + gson.toJson(map));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Gson gson = new Gson();
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("status", false);
            map.put("statusCode","100");
            map.put("message","分享取消");
            callJavascript("shareResult", gson.toJson(map));
            Logger.e(TAG, "分享取消：" + gson.toJson(map));
        }
    };
    /**
     * Every share entry returns early on untrusted pages, before any SDK call.
     */
    @JavascriptInterface
    public void shareWithText(String platformName, String content){
        if (!pageTrusted) return;
        shareTextMedia(toSharePlatform(platformName), content);
    }
    @JavascriptInterface
    public void shareWithEmoji(String platformName, final String imgUrl){
        if (!pageTrusted) return;
        // The comparison is case-sensitive, so lower-case weixin is refused here with a toast.
        if(!TextUtils.equals("WEIXIN", platformName)) {
            Toast.makeText(self, "该平台暂不支持此分享", Toast.LENGTH_LONG).show();
            return;
        }
        shareEmojiMedia(toSharePlatform(platformName), imgUrl);
    }
    @JavascriptInterface
    public void shareWithImage(String platformName, final String imgUrl){
        // The image URL is downloaded first; the share starts only once the bitmap is ready.
        if (!pageTrusted) return;
        fetchAndShareImage(toSharePlatform(platformName), imgUrl);
    }
    @JavascriptInterface
    public void shareWithVideo(String platformName, final String title, final String description, final String thumb, final String url){
        if (!pageTrusted) return;
        shareVideoMedia(toSharePlatform(platformName), title, description, thumb, url);
    }
    @JavascriptInterface
    public void shareWithWeb(String platformName, final String title, final String description, final String thumb, final String url){
        if (!pageTrusted) return;

        shareWebMedia(toSharePlatform(platformName), title, description, thumb, url);
    }
    @JavascriptInterface
    public void shareWithMin(String platformName, final String title, final String description, final String thumb, final String url, final String path, final String originUserName){
        if (!pageTrusted) return;
        if(!TextUtils.equals("WEIXIN", platformName)) {
            Toast.makeText(self, "该平台暂不支持此分享", Toast.LENGTH_LONG).show();
            return;
        }
        shareMiniProgramMedia(toSharePlatform(platformName), title, description, thumb, url, path, originUserName);
    }
    @JavascriptInterface
    public void shareWithMusic(String platformName, final String title, final String description, final String thumb, final String musicUrl, final String targetUrl){
        if (!pageTrusted) return;
        shareMusicMedia(toSharePlatform(platformName), title, description, thumb, musicUrl, targetUrl);
    }

    /**
     * 小程序启动接口
     * @param path 小程序页面路径
     * @param userName 需要跳转的小程序原始id,在微信平台查询
     * @param miniprogramType 小程序版本类型
     */
    @JavascriptInterface
    public void launchMin(String path, String userName,int miniprogramType){
        if (!pageTrusted) return;
        // The app id comes from resources. userName, path and miniprogramType are passed to the
        // request unchanged.
        String appId= getString(R.string.weixin_appid);     //填应用AppId
        IWXAPI api= WXAPIFactory.createWXAPI(self, appId);
        WXLaunchMiniProgram.Req req=new WXLaunchMiniProgram.Req();
        req.userName=userName;  //填小程序原始id
        req.path=path;                  //拉起的小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType=miniprogramType;//可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * 扫一扫
     */
    @JavascriptInterface
    public void saoYiSao() {
        // Plain form sends the scan result to the page's saoYiSaoResult.
        saoYiSao(false);
    }
    @JavascriptInterface
    public void saoYiSao(boolean resultToPage) {
        if (!pageTrusted) return;
        // The mode is stored before any permission prompt, because the scan may resume from
        // onPermissionsGranted and its result arrives in onActivityResult, both of which read this
        // field.
        scanResultToPage = resultToPage;
        if (EasyPermissions.hasPermissions(self, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            startScanCapture();
        else
            EasyPermissions.requestPermissions(self, "扫一扫：需要使用你的相机权限、存储权限", REQUEST_SCAN_PERMISSION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @JavascriptInterface
    public void closePage() {
        if (!pageTrusted) return;
        // Finishes this activity only.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, this new instance finishes
        // before setting up any views.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Logger.i(TAG, "0");
            finish();
            return;
        }
        // A launcher MAIN intent arriving while this activity is not the task root also finishes
        // at once.
        if (!self.isTaskRoot()){
            Intent intent = getIntent();
            String action = intent.getAction();
            Logger.i(TAG, "10");
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                Logger.i(TAG, "11");
                finish();
                return;
            }
        }
        // The splash activity starts on top first, while this activity goes on to inflate its
        // layout and load its page underneath.
        startActivity(new Intent(this, SplashActivity.class));
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        setContentView(R.layout.activity_main_x5);

        initHook();
        initViews();

        // The version check runs 1 s after startup, and only when a version URL is configured at
        // build time.
        if(!TextUtils.isEmpty(BuildConfig.VERSION_CODE_URL)) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportAppVersion();
                }
            }, 1000);
        }
    }

    private void reportAppVersion(){
        try {
            // Reads the app's own version code, name and label and hands them, with the URL, to
            // AppVersionChecker. A NameNotFoundException is only printed.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int version_code = packageInfo.versionCode;
            String version_name = packageInfo.versionName;
            String app_name = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
            AppVersionChecker.checkVersion(self, BuildConfig.VERSION_CODE_URL, version_code, version_name, app_name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void configureWebView(WebView webView) {
        // The clients and the page bridge are installed here, before initViews issues the first
        // load.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        WebSettings webSettings = webView.getSettings();
        String userAgent = webSettings.getUserAgentString();
        // The device model and Android release are prepended to the default agent: model X on
        // Android 12 gives X/Android 12/ followed by the default agent.
        userAgent = Build.MODEL + "/Android " + Build.VERSION.RELEASE + "/" + userAgent;
        webSettings.setUserAgentString(userAgent);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);// 支持缩放
        webSettings.setDisplayZoomControls(false);
        webSettings.setDatabaseEnabled(true);// 开启 database storage API 功能
        webSettings.setSaveFormData(true);// 保存表单数据
        webSettings.setSavePassword(true);
        webSettings.setLoadsImagesAutomatically(true); // 让WebView支持自动加载图片
        webSettings.setDomStorageEnabled(true);// 开启 DOM storage API 功能
        if(geoEnabled) webSettings.setGeolocationEnabled(true);// 开启定位功能
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // LOAD_NO_CACHE fetches every resource from the network rather than the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);// 支持文件读取
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 支持内容重新布局
        webSettings.setSupportZoom(true);// 支持缩放
        webSettings.setSupportMultipleWindows(true);// 多窗口
        webSettings.setAppCacheEnabled(true);// 开启 Application Caches 功能(缓存)
        // Geolocation permission data goes in the app-private database folder.
        webSettings.setGeolocationDatabasePath(self.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(-1);
        }
        // The page reaches this activity as window.android; only methods marked
        // @JavascriptInterface are callable from script.
        webView.addJavascriptInterface(self, "android");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.e(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(self);
        Logger.e(TAG, "onResume");
        // Clearing shareStarted and marking the screen as in front stops the delayed onRestart
        // check from reporting.
        shareStarted = false;
        appInForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(self);
        Logger.e(TAG, "onPause");
        appInForeground = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.e(TAG, "onRestart");
        // Example: the user returns from a share. onRestart posts the check; if onStart and
        // onResume finish within 200 ms, appInForeground is true and nothing is sent. If onResume
        // has not run by then, a success shareResult goes to the page.
        if(shareStarted) {
            shareStarted = false;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if(!appInForeground) {
                        Gson gson = new Gson();
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("status", true);
                        map.put("statusCode", "101");
                        map.put("message", "分享完成");
                        //返回数据
                        callJavascript("shareResult", gson.toJson(map));
                        Logger.e(TAG, "分享完成，留在微信：" + gson.toJson(map));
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
    protected void onDestroy() {
        // Resets the Umeng login flag and releases the SDK before the WebView is torn down.
        UMShareAPI.get(self).setShareConfig(new UMShareConfig().isNeedAuthOnGetUserInfo(false));
        UMShareAPI.get(self).release();
        if(webView != null) {
            // The WebView is blanked, its history cleared and it is detached from its parent
            // before destroy. Nulling the field lets the delayed reveal see that the screen is
            // gone.
            webView.loadDataWithBaseURL(null, "","text/html", "utf-8",null);
            webView.clearHistory();
            if(webView.getParent() != null) ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first. At the root, two presses within 2 s call
        // System.exit(0), which ends the whole process rather than only this activity. Every back
        // press is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                if (exitPending) {
                    System.exit(0);
                } else {
                    Toast.makeText(self, "再按一次退出", Toast.LENGTH_SHORT).show();
                    exitPending = true;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            exitPending = false;
                        }
                    }, 2000);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
