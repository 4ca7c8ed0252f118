package com.fenberel.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: starts the four web screens the way Android does and reads their WebView, whichever kind it is.
 */
final class Screens {
    /**
     * Every test loops over these four screens, so each one is held to the same behaviour.
     */
    static final List<Class<? extends Activity>> ALL =
            Arrays.asList(MainActivity.class, MainActivityX5.class, CustomActivity.class, CustomActivityX5.class);
    static final String PAGE = "http://page.example/index.html";

    static Activity start(Class<? extends Activity> screen) {
        return start(screen, new Intent().putExtra("API_URL", PAGE));
    }

    static Activity start(Class<? extends Activity> screen, Intent intent) {
        // The Main screens ignore the given intent and always start from the launcher intent.
        if (screen == MainActivity.class || screen == MainActivityX5.class) {
            intent = StartTest.launcher();
        }
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Reports the first page as started so that the bridge accepts calls from the screen's own
        // host.
        pageStarted(activity, lastUrl(activity));
        return activity;
    }

    /** What the WebView tells its client when a page starts loading. */
    static void pageStarted(Activity activity, String url) {
        web(activity).getWebViewClient().onPageStarted(webView(activity), url, null);
    }

    /** A screen started with no permission granted and the splash screen it started already taken. */
    static Activity fresh(Class<? extends Activity> type) {
        Activity screen = Screens.start(type);
        // Permissions are denied only after start, so anything the start itself launched is
        // drained below.
        shadowOf(screen.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each getNext call removes one entry; the loop ends when both are empty, leaving only
        // what the test itself triggers.
        while (shadowOf(screen).getNextStartedActivityForResult() != null || shadowOf(screen).getNextStartedActivity() != null) {
            // drop it
        }
        return screen;
    }

    /** The android.webkit.WebView behind the screen's WebView (X5's runs on the system one here). */
    static WebView webView(Activity activity) {
        View view = activity.findViewById(R.id.webView);
        // The X5 WebView wraps a system WebView here, and the shadow lives on the inner one.
        if (view instanceof com.tencent.smtt.sdk.WebView) {
            view = ((com.tencent.smtt.sdk.WebView) view).getView();
        }
        return (WebView) view;
    }

    static ShadowWebView web(Activity activity) {
        return shadowOf(webView(activity));
    }

    /** The object the page reaches as window.android. */
    static Object bridge(Activity activity) {
        return web(activity).getJavascriptInterface("android");
    }

    static String lastUrl(Activity activity) {
        return web(activity).getLastLoadedUrl();
    }

    /** Calls a method of the bridge object the way the page does: only one marked @JavascriptInterface. */
    static void call(Activity activity, String name, Object... args) {
        Object bridge = bridge(activity);
        for (Method method : bridge.getClass().getMethods()) {
            // Matches on name and argument count and takes the first annotated match; unannotated
            // methods are skipped because the page cannot reach them.
            if (method.getName().equals(name) && method.getParameterCount() == args.length
                    && method.isAnnotationPresent(JavascriptInterface.class)) {
                try {
                    method.invoke(bridge, args);
                    return;
                } catch (ReflectiveOperationException e) {
                    // Reflection failures, including exceptions thrown inside the bridge method,
                    // fail the test.
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    /** Lets worker threads finish while the main looper runs what they post, until done() or 10 s. */
    static void waitFor(java.util.function.BooleanSupplier done) {
        // Gives up after 10 s without failing; the assertion that follows reports the timeout.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs anything posted after the final check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Screens() {
    }
}
