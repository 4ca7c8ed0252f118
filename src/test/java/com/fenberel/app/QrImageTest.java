/*
 * Robolectric tests for the screens' image bridge calls. They cover a scan started from the page,
 * whose result comes back through a faked activity result, and saving an image to the album with
 * and without the storage permission. They also cover a long press on an image that offers saving
 * or QR decoding. Images come from a Loopback server, worker-thread results are awaited with
 * Screens.waitFor, and each test repeats for every class in Screens.ALL.
 */
package com.fenberel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.List;

/** Jobs 7, 8 and 9: scan a QR code, save an image to the album, long-press an image. */
@RunWith(RobolectricTestRunner.class)
public class QrImageTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Grants at application level, so the screen's later permission checks succeed.
     */
    private static void grant(Activity screen, String... permissions) {
        shadowOf(screen.getApplication()).grantPermissions(permissions);
    }

    /** Hands the scanner's result back the way Android does; the scanner itself needs a camera. */
    private static void scan(Activity screen, boolean toPage, String content) {
        // With true, the screen acts on the result itself, loading a link or toasting other text,
        // as the test below checks. Without it, the text goes to the page through saoYiSaoResult.
        if (toPage) {
            Screens.call(screen, "saoYiSao", true);
        } else {
            Screens.call(screen, "saoYiSao");
        }
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // codedContent is the extra the screen reads the scanned text from; idle then runs
        // whatever the result posts.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", content));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanResultGoesToThePageOrOpensALink() {
        for (Class<? extends Activity> type : Screens.ALL) {
            // With both permissions denied by fresh, the first saoYiSao starts an activity for
            // result with request code 140 rather than the scan.
            Activity screen = Screens.fresh(type);
            Screens.call(screen, "saoYiSao");
            assertEquals(140, shadowOf(screen).getNextStartedActivityForResult().requestCode);

            // Once both are granted, each scan starts CaptureActivity directly, which scan
            // asserts.
            grant(screen, Manifest.permission.CAMERA, STORAGE);
            scan(screen, false, "code-42");
            String url = Screens.lastUrl(screen);
            assertTrue(url, url.startsWith("javascript:saoYiSaoResult(") && url.contains("code-42"));
            scan(screen, true, "https://shop.example/item");
            assertEquals("https://shop.example/item", Screens.lastUrl(screen));
            scan(screen, true, "plain words");
            assertEquals("plain words", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void saveImgToAlbumWritesThePictureOrSaysItFailed() throws Exception {
        try (Loopback server = new Loopback()) {
            server.files.put("/pic.png", Loopback.png(0xCC3333));
            for (Class<? extends Activity> type : Screens.ALL) {
                Activity screen = Screens.start(type);
                grant(screen, STORAGE);
                ShadowToast.reset();
                Screens.call(screen, "saveImgToAlbum", server.url("/pic.png"));
                Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
                assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
                // The last broadcast must be the media-scan intent, and its file URI must lead to
                // a non-empty file in the public Pictures folder.
                List<Intent> broadcasts = shadowOf(screen.getApplication()).getBroadcastIntents();
                Intent scanned = broadcasts.get(broadcasts.size() - 1);
                assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanned.getAction());
                File saved = new File(scanned.getData().getPath());
                assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
                assertTrue(saved.length() > 0);

                ShadowToast.reset();
                // /gone.png is not served, so the fetch fails and the failure toast appears.
                Screens.call(screen, "saveImgToAlbum", server.url("/gone.png"));
                Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
                assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void saveWithoutStorageAsksFirstAndSavesOnceGranted() throws Exception {
        try (Loopback server = new Loopback()) {
            server.files.put("/pic.png", Loopback.png(0x33CC33));
            for (Class<? extends Activity> type : Screens.ALL) {
                Activity screen = Screens.fresh(type);
                ShadowToast.reset();
                Screens.call(screen, "saveImgToAlbum", server.url("/pic.png"));
                // Without storage the call only requests the permission; saving begins when
                // onRequestPermissionsResult reports it granted under the same request code.
                ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
                assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
                grant(screen, STORAGE);
                // The grant is made before the callback, so any check the screen repeats there
                // passes.
                screen.onRequestPermissionsResult(request.requestCode, new String[]{STORAGE},
                        new int[]{PackageManager.PERMISSION_GRANTED});
                Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
                assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /**
     * Resets dialogs and logs so later checks see only this press. It sets what the WebView
     * reports under the finger to an image at imageUrl, then fires the long-click listener, which
     * must report the click as handled.
     */
    private static void longPress(Activity screen, String imageUrl) {
        ShadowDialog.reset();
        ShadowLog.clear();
        Screens.web(screen).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, imageUrl));
        // the page's long click reaches the listener the screen set (the stand-in WebView runs no page)
        WebView view = Screens.webView(screen);
        assertTrue(shadowOf(view).getOnLongClickListener().onLongClick(view));
    }

    /**
     * True once any log line reads exactly Image Decode Failed, which is how the test knows
     * decoding ended without a QR code.
     */
    private static boolean decodeFailed() {
        return ShadowLog.getLogs().stream().anyMatch(log -> "Image Decode Failed".equals(log.msg));
    }

    @Test
    public void longPressOnAnImageDecodesItsQrCode() throws Exception {
        try (Loopback server = new Loopback()) {
            server.files.put("/qr.png", Loopback.qrPng("https://shop.example/qr"));
            server.files.put("/plain.png", Loopback.png(0xFFFFFF));
            for (Class<? extends Activity> type : Screens.ALL) {
                Activity screen = Screens.start(type);
                // A QR image gets a two-item dialog, and choosing item 1 loads the decoded link.
                longPress(screen, server.url("/qr.png"));
                Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null);
                ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
                assertEquals("保存图片", items.getAdapter().getItem(0));
                assertEquals("识别二维码", items.getAdapter().getItem(1));
                items.performItemClick(null, 1, 1);
                assertEquals("https://shop.example/qr", Screens.lastUrl(screen));

                // no QR code: nothing while saving is off, the save dialog once it is on
                longPress(screen, server.url("/plain.png"));
                // Waiting for the decode-failed log ensures the worker has finished before the
                // test asserts that no dialog appeared.
                Screens.waitFor(QrImageTest::decodeFailed);
                assertNull(ShadowDialog.getLatestDialog());
                turnSavingOn(screen);
                longPress(screen, server.url("/plain.png"));
                Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null);
                items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
                // A count of 1 shows the QR item is left out, not merely placed second.
                assertEquals(1, items.getAdapter().getCount());
                assertEquals("保存图片", items.getAdapter().getItem(0));
            }
        }
    }

    /**
     * Each screen class names its save switch differently, so the flag is set class by class; any
     * class not matched earlier is cast to CustomActivityX5.
     */
    private static void turnSavingOn(Activity screen) {
        if (screen instanceof MainActivity) {
            ((MainActivity) screen).saveImageEnabled = true;
        } else if (screen instanceof MainActivityX5) {
            ((MainActivityX5) screen).showSaveMenu = true;
        } else if (screen instanceof CustomActivity) {
            ((CustomActivity) screen).saveImageEnabled = true;
        } else {
            ((CustomActivityX5) screen).saveImageEnabled = true;
        }
    }
}
