// Stand-in for the AutoLayout library: only the members this app calls.
package com.zhy.autolayout.utils;

import android.view.View;
import android.view.ViewGroup;

import com.zhy.autolayout.config.AutoLayoutConifg;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class AutoUtils {

    // Views already scaled, so a view passed again is not scaled twice.
    private static final Set<View> sScaled = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    /** Scales the view's pixel width, height and margins by the screen/design ratio. */
    public static void autoSize(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null || !sScaled.add(view)) {
            return;
        }
        float sx = AutoLayoutConifg.getInstance().getScaleX();
        float sy = AutoLayoutConifg.getInstance().getScaleY();
        if (lp.width > 0) lp.width = (int) (lp.width * sx);
        if (lp.height > 0) lp.height = (int) (lp.height * sy);
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            mlp.setMargins((int) (mlp.leftMargin * sx), (int) (mlp.topMargin * sy), (int) (mlp.rightMargin * sx), (int) (mlp.bottomMargin * sy));
        }
        view.setLayoutParams(lp);
    }
}
