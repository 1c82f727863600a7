package com.app.funsnap.utils;

import android.content.Context;

import com.app.funsnap.bean.Constant;

/**
 * Compares firmware versions. The device replies "ARM_FIRMWARE_VERSION=fir=V0.5_180825;FLY_FIRMWARE_VERSION=65;";
 * assets/config gives the bundled ones as "FIRMWARE_VER=fir=V…" and "FLY_FIRMWARE_VERSION=…" lines.
 * Arm versions compare number by number (0, 5, 180825), the flight controller's as an integer.
 */
public class VersionControl {
    private static final String ARM = "ARM_FIRMWARE_VERSION=";
    private static final String FLY = "FLY_FIRMWARE_VERSION=";

    /**
     * Sets Constant.armNewVersionFlag / flyNewVersionFlag: the bundled firmware is newer than the device's.
     */
    public static void compareArmVersion(String reply, Context context) {
        String arm = Constant.armVersion == null ? "" : afterEquals(Constant.armVersion);
        Constant.armNewVersionFlag = !arm.isEmpty() && compare(arm, field(reply, ARM)) > 0;
        Constant.flyNewVersionFlag = Constant.flyNewVersion != null
                && toInt(afterEquals(Constant.flyNewVersion)) > toInt(field(reply, FLY));
    }

    public static void compareFlyVersionIsUpEqualAppointVersion(String reply, int appoint) {
        Constant.flyDeviceVersionUpEqualAppointVersion = toInt(field(reply, FLY)) >= appoint;
    }

    public static boolean compareArmVersionIsLowAppointVersion(String reply, String appoint) {
        return compare(field(reply, ARM), appoint) < 0;
    }

    private static String field(String reply, String key) {
        for (String part : reply.split(";")) {
            part = part.trim();
            if (part.startsWith(key)) {
                return part.substring(key.length());
            }
        }
        return "";
    }

    private static String afterEquals(String line) {
        return line.substring(line.indexOf('=') + 1).trim();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Compares the digit groups of a and b in order; a missing group is lower than any.
     */
    private static int compare(String a, String b) {
        String[] x = a.replaceAll("^\\D+", "").split("\\D+");
        String[] y = b.replaceAll("^\\D+", "").split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : -1;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : -1;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }
}
