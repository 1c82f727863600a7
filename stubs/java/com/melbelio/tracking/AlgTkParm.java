// Stand-in for the native object tracker's output record.
package com.melbelio.tracking;

import android.graphics.Rect;

public class AlgTkParm {
    /** 1 when pRtOut holds this frame's match, 0 otherwise. */
    public int bValid;
    /** Target box in frame pixels. */
    public Rect pRtOut = new Rect();
    /** Box centre minus frame centre (x, y); size change (always 0: the box keeps its size). */
    public short detaX, detaY, detaZ;
    /** 1 = tracking, 2 = target lost. */
    public int state;
}
