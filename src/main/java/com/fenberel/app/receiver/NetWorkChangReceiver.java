/*
 * Logs network changes that arrive as broadcasts. A Wi-Fi state change is logged as its raw state
 * number. A connectivity change is logged as connected or disconnected, with a mobile or Wi-Fi
 * label. Nothing else is done with the state.
 */
package com.fenberel.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.util.Log;

public class NetWorkChangReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The two action checks are independent, so each intent is tested against both.
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equalsIgnoreCase(intent.getAction())) {
            // 0 is the fallback used when the intent carries no state extra.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            Log.e("TAG", "wifiState:" + wifiState);
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(intent.getAction())) {
            // If the network-info extra is missing, the connectivity branch logs nothing.
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                State state = networkInfo.getState();
                boolean isAvailable = networkInfo.isAvailable();
                // 连接状态
                if (NetworkInfo.State.CONNECTED == state && isAvailable) {
                    // A network of any other type that is connected and available logs nothing.
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Log.i("TAG", networkTypeName(networkInfo.getType()) + "网络已连接");
                    }
                } else {
                    // Runs for any network that is not connected or not available, whatever its
                    // type, so other types are logged with an empty label.
                    Log.i("TAG", networkTypeName(networkInfo.getType()) + "网络已断开");
                }
            }
        }
    }

    /**
     * Maps the mobile and Wi-Fi type constants to their log labels; every other type gives an
     * empty string.
     */
    private String networkTypeName(int type) {
        String typeName = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            typeName = "移动";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            typeName = "WIFI";
        }
        return typeName;
    }

}
