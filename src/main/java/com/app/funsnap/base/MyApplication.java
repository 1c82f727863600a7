/*
 * Sets up process-wide state when the app starts: it publishes the application as a static context
 * and singleton, picks an app folder on external storage when storage is mounted, points logging
 * at a directory, binds the process to Wi-Fi once a Wi-Fi network appears, and installs a crash
 * handler. Activities passed to addActivity are held weakly, so onTerminate can finish those still
 * alive before it closes the log and exits. getContext and getInstance return null until onCreate
 * has run.
 */
package com.app.funsnap.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.app.funsnap.bean.Constant;
import com.app.funsnap.log.LogUtils;
import com.app.funsnap.utils.CAPCrashHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 全局变量的管理在这里
 */

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    public static Context getContext() {
        return sContext;
    }
    private static Context sContext;
    //app路劲
    public static String mPath;

    //activities活动管理
    private List<WeakReference<Activity>> mActivities = new ArrayList<WeakReference<Activity>>();
    //custom path
    private String mStrCustomPath;
    @Override
    public void onCreate() {
        super.onCreate();
        // These are set first, so the static getters work for everything onCreate calls after this
        // point.
        sContext = this;
        instance = this;
        //检测是否可写
        if (isExternalStorageWritable()) {
            // mPath stays null when storage is not mounted, and the null check below then skips
            // creating the folder.
            mPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LinuxDemo/";
        }
        if (mPath != null) {
            File appDir = new File(mPath);
            if (!appDir.exists()) {
                try {
                    // mkdir creates only the last folder, so it needs the storage root to exist; a
                    // SecurityException is ignored.
                    appDir.mkdir();
                } catch (SecurityException e) {
                }
            }
        }
        LogUtils.setLogDir(Constant.armDirPath);
        //将进程绑定到WIFI网络
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();
            // The callback stays registered; each time a Wi-Fi network becomes available, all
            // sockets of this process are routed over it, even if that Wi-Fi has no internet.
            cm.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    try {
                        if (cm != null) {
                            cm.bindProcessToNetwork(network);
                        }
                    } catch (Exception e) {
                        //do nothing
                    }
                }
            });
        }
        CAPCrashHandler.getInstance().init(this);
    }

    //检测sd卡否可写
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }


    //自己设置的一个静态变量实例对象
    public static MyApplication getInstance() {
        return instance;
    }

    private static MyApplication instance;

    //活动活动管理器中增加此活动
    public void addActivity(Activity activity) {
        // Held weakly, so a finished activity is not kept in memory by this list.
        mActivities.add(new WeakReference<Activity>(activity));
    }

    //获得保存的路劲
    public String getCustomPath() {
        return mStrCustomPath;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        //退出程序前关闭日志
        LogUtils.close();
        //关闭所有的活动管理
        for (WeakReference<Activity> reference : mActivities) {
            // get() returns null once the activity has been garbage-collected, so that entry is
            // skipped.
            Activity activity = reference.get();
            if (activity != null) {
                activity.finish();
            }
        }
        Log.e(TAG, "onTerminate: 执行了" );
        System.exit(0);
    }


}
