/*
 * Plays one video whose location comes in as the "uri" string extra, using a SmartPickVideo
 * player. The same path is offered as two switchable sources, and the title is the text after the
 * last "/". If the TRANSITION extra is set on API 21 or later, the player gets the shared-element
 * name IMG_TRANSITION and Back uses the system return transition. Otherwise playback starts at
 * once, and Back releases all players and finishes after 500 ms with a fade. Activity pause and
 * resume are forwarded to the player.
 */
package com.app.funsnap.activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.transition.Transition;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.app.funsnap.R;
import com.app.funsnap.base.MyApplication;
import com.app.funsnap.bean.SwitchVideoModel;
import com.app.funsnap.utils.MyPreferenceManager;
import com.app.funsnap.video.SmartPickVideo;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayPickActivity extends BaseActivity {

    /**
     * Shared-element transition name given to the player view.
     */
    public static final String IMG_TRANSITION = "IMG_TRANSITION";
    /**
     * Boolean intent extra key that turns on the shared-element transition path.
     */
    public static final String TRANSITION = "TRANSITION";

    OrientationUtils orientationUtils;
    private boolean isTransition;
    private Transition transition;

    SmartPickVideo videoPlayer;
    private Uri mUri;
    private String mUrl_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 通知各Activity间管理者，把该子类的Activity加入集合中
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_play_pick);
        getSupportActionBar().hide();
        initView();

        // Read before init and initTransition, because initTransition and onBackPressed both
        // branch on it.
        isTransition = getIntent().getBooleanExtra(TRANSITION, false);

        init();
        initTransition();
        Log.e("qqq", "onCreate: "+ MyPreferenceManager.getString("language","zh") );
    }

    private void initView() {

        videoPlayer = findViewById(R.id.video_player);
    }

    private void init() {
        mUrl_path = getIntent().getStringExtra("uri");
        mUri = Uri.parse(mUrl_path);
        SwitchVideoModel switchVideoModel = new SwitchVideoModel("普通", mUrl_path);
        SwitchVideoModel switchVideoModel2 = new SwitchVideoModel("清晰", mUrl_path);

        List<SwitchVideoModel> list = new ArrayList<>();
        list.add(switchVideoModel);
        list.add(switchVideoModel2);

        // For example, "/a/b/clip.mp4" gives "clip.mp4"; a path with no "/" is kept whole, since
        // lastIndexOf returns -1 and substring starts at 0.
        String fileName = mUrl_path.substring(mUrl_path.lastIndexOf("/")+1);
        videoPlayer.setUp(list, false, fileName);

        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);

        // Drives the fullscreen rotation toggle below; its listener is released in onDestroy.
        orientationUtils = new OrientationUtils(this, videoPlayer);

        //设置全屏按键功能
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationUtils.resolveByClick();
            }
        });
        videoPlayer.setIsTouchWiget(true);
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.onVideoResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }

    @Override
    public void onBackPressed() {

        // Callbacks are cleared and all players are released before either exit path runs.
        videoPlayer.setVideoAllCallBack(null);
        GSYVideoManager.releaseAllVideos();
        if (isTransition && Build.VERSION.SDK_INT >= 21) {
            super.onBackPressed();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                }
            }, 500);
        }
    }

    private void initTransition() {
        if (isTransition && Build.VERSION.SDK_INT >= 21) {
            // Names the view between postponing and resuming the enter transition, so the
            // transition can match IMG_TRANSITION; this branch does not call startPlayLogic.
            postponeEnterTransition();
            ViewCompat.setTransitionName(videoPlayer, IMG_TRANSITION);
            startPostponedEnterTransition();
        } else {
            videoPlayer.startPlayLogic();
        }
    }
}
