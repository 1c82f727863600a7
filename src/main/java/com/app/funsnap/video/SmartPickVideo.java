package com.app.funsnap.video;

import android.content.Context;
import android.util.AttributeSet;

import com.app.funsnap.bean.SwitchVideoModel;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.List;

/**
 * Video player that takes a list of sources for one video and plays the first.
 */
public class SmartPickVideo extends StandardGSYVideoPlayer {

    public SmartPickVideo(Context context) {
        super(context);
    }

    public SmartPickVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartPickVideo(Context context, Boolean fullFlag) {
        super(context);
    }

    public boolean setUp(List<SwitchVideoModel> url, boolean cacheWithPlay, String title) {
        return setUp(url.get(0).getUrl(), cacheWithPlay, title);
    }
}
