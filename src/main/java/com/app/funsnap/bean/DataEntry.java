/*
 * Carries one picture entry (a resource id, a description, a network address and a type) and lets
 * it cross Android component boundaries as a Parcelable. writeToParcel and the Parcel constructor
 * must keep the same field order: imageResId, desc, picType, then url. That order differs from the
 * public constructor's argument order. Changing either side alone would make the later fields be
 * misread.
 */
package com.app.funsnap.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DataEntry implements Parcelable {
    private int imageResId; //图片
    private String desc; //描叙
    private String url; // 网络图片路径
    private int picType; //图片类型

    public DataEntry(int imageResId, String desc,String url, int picType) {
        this.imageResId = imageResId;
        this.desc = desc;
        this.url = url;
        this.picType = picType;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; CREATOR calls it to rebuild
     * an entry.
     */
    protected DataEntry(Parcel in) {
        imageResId = in.readInt();
        desc = in.readString();
        picType = in.readInt();
        url = in.readString();
    }

    /**
     * Parcelable requires this; the framework calls createFromParcel to rebuild an entry and
     * newArray to size a typed array.
     */
    public static final Creator<DataEntry> CREATOR = new Creator<DataEntry>() {
        @Override
        public DataEntry createFromParcel(Parcel in) {
            return new DataEntry(in);
        }

        @Override
        public DataEntry[] newArray(int size) {
            return new DataEntry[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(imageResId);
        dest.writeString(desc);
        dest.writeInt(picType);
        dest.writeString(url);
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getPicType() {
        return picType;
    }

    public void setPicType(int picType) {
        this.picType = picType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "DataEntry{" +
                "imageResId=" + imageResId +
                ", desc='" + desc + '\'' +
                ", picType=" + picType +
                ", url='" + url + '\'' +
                '}';
    }
}
