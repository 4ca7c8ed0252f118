/*
 * Robolectric tests of how the screens start. Both home screens must start the splash, load their
 * home URL and register themselves as the page bridge. The splash must finish itself after a delay
 * with a fade. Every screen in Screens.ALL must hide its progress bar and reveal the page once
 * progress passes 40, even when the screen closes first. launcher() builds the intent that
 * StartApp also uses.
 */
package com.fenberel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * This is the action and category the launcher sends; MainActivity is started with this intent
     * here and in StartApp.
     */
    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void homeScreensStartSplashLoadHomeAndOfferTheBridge() {
        String[] homes = {"http://www.app-home.example/", "http://www.home.example/"};
        // Only the first two entries of Screens.ALL are home screens, and they pair with homes by
        // index.
        for (int i = 0; i < 2; i++) {
            Activity home = Screens.start(Screens.ALL.get(i));
            Intent splash = shadowOf(home).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
            assertEquals(homes[i], Screens.lastUrl(home));
            // The registered bridge must be the activity object itself.
            assertSame(home, Screens.bridge(home));
        }
    }

    @Test
    public void splashClosesItselfWithAFade() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(splash.isFinishing());
        // The splash must still be open before the looper runs; two seconds of main-looper time
        // lets its delayed finish run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        assertEquals(R.anim.fade_out, shadowOf(splash).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void progressBarShowsUntilProgressPasses40ThenThePageIsShown() {
        for (Class<? extends Activity> type : Screens.ALL) {
            Activity screen = Screens.start(type);
            WebChromeClient chrome = Screens.web(screen).getWebChromeClient();
            WebView view = Screens.webView(screen);
            ProgressBar bar = screen.findViewById(R.id.progressBar);
            View page = screen.findViewById(R.id.webView);
            // 40 is the boundary: the bar stays visible and shows 40, while 41 schedules the
            // reveal, which the 1.5 seconds idled below are enough to run.
            chrome.onProgressChanged(view, 40);
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals(40, bar.getProgress());
            chrome.onProgressChanged(view, 41);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertEquals(View.GONE, bar.getVisibility());
            assertEquals(View.VISIBLE, page.getVisibility());
            // later pages of the same screen show no bar
            chrome.onProgressChanged(view, 10);
            assertEquals(View.GONE, bar.getVisibility());
            // Mixed-content mode is checked only when the page view is not the com.tencent.smtt
            // WebView.
            if (!(page instanceof com.tencent.smtt.sdk.WebView)) {
                assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
            }

            // closed before the page is shown: the delayed reveal finds no WebView and does nothing
            ActivityController<? extends Activity> closed = Robolectric.buildActivity(type,
                    type.getSimpleName().startsWith("Main") ? launcher() : new Intent().putExtra("API_URL", Screens.PAGE)).setup();
            Screens.web(closed.get()).getWebChromeClient().onProgressChanged(Screens.webView(closed.get()), 41);
            // Destroying the activity before idling lets the pending reveal run against a
            // torn-down screen; nothing is asserted, so any exception fails the test.
            closed.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        }
    }
}
