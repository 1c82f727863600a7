package com.app.funsnap.bean;

/**
 * A photo file of the phone's album.
 */
public class AlbumModel {
    private final String path;

    public AlbumModel(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
