// Stand-in for the native object tracker: template matching (sum of absolute differences) on the frame's luma plane.
package com.melbelio.tracking;

import android.graphics.Rect;

/**
 * Keeps a subsampled luma template of the chosen box and looks for it, frame by frame, near its last
 * position: a coarse search (4 px steps, up to 48 px away) then a fine one (1 px, 3 px away). The
 * flags of the calls are accepted and not used.
 */
public class AlgTk {

    private static final int SEARCH = 48;
    private static final int MAX_MEAN_DIFF = 30; // mean luma difference above which a match is poor
    private static final int LOST_FRAMES = 10;   // poor matches in a row that count as a lost target
    private static int sW, sH, sX, sY, sBw, sBh, sStep, sCols, sRows, sMisses;
    private static int[] sTpl;
    private static long sLastNanos;

    /** Takes the template from the luma of roi in a width x height YUV420 frame. Returns 1 on success, 0 on a bad box. */
    public static synchronized int AlgTk_init(Object env, byte[] yuv420, int width, int height, Rect roi, boolean b1, boolean b2, boolean b3) {
        Rect r = new Rect(roi);
        if (yuv420 == null || yuv420.length < width * height || !r.intersect(0, 0, width, height) || r.width() < 4 || r.height() < 4) {
            return 0;
        }
        sW = width;
        sH = height;
        sX = r.left;
        sY = r.top;
        sBw = r.width();
        sBh = r.height();
        sStep = Math.max(2, Math.max(sBw, sBh) / 24); // at most about 24 x 24 samples
        sCols = (sBw - 1) / sStep + 1;
        sRows = (sBh - 1) / sStep + 1;
        sTpl = new int[sCols * sRows];
        for (int j = 0, k = 0; j < sRows; j++) {
            for (int i = 0; i < sCols; i++, k++) {
                sTpl[k] = yuv420[(sY + j * sStep) * sW + sX + i * sStep] & 0xFF;
            }
        }
        sMisses = 0;
        return 1;
    }

    /**
     * Finds the target in the next frame (paced to about 30 frames a second). A good match gives bValid 1,
     * state 1, the new box and its centre offset from the frame centre; a poor one gives bValid 0, and
     * state 2 after LOST_FRAMES of them in a row. Returns bValid.
     */
    public static synchronized int AlgTk_process(Object env, byte[] yuv420, AlgTkParm out, boolean b1, boolean b2, boolean b3) {
        long wait = sLastNanos + 33000000L - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1000000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        sLastNanos = System.nanoTime();
        out.detaZ = 0;
        if (sTpl == null || yuv420 == null || yuv420.length < sW * sH) {
            out.bValid = 0;
            out.state = 2;
            return 0;
        }
        int bestX = sX, bestY = sY;
        long best = Long.MAX_VALUE;
        for (int pass = 0; pass < 2; pass++) {
            int radius = pass == 0 ? SEARCH : 3, step = pass == 0 ? 4 : 1, cx = bestX, cy = bestY;
            for (int y = Math.max(0, cy - radius); y <= Math.min(sH - sBh, cy + radius); y += step) {
                for (int x = Math.max(0, cx - radius); x <= Math.min(sW - sBw, cx + radius); x += step) {
                    long d = sad(yuv420, x, y, best);
                    if (d < best) {
                        best = d;
                        bestX = x;
                        bestY = y;
                    }
                }
            }
        }
        if (best > (long) MAX_MEAN_DIFF * sTpl.length) {
            out.bValid = 0;
            out.state = ++sMisses >= LOST_FRAMES ? 2 : 1;
            return 0;
        }
        sMisses = 0;
        sX = bestX;
        sY = bestY;
        if (best < (long) MAX_MEAN_DIFF * sTpl.length / 3) { // close match: let the template follow slow changes
            for (int j = 0, k = 0; j < sRows; j++) {
                for (int i = 0; i < sCols; i++, k++) {
                    sTpl[k] = (3 * sTpl[k] + (yuv420[(sY + j * sStep) * sW + sX + i * sStep] & 0xFF)) / 4;
                }
            }
        }
        out.pRtOut.set(sX, sY, sX + sBw, sY + sBh);
        out.detaX = (short) (sX + sBw / 2 - sW / 2);
        out.detaY = (short) (sY + sBh / 2 - sH / 2);
        out.bValid = 1;
        out.state = 1;
        return 1;
    }

    /** Forgets the template. */
    public static synchronized void AlgTk_uninit(boolean b) {
        sTpl = null;
    }

    // Sum of absolute differences with the box at (x, y); stops early once it reaches limit.
    private static long sad(byte[] f, int x, int y, long limit) {
        long s = 0;
        for (int j = 0, k = 0; j < sRows && s < limit; j++) {
            int row = (y + j * sStep) * sW + x;
            for (int i = 0; i < sCols; i++, k++) {
                s += Math.abs((f[row + i * sStep] & 0xFF) - sTpl[k]);
            }
        }
        return s;
    }
}
