/*
 * Robolectric tests of the behaviour shared by the web screens in Screens.ALL: custom-page intent
 * extras, URL routing in the WebViewClient, the file chooser and geolocation prompts in the
 * WebChromeClient, and the back key. Small helpers idle the main looper and read or click the
 * latest AlertDialog, pick a list item by its label, send a back key-down, and register a made-up
 * handler so the package manager resolves an intent. Each test loops over screen types and checks
 * the intents started, the URLs loaded and the values handed to page callbacks.
 */
package com.fenberel.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 2, 10, 11, 12 and 13: custom page, links, file upload, location and the back key on the web screens. */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {

    /**
     * The looper is idled first so a dialog posted to it is showing before the latest one is read.
     */
    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Idling after the click lets whatever the button posts, such as a second dialog or a started
     * activity, happen before the next assert.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Items are matched with equals against the label, so they must be equal strings; the click
     * passes null as the view, and the test fails if no item matches.
     */
    private static void pick(AlertDialog dialog, String item) {
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(items.getItem(i))) {
                dialog.getListView().performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    private static void pressBack(Activity screen) {
        // This calls onKeyDown directly rather than dispatching the event, so only the activity's
        // own back handling runs.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Registers an invented handler activity for exactly this intent, so resolving or querying it
     * finds a match; used where a screen starts a link or capture only when something can take it.
     */
    private static void resolvable(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "com.example.handler.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void customPageLoadsItsUrlInGameModeAndAsksBeforeLeaving() {
        // Indices 2 and 3 of Screens.ALL are the custom-page screens, which read API_URL, IS_GAME
        // and SCREEN_ORIENTATION from the intent.
        for (Class<? extends Activity> type : Screens.ALL.subList(2, 4)) {
            Activity game = Screens.start(type, new Intent().putExtra("API_URL", "http://game.example/")
                    .putExtra("IS_GAME", true).putExtra("SCREEN_ORIENTATION", "landscape"));
            assertEquals("http://game.example/", Screens.lastUrl(game));
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
            // Game mode sets the fullscreen window flag; the portrait page below, started without
            // IS_GAME, must leave it clear.
            assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
            // Test.assistActivity: the page takes the height of the visible frame on layout
            View page = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
            // Firing the layout listener by hand is what triggers the resize checked below.
            page.getViewTreeObserver().dispatchOnGlobalLayout();
            Rect frame = new Rect();
            page.getWindowVisibleDisplayFrame(frame);
            assertEquals(frame.height(), page.getLayoutParams().height);

            // In game mode, back opens a confirmation dialog, and its positive button finishes the
            // screen.
            pressBack(game);
            AlertDialog ask = dialog();
            assertEquals("确认退出", message(ask));
            click(ask, AlertDialog.BUTTON_POSITIVE);
            assertTrue(game.isFinishing());

            Activity page2 = Screens.start(type, new Intent().putExtra("API_URL", "http://page.example/")
                    .putExtra("SCREEN_ORIENTATION", "portrait"));
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page2.getRequestedOrientation());
            assertEquals(0, page2.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Test
    public void linksAreRoutedByTheirSchemeAndHost() {
        // Expected Referer for the payment page on each screen: the home screens send their home
        // URL, the custom pages the page they loaded.
        String[] referers = {"http://www.app-home.example/", "http://www.home.example/", Screens.PAGE, Screens.PAGE};
        for (int i = 0; i < 4; i++) {
            Activity screen = Screens.fresh(Screens.ALL.get(i));
            ShadowActivity shadow = shadowOf(screen);
            WebViewClient client = Screens.web(screen).getWebViewClient();
            WebView view = Screens.webView(screen);

            // Each route is checked as a handled link (true) plus the intent it started or the URL
            // it loaded; getNextStartedActivity consumes one intent per call, so the checks must
            // follow the order of the clicks.
            assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
            Intent dial = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:10086", dial.getDataString());

            // The APK match ignores case, and the download is handed to an outside activity rather
            // than the WebView.
            assertTrue(client.shouldOverrideUrlLoading(view, "https://dl.example/app.APK"));
            assertEquals("https://dl.example/app.APK", shadow.getNextStartedActivity().getDataString());

            // A Baidu direction link becomes a bdapp URL for the Baidu map package, keeping the
            // query and appending src; a marker link becomes a direction whose destination is the
            // marker's location and name.
            assertTrue(client.shouldOverrideUrlLoading(view,
                    "http://api.map.baidu.com/direction?origin=A&destination=B&mode=driving&region=Z"));
            Intent baidu = shadow.getNextStartedActivity();
            assertEquals("com.baidu.BaiduMap", baidu.getPackage());
            assertEquals("bdapp://map/direction?origin=A&destination=B&mode=driving&region=Z&src=com.fenberel.app|Fenberel",
                    baidu.getDataString());
            assertTrue(client.shouldOverrideUrlLoading(view, "http://api.map.baidu.com/marker?location=34.7,113.6&content=Zoo"));
            assertTrue(shadow.getNextStartedActivity().getDataString().contains("destination=latlng:34.7,113.6|name:Zoo&mode=driving"));

            // no Baidu app: the link opens in the browser
            shadowOf(screen.getApplication()).checkActivities(true);
            String marker = "http://api.map.baidu.com/marker?location=1,2&content=X";
            resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse(marker)));
            assertTrue(client.shouldOverrideUrlLoading(view, marker));
            Intent browser = shadow.getNextStartedActivity();
            assertNull(browser.getPackage());
            assertEquals(marker, browser.getDataString());

            // tbopen and mqqwpa open only when an app takes them
            assertTrue(client.shouldOverrideUrlLoading(view, "tbopen://m.taobao.com/item"));
            assertNull(shadow.getNextStartedActivity());
            resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat")).addCategory(Intent.CATEGORY_BROWSABLE));
            assertTrue(client.shouldOverrideUrlLoading(view, "mqqwpa://im/chat"));
            assertEquals("mqqwpa://im/chat", shadow.getNextStartedActivity().getDataString());
            // Turned off again so the later starts need no registered handler.
            shadowOf(screen.getApplication()).checkActivities(false);

            String pay = "https://wx.tenpay.com/cgi-bin/mmpayweb?prepay_id=1";
            // The payment page loads inside the WebView with an extra Referer header instead of
            // leaving the app.
            assertTrue(client.shouldOverrideUrlLoading(view, pay));
            assertEquals(pay, Screens.lastUrl(screen));
            assertEquals(referers[i], Screens.web(screen).getLastAdditionalHttpHeaders().get("Referer"));

            assertTrue(client.shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=1"));
            assertEquals("weixin://wap/pay?prepayid=1", shadow.getNextStartedActivity().getDataString());

            // Alipay's interceptor lets a plain page through, and the screen loads it
            assertTrue(client.shouldOverrideUrlLoading(view, "https://shop.example/item"));
            assertEquals("https://shop.example/item", Screens.lastUrl(screen));

            // market links are swallowed: nothing starts, and the WebView keeps the previous URL.
            assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=x"));
            assertNull(shadow.getNextStartedActivity());
            assertEquals("https://shop.example/item", Screens.lastUrl(screen));
        }
    }

    @Test
    public void fileInputHandsBackAGalleryPickOrACameraShot() {
        Uri picked = Uri.parse("content://media/external/images/media/7");
        for (Class<? extends Activity> type : Screens.ALL) {
            Activity screen = Screens.fresh(type);
            // Storage is reported as mounted, and both the gallery pick and camera capture intents
            // resolve, so either chooser item can start its activity.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            resolvable(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
            resolvable(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
            WebChromeClient chrome = Screens.web(screen).getWebChromeClient();
            List<Uri[]> answers = new ArrayList<>();
            ValueCallback<Uri[]> page = answers::add;

            // without storage the request is made; a denial answers null
            chrome.onShowFileChooser(Screens.webView(screen), page, null);
            pick(dialog(), "相册");
            ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
            screen.onRequestPermissionsResult(asked.requestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_DENIED});
            // answers records every value the page callback receives, in order; index 0 is this
            // denial.
            assertNull(answers.get(0));

            shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            chrome.onShowFileChooser(Screens.webView(screen), page, null);
            pick(dialog(), "相册");
            ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
            // The pick intent arrives wrapped in another intent, which carries it in EXTRA_INTENT.
            assertEquals(Intent.ACTION_PICK, gallery.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
            shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
            assertArrayEquals(new Uri[]{picked}, answers.get(1));

            chrome.onShowFileChooser(Screens.webView(screen), page, null);
            pick(dialog(), "相机");
            ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
            Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The camera result carries no data, so the screen answers with the EXTRA_OUTPUT uri
            // it gave the camera.
            shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
            assertArrayEquals(new Uri[]{shot}, answers.get(2));

            chrome.onShowFileChooser(Screens.webView(screen), page, null);
            // Closing with the positive button without choosing still answers the callback, with
            // null.
            click(dialog(), AlertDialog.BUTTON_POSITIVE);
            assertNull(answers.get(3));
        }
    }

    @Test
    public void geolocationAsksThenAnswersThePage() {
        for (Class<? extends Activity> type : Screens.ALL) {
            Activity screen = Screens.fresh(type);
            // With location permissions granted and GPS on, the prompt goes straight to the allow
            // or deny dialog.
            shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            LocationManager location = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            WebChromeClient chrome = Screens.web(screen).getWebChromeClient();
            List<Boolean> answers = new ArrayList<>();
            GeolocationPermissions.Callback page = (origin, allow, retain) -> answers.add(allow);

            // The dialog's message begins with the origin; the positive button allows and the
            // negative denies.
            chrome.onGeolocationPermissionsShowPrompt("http://page.example", page);
            AlertDialog ask = dialog();
            assertEquals("http://page.example, 允许获取您的地理位置信息吗？", message(ask));
            click(ask, AlertDialog.BUTTON_POSITIVE);
            chrome.onGeolocationPermissionsShowPrompt("http://page.example", page);
            click(dialog(), AlertDialog.BUTTON_NEGATIVE);
            assertEquals(List.of(true, false), answers);

            // GPS off: the location settings, then the answer follows the GPS
            shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            chrome.onGeolocationPermissionsShowPrompt("http://page.example", page);
            // With GPS off, allowing opens a second dialog whose positive button starts the
            // location settings for a result.
            click(dialog(), AlertDialog.BUTTON_POSITIVE);
            click(dialog(), AlertDialog.BUTTON_POSITIVE);
            ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
            shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            // The answer is decided when settings returns, by the GPS state at that moment and not
            // by the result code, which is CANCELED here.
            shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            assertEquals(List.of(true, false, true), answers);
        }
    }

    @Test
    public void backGoesBackInHistoryElseAsksForASecondPress() {
        for (Class<? extends Activity> type : Screens.ALL) {
            Activity screen = Screens.start(type);
            // With history available, back calls goBack exactly once.
            Screens.web(screen).setCanGoBack(true);
            pressBack(screen);
            assertEquals(1, Screens.web(screen).getGoBackInvocations());

            Screens.web(screen).setCanGoBack(false);
            pressBack(screen);
            // Without history, the first press only shows a toast and the screen stays open.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次退出"));
            assertFalse(screen.isFinishing());
            // The second-press timing is checked only on the two custom-page screens.
            if (type == CustomActivity.class || type == CustomActivityX5.class) {
                // a second press after 2 s counts as a first one; within 2 s it leaves the page
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                pressBack(screen);
                assertFalse(screen.isFinishing());
                pressBack(screen);
                assertTrue(screen.isFinishing());
            }
        }
    }
}
