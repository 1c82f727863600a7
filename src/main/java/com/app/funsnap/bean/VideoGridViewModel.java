package com.app.funsnap.bean;

/**
 * A video file of the phone's album.
 */
public class VideoGridViewModel {
    private final String path;

    public VideoGridViewModel(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
