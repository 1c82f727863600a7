/*
 * Pairs a text value with a boxed Boolean click flag. The flag is an object and may be null, and
 * unboxing a null getClickFlag result into a boolean throws NullPointerException.
 */
package com.app.funsnap.bean;

public class StringListBean {
    public String geofenceValue;
    public Boolean isClickFlag;

    public StringListBean(String geofenceValue, Boolean clickFlag) {
        this.geofenceValue = geofenceValue;
        isClickFlag = clickFlag;
    }

    public String getGeofenceValue() {
        return geofenceValue;
    }

    public void setGeofenceValue(String geofenceValue) {
        this.geofenceValue = geofenceValue;
    }

    public Boolean getClickFlag() {
        return isClickFlag;
    }

    public void setClickFlag(Boolean clickFlag) {
        isClickFlag = clickFlag;
    }
}
