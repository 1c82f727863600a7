/*
 * Describes one album item and passes it between Android components as a Parcelable: path,
 * selection flag, type, date-time text, position and file string. writeToParcel and the Parcel
 * constructor share one order: path, file, datetime, type, position, flag. A field added to one
 * must be added to the other at the same spot.
 */
package com.app.funsnap.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShowAlbumModel implements Parcelable {
    private String path;
    private boolean flag;
    public int type;
    public String datetime;
    public int position;
    public String file;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    /**
     * Leaves all strings null, flag false and numbers zero; the three-argument form sets only
     * path, type and datetime.
     */
    public ShowAlbumModel() {

    }

    public ShowAlbumModel(String path, int type,String datetime) {
        this.path = path;
        this.type = type;
        this.datetime = datetime;
    }

    @Override
    public String toString() {
        return "ShowAlbumModel{" +
                "path='" + path + '\'' +
                ", file='" + file + '\'' +
                ", flag=" + flag +
                ", type=" + type +
                ", datetime='" + datetime + '\'' +
                ", position=" + position +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.file);
        dest.writeString(this.datetime);
        dest.writeInt(this.type);
        dest.writeInt(this.position);
        // The flag goes out as byte 1 for true and 0 for false; the reader treats any nonzero byte
        // as true.
        dest.writeByte(this.flag ? (byte) 1 : (byte) 0);
    }

    public ShowAlbumModel(Parcel in) {
        this.path = in.readString();
        this.file = in.readString();
        this.datetime = in.readString();
        this.type = in.readInt();
        this.position = in.readInt();
        this.flag = in.readByte() != 0;

    }

    /**
     * Lets the framework rebuild items and typed arrays from a Parcel.
     */
    public static final Creator<ShowAlbumModel> CREATOR = new Creator<ShowAlbumModel>() {
        @Override
        public ShowAlbumModel[] newArray(int size) {
            return new ShowAlbumModel[size];
        }

        @Override
        public ShowAlbumModel createFromParcel(Parcel in) {
            return new ShowAlbumModel(in);
        }

    };
}
