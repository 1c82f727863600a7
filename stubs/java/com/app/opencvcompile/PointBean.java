// Stand-in for the gesture detector library's box: corners in frame pixels and a label.
package com.app.opencvcompile;

public class PointBean {
    public int x1, y1, x2, y2;
    public String lable;
}
