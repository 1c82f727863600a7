/*
 * Plays one video, given by the "uri" extra, in a full-screen video view with a MediaController,
 * and overlays a command bar that hides itself after 3 seconds. The same string is parsed as a Uri
 * for playback and used as a file path when sharing. Touches on the video toggle the bar and queue
 * a hide message to mHandler. The share button builds a bottom dialog whose icons send the file to
 * fixed app packages through a chooser. Playback starts from onPrepared and is stopped and
 * suspended in onDestroy.
 */
package com.app.funsnap.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;

import com.app.funsnap.R;
import com.app.funsnap.base.MyApplication;
import com.app.funsnap.utils.FileUtils;
import com.app.funsnap.view.FullScreenVideoView;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;

public class ShowVideoActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnPreparedListener {

    private Uri mUri;
    private FullScreenVideoView mFullScreenVideoView;
    private ImageView mIv_back;
    private ImageView mIv_delete;
    private String mUrl_path;
    private String TAG = "ShowVideoActivity";
    private AutoRelativeLayout mArl_command;
    /**
     * Message code for the delayed hide of the command bar.
     */
    private static final int IS_TIME_UP = 0;

    /**
     * Created on the thread that builds the activity, so handleMessage runs on the main thread
     * where view changes are allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IS_TIME_UP:
                    // Only hides; a bar that is already gone stays gone.
                    if (mArl_command.getVisibility() == View.VISIBLE) {
                        mArl_command.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
    private ImageView mIv_share;
    /**
     * A single ACTION_SEND intent reused for every share; its package and stream extra are
     * overwritten on each pick.
     */
    private Intent mShare;
    private AlertDialog mDialog;
    private ImageView mDialog_qq;
    private ImageView mDialog_wechat;
    private ImageView mDialog_sinaweibo;
    private Button mDialog_btn_cancel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_video);

        // The extra serves unchanged both as a Uri for playback and as a file path for sharing, so
        // it has to work as both.
        mUrl_path = getIntent().getStringExtra("uri");
        mUri = Uri.parse(mUrl_path);
        Log.e(TAG, "onCreate: " + mUrl_path + "mUri=" + mUri);

        MyApplication.getInstance().addActivity(this);

        // initView must run first because initData and initListener use the views it finds.
        initView();
        initData();
        initListener();

    }

    private void initListener() {

        mIv_back.setOnClickListener(this);
        mIv_delete.setOnClickListener(this);
        mIv_share.setOnClickListener(this);
        // Each touch flips the bar and queues its own 3000 ms hide.
        mFullScreenVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mArl_command.getVisibility() == View.VISIBLE) {
                    mArl_command.setVisibility(View.GONE);
                } else {
                    mArl_command.setVisibility(View.VISIBLE);
                }
                mArl_command.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(IS_TIME_UP);

                    }
                }, 3000);
                // Returning false leaves the touch unconsumed, so the video view still handles it,
                // e.g. to show its MediaController.
                return false;
            }
        });

        // Hides the bar 3 seconds after setup, even without a touch.
        mFullScreenVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(IS_TIME_UP);
            }
        }, 3000);
    }

    private void initData() {
        // The controller supplies play, pause and seek controls, and setOnPreparedListener ties
        // the start of playback to onPrepared.
        MediaController mediaController = new MediaController(this);
        mFullScreenVideoView.setMediaController(mediaController);
        mFullScreenVideoView.requestFocus();
        mFullScreenVideoView.setVideoURI(mUri);
        mFullScreenVideoView.setOnPreparedListener(this);
    }

    private void initView() {
        mIv_back = findViewById(R.id.act_show_video_iv_back);
        mIv_delete = findViewById(R.id.act_show_video_iv_delete);
        mFullScreenVideoView = findViewById(R.id.act_show_video_fullscreenvideoview);
        mArl_command = findViewById(R.id.act_show_video_arl_command);
        mIv_share = findViewById(R.id.act_show_video_iv_share);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.act_show_video_iv_back:
                finish();
                break;

            case R.id.act_show_video_fullscreenvideoview:

                Log.e(TAG, "onClick: videoview 被点击" );
                break;

            case R.id.act_show_video_iv_share:
                // Created on the first share tap and kept for later ones.
                if (mShare == null) {
                    mShare = new Intent(Intent.ACTION_SEND);
                }
                mShare.setType("video");
                initShareDialog();
                initShareDialogListener(mUrl_path);
                break;

        }
    }


    /**
     * Builds a new dialog on every share tap, inflating the share layout and storing its four
     * buttons in fields. initShareDialogListener must be called after this because it uses those
     * fields.
     */
    private void initShareDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.remind_dialog);
        View dialog_share = LayoutInflater.from(this).inflate(R.layout.dialog_share, null);
        mDialog = builder.create();

        mDialog_qq = dialog_share.findViewById(R.id.dialog_qq);
        mDialog_wechat = dialog_share.findViewById(R.id.dialog_wechat);
        mDialog_sinaweibo = dialog_share.findViewById(R.id.dialog_sinaweibo);
        mDialog_btn_cancel = dialog_share.findViewById(R.id.dialog_btn_cancel);
        // The custom layout is set on the window after show(), replacing the dialog's content, and
        // the window is placed at the bottom with its own animation.
        mDialog.show();

        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);//窗口对齐底部
        window.setWindowAnimations(R.style.showdialog);
        window.setContentView(dialog_share); //设置dialog的布局

        //获取屏幕分辨率
        //并设置dialog宽度为屏幕宽度
        Display display = this.getWindowManager().getDefaultDisplay();
        // Width is set to the display width in pixels, so the dialog spans the screen.
        WindowManager.LayoutParams layoutparams = mDialog.getWindow().getAttributes();
        layoutparams.width = display.getWidth();
        mDialog.getWindow().setAttributes(layoutparams);

    }

    /**
     * Each target button attaches the file Uri as EXTRA_STREAM, limits the intent to one package,
     * opens a chooser with an empty title and closes the dialog. Cancel only closes the dialog.
     */
    private void initShareDialogListener(final String path) {
        mDialog_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mShare.putExtra(Intent.EXTRA_STREAM, FileUtils.getFileUri(ShowVideoActivity.this, new File(path)));
                mShare.setPackage("com.tencent.mobileqq");
                startActivity(Intent.createChooser(mShare, ""));
                mDialog.dismiss();
            }
        });
        mDialog_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShare.putExtra(Intent.EXTRA_STREAM, FileUtils.getFileUri(ShowVideoActivity.this, new File(path)));
                mShare.setPackage("com.tencent.mm");
                startActivity(Intent.createChooser(mShare, ""));
                mDialog.dismiss();
            }

        });
        mDialog_sinaweibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShare.putExtra(Intent.EXTRA_STREAM, FileUtils.getFileUri(ShowVideoActivity.this, new File(path)));
                mShare.setPackage("com.sina.weibo");
                startActivity(Intent.createChooser(mShare, ""));
                mDialog.dismiss();
            }
        });
        mDialog_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

    }


    private void shareFile() {

        File file = new File(mUrl_path);

        Uri fileUri = FileUtils.getFileUri(ShowVideoActivity.this, file);
        if (mUrl_path.contains(".mp4") || mUrl_path.contains(".MP4")) {
            Intent shareIntentVideo = new Intent();
            shareIntentVideo.setAction(Intent.ACTION_SEND);
            shareIntentVideo.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntentVideo.setType("video/*");
            startActivity(shareIntentVideo);

        } else {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.setType("image/*");
            startActivity(shareIntent);
        }
    }


    /**
     * Calls start only when the view is not already playing, so a second onPrepared does not
     * restart anything.
     */
    public void start() {
        Log.e(TAG, "mFullScreenVideoView.isPlaying()=" + mFullScreenVideoView.isPlaying());
        if (!mFullScreenVideoView.isPlaying()) {
            mFullScreenVideoView.start();
        }
    }

    public void pause() {
        if (mFullScreenVideoView.isPlaying()) {
            mFullScreenVideoView.pause();
        }
    }

    public void stop() {
        // stopPlayback is called only while playing; the null check keeps this harmless if the
        // view field is null.
        if (mFullScreenVideoView != null && mFullScreenVideoView.isPlaying()) {
            mFullScreenVideoView.stopPlayback();
        }
    }

    public void resume() {
        if (mFullScreenVideoView != null) {
            mFullScreenVideoView.resume();
        }
    }

    public void suspend() {
        if (mFullScreenVideoView != null) {
            mFullScreenVideoView.suspend();
        }
    }

    @Override
    protected void onDestroy() {
        // stop() acts only while playing, so suspend() follows regardless to release the player.
        super.onDestroy();
        stop();
        suspend();

    }

    /**
     * Starts as soon as the media is ready, so playback begins without a tap.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        start();
    }

}
