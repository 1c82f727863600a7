// Stand-in for the gesture detector library's result: boxes found and the gesture event.
package com.app.opencvcompile;

public class AlgPatternsBean {
    /** Boxes; the first n_rt are valid. */
    public PointBean[] ptArr;
    public int n_rt;
    /** 2 = land, 3 = take a photo, other = none. */
    public int event;
}
