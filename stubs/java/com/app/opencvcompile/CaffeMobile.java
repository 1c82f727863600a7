// Stand-in for a neural-network gesture detector that no served package can run here: it always reports no gesture.
package com.app.opencvcompile;

public class CaffeMobile {

    /** Nothing to load: the model files are not read. */
    public void AlgGesture_Init(String prototxtPath, String modelPath) {
    }

    /** Reports no box and no event, at about 15 frames a second so the caller's loop does not spin. */
    public void AlgGesture_Process(Object bitmap, byte[] yuv420, int width, int height, AlgPatternsBean out, boolean debug) {
        out.n_rt = 0;
        out.event = 0;
        try {
            Thread.sleep(66);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
