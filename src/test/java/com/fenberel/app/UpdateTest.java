/*
 * Runs the home screens' version check against a local HTTP server. Proxy system properties send
 * the app's plain-http requests to Loopback, which serves the body each test puts under
 * /version.json. startAndCheck clears dialog and log state, starts a screen, advances the looper
 * one second and waits for a dialog or a checker log line. The tests then click the update
 * dialog's buttons, or assert that no dialog appeared and count the requests.
 */
package com.fenberel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenberel.app.version.VersionUpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Job 14: the home screens offer an update when BuildConfig.VERSION_CODE_URL serves a newer version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private Loopback server;

    @Before
    public void pointTheAppsUrlAtThisMachine() throws Exception {
        server = new Loopback();
        // Only http.* properties are set, so only plain-http connections made through the JVM's
        // URL stack are redirected.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.close();
    }

    private void serve(String json) {
        server.files.put("/version.json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts a home screen and lets its check run, one second after the start. */
    private static Activity startAndCheck(Class<? extends Activity> type) {
        // These are reset first because the asserts read the latest dialog and the checker's log
        // tag, which would otherwise still hold the previous screen's results.
        ShadowDialog.reset();
        ShadowLog.clear();
        Activity home = Screens.fresh(type);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The result can land after the idle returns, so this waits until a dialog or a checker
        // log line shows the check is over.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                || !ShadowLog.getLogsForTag("TAG_AppVersionChecker").isEmpty());
        return home;
    }

    @Test
    public void newerVersionIsOfferedAndItsDownloadOpened() {
        serve("{\"versionCode\":2,\"versionName\":\"1.1\",\"content\":\"修复问题\",\"downloadUrl\":\"http://dl.example/app.apk\"}");
        // With versionCode 2 served, each of the two home screens must offer the update.
        for (Class<? extends Activity> type : Screens.ALL.subList(0, 2)) {
            Activity home = startAndCheck(type);
            VersionUpdateDialog dialog = (VersionUpdateDialog) ShadowDialog.getLatestDialog();
            assertEquals("Fenberel 发现新版本 1.1", dialog.getTitleView().getText().toString());
            assertEquals("修复问题", dialog.getMessageView().getText().toString());
            dialog.findViewById(R.id.dialog_positive_btn).performClick();
            Intent download = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals("http://dl.example/app.apk", download.getDataString());
            assertFalse(dialog.isShowing());
        }
        // MainActivity is started again, this time to check that the negative button only
        // dismisses the dialog and starts nothing.
        Activity home = startAndCheck(MainActivity.class);
        VersionUpdateDialog dialog = (VersionUpdateDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_negative_btn).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void sameVersionOrNoAnswerShowsNothing() {
        serve("{\"versionCode\":1,\"versionName\":\"1.0\",\"content\":\"\",\"downloadUrl\":\"http://dl.example/app.apk\"}");
        for (Class<? extends Activity> type : Screens.ALL.subList(0, 2)) {
            startAndCheck(type);
            assertNull(ShadowDialog.getLatestDialog());
        }
        // With nothing served, the third check gets no answer and must still show no dialog.
        server.files.clear();
        startAndCheck(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        // Three requests, one per start, show that each screen asked even when it showed nothing.
        assertEquals(3, server.requests.get());
    }
}
