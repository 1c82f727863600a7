package com.app.funsnap.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;


import com.app.funsnap.TestApplication;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.Drone;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the drone stand-in on its own loopback address, and the phone pointed at it. */
public final class Phone {
    public static final String DRONE_HOST = "127.0.0.2";
    private static Drone drone;

    /** Starts the stand-in once, empties its card and sets the phone's Wi-Fi DHCP server to its address. */
    public static Drone droneOnWifi() throws Exception {
        if (drone == null) {
            drone = Drone.start(DRONE_HOST);
        }
        TestApplication.empty(drone.card);
        drone.card.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0200007f; // 127.0.0.2, low byte first
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        return drone;
    }

    public static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.PERMISSIONS);
    }

    /** Runs the main looper until the condition holds, at most ms milliseconds. */
    public static boolean waitFor(long ms, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** The latest popup window a screen showed. */
    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The texts of the visible TextViews (buttons included) of a screen, in tree order. */
    public static String visibleTexts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
