/*
 * Queries connectivity through the application context. isWifiConnected reports whether any Wi-Fi
 * network is connected, and unbindNetwork clears a process-wide network binding. Both fetch a
 * ConnectivityManager on each call and branch on the API level.
 */
package com.belnonex.pfu.scloud.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.belnonex.pfu.scloud.MyApplication;

public class NetworkUtils {

    private static final String TAG = NetworkUtils.class.getSimpleName();

    /**
     * The active network's type and state are only logged; the result comes from the scan below. A
     * connected Wi-Fi network that is not the active one still yields true. The result is false
     * when no Wi-Fi entry exists or none is connected.
     */
    public static boolean isWifiConnected(boolean shouldLogStatus) {
        final ConnectivityManager cm = (ConnectivityManager) MyApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            final String netType;
            switch (activeNetInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    netType = "mobile";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    netType = "wifi";
                    break;
                default:
                    netType = "other";
                    break;
            }
            MyLog.i(TAG, "ActiveNetwork:" + netType +
                    "(" + activeNetInfo.isConnected() + ")");
        }

        NetworkInfo netInfo;
        // From Lollipop on, every known network is checked for type Wi-Fi; earlier versions ask
        // for the Wi-Fi network info by type directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] allNetworks = cm.getAllNetworks();
            for (Network network : allNetworks) {
                netInfo = cm.getNetworkInfo(network);
                // every wifi network found is checked
                if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // A Wi-Fi network that is found but not connected is skipped, and the scan
                    // moves on to the next entry.
                    if (netInfo.isConnected()) {
                        return true;
                    } else {
                        continue;
                    }
                }
            }
        } else {
            netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            }
        }

        return false;
    }

    public static void unbindNetwork() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Process binding exists only from Marshmallow on, so older versions do nothing. Passing
        // null sends traffic back to the default network.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network bindNetwork = cm.getBoundNetworkForProcess();
            if (bindNetwork != null) {
                cm.bindProcessToNetwork(null);
            }
        }
    }
}
