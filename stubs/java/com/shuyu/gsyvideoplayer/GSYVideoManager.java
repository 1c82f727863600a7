// Stand-in for the GSYVideoPlayer library: only the members this app calls.
package com.shuyu.gsyvideoplayer;

import android.widget.VideoView;

public class GSYVideoManager {

    private static VideoView sCurrent;

    /** Records the view that is playing, for releaseAllVideos. */
    public static void setCurrent(VideoView view) {
        sCurrent = view;
    }

    /** Stops the playing view and frees its MediaPlayer. */
    public static void releaseAllVideos() {
        if (sCurrent != null) {
            sCurrent.stopPlayback();
            sCurrent = null;
        }
    }
}
