/*
 * Plain holder pairing a path string with a name string.
 */
package com.app.funsnap.bean;

public class PicBean {
    public String path;//视图路径
    public String name;//视图名称
}
