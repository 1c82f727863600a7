/*
 * Holds process-wide mutable static state: a default device address string, a video URL, and flags
 * that other code sets and reads to signal selection, cancel, delete and finish events.
 */
package com.app.funsnap.bean;

public class ConnectIP {
    static final String TAG = "ConnectIP";
    public static String IP = "192.168.100.1";
    public static boolean mSelect = false;
    public static boolean mCancel = false;
    public static boolean mSelectAll = false;
    public static boolean mUnSelectAll = false;
    public static boolean mDeleteAll = false;
    public static String mVideoUrl = null;
    public static boolean finish = false;
    public static boolean mDelFinish = false;
    public static boolean mFirstStart = false;
}
