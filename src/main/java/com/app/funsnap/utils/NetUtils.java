package com.app.funsnap.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    /**
     * A DhcpInfo address (first octet in the low byte) as "a.b.c.d".
     */
    public static String long2ip(long ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * True while a Wi-Fi network is connected, which may be the drone's; discovery then tells.
     * The SSID is not read: that needs a location permission the app does not ask for.
     */
    public static boolean isSunFlowerWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }
}
