// Stand-in for the GSYVideoPlayer library: only the members this app calls, playing through android.widget.VideoView.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

/**
 * A VideoView with a title, a back button, a fullscreen button and a start/pause button, built in code.
 * Nothing plays until the start button is pressed or startPlayLogic is called.
 */
public class StandardGSYVideoPlayer extends FrameLayout {

    private VideoView mVideoView;
    private TextView mTitleTextView;
    private ImageView mBackButton, mFullscreenButton, mStartButton;
    private VideoAllCallBack mCallBack;
    private String mUrl;
    private boolean mTouchWidget, mPlayOnResume;
    private int mPausedPosition;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mBackButton = addButton(android.R.drawable.ic_menu_revert, Gravity.TOP | Gravity.LEFT);
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setSingleLine(true);
        mTitleTextView.setPadding(140, 40, 20, 0);
        addView(mTitleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mFullscreenButton = addButton(android.R.drawable.ic_menu_rotate, Gravity.BOTTOM | Gravity.RIGHT);
        mStartButton = addButton(android.R.drawable.ic_media_play, Gravity.CENTER);
        mStartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        mVideoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mTouchWidget && event.getAction() == MotionEvent.ACTION_UP) {
                    togglePlay();
                }
                return mTouchWidget;
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mCallBack != null) mCallBack.onPrepared(mUrl);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mStartButton.setImageResource(android.R.drawable.ic_media_play);
                if (mCallBack != null) mCallBack.onAutoComplete(mUrl);
            }
        });
    }

    private ImageView addButton(int icon, int gravity) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(icon);
        button.setPadding(30, 30, 30, 30);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    private void togglePlay() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            mStartButton.setImageResource(android.R.drawable.ic_media_play);
        } else {
            startPlayLogic();
        }
    }

    /** Sets the source and title; cacheWithPlay is ignored (the file is played as it is). */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mTitleTextView.setText(title);
        mVideoView.setVideoPath(url);
        return true;
    }

    public void startPlayLogic() {
        if (mUrl == null) {
            return;
        }
        GSYVideoManager.setCurrent(mVideoView);
        mVideoView.start();
        mStartButton.setImageResource(android.R.drawable.ic_media_pause);
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    /** With true, a tap on the video plays or pauses it. */
    public void setIsTouchWiget(boolean isTouchWiget) {
        // In GSYVideoPlayer this flag turns on swipe gestures that change the position, volume and
        // brightness; this stub has no gestures, so the flag only decides whether a tap plays or
        // pauses and whether the video view consumes the touch.
        mTouchWidget = isTouchWiget;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mCallBack = callBack;
    }

    /** Pauses and keeps the position, since the view drops its player when the surface goes away. */
    public void onVideoPause() {
        mPlayOnResume = mVideoView.isPlaying();
        mPausedPosition = mVideoView.getCurrentPosition();
        mVideoView.pause();
    }

    public void onVideoResume() {
        if (mPausedPosition > 0) {
            mVideoView.seekTo(mPausedPosition);
        }
        if (mPlayOnResume) {
            startPlayLogic();
        }
    }
}
