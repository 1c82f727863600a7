package com.app.funsnap.base;

import android.content.Context;

import com.app.funsnap.type.RequestType;

/**
 * Settings of the app-update check: it is made as an HTTP GET. The tree names no update server.
 */
public class UpdateConfig {
    static RequestType sRequestType;

    public static void initGet(Context context) {
        sRequestType = RequestType.get;
    }
}
