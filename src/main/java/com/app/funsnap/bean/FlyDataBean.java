/*
 * Models one framed message as public fields: header, serial number, a nested Data payload, a
 * check value and a tail. Data holds a command, its own serial number and a fixed 20-char buffer.
 */
package com.app.funsnap.bean;

import java.io.Serializable;
import java.util.Arrays;

public class FlyDataBean implements Serializable{
    public char header;
    public char serialNum;
    public Data mData;
    public char datacheck;
    public char tail;

    public static class Data implements Serializable{
        public int cmd;
        public char serialnum;
        public char[] buf = new char[20];

        @Override
        public String toString() {
            return "Data{" +
                    "cmd=" + cmd +
                    ", serialnum=" + serialnum +
                    ", buf=" + Arrays.toString(buf) +
                    '}';
        }
    }

}
