/*
 * Robolectric tests that drive every screen class in Screens.ALL through its JavaScript bridge
 * with Screens.call. They read two outputs: the newest message under the ShareAction log tag, and
 * the javascript: URL the screen loads to answer the page. They cover the share kinds, refused
 * platforms and sign-in, and the host check that silences the bridge for outside pages. They also
 * cover the mini program request, closePage, and the answer sent for a share left pending while
 * the screen was stopped.
 */
package com.fenberel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Jobs 3, 4, 5, 6 and 15: the page's bridge calls on the four web screens and the answers the page gets. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * Newest ShareAction message, or "" when none has been logged since the last
     * ShadowLog.clear(), so "" proves that no share was made.
     */
    private static String lastShare() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareAction");
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    /**
     * The answer must be a javascript: call of function whose URL merely contains statusCode
     * somewhere, for example javascript:shareResult(...) with 101 inside.
     */
    private static void assertAnswer(Activity screen, String function, String statusCode) {
        String url = Screens.lastUrl(screen);
        assertTrue(url, url.startsWith("javascript:" + function + "("));
        assertTrue(url, url.contains(statusCode));
    }

    @Test
    public void sharesReachTheShareSdkAndThePageHearsDone() {
        for (Class<? extends Activity> type : Screens.ALL) {
            Activity screen = Screens.start(type);
            Screens.call(screen, "shareWithText", "WEIXIN", "hello");
            assertEquals("share WEIXIN hello", lastShare());
            assertAnswer(screen, "shareResult", "101");
            Screens.call(screen, "shareWithWeb", "WEIXIN_CIRCLE", "T", "D", "", "http://a.example/");
            assertEquals("share WEIXIN_CIRCLE UMWeb(http://a.example/, T)", lastShare());
            Screens.call(screen, "shareWithVideo", "WEIXIN", "V", "D", "http://a.example/t.png", "http://a.example/v.mp4");
            assertEquals("share WEIXIN UMVideo(http://a.example/v.mp4, V)", lastShare());
            Screens.call(screen, "shareWithMusic", "WEIXIN", "M", "D", "", "http://a.example/m.mp3", "http://a.example/");
            assertEquals("share WEIXIN UMusic(http://a.example/m.mp3, M)", lastShare());
            Screens.call(screen, "shareWithEmoji", "WEIXIN", "http://a.example/e.gif");
            assertEquals("share WEIXIN UMEmoji(http://a.example/e.gif, null)", lastShare());
            Screens.call(screen, "shareWithMin", "WEIXIN", "Mini", "D", "", "http://a.example/", "pages/index", "gh_1");
            assertEquals("share WEIXIN UMMin(http://a.example/, Mini)", lastShare());
            assertAnswer(screen, "shareResult", "101");
        }
    }

    @Test
    public void unknownPlatformAnswersErrorAndEmojiOrMiniOnlyGoToWeixin() {
        for (Class<? extends Activity> type : Screens.ALL) {
            Activity screen = Screens.start(type);
            // A platform name the screen does not know gets 102 back.
            Screens.call(screen, "shareWithText", "NOWHERE", "hello");
            assertAnswer(screen, "shareResult", "102");
            ShadowLog.clear();
            // Because of the clear above, lastShare() being "" at the end proves that neither the
            // emoji share nor the mini program share was logged.
            Screens.call(screen, "shareWithEmoji", "WEIXIN_CIRCLE", "http://a.example/e.gif");
            assertEquals("该平台暂不支持此分享", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            Screens.call(screen, "shareWithMin", "QQ", "Mini", "D", "", "http://a.example/", "pages/index", "gh_1");
            assertEquals("该平台暂不支持此分享", ShadowToast.getTextOfLatestToast());
            assertEquals("", lastShare());
        }
    }

    @Test
    public void imageIsFetchedBeforeSharingAndAFailedFetchShowsAToast() throws Exception {
        try (Loopback server = new Loopback()) {
            // A real HTTP fetch of a 60x40 PNG, which the share log reports as UMImage(60x40).
            server.files.put("/pic.png", Loopback.png(0x3366CC));
            for (Class<? extends Activity> type : Screens.ALL) {
                Activity screen = Screens.start(type);
                ShadowLog.clear();
                Screens.call(screen, "shareWithImage", "WEIXIN", server.url("/pic.png"));
                // The fetch runs on another thread; waitFor keeps the main looper running until
                // the share is logged or 10 s pass.
                Screens.waitFor(() -> !lastShare().isEmpty());
                assertEquals("share WEIXIN UMImage(60x40)", lastShare());
                assertAnswer(screen, "shareResult", "101");

                ShadowToast.reset();
                // /missing.png is not in files, so Loopback answers 404 and a toast replaces the
                // share.
                Screens.call(screen, "shareWithImage", "WEIXIN", server.url("/missing.png"));
                Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
                assertEquals("分享异常，重新分享试试。", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void signInIsRefusedThroughTheBridgeAndTheOauthLink() {
        for (Class<? extends Activity> type : Screens.ALL) {
            Activity screen = Screens.start(type);
            Screens.call(screen, "loginOauth", "WEIXIN");
            assertAnswer(screen, "loginResult", "102");
            // The answer also carries a false flag.
            assertTrue(Screens.lastUrl(screen).contains("false"));

            // Clearing the last URL first means the next assertAnswer passes only if the OAuth
            // link itself produced a fresh loginResult answer.
            Screens.webView(screen).loadUrl("about:blank");
            Screens.web(screen).getWebViewClient().shouldOverrideUrlLoading(Screens.webView(screen),
                    "https://open.weixin.qq.com/connect/oauth2/authorize?appid=wx1&redirect_uri=x");
            assertAnswer(screen, "loginResult", "102");
        }
    }

    @Test
    public void onlyPagesOnTheScreensOwnHostReachTheBridge() {
        String oauth = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=wx1&redirect_uri=x";
        for (Class<? extends Activity> type : Screens.ALL) {
            Activity screen = Screens.start(type);
            // own is the page the screen opened. Once pageStarted reports a page on another host,
            // share, login and closePage calls leave no share log, no new URL and no finish.
            String own = Screens.lastUrl(screen);
            Screens.pageStarted(screen, "http://elsewhere.example/");
            ShadowLog.clear();
            Screens.call(screen, "shareWithText", "WEIXIN", "hello");
            Screens.call(screen, "loginOauth", "WEIXIN");
            Screens.call(screen, "closePage");
            assertEquals("", lastShare());
            assertEquals(own, Screens.lastUrl(screen));
            assertFalse(screen.isFinishing());
            // the OAuth link signs nobody in for an outside page: it loads as a plain page
            Screens.web(screen).getWebViewClient().shouldOverrideUrlLoading(Screens.webView(screen), oauth);
            assertEquals(oauth, Screens.lastUrl(screen));

            // Reporting the own page again brings the bridge back.
            Screens.pageStarted(screen, own);
            Screens.call(screen, "shareWithText", "WEIXIN", "hello");
            assertEquals("share WEIXIN hello", lastShare());
        }
    }

    @Test
    public void miniProgramRequestGoesThroughTheWechatSdkWithTheAppId() {
        for (Class<? extends Activity> type : Screens.ALL) {
            Activity screen = Screens.start(type);
            ShadowLog.clear();
            Screens.call(screen, "launchMin", "pages/index", "gh_1", 0);
            // The SDK's first log line must show the app id read from R.string.weixin_appid.
            String appId = screen.getString(R.string.weixin_appid);
            List<ShadowLog.LogItem> sdk = ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10");
            assertTrue(sdk.get(0).msg.contains("appId = " + appId));
            // no WeChat app here: the SDK refuses to send
            assertTrue(sdk.get(sdk.size() - 1).msg.startsWith("sendReq failed"));
        }
    }

    @Test
    public void closePageFinishesTheScreen() {
        for (Class<? extends Activity> type : Screens.ALL) {
            Activity screen = Screens.start(type);
            // isFinishing() alone shows that the bridge call made the screen finish.
            Screens.call(screen, "closePage");
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void aSharePendingOnRestartIsReportedDone() {
        for (Class<? extends Activity> type : Screens.ALL) {
            // Built by hand, with the same intents Screens.start would use, because the test needs
            // the ActivityController to pause, stop and restart the screen.
            ActivityController<? extends Activity> controller = type.getSimpleName().startsWith("Main")
                    ? Robolectric.buildActivity(type, StartTest.launcher())
                    : Robolectric.buildActivity(type, new Intent().putExtra("API_URL", Screens.PAGE));
            Activity screen = controller.setup().get();
            // The same page-start report that Screens.start makes.
            Screens.pageStarted(screen, Screens.lastUrl(screen));
            // the share starts, and the user leaves for the share app
            Screens.call(screen, "shareWithText", "WEIXIN", "hello");
            // Pause and stop without a resume; loading about:blank clears the last URL so the
            // restart's answer shows as a new load.
            controller.pause().stop();
            Screens.webView(screen).loadUrl("about:blank");
            controller.restart();
            // 200 ms of main-looper time after a restart with no resume is enough for the 101
            // answer to arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertAnswer(screen, "shareResult", "101");

            // resumed in time: nothing more is reported
            Screens.call(screen, "shareWithText", "WEIXIN", "hello");
            controller.pause().stop();
            Screens.webView(screen).loadUrl("about:blank");
            controller.restart().start().resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals("about:blank", Screens.lastUrl(screen));
        }
    }
}
