package com.app.funsnap.base;

import android.content.Context;

import com.app.funsnap.bean.ParamsManager;
import com.app.funsnap.interfacer.UpdateListener;
import com.app.funsnap.type.UpdateType;
import com.app.funsnap.utils.CommonUtils;

/**
 * App-update check. The tree names no update server, so a check made while online reports that
 * as an error; offline it reports the missing network.
 */
public class UpdateHelper {
    private static final UpdateHelper sInstance = new UpdateHelper();
    private UpdateType mUpdateType;
    private UpdateListener mListener;

    public static UpdateHelper getInstance() {
        return sInstance;
    }

    public UpdateHelper setUpdateType(UpdateType type) {
        mUpdateType = type;
        return this;
    }

    public UpdateHelper setUpdateListener(UpdateListener listener) {
        mListener = listener;
        return this;
    }

    public void check(Context context) {
        if (mListener == null) {
            return;
        }
        if (!CommonUtils.isOnline(context)) {
            mListener.onCheckError(ParamsManager.ERROR_BLOCK_INTERNET, "no network");
        } else {
            mListener.onCheckError(ParamsManager.ERROR_UNKNOWN, "no update server (" + UpdateConfig.sRequestType + ")");
        }
    }
}
