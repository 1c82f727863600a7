/*
 * Offers two static device checks: free bytes on external storage and whether a network is
 * connected or connecting; each returns 0 or false instead of throwing.
 */
package com.app.funsnap.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

public class CommonUtils {

    /**
     * @return 外部存储的可用大小
     */
    public static long getAvailableStorage() {

        String path = Environment.getExternalStorageDirectory().toString();

        try {
            StatFs statFs = new StatFs(path);
            long availableBlocks = statFs.getAvailableBlocks();
            long blockSize = statFs.getBlockSize();
            // Both counts were widened to long, so the product cannot overflow int; e.g. 1000
            // blocks of 4096 bytes gives 4,096,000.
            return availableBlocks * blockSize;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * 判断网络是否打开
     */
    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A null NetworkInfo means no active network, so this yields false.
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


}
