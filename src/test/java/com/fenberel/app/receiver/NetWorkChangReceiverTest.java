/*
 * Sends one Wi-Fi state broadcast and three connectivity broadcasts through the test application,
 * then runs the main looper and compares the messages logged under the tag "TAG", in order, with a
 * fixed list. Nothing here registers a receiver, so the messages can only come from a receiver the
 * app already declares.
 */
package com.fenberel.app.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.stream.Collectors;

/** Job 18: the receiver the manifest registers logs Wi-Fi state and connectivity broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkChangReceiverTest {

    @Test
    public void broadcastsReachTheManifestReceiverAndAreLogged() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the log first keeps earlier entries out of the compared list.
        ShadowLog.clear();
        // WIFI_STATE_ENABLED is 3 in the Android SDK, which gives the expected "wifiState:3".
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED)));
        // The state is CONNECTING, yet the expected message says the mobile network is
        // disconnected.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_MOBILE, 0, true,
                        NetworkInfo.State.CONNECTING)));
        // no network info: nothing to log
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Receivers run on the main looper, so the logs stay empty until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> logged = ShadowLog.getLogsForTag("TAG").stream().map(log -> log.msg).collect(Collectors.toList());
        // Three entries for four broadcasts: the one without network info adds none.
        assertEquals(List.of("wifiState:3", "WIFI网络已连接", "移动网络已断开"), logged);
    }
}
