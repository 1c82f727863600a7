/*
 * ImageView that registers itself as the frame target of a WF_AVObj, which posts decoded bitmaps
 * to it; unregistering clears that target.
 */
package com.app.funsnap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.app.funsnap.utils.WF_AVObj;

/**
 * Shows the MJPEG frames of the WF_AVObj it is registered with.
 */
public class WFImageView extends ImageView {

    public WFImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void regAVObj(WF_AVObj avObj) {
        // A null object is ignored, so callers need no check.
        if (avObj != null) {
            avObj.setImageView(this);
        }
    }

    public void unregAVObj(WF_AVObj avObj) {
        if (avObj != null) {
            avObj.setImageView(null);
        }
    }
}
