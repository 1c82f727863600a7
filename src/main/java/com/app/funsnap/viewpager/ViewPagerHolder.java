package com.app.funsnap.viewpager;

import android.content.Context;
import android.view.View;

/**
 * Builds one pager page (createView) and fills it (onBind); the two are called back to back.
 */
public interface ViewPagerHolder<T> {
    View createView(Context context);

    void onBind(Context context, int position, T data);
}
