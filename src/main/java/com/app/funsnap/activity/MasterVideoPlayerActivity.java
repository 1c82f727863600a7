/*
 * Runs the live flight screen for a camera aircraft reached over Wi-Fi. It plays the device's
 * video through WF_AVObj and turns the two on-screen sticks and the function buttons into a
 * 21-byte control packet, sent over UDP every 30 ms. It also turns status packets and text socket
 * replies into readouts, toasts and a rotating message bar. Status data arrives on recHandler and
 * is parsed into Constant fields; updateUIValue then mirrors those fields into switches, buttons
 * and the static function flags that createCommand packs. UI actions write the same static
 * volatile flags and stick positions that the timer thread reads, and many set a 2 s hold so
 * device status does not override a fresh choice. Optional tracking and gesture threads copy
 * decoded frames from the video object and feed their results back into the packet and onto
 * overlay views.
 */
package com.app.funsnap.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.app.funsnap.R;
import com.app.funsnap.adapter.EventBusMessage;
import com.app.funsnap.adapter.ListAdapter;
import com.app.funsnap.base.MyApplication;
import com.app.funsnap.bean.ConnectIP;
import com.app.funsnap.bean.Constant;
import com.app.funsnap.bean.FlyDataBean;
import com.app.funsnap.bean.StringBean;
import com.app.funsnap.bean.StringListBean;
import com.app.funsnap.network.SocketService;
import com.app.funsnap.utils.AutoUtils;
import com.app.funsnap.utils.DialogUtils;
import com.app.funsnap.utils.FileUtils;
import com.app.funsnap.utils.MyPreferenceManager;
import com.app.funsnap.utils.NetUtils;
import com.app.funsnap.utils.SharePreferenceUtils;
import com.app.funsnap.utils.SoundPoolHelper;
import com.app.funsnap.utils.TcpMessageTool;
import com.app.funsnap.utils.UdpMessageTool;
import com.app.funsnap.utils.Utility;
import com.app.funsnap.utils.WF_AVObj;
import com.app.funsnap.view.CustomSurfaceView;
import com.app.funsnap.view.LeftRockerCopy;
import com.app.funsnap.view.ListPopWindow;
import com.app.funsnap.view.MyFrameLayout;
import com.app.funsnap.view.RightRockerCopy;
import com.app.funsnap.view.WFImageView;
import com.app.funsnap.view.WFRender;
import com.app.funsnap.view.WFSurfaceView;
import com.app.opencvcompile.AlgPatternsBean;
import com.app.opencvcompile.CaffeMobile;
import com.app.opencvcompile.PointBean;
import com.bumptech.glide.Glide;
import com.melbelio.tracking.AlgTk;
import com.melbelio.tracking.AlgTkParm;
import com.zennora.IDataFromDevice;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.PriorityBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the device stream callbacks (OnStreamInfo, OnStream, OnMsg), the click, long-click
 * and touch listeners for its views, the orientation sensor listener used for gravity steering,
 * and the checked-change listener for every switch in its popups. A single onClick and a single
 * onCheckedChanged therefore dispatch on view id.
 */
public class MasterVideoPlayerActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, IDataFromDevice, View.OnTouchListener, SensorEventListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "Master";
    private static final int MSG_SOCKET_REPLY = 0;
    /**
     * Mirrors the device's recording state as reported in socket replies. While it is true, the
     * photo button stays disabled and a camera tap returns early. The field is static, so its
     * value outlives one screen instance.
     */
    private static volatile boolean mIsRecording = false;//视频在录制中
    /**
     * Reply prefixes that delRecMsg matches with startsWith. A reply may carry extra fields after
     * its prefix, such as RECORD_TIME, TOTALSIZE or PHOTO_PATH.
     */
    public static final String CMD_RECORD_IDLE = "CMD_ACK_GET_Control_Recording_IDLE";
    public static final String CMD_RECORD_BUSY = "CMD_ACK_GET_Control_Recording_BUSY";
    public static final String CMD_SDCARD_EXIST = "CMD_GET_ACK_SDCARD_STATUS_EXIST";
    public static final String CMD_SDCARD_LOSS = "CMD_GET_ACK_SDCARD_STATUS_LOSS";
    public static final String CMD_ACK_FLYCTL_CODE_COMPLETE = "CMD_GET_ACK_FLYCTL_CODE_COMPLETE";
    public static final String CMD_ACK_FLYCTL_CODE_INCOMPLETE = "CMD_GET_ACK_FLYCTL_CODE_INCOMPLETE";
    public static final String CMD_ACK_STOP_TS_LIVE = "CMD_ACK_STOP_TS_LIVE";
    public static final String CMD_ACK_START_TS_LIVE = "CMD_ACK_START_TS_LIVE";
    public static final String CMD_ACK_LIVE_CLIENT_NUM = "LIVE_CLIENT_NUM";
    public static final String CMD_TAKEPHOTO_SUCCESS = "CMD_GET_ACK_TAKE_PHOTO_SUCCESS";
    public static final String CMD_TAKEPHOTO_FAIL = "CMD_GET_ACK_TAKE_PHOTO_FAIL";
    public static final String CMD_TAKE_PHOTO_BUSYING = "CMD_GET_ACK_TAKE_PHOTO_BUSYING";
    public static final String CMD_ACK_Control_Recording_On_SUCESS = "CMD_ACK_Control_Recording_On_SUCESS"; //开启录像成功
    public static final String CMD_ACK_Control_Recording_On_FAIL = "CMD_ACK_Control_Recording_On_FAIL";    //开启录像失败
    public static final String CMD_ACK_Control_Recording_Off_SUCESS = "CMD_ACK_Control_Recording_Off_SUCESS"; //关闭录像成功
    public static final String CMD_ACK_Control_Recording_Off_FAIL = "CMD_ACK_Control_Recording_Off_FAIL";  //关闭录像失败
    public static final String CMD_ACK_Control_Recording_On_FULL = "CMD_ACK_Control_Recording_On_FULL"; //sd卡存满...开启录像失败
    public static final String CMD_ACK_Control_Recording_On_NO_SDCARD = "CMD_ACK_Control_Recording_On_NO_SDCARD"; //没有sd卡...开启录像失败
    public static final String CMD_ACK_FLYCTL_UDP_STOP = "CMD_ACK_FLYCTL_UDP_STOP";
    public static final String CMD_ACK_FLYCTL_UDP_START = "CMD_ACK_FLYCTL_UDP_START";
    /**
     * Codes for delayed and cross-thread messages to mHandler. Most are 2 s hold timers that clear
     * a flag set by a user action. Case labels in one switch must be distinct, so a new code needs
     * a value not used by the others.
     */
    private static final int UPDATE_UI = 1105;
    private static final int UPDATE_EXCEPTION_TEXT = 1106;
    private static final int TOWERING_TIMEOUT = 1107;
    private static final int AWAY_TIMEOUT = 1108;
    private static final int SPIRAL_TIMEOUT = 1109;
    private static final int SURROUND_TIMEOUT = 1110;
    private static final int ULTRASONIC_TIMEOUT = 1112;
    private static final int FRAGYUCK_TIMEOUT = 113;
    private static final int TIMEISUP = 103;
    private static final int FRAMENUMTEST = 105;
    private static final int STARTTIMEOUT = 114;
    private static final int GET_VIDEO_RECORDING = 115;
    private static final int LEVEL_CONDITION_TIMEOUT = 112;
    private static final int LOWPOWERAUDIO = 1111;
    private static final int UPDATEFOLLOW = 116;
    private static final int TRACKLOST = 117;
    private static final int UPDATEFOLLOW_STATE = 118;
    private static final int MSG_REFRESH_RECT = 119;
    private static final int MSG_GESTURE = 120;
    private static final int MSG_GESTURE_PHOTO = 121;
    private static final int FLY_STATUS_HOP = 122;
    private static final int THUMBAIL_COMPILE = 104;
    /**
     * Bits of the 16-bit command word built in createCommand. CMD_FLYCTL (0x0010) is set in every
     * packet, MSG_CMD_SPEED_GEAR (0x0100) for high gear, MSG_CMD_ULTRASONIC_OFF (0x0200) when
     * ultrasonic is off, and CMD_FOLLOW (0x0020) while following. The two _CLEAR values are 16-bit
     * masks that AND away 0x0200 and 0x0020.
     */
    private static final int MSG_CMD_SPEED_GEAR = 256;
    private static final int MSG_CMD_ULTRASONIC_OFF = 512;
    private static final int CMD_FLYCTL = 16;
    private static final int CMD_FOLLOW = 32;
    private static final int MSG_CMD_ULTRASONIC_OFF_CLEAR = 0xFDFF;
    private static final int CMD_FOLLOW_CLEAR = 0xFFDF;
    private static final int TAKING_PHOTO_TIMEOUT = 111;
    private static final int KEY_TO_RETURN_TIMEOUT = 108;
    private static final int KEY_TO_RETURN_STOP_TIMEOUT = 109;
    private static final int SPEED_GEAR_TIMEOUT = 110;
    /**
     * Stick positions in each rocker's own view pixels. The rocker callbacks write them on the UI
     * thread and the 30 ms timer thread reads them in createCommand, hence volatile. They keep
     * this initial value until the right rocker reports its size; getViewWidth then moves all four
     * to the view centre.
     */
    public static volatile float leftX = 2.1474836E9f;
    public static volatile float leftY = 2.1474836E9f;
    public static volatile float rightX = 2.1474836E9f;
    public static volatile float rightY = 2.1474836E9f;
    /**
     * Speed gear that the packet carries. It is set by the gear switch and by the first UDP status
     * packet, and onDestroy sets it from the device gear for the next instance.
     */
    public static volatile boolean mSpeedGearFlag = false;
    /**
     * Packet model that createCommand fills. It is static, so it is created once and reused by
     * later instances of the screen.
     */
    private static volatile FlyDataBean mFlyDataBean;
    /**
     * True means ultrasonic on, which clears bit 0x0200 in the command word.
     */
    private static volatile boolean mUltra_sw_flag;
    private static volatile boolean mFollowCmdFlag; //跟随指令标志
    /**
     * Tracking offsets from AlgTk, written by the tracker thread and sent in packet bytes 9 to 14.
     * They are zeroed whenever tracking is invalid, lost or closed.
     */
    private static volatile short mDetaX;
    private static volatile short mDetaY;
    private static volatile short mDetaZ;
    /**
     * Sent as packet bytes 15 and 16.
     */
    private static volatile byte mGesture_x;
    private static volatile byte mGesture_y;
    /**
     * When false (Japanese stick mode), value2SendBytes swaps the right-stick vertical and
     * left-stick vertical bytes.
     */
    private static volatile boolean mIsAmericanHandleFlag = true;
    /**
     * Function request flags, each 0 or 1. createCommand packs them into packet byte 8, with
     * a_return as bit 0 and h_trace as bit 7. Any other value would make Integer.parseInt(..., 2)
     * throw. They are static, so clearFunctionStatus resets most of them in onCreate.
     */
    private static volatile int a_return = 0;//一键返航
    private static volatile int b_start = 0;//启动电机
    private static volatile int c_stop = 0;//关闭电机
    private static volatile int d_towering = 0;//智能升高
    private static volatile int e_away = 0;//智能远离
    private static volatile int f_spiral = 0;//手势控制
    private static volatile int g_surround = 0;//环绕
    private static volatile int h_trace = 0;//云台跟随模式
    /**
     * Built in initAV from ConnectIP.IP, the device found.
     */
    public static String ADDRESS;
    private MediaPlayer mMediaPlayer;
    public static String mSsid;
    private boolean isAVInitFlag;
    /**
     * Set by the first OnStream call, so the codec check that picks the MJPEG image view runs once
     * per instance.
     */
    private boolean m_bRecvDeviceData = false;
    private boolean m_bMJpegVideo = false;
    private int mSerialNum = 0;
    private SocketService mSocketService = null;
    /**
     * Counts TCP init retries. recHandler retries while this count is at most 3, so up to four
     * reconnects are tried.
     */
    private int mReConnectCount = 0;
    /**
     * Static 30 ms sender timer. A non-null value means the sender is running. It also tells
     * recHandler that the one-time switch sync after the first UDP packet has already happened.
     */
    private static Timer mTimer;
    /**
     * Gesture recognition thread. The thread clears this field itself when its loop ends, so
     * startCaffeMobile can build a new Thread.
     */
    private Thread mOpenCvThread;
    private CaffeMobile mCaffeMobile;
    private int mShowCount = 0;
    private MyFrameLayout mMyFrameLayout;
    /**
     * Messages waiting for the top bar; UPDATE_EXCEPTION_TEXT drains one every 2 s. Without a
     * comparator, a PriorityBlockingQueue orders by the elements' natural ordering, so StringBean
     * must be Comparable. The 10 is only the initial capacity, not a bound. Producers call
     * contains first, which relies on StringBean.equals, so a message already waiting is not
     * queued twice.
     */
    PriorityBlockingQueue priorityBlockingQueue = new PriorityBlockingQueue(10);
    /**
     * Counts low-battery status updates; every tenth one queues a low-power message.
     */
    private int enterIntoCount;
    /**
     * A TCP status packet runs updateUIValue only while this is true.
     */
    private boolean waitingTimeUI = true;
    /**
     * Hold flags that stay true for 2 s after the user asks for towering or growing. During that
     * time updateUIValue does not clear d_towering or e_away, so the request is not dropped before
     * the device reports the function running.
     */
    private Boolean mToweringFlag = false;
    private boolean mGrowingFlag;
    /**
     * True for 2 s after the start/stop popup is confirmed. During that time updateUIValue leaves
     * b_start and c_stop alone.
     */
    private boolean isStartFlag;
    /**
     * Re-armed by LOWPOWERAUDIO 3 s after the low-power sound plays, which limits the sound to
     * once per 3 s.
     */
    private boolean lowPowerAudioFlag = true;
    private int mLastRemoteControlStatus = 1;
    /**
     * Counts low-battery updates; the return dialog can open only on the first one.
     */
    private int mEnterReturnTipsCount;
    private boolean isShowSHD;
    private SecondTimer secondTimer;
    private int progressTimer;
    private int mGrowingCount;
    private int surroundCount;
    private int toweringCount;
    private int spiralCount;
    private int followCount;
    private int growingCount;
    private int levelConditionCount;
    private int keyToReturnCount;
    private int speedGearCount;
    /**
     * Five-second countdown for the low-power return dialog. It ticks each second to show the
     * seconds left on the Yes button; for example, 3200 ms left gives 3200 / 1000 = 3 and the
     * label yes(3s). If it finishes while the dialog is still up, a_return becomes 1, so the next
     * packets request a return.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (mBtn_return_yes != null) {
                String str = getString(R.string.yes) + "(" + millisUntilFinished / 1000 + "s)";
                mBtn_return_yes.setText(str);
            }

        }

        @Override
        public void onFinish() {
            if (mBtn_return_yes != null) {
                mBtn_return_yes.setText(getString(R.string.yes));
            }
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            // Reaching the end without an answer counts as accepting the return.
            if (mLowPowerAlertDialog.isShowing()) {
                a_return = 1;
                mLowPowerAlertDialog.dismiss();
            }
        }
    };
    /**
     * Inverted hold flag: it is false for 2 s after the user toggles ultrasonic. During that time
     * updateUIValue does not mirror the device setting onto the switch.
     */
    private boolean mIsUltrasonic_timeout_flag = true;//超声波超时的标志
    /**
     * Values sent in CMD_Control_Motor commands. direc is 1 for the top button and 2 for the
     * bottom one. state is 1 for a short click, 2 when a long press starts and 3 when it is
     * released.
     */
    private int mDirecTop = 1;
    private int mDirecBottom = 2;
    private int mShortPress = 1;
    private int mLongPress = 2;
    private int mLongRelease = 3;


    /**
     * Receives local broadcasts that carry socket reply text in the extra msg. Replies for this
     * screen go to recHandler, where delRecMsg parses them.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_VIDEO_PLAYER_ACTIVITY".equals(intent.getAction())) {
                String message = intent.getStringExtra("msg");
                Message msg = new Message();
                msg.what = MSG_SOCKET_REPLY;
                msg.obj = message;
                recHandler.sendMessage(msg);
            } else if ("ACTION_SETTING_ACTIVITY".equals(intent.getAction())) {
                String message = intent.getStringExtra("msg");
                message.startsWith("ARM_FIRMWARE_VERSION");
            }
        }
    };
    private WFSurfaceView mWfSurfaceView;
    private WFImageView mWfImageView;
    private WF_AVObj m_objAV;
    private WFRender mWfRender;
    /**
     * Main-thread handler: it is created while the activity is built on the main thread, so its
     * messages run there. Background threads (timer tasks, tracker, gesture and stream callbacks)
     * post here whenever they need to touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_UI:
                    updateUIValue();
                    waitingTimeUI = true;
                    break;
                case UPDATE_EXCEPTION_TEXT:
                    // Runs every 2 s from timerTask. It shows the head of the queue, or hides the
                    // bar once the queue is empty, so each message stays up until the next tick.
                    if (priorityBlockingQueue.size() > 0) {
                        if (!priorityBlockingQueue.isEmpty()) {
                            StringBean stringItem = (StringBean) priorityBlockingQueue.poll();
                            String message = stringItem.getString().toString();
                            // The two low-power warnings are drawn larger (16) than other messages
                            // (10).
                            if (message.equals(getString(R.string.low_power)) || message.equals(getString(R.string.low_power_hight_tips))) {
                                mTv_showException.setTextSize(16f);
                            } else {
                                mTv_showException.setTextSize(10f);
                            }
                            showExceptionMessage(stringItem.getString());
                        }
                    } else {
                        mAutoRl_topMessagelayoutBottom.setVisibility(View.GONE);
                    }
                    break;
                // Hold timers: each case clears a flag that a user action set 2 s earlier. After
                // that, updateUIValue may again mirror device status into that control.
                case TOWERING_TIMEOUT:
                    mToweringFlag = false;
                    break;
                case AWAY_TIMEOUT:
                    mGrowingFlag = false;
                    break;
                case SPIRAL_TIMEOUT:
                    mSpiralFlag = false;
                    break;
                case SURROUND_TIMEOUT:
                    mSurroundFlag = false;
                    break;
                case ULTRASONIC_TIMEOUT:
                    mIsUltrasonic_timeout_flag = true;
                    break;
                case FRAGYUCK_TIMEOUT:
                    mIsFragyuckFlag = false;
                    break;
                // Posted once, 3 s after initData, to ask for the code state and SD status. The
                // phone clock is sent only when Constant.IsFirstSyncTime is set.
                case TIMEISUP:
                    if (mSocketService != null) {
                        mSocketService.sendMsg("CMD_GET_FLYCTL_CODE_STATE", false);
                    }
                    if (Constant.IsFirstSyncTime) {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        long millis = System.currentTimeMillis();
                        String timeString = formatter.format(millis);
                        Log.e(TAG, "runss: " + timeString);
                        if (mSocketService != null) {
                            mSocketService.sendMsg("CMD_ARGSETTINGDateSet:" + timeString, false);
                        }
                    }
                    if (mSocketService != null) {
                        mSocketService.sendMsg("CMD_GET_SDCARD_STATUS", false);
                    }
                    break;
                // Ends the 2 s photo lock started by a camera tap, even if no reply arrived. The
                // button stays dimmed if recording began meanwhile.
                case TAKING_PHOTO_TIMEOUT:
                    mIsTakingPhotograph = false;
                    mIv_camera.setEnabled(true);
                    Log.e(TAG, "handleMessage: TAKING_PHOTO_TIMEOUT=" + mCamera_progressBar.getVisibility());
                    if (mCamera_progressBar != null) {
                        mCamera_progressBar.setVisibility(View.GONE);
                    }
                    if (mIsRecording) {
                        mIv_camera.setEnabled(false);
                        mIv_camera.setAlpha(0.4f);
                    } else {
                        mIv_camera.setEnabled(true);
                        mIv_camera.setAlpha(1f);
                    }
                    break;
                case THUMBAIL_COMPILE:
                    mIv_thumbnail.setImageResource(R.mipmap.ablumzhanwei);
                    break;
                case STARTTIMEOUT:
                    isStartFlag = false;
                    break;
                // Polls recording and SD status every 5 s while the socket service reports a
                // connection. Once it reports none, no further poll is posted; only another post,
                // such as the one in onEventMainThread, restarts the loop.
                case GET_VIDEO_RECORDING:
                    Log.e(TAG, "handleMessage:Constant.socketServiceConnect=" + Constant.socketServiceConnect);
                    if (Constant.socketServiceConnect) {
                        if (mSocketService != null) {
                            mSocketService.sendMsg("CMD_GET_Control_Recording", false);
                            mSocketService.sendMsg("CMD_GET_SDCARD_STATUS", false);
                        }
                        mHandler.sendEmptyMessageDelayed(GET_VIDEO_RECORDING, 5000);
                    } else {
                        return;
                    }
                    break;
                // Samples the frame counter every 500 ms, so the frame delta times 2 gives frames
                // per second. For example, a count growing from 100 to 112 gives 24. The RSSI is
                // offset by 100, so -65 dBm becomes 35.
                case FRAMENUMTEST:
                    WifiInfo info = mWifiManager.getConnectionInfo();
                    mHandler.sendEmptyMessageDelayed(FRAMENUMTEST, 500);
                    mFps = (WF_AVObj.mCount - mLastCount) * 2;
                    int rssi = info.getRssi() + 100;
                    long timeDifference;
                    if (mFps < 3 && rssi > 32 && rssi < 40) {
                        timeDifference = System.currentTimeMillis() - mLastMillis;
                    }
                    mLastCount = WF_AVObj.mCount;
                    break;
                // Fires 10 s after updateUIValue first sees a level-calibration need on the
                // ground. Resetting the count lets the next report start another 10 s wait, so the
                // tip repeats while the condition lasts.
                case LEVEL_CONDITION_TIMEOUT:
                    StringBean stringBean = new StringBean(getString(R.string.fly_need_level_calibration), 0);
                    if (!priorityBlockingQueue.contains(stringBean)) {
                        priorityBlockingQueue.add(stringBean);
                    }
                    levelConditionCount = 0;
                    break;
                case LOWPOWERAUDIO:
                    lowPowerAudioFlag = true;
                    break;
                // Ends the 2 s window after a follow toggle. After that, updateUIValue mirrors
                // Constant.followStatus again.
                case UPDATEFOLLOW_STATE:
                    mFollowStateUpdateFlag = false;
                    break;
                // The tracker thread posts this when the target is lost, so the view changes in
                // sendTraceClose run on the main thread.
                case TRACKLOST:
                    sendTraceClose();
                    break;
                // Gesture boxes from the gesture thread, already in screen pixels; null clears the
                // overlay.
                case MSG_REFRESH_RECT:
                    if (msg.obj != null) {
                        PointBean[] rtInfos = (PointBean[]) msg.obj;
                        mMyFrameLayout.setColorFrame(rtInfos);
                    } else {
                        mMyFrameLayout.setColorFrame(null);
                    }
                    break;
                // Gesture event 3 from the gesture thread asks the device to take a photo.
                case MSG_GESTURE_PHOTO:
                    mSocketService.sendMsg("CMD_Control_Photo_Gesture", false);
                    break;
                // Gesture event 2, posted 1 s after detection. It requests a motor stop through
                // c_stop and posts STARTTIMEOUT, which clears isStartFlag 2 s later. It then turns
                // the gesture switch off, which ends the gesture thread through onCheckedChanged,
                // and plays a landing prompt.
                case MSG_GESTURE:
                    c_stop = 1;
                    mHandler.sendEmptyMessageDelayed(STARTTIMEOUT, 2000);
                    mGesture_switch.setChecked(false);
                    // The zh and en settings use a lazily created SoundPoolHelper. auto picks the
                    // clip from the device language through Utility.playSound, and any other
                    // setting plays nothing.
                    if (MyPreferenceManager.getString("language", "auto").equals("zh")) {
                        if (mSoundPoolHelper == null) {
                            mSoundPoolHelper = new SoundPoolHelper(MasterVideoPlayerActivity.this);
                        }
                        mSoundPoolHelper.playSoundWithResId(R.raw.ready_landing_chinese);
                    } else if (MyPreferenceManager.getString("language", "auto").equals("en")) {
                        if (mSoundPoolHelper == null) {
                            mSoundPoolHelper = new SoundPoolHelper(MasterVideoPlayerActivity.this);
                        }
                        mSoundPoolHelper.playSoundWithResId(R.raw.ready_landing_english);
                    } else if (MyPreferenceManager.getString("language", "auto").equals("auto")) {
                        String country = Locale.getDefault().getLanguage();
                        if (country.equals("zh")) {
                            Utility.playSound(MasterVideoPlayerActivity.this, R.raw.ready_landing_chinese);
                        } else {
                            Utility.playSound(MasterVideoPlayerActivity.this, R.raw.ready_landing_english);
                        }
                    }
                    break;
                case FLY_STATUS_HOP:
                    mFlyStatusHopFlag = false;
                    break;
                case SPEED_GEAR_TIMEOUT:
                    mIsSpeedGearFlag = false;
                    break;
                // After the stream-info callback, decoded video is drawn on the surface view.
                case WHAT_UPDATE_STREAM_INFO:
                    Log.e(TAG, "handleMessage:=== WHAT_UPDATE_STREAM_INFO");
                    mWfSurfaceView.setVisibility(View.VISIBLE);
                    mWfImageView.setVisibility(View.GONE);
                    break;
                // The first packet was MJPEG, so frames are shown in the image view, which is
                // registered with the AV object.
                case WHAT_MJPEG_ARRIVED:
                    Log.e(TAG, "handleMessage:=== WHAT_MJPEG_ARRIVED");
                    mWfImageView.setVisibility(View.VISIBLE);
                    mWfSurfaceView.setVisibility(View.GONE);
                    mWfImageView.regAVObj(m_objAV);
                    break;
                // The stream announced an MJPEG HTTP address, built in OnStream. The image view
                // takes over and the AV object connects to that URL.
                case WHAT_GET_AV_IP_MSG:
                    Log.e(TAG, "handleMessage:=== WHAT_GET_AV_IP_MSG");
                    mWfImageView.setVisibility(View.VISIBLE);
                    mWfSurfaceView.setVisibility(View.GONE);
                    mWfImageView.regAVObj(m_objAV);
                    String ip = (String) msg.obj;
                    if (m_objAV != null) {
                        m_objAV.API_Connect(ip);
                    }
                    break;
            }
        }
    };
    /**
     * Handles network results on the main thread: socket reply text, TCP init errors, and status
     * packets from TCP or UDP.
     */
    private Handler recHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SOCKET_REPLY:
                    delRecMsg(msg.obj.toString());
                    break;
                case TcpMessageTool.NET_TCP_INIT_ERROR:
                    // tcp 初始化错误时重连
                    Log.e(TAG, "handleMessage: tcp 初始化错误");
                    // Retries while the TCP link is not up and a device IP is known. The count is
                    // tested before it is incremented (0, 1, 2 and 3 pass), so there are at most
                    // four retries.
                    if (!TcpMessageTool.isConnectComplete && mReConnectCount <= 3 && ConnectIP.IP != null) {
                        mReConnectCount++;
                        Log.e(TAG, "handleMessage: 开始重连");
                        TcpMessageTool.HOST = ConnectIP.IP;
                        TcpMessageTool.getInstance().init(recHandler);
                    }
                    break;
                // dealUdpMessageStatus parses the TCP status packet into Constant fields before
                // the UI is refreshed from them.
                case TcpMessageTool.NET_RECEIVE_MESSAGE_SUCCESS:
                    byte[] buf = (byte[]) msg.obj;
                    Log.e(TAG, "handleMessage: " + buf.length);
                    dealUdpMessageStatus(buf);
                    if (waitingTimeUI) {
                        updateUIValue();
                    }
                    break;
                case UdpMessageTool.NET_UDP_INIT_ERROR:
                    showToast(getString(R.string.udp_init_error));
                    break;
                // Each UDP status packet refreshes the UI. The first one seen while the sender is
                // stopped also copies the device's gear and ultrasonic settings into the packet
                // flags and the switch, then starts the 30 ms sender. The first control packets
                // therefore match the device.
                case UdpMessageTool.NET_UDP_RECEIVE_MESSAGE_SUCCESS:
                    byte[] data = (byte[]) msg.obj;
                    dealUdpMessageStatus(data);
                    updateUIValue();
                    if (mTimer == null) {
                        Log.e(TAG, "handleMessage:Constant.high_low_gear= " + Constant.high_low_gear);
                        if (Constant.high_low_gear == 0) {
                            mSpeedGearFlag = false;
                        } else if (Constant.high_low_gear == 1) {
                            mSpeedGearFlag = true;
                        }
                        if (Constant.ultrasonic_switch == 0) {//开启
                            mSw_flight_ultraSw.setChecked(true);
                            mUltra_sw_flag = true;
                        } else if (Constant.ultrasonic_switch == 1) {//关闭
                            mSw_flight_ultraSw.setChecked(false);
                            mUltra_sw_flag = false;
                        }
                        sendCommand();
                    }
                    break;
            }
        }
    };
    /**
     * Frame counter value at the previous 500 ms sample; mFps holds the rate derived from it.
     */
    private long mLastCount;
    private long mFps;
    private long mLastMillis;
    private long mTemp;
    private long timerTemp;
    /**
     * Counts SD-fault status updates; every 30th one queues the SD message.
     */
    private int mSd_statusCount;
    /**
     * Gesture output shared by startCaffeMobile and its thread; it is reassigned on each start.
     */
    private static AlgPatternsBean mAlgPatternsBean;
    /**
     * Loop condition of the gesture thread. Clearing it ends the loop after the current frame.
     */
    private boolean mOpencvMode;
    private ImageView mIv_back;
    private ImageView mIv_scemeTop;
    private ImageView mIv_scemeDown;
    private TextView mTv_height;
    private TextView mTv_distance;
    private TextView mTv_speed;
    private TextView mTv_battery;
    private TextView mTv_sdcard;
    private TextView mTv_gpsStar;
    private TextView mTv_showException;
    private AutoRelativeLayout mAutoRl_topMessagelayoutBottom;
    private WifiManager mWifiManager;//wifi管理者
    private SensorManager mSensorManager;
    private LeftRockerCopy mControl_left;
    private RightRockerCopy mControl_right;//摇杆
    private TextView mTv_speed_gear;
    private TextView mTv_towering;
    private TextView mTv_growing;
    private TextView mTv_spiral;
    private TextView mTv_surround;
    private ProgressBar mCamera_progressBar;
    private ImageView mIv_camera;
    private ImageView mIv_thumbnail;
    private AutoLinearLayout mLl_recordFlag;
    private ImageView mRecord_point;
    private TextView mRecord_text;
    private ImageView mIv_functionRunning;
    private SoundPoolHelper mSoundPoolHelper;
    /**
     * Hold flags for the gear and fragyuck switches. They stay true for 2 s after a user change,
     * so updateUIValue does not flip the switch back.
     */
    private boolean mIsSpeedGearFlag;
    /**
     * True from a camera tap until a photo reply or the 2 s timeout; meanwhile a record tap sends
     * nothing.
     */
    private boolean mIsTakingPhotograph;
    private boolean mIsOpen;
    private boolean mIsLongClick;
    private boolean mIsFragyuckFlag;
    /**
     * Set when a long press on the bottom or top motor button starts, so the click that follows
     * the release sends no short-press command.
     */
    private boolean mIsDownLongClick;
    private boolean mIsUpLongClick;
    /**
     * True for 5 s after the aircraft goes from flying to landed. During that time the start
     * button shows a landing tip instead of its popup.
     */
    private boolean mFlyStatusHopFlag;
    /**
     * 2 s hold flags for surround and spiral, like mToweringFlag.
     */
    private boolean mSurroundFlag;
    private boolean mSpiralFlag;
    /**
     * Set while return_status is 1, so the first update after it drops reports completion once.
     */
    private int mKeyToReturnCount;
    /**
     * Records that towering was shown running, so the end of the function hides the running icon
     * and re-enables smart mode once.
     */
    private int mToweringCount;
    /**
     * These counters count consecutive updates with a function running; the first such update
     * disables the smart-mode button.
     */
    private int mGrowingRecordingCount;//智能远离
    private int mToweringRecordingCount;//智能升高
    private int mSurroundRecordingCount;//环绕
    private int mSpiralRecordingCount;

    /**
     * Mirrors the latest Constant fields, filled by dealUdpMessageStatus, into the screen and the
     * function flags; it runs once per status packet. Counters throttle repeated warnings to every
     * 10th, 20th or 30th update. contains checks keep duplicates out of the message queue. The 2 s
     * hold flags stop it from overriding a control the user just changed.
     */
    private void updateUIValue() {
        // A battery at or below 30 % drives three throttled warnings: a queued message every tenth
        // update, the return dialog once, and a sound at most once per 3 s while flying.
        if (Constant.batteryPercent <= 30) {
            enterIntoCount++;
            if (enterIntoCount == 10) {
                // fly_height is in tenths of a metre, so 50 is 5.0 m. Flying at that height or
                // higher gets the higher-risk tip, and any state below 50 gets the plain low-power
                // tip. Landed at 50 or more queues nothing.
                if (Constant.fly_status == 2 && Constant.fly_height >= 50) {
                    StringBean stringBean = new StringBean(getString(R.string.low_power_hight_tips), -1);
                    if (!priorityBlockingQueue.contains(stringBean)) {
                        priorityBlockingQueue.add(stringBean);
                    }
                } else if (Constant.fly_height < 50) {
                    StringBean stringBean = new StringBean(getString(R.string.low_power), -1);
                    if (!priorityBlockingQueue.contains(stringBean)) {
                        priorityBlockingQueue.add(stringBean);
                    }
                }
                enterIntoCount = 0;
            }
            mEnterReturnTipsCount++;
            // Only the first low-battery update can open the dialog. If the aircraft is not flying
            // in GPS mode (return_hover_status 1) at that moment, the dialog is not offered later
            // in this screen.
            if (mEnterReturnTipsCount == 1) {
                if (Constant.fly_status == 2 && Constant.return_hover_status == 1) {
                    ShowReturnDialogForLowPower();
                }
            }
            if (Constant.fly_status == 2) {
                if (lowPowerAudioFlag) {
                    lowPowerAudioFlag = false;
                    Utility.playSound(this, R.raw.lowpoweraudio);
                    Message msg = Message.obtain();
                    msg.what = LOWPOWERAUDIO;
                    mHandler.sendMessageDelayed(msg, 3000);
                }
            }
        }

        // Level calibration is flagged only on the ground. The first report starts a 10 s timer,
        // and later reports only add to the count until LEVEL_CONDITION_TIMEOUT resets it.
        if (Constant.level_condition == 1) {
            if (Constant.fly_status == 0) {
                levelConditionCount++;
                if (levelConditionCount == 1) {
                    mHandler.sendEmptyMessageDelayed(LEVEL_CONDITION_TIMEOUT, 10000);
                }
            }
        }
        if (Constant.magnetic_condition == 1) {
            if (Constant.fly_status == 0) {
                // Every 20th update with the magnetic flag set on the ground queues the magnetic
                // tip.
                if (++mMagneticConditionCount == 20) {
                    StringBean stringBean = new StringBean(getString(R.string.fly_need_magnetic), 0);
                    if (!priorityBlockingQueue.contains(stringBean)) {
                        priorityBlockingQueue.add(stringBean);
                    }
                    mMagneticConditionCount = 0;
                }
            }
        }
        //无人机电量
        if (Constant.batteryPercent <= 30) {
            mTv_battery.setTextColor(Color.parseColor("#ff0000"));
        } else {
            mTv_battery.setTextColor(Color.parseColor("#19bb04"));
        }
        // The clamp writes back into Constant, so any value above 100 shows as 100%.
        if (Constant.batteryPercent > 100) {
            Constant.batteryPercent = 100;
        }
        mTv_battery.setText(Constant.batteryPercent + "%");
        mTv_gpsStar.setText("GPS-" + Constant.gps_star_num);
        // Height arrives in tenths of a metre, so 123 becomes 12.3. GPS mode (return_hover_status
        // 1) also shows speed and distance, and flow mode shows N/A for both. Any other value
        // leaves the readout unchanged.
        String s = "" + Constant.fly_height / 10 + "." + Constant.fly_height % 10;
        if (Constant.return_hover_status == 1) {
            showSHDMessage(Constant.fly_speed + "m/s", s + "m", Constant.fly_horizontal + "m");
        } else if (Constant.return_hover_status == 0) {
            showSHDMessage("N/A", s + "m", "N/A");
        }

        // On the ground, the start and stop bits are cleared unless a start or stop was confirmed
        // in the last 2 s.
        if (Constant.fly_status == 0) {
            if (!isStartFlag) {
                b_start = 0;
                c_stop = 0;
            }
            // mFly_status_hop_count is set while flying, so the first landed update after a flight
            // starts the 5 s block on the start button.
            if (mFly_status_hop_count == 1) {
                mFly_status_hop_count = 0;
                mFlyStatusHopFlag = true;
                mHandler.sendEmptyMessageDelayed(FLY_STATUS_HOP, 5000);
            }
        }
        if (Constant.fly_status == 2) {
            mFly_status_hop_count = 1;
            if (!isStartFlag) {
                c_stop = 0;
            }
        }

        //传感器状态
        if (Constant.sensorStatus != 0) {
            // Builds one message: the sensor-anomaly text followed by the names of the failed
            // sensors in parentheses. If none of the four listed flags is 1, the parentheses are
            // empty.
            String message = "";
            if (Constant.gps_state == 1) {
                message = message + "GPS ";
            }
            if (Constant.barometric_state == 1) {
                message = message + getString(R.string.barometer);
            }
            if (Constant.flow_state == 1) {
                message = message + getString(R.string.flow);
            }
            if (Constant.accel_state == 1) {
                message = message + getString(R.string.accerlerometer);
            }
            message = getString(R.string.sensor_anomaly) + "(" + message + ")";
            StringBean stringBean = new StringBean(message, 0);
            if (!priorityBlockingQueue.contains(stringBean)) {
                priorityBlockingQueue.add(stringBean);
            }
        }
        //主摄像头
        if (Constant.main_camera == 1) {
            StringBean stringBean = new StringBean(getString(R.string.main_camera_exception), 0);
            if (!priorityBlockingQueue.contains(stringBean)) {
                priorityBlockingQueue.add(stringBean);
            }
        }
        //光流相机
        if (Constant.flow_camera == 1) {
            StringBean stringBean = new StringBean(getString(R.string.flow_camera_exception), 0);
            if (!priorityBlockingQueue.contains(stringBean)) {
                priorityBlockingQueue.add(stringBean);
            }
        }

        if (Constant.sd_status == 1) {
            if (++mSd_statusCount == 30) {
                mSd_statusCount = 0;
                StringBean stringBean = new StringBean(getString(R.string.sd_status_exception), 0);
                if (!priorityBlockingQueue.contains(stringBean)) {
                    priorityBlockingQueue.add(stringBean);
                }
            }
        }

        if (Constant.ultrasonicState == 1) {
            StringBean stringBean = new StringBean(getString(R.string.ultrasonicException), 0);
            if (!priorityBlockingQueue.contains(stringBean)) {
                priorityBlockingQueue.add(stringBean);
            }
        }


        //遥控器连接
        if (Constant.remoteControlStatus == 0) {
            // A remoteControlStatus of 0 is shown as connected.
            mIv_remoteControl.setImageResource(R.mipmap.remote_control_connect);
        } else {
            mIv_remoteControl.setImageResource(R.mipmap.remote_control_unconnect);
        }

        //智能升高
        if (Constant.toweringStatus == 1) {
            // Function reported running: its button is disabled and red, and the running icon
            // shows. The first report of a run also disables the smart-mode button.
            mToweringRecordingCount++;
            if (mToweringRecordingCount == 1) {
                mTv_smartMode.setEnabled(false);
            }
            mTv_towering.setEnabled(false);
            mTv_towering.setTextColor(Color.parseColor("#ff0000"));
            mToweringCount = 1;
            if (mIv_functionRunning.getVisibility() != View.VISIBLE) {
                mIv_functionRunning.setVisibility(View.VISIBLE);
            }
            mIv_functionRunning.setImageResource(R.mipmap.bit_towering_running);
        } else if (Constant.toweringStatus == 0) {
            // Function idle: once the 2 s hold after a user request has passed, the request bit is
            // cleared. If the function had been shown running, the icon is hidden and smart mode
            // is re-enabled. During the hold the bit stays 1, so the device can still pick up the
            // request.
            mToweringRecordingCount = 0;
            if (!mToweringFlag) {
                d_towering = 0;
                if (mToweringCount == 1) {
                    mToweringCount = 0;
                    if (mIv_functionRunning.getVisibility() != View.GONE) {
                        mIv_functionRunning.setVisibility(View.GONE);
                    }
                    mTv_smartMode.setEnabled(true);
                }
                mTv_towering.setEnabled(true);
                mTv_towering.setTextColor(Color.parseColor("#ffffff"));
            }
        }

        //智能远离
        if (Constant.growingStatus == 1) {
            // Same pattern as towering, for growing and its e_away bit.
            mGrowingRecordingCount++;
            if (mGrowingRecordingCount == 1) {
                mTv_smartMode.setEnabled(false);
            }
            mTv_growing.setEnabled(false);
            mTv_growing.setTextColor(Color.parseColor("#ff0000"));
            mGrowingCount = 1;
            if (mIv_functionRunning.getVisibility() != View.VISIBLE) {
                mIv_functionRunning.setVisibility(View.VISIBLE);
            }
            mIv_functionRunning.setImageResource(R.mipmap.bit_growing_running);
        } else if (Constant.growingStatus == 0) {
            mGrowingRecordingCount = 0;
            if (!mGrowingFlag) {
                e_away = 0;
                if (mGrowingCount == 1) {
                    mGrowingCount = 0;
                    if (mIv_functionRunning.getVisibility() != View.GONE) {
                        mIv_functionRunning.setVisibility(View.GONE);
                    }
                    mTv_smartMode.setEnabled(true);
                }
                mTv_growing.setEnabled(true);
                mTv_growing.setTextColor(Color.parseColor("#ffffff"));
            }
        }

        //环绕
        if (Constant.surroundStatus == 1) {
            // Same pattern as towering, for surround and its g_surround bit.
            mSurroundRecordingCount++;
            if (mSurroundRecordingCount == 1) {
                mTv_smartMode.setEnabled(false);
            }
            mTv_surround.setEnabled(false);
            mTv_surround.setTextColor(Color.parseColor("#ff0000"));
            if (mIv_functionRunning.getVisibility() != View.VISIBLE) {
                mIv_functionRunning.setVisibility(View.VISIBLE);
            }
            mIv_functionRunning.setImageResource(R.mipmap.bit_surround_running);
            mSurroundCount = 1;
        } else if (Constant.surroundStatus == 0) {
            mSurroundRecordingCount = 0;
            if (!mSurroundFlag) {
                g_surround = 0;
                if (mSurroundCount == 1) {
                    mSurroundCount = 0;
                    if (mIv_functionRunning.getVisibility() != View.GONE) {
                        mIv_functionRunning.setVisibility(View.GONE);
                    }
                    mTv_smartMode.setEnabled(true);
                }
                mTv_surround.setEnabled(true);
                mTv_surround.setTextColor(Color.parseColor("#ffffff"));
            }
        }

        // Mode banner for GPS hover or optical-flow mode, queued on each update unless it is
        // already waiting.
        if (Constant.return_hover_status == 1) {
            StringBean stringBean = new StringBean(getString(R.string.hoverGPS), 1);
            if (!priorityBlockingQueue.contains(stringBean)) {
                priorityBlockingQueue.add(stringBean);
            }
        } else if (Constant.return_hover_status == 0) {
            StringBean stringBean = new StringBean(getString(R.string.light_stream), 1);
            if (!priorityBlockingQueue.contains(stringBean)) {
                priorityBlockingQueue.add(stringBean);
            }
        }


        //一键返航
        if (Constant.return_status == 1) {
            // a_return is cleared on the first update after a return ends, so packets stop
            // requesting it, and a completion tip is queued once.
            mKeyToReturnCount = 1;
            StringBean stringBean = new StringBean(getString(R.string.onekeyreturning), 0);
            if (!priorityBlockingQueue.contains(stringBean)) {
                priorityBlockingQueue.add(stringBean);
            }
        } else {
            if (mKeyToReturnCount == 1) {
                a_return = 0;
                mKeyToReturnCount = 0;
                StringBean stringBean = new StringBean(getString(R.string.onekeyreturncomplete), 0);
                if (!priorityBlockingQueue.contains(stringBean)) {
                    priorityBlockingQueue.add(stringBean);
                }
            }
        }

        // Mirrors the device's gear, fragyuck and ultrasonic state unless the user changed them in
        // the last 2 s. setChecked fires onCheckedChanged when the state changes. So a device-side
        // change also updates mSpeedGearFlag or mUltra_sw_flag, or sends the CMD_FRAGYUCK command,
        // and starts that control's hold.
        if (!mIsSpeedGearFlag) {
            if (Constant.high_low_gear == 0) {//低速档
                mSw_flight_gear.setChecked(false);
            } else {//高速档
                mSw_flight_gear.setChecked(true);
            }
        }

        if (!mIsFragyuckFlag) {
            if (Constant.fragyuck == 0) {
                mSw_flight_fragyuck.setChecked(false);
            } else if (Constant.fragyuck == 1) {
                mSw_flight_fragyuck.setChecked(true);
            }
        }
        if (mIsUltrasonic_timeout_flag) {
            if (Constant.ultrasonic_switch == 0) {//开启
                mSw_flight_ultraSw.setChecked(true);
            } else if (Constant.ultrasonic_switch == 1) {//关闭
                mSw_flight_ultraSw.setChecked(false);
            }
        }

        // Outside the 2 s window after a follow toggle, the follow UI tracks
        // Constant.followStatus. sendTraceClose starts its own 2 s window, so while follow is off
        // this close runs about once per 2 s rather than on every update.
        if (!mFollowStateUpdateFlag) {
            if (Constant.followStatus == 1) {
                sendTraceOpen();
            } else {
                sendTraceClose();
            }
        }
    }

    private int mMagneticConditionCount;
    /**
     * Set to 1 on a flying update and consumed by the next landed update.
     */
    private int mFly_status_hop_count;

    /**
     * Builds a new dialog on each call, with yes and no buttons handled in onClick. It clears
     * a_return and starts the 5 s countdown, which requests a return if nobody answers. On API
     * levels below 21 the inflated layout is not set as the dialog's view.
     */
    private void ShowReturnDialogForLowPower() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // inflate layout
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_lowpower_return, null);
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setView(contentView);
        }
        mLowPowerAlertDialog = builder.create();
        mBtn_return_no = contentView.findViewById(R.id.layout_lowpower_return_no);
        mBtn_return_yes = contentView.findViewById(R.id.layout_lowpower_return_yes);
        mBtn_return_no.setOnClickListener(this);
        mBtn_return_yes.setOnClickListener(this);

        mLowPowerAlertDialog.setCanceledOnTouchOutside(false);
        if (!mLowPowerAlertDialog.isShowing()) {
            a_return = 0;
            mLowPowerAlertDialog.show();
            mCountDownTimer.start();
        }
    }

    /**
     * The GPS and optical-flow mode banners get the gray background; every other message gets the
     * other bar background.
     */
    private void showExceptionMessage(String message) {
        if (mAutoRl_topMessagelayoutBottom.getVisibility() != View.VISIBLE) {
            mAutoRl_topMessagelayoutBottom.setVisibility(View.VISIBLE);
            mTv_showException.setText(message);
        } else {
            mTv_showException.setText(message);
        }
        if (message.equals(getString(R.string.hoverGPS)) || message.equals(getString(R.string.light_stream))) {
            mAutoRl_topMessagelayoutBottom.setBackgroundResource(R.drawable.top_gray_shape_bottom);
        } else {
            mAutoRl_topMessagelayoutBottom.setBackgroundResource(R.drawable.top_shape_bottom);
        }
    }

    /**
     * Codes handled by mHandler, which initAV also hands to WF_AVObj. Bit 26 places them far above
     * the small codes above; for example, (1 << 26) | 3 = 67108867.
     */
    public static final int WHAT_UPDATE_STREAM_INFO = (1 << 26) | 1; //video size
    public static final int WHAT_MJPEG_ARRIVED = (1 << 26) | 3; //mjpeg packet arrived
    public static final int WHAT_GET_AV_IP_MSG = (1 << 26) | 4; //mjpeg ip address
    public static final int WHAT_WIFI_FAILE = (1 << 26) | 5;
    public static final int WHAT_WIFI_SUCCESS = (1 << 26) | 6;
    private ImageView mIv_video;
    private AlertDialog mLowPowerAlertDialog;

    /**
     * Order matters here. initView creates the renderer that initAV uses. The screen size must be
     * known before the popups and coordinate scaling read Constant.WIDTH and HEIGHT. initData sets
     * up networking before initAV connects the video, and the static flags are cleared before any
     * packet is built. onDestroy unregisters the connectivity receiver registered here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全局设置自动布局
        AutoUtils.setSize(this, false, 1920, 1080);
        setContentView(R.layout.activity_master_video_player);
        MyApplication.getInstance().addActivity(this);
        initView();
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The screen size is measured once and kept in Constant; later instances reuse it.
        if (Constant.WIDTH == 0 || Constant.HEIGHT == 0) {
            getDisplayMetric();
        }
        mWifiStateBroadcast = new WifiStateBroadcast();
        mWifiConnectFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mWifiStateBroadcast, mWifiConnectFilter);
        initListener();
        initData();
        initAV();
        clearFunctionStatus();
        initPopWindowStart();
        initPopWindowOneKeyReturn();
        initPopwindowFragyuck();
        initPopWindowSmartMode();
        initPopwindowGeofence();
        // The model files are copied out of assets once. startCaffeMobile reads them from the files
        // directory.
        if (!FileUtils.isFileExist(getFilesDir() + "/MobileNetSSD.prototxt")) {
            FileUtils.moveAssetsToFilesDir(this, "MobileNetSSD.prototxt");
        }
        if (!FileUtils.isFileExist(getFilesDir() + "/MobileNetSSD_45000.caffemodel")) {
            FileUtils.moveAssetsToFilesDir(this, "MobileNetSSD_45000.caffemodel");
        }

    }

    /**
     * Reads the stored stick mode: a japanKey preference of true means Japanese mode, shown as the
     * handle switch checked. A change of that switch's state fires onCheckedChanged, which sets
     * mIsAmericanHandleFlag and the rocker backgrounds.
     */
    private void initAmericanHandleState() {

        if (SharePreferenceUtils.getBoolean(this, Constant.japanKey)) {
            Constant.americanHandle = false;
        } else {
            Constant.americanHandle = true;
        }
        if (Constant.americanHandle) {
            if (mSw_flight_american_handle != null) {
                mSw_flight_american_handle.setChecked(false);
            }
        } else {
            if (mSw_flight_american_handle != null) {
                mSw_flight_american_handle.setChecked(true);
            }
        }
    }

    private WifiStateBroadcast mWifiStateBroadcast;

    /**
     * The flags are static and would otherwise carry a previous screen's requests into the first
     * packets. h_trace is not reset here.
     */
    private void clearFunctionStatus() {
        //将一些功能设置为关闭状态
        a_return = 0;//一键返航
        b_start = 0;//启动电机
        c_stop = 0;//关闭电机
        d_towering = 0;//智能升高
        e_away = 0;//智能远离
        f_spiral = 0;//手势控制
        g_surround = 0;//环绕
    }

    /**
     * Starts this screen's networking: UDP listening into recHandler, the socket singleton, the
     * local broadcast for socket replies, and a one-shot thread that posts TIMEISUP after 3 s. It
     * also starts the 2 s message-bar timer and the 5 s recording poll (first run at 3 s), and
     * sends a stream request.
     */
    private void initData() {
        UdpMessageTool.getInstance().init(recHandler);
        Log.e(TAG, "initData: " + mSocketService);
        if (mSocketService == null) {
            mSocketService = SocketService.getInstance();
            mSocketService.setContext(this);
        }
        //注册广播接收器，来监听后台接收到的数据
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("ACTION_VIDEO_PLAYER_ACTIVITY");
        mFilter.addAction("ACTION_SETTING_ACTIVITY");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, mFilter);
        // mFlyDataBean is static and is kept across instances.
        if (mFlyDataBean == null) {
            mFlyDataBean = new FlyDataBean();
        }
        // Waits 3 s on its own thread, then posts TIMEISUP to the main thread.
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    mHandler.sendEmptyMessage(TIMEISUP);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }) {

        };
        mThread.start();
        // Daemon timer (Timer(true)). The timerTask field can be scheduled only once, so initData
        // must run only once per instance.
        if (mExceptionTextTimer == null) {
            mExceptionTextTimer = new Timer(true);
        }
        mExceptionTextTimer.schedule(timerTask, 0, 2000);
        mHandler.sendEmptyMessageDelayed(GET_VIDEO_RECORDING, 3000);
        mSocketService.sendMsg("CMD_RTP_TS_TRANS_START", true);

    }

    /**
     * Posts UPDATE_EXCEPTION_TEXT so the bar is updated on the main thread.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = UPDATE_EXCEPTION_TEXT;
            mHandler.sendMessage(msg);
        }
    };
    private Timer mExceptionTextTimer;
    private long temp;
    private long mLastTimeTemp;
    private int[] switchedPoint;

    /**
     * Finds the views. The renderer created here is passed to WF_AVObj.API_Create in initAV, so
     * initView must run first.
     */
    private void initView() {
        mWfSurfaceView = findViewById(R.id.act_master_wfSurfaceView);
        //render setting
        mWfImageView = findViewById(R.id.act_master_wfImageView);
        mWfImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (mWfRender == null) {
            mWfRender = new WFRender(mWfSurfaceView);
        }
        mWfSurfaceView.setRenderer(mWfRender);
        mMyFrameLayout = findViewById(R.id.act_master_myFrameLayout);
        mCustomSurfaceView = findViewById(R.id.act_master_customSurfaceView);
        //top---------------------
        mIv_back = findViewById(R.id.act_master_iv_back);//返回
        mIv_scemeTop = findViewById(R.id.act_master_iv_scemeTop);//舵机转动
        mIv_scemeDown = findViewById(R.id.act_master_iv_scemeDown);//舵机转动
        mRl_shdMessage = findViewById(R.id.act_master_rl_SHDMessage);//速度，高度，距离
        mTv_height = findViewById(R.id.act_master_tv_height);//高度
        mTv_distance = findViewById(R.id.act_master_tv_distance);//距离
        mTv_speed = findViewById(R.id.act_master_tv_speed);//速度
        mTv_battery = findViewById(R.id.act_master_tv_battery);//电池
        mTv_sdcard = findViewById(R.id.act_master_tv_sdcard);//sdcard
        mTv_gpsStar = findViewById(R.id.act_master_tv_gpsStar);//gps
        mTv_showException = findViewById(R.id.act_master_tv_showexception);//飞行异常展示
        mAutoRl_topMessagelayoutBottom = findViewById(R.id.act_master_topMessageLayoutBottom);
        //摇杆
        mControl_left = findViewById(R.id.act_master_leftRockerCopy);
        mControl_right = findViewById(R.id.act_master_rightRockerCopy);
        //飞控设置
        mTv_speed_gear = findViewById(R.id.act_master_tv_speed_gear);//高低速
        mTv_towering = findViewById(R.id.act_master_tv_towering);//智能升高
        mTv_growing = findViewById(R.id.act_master_tv_growing);//智能远离
        mTv_spiral = findViewById(R.id.act_master_tv_spiral);//盘旋
        mTv_surround = findViewById(R.id.act_master_tv_surround);//环绕
        //app拍照
        mCamera_progressBar = findViewById(R.id.act_master_camera_progressBar);
        mIv_camera = findViewById(R.id.act_master_iv_camera);
        mIv_video = findViewById(R.id.act_master_iv_video);
        mIv_thumbnail = findViewById(R.id.act_master_iv_thumbnail);
        mLl_recordFlag = findViewById(R.id.act_master_ll_record_flag);
        mRecord_point = findViewById(R.id.act_master_iv_record_point);
        mRecord_text = findViewById(R.id.act_master_tv_record_text);

        mAutoLl_flyControl = findViewById(R.id.act_master_flyContrlLayout);
        mIv_flystart = findViewById(R.id.act_master_iv_flystart);
        mIv_oneKeyReturn = findViewById(R.id.act_master_iv_onekeyreturn);
        mTv_smartMode = findViewById(R.id.act_master_tv_smart_mode);
        mTv_flightSetted = findViewById(R.id.act_master_tv_flight_setted);
        mIv_remoteControl = findViewById(R.id.act_master_iv_remote_control);
        mIv_functionRunning = findViewById(R.id.act_master_iv_function_running);
        mIv_second = findViewById(R.id.act_master_iv_second);
        mAll_top_secondClickArea = findViewById(R.id.act_master_all_top);

    }

    private ImageView mIv_remoteControl;
    private ImageView mIv_flystart;
    private ImageView mIv_oneKeyReturn;
    private AutoLinearLayout mAutoLl_flyControl;
    private AutoLinearLayout mRl_shdMessage;

    private CustomSurfaceView mCustomSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private boolean isInitSucess;
    private boolean startFollow;
    private Thread mFollowThread;
    private int mFirstReceive;
    private long nTimerCode;
    private ImageView mIv_second;
    private AutoLinearLayout mAll_top_secondClickArea;

    /**
     * Wires the views to this activity's listeners and the rockers to the shared stick fields. The
     * right rocker's size callback sets the scale that createCommand uses.
     */
    private void initListener() {
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mIv_back.setOnClickListener(this);

        mIv_scemeTop.setOnClickListener(this);
        mIv_scemeTop.setOnLongClickListener(this);

        mIv_scemeDown.setOnClickListener(this);
        mIv_scemeDown.setOnLongClickListener(this);

        mIv_scemeTop.setOnTouchListener(this);
        mIv_scemeDown.setOnTouchListener(this);

        //second
        mIv_second.setOnClickListener(this);
        mAll_top_secondClickArea.setOnClickListener(this);

        mIv_oneKeyReturn.setOnClickListener(this);

        //FunctionListener
        mTv_towering.setOnClickListener(this);
        mTv_growing.setOnClickListener(this);
        mTv_spiral.setOnClickListener(this);
        mTv_surround.setOnClickListener(this);
        mTv_speed_gear.setOnClickListener(this);

        mIv_camera.setOnClickListener(this);

        mIv_video.setOnClickListener(this);
        mIv_thumbnail.setOnClickListener(this);

        mTv_smartMode.setOnClickListener(this);
        mTv_flightSetted.setOnClickListener(this);

        mIv_flystart.setOnClickListener(this);

        // The right rocker's size also centres the left stick and sets the scale for both sticks.
        // mEffective is the distance the knob centre can travel; for example, a width of 400 with
        // radius 50 gives 300.
        mControl_right.setOnWidthListener(new RightRockerCopy.IPostWidthValue() {
            @Override
            public void getViewWidth(int mViewWidth, int mViewHeight, float mRockerR) {
                MasterVideoPlayerActivity.this.mViewWidth = mViewWidth;
                MasterVideoPlayerActivity.this.mViewHeight = mViewHeight;
                MasterVideoPlayerActivity.this.mRockerR = mRockerR;
                mEffective = mViewWidth - 2 * mRockerR;
                rightX = leftX = MasterVideoPlayerActivity.this.mViewWidth / 2.0f;
                rightY = leftY = MasterVideoPlayerActivity.this.mViewHeight / 2.0f;
                Log.e(TAG, "getViewWidth: mViewWidth=" + mViewWidth + "getViewHeight=" + mViewHeight + ",mRockerR=" + mRockerR + ",mEffective=" + mEffective + ",rightX=" + rightX + "rihthY=" + rightY);
            }
        });
        mControl_right.setFlag(true);
        mControl_right.setListener(new RightRockerCopy.IPointPost() {
            @Override
            public void post(float x, float y) {
                rightX = x;
                rightY = y;
            }
        });
        mControl_left.setFlag(true);
        mControl_left.setListener(new LeftRockerCopy.IPointPost() {
            @Override
            public void post(float x, float y) {
                leftX = x;
                leftY = y;
            }
        });

        // A finished box drag on the overlay arrives here and starts tracking through
        // sendTracePoint.
        mCustomSurfaceView.setPointAcquire(new CustomSurfaceView.PointAcquireListener() {
            @Override
            public void getPoint(Point mLeftUpPoint, Point mRightDownPoint) {
                MasterVideoPlayerActivity.this.mLeftUpPoint = mLeftUpPoint;
                MasterVideoPlayerActivity.this.mRightDownPoint = mRightDownPoint;
                Log.e(TAG, "onclick getPoint: mLeftUpPoint.x=" + MasterVideoPlayerActivity.this.mLeftUpPoint.x + "mLeftUpPoint.y" + MasterVideoPlayerActivity
                        .this.mLeftUpPoint.y + "mRightDownPoint.x" + MasterVideoPlayerActivity.this.mRightDownPoint.x + "mRightDownPoint.y" +
                        MasterVideoPlayerActivity.this.mRightDownPoint.y);
                sendTracePoint();
            }

        });

        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);

    }

    /**
     * Last box drawn on the tracking overlay, in screen pixels.
     */
    private Point mLeftUpPoint;
    private Point mRightDownPoint;
    /**
     * Box corners scaled to 1280x720, plus the box's top-left corner, width and height.
     * executeFollow reads mTempWidth and mTempHight for its minimum-size check.
     */
    private float mX0;
    private float mX1;
    private float mY0;
    private float mY1;
    private float mTempX;
    private float mTempY;
    private float mTempWidth;
    private float mTempHight;

    /**
     * Starts tracking from the last drawn box. A box counts only when the overlay saw both a press
     * and a release. The flags are cleared after each call, so each drawn box is used once. An
     * mLeftUpPoint.x of 0 is treated as no box.
     */
    private void sendTracePoint() {
        Log.e(TAG, "onClick : CustomSurfaceView.width=" + mCustomSurfaceView.getWidth() + "CustomSurfaceView.hight=" + mCustomSurfaceView
                .getHeight());
        if (mCustomSurfaceView.getVisibility() != View.VISIBLE) {
            mCustomSurfaceView.setVisibility(View.VISIBLE);
        }
        Log.e(TAG, "onClick: mCustomSurfaceView.isDownFlag=" + mCustomSurfaceView.isDownFlag + "mCustomSurfaceView.isUpFlag=" + mCustomSurfaceView
                .isUpFlag);
        if (mLeftUpPoint != null && mLeftUpPoint.x != 0) {
            if (!(mCustomSurfaceView.isDownFlag && mCustomSurfaceView.isUpFlag)) {
                Toast.makeText(this, getString(R.string.no_select_target), Toast.LENGTH_SHORT).show();
            }
            // mFirstSend only serves to time the first send in the log.
            mFirstSend++;
            if (mFirstSend == 1) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
                Date date = new Date();
                String str = formatter.format(date);
                Log.e(TAG, "onClick: firstSend= " + str);
            }
            if (mCustomSurfaceView.isDownFlag && mCustomSurfaceView.isUpFlag) {
                switchedPoint = switchPoint2LeftUpPoint(mLeftUpPoint.x, mLeftUpPoint.y, mRightDownPoint.x, mRightDownPoint.y);
                executeFollow();
            }
            mCustomSurfaceView.isDownFlag = false;
            mCustomSurfaceView.isUpFlag = false;
        } else {
            Toast.makeText(this, getString(R.string.no_select_target), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts a tracking session on the current frame. A return of 1 from AlgTk_init starts the
     * tracker thread. That thread runs until sendTraceClose clears startFollow, then calls
     * AlgTk_uninit.
     */
    private void executeFollow() {
        if (m_objAV == null) {
            return;
        }
        byte[] inputBytes = m_objAV.getM_threadPlayVideo().getOut_yuv420_2alg();
        int inputSize = m_objAV.getM_threadPlayVideo().getOut_yuv420_2algSize();
        // Rect built from the converted box: left, top, left plus width, top plus height.
        Rect rect = new Rect(switchedPoint[0], switchedPoint[1], switchedPoint[0] + switchedPoint[2], switchedPoint[1] + switchedPoint[3]);
        int x0 = switchedPoint[0];
        int y0 = switchedPoint[1];
        int x1 = x0 + switchedPoint[2];
        int y1 = y0 + switchedPoint[3];
        Log.e(TAG, "onClick: X0=" + switchedPoint[0] + "Y0=" + switchedPoint[1] + "x1=" + x1 + "y1=" + y1);
        // Rejects a box of zero width or height, or one under 10 px in either direction at
        // 1280x720 scale. mTempWidth and mTempHight come from switchPoint2LeftUpPoint.
        if ((switchedPoint[0] == x1) || (switchedPoint[1] == y1) || (switchedPoint[1] == switchedPoint[1] + switchedPoint[3]) || mTempHight < 10 ||
                mTempWidth < 10) {
            Toast.makeText(this, getString(R.string.no_select_target), Toast.LENGTH_SHORT).show();
            return;
        }
        AlgTkParm algTkParm = new AlgTkParm();
        int inputWidth = Constant.w;
        int inputHeight = Constant.h;
        int nRet = 0;
        // AlgTk is initialised only when no session is active. While one runs, nRet stays 0, so a
        // new box does not start a second thread. sendTraceClose clears isInitSucess.
        if (!isInitSucess) {
            // The thread of a closed session first ends its loop and its AlgTk_uninit.
            if (mFollowThread != null) {
                try {
                    mFollowThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Only a return of 1 starts the session below.
            nRet = AlgTk.AlgTk_init(null, inputBytes, inputWidth, inputHeight, rect, true, false, false);
            Log.e(TAG, "executeFollow: nRet=" + nRet);
        }
        if (nRet == 1) {
            isInitSucess = true;
            startFollow = true;
            mFollowThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // One 1280x720 YUV420 frame: 921600 luma bytes plus half that again for
                    // chroma, 1382400 bytes in all.
                    int outputSize = 1280 * 720 * 3 / 2;
                    byte[] buf = new byte[outputSize];
                    while (startFollow) {
                        // Copies the frame under the WF_AVObj.class lock, the same lock the
                        // gesture thread uses, then processes the private copy outside the lock.
                        synchronized (WF_AVObj.class) {
                            if (m_objAV != null) {
                                System.arraycopy(m_objAV.getM_threadPlayVideo().getOut_yuv420_2alg(), 0, buf, 0, outputSize);
                            }
                        }
                        AlgTk.AlgTk_process(null, buf, algTkParm, true, false, false);
                        // Results are applied only while the overlay is visible.
                        if (mCustomSurfaceView.getVisibility() == View.VISIBLE) {
                            // A valid result moves the drawn box and sets the offsets sent in
                            // bytes 9 to 14. An invalid one zeroes the offsets, so stale values do
                            // not keep steering the aircraft.
                            if (algTkParm.bValid == 1) {
                                dealReceivePoint(algTkParm.pRtOut);
                                mDetaX = algTkParm.detaX;
                                mDetaY = algTkParm.detaY;
                                mDetaZ = algTkParm.detaZ;
                                Log.e(TAG, "run: algTkParm.detaX=" + mDetaX + "detaY=" + mDetaY + "algTkParm.detaZ" + mDetaZ);

                                mHandler.sendEmptyMessage(UPDATEFOLLOW);
                            } else if (algTkParm.bValid == 0) {
                                clearTraceValue();
                            }

                            // Lost target: the follow bit and offsets are cleared at once, so the
                            // next packet stops following. The view changes go through TRACKLOST
                            // to the main thread.
                            if (algTkParm.state == 2) { //跟丢
                                h_trace = 0;
                                mFollowCmdFlag = false;
                                clearTraceValue();
                                mHandler.sendEmptyMessage(TRACKLOST);
                            }
                        }
                    }   // End of while
                    // Runs on the tracker thread once the loop has ended.
                    AlgTk.AlgTk_uninit(true);
                }
            });
            mFollowThread.start();
        }

    }

    /**
     * 0  1  2 3
     * x0 y0 width high
     */
    private int[] switchPoint2LeftUpPoint(int x0, int y0, int x1, int y1) {
        // Scales the screen box to 1280x720 and normalises it so the first two values are the
        // top-left corner, whatever the drag direction. Integer division happens before the float
        // store. With a 1920x1080 screen, a drag from (960,540) to (480,270) gives 640, 320, 360
        // and 180, and returns [320,180,320,180]. If the screen size is 0, the previous values
        // remain.
        int[] temp = new int[4];
        Log.e(TAG, "switchPoint2LeftUpPoint:width " + mCustomSurfaceView.getWidth() + "high=" + mCustomSurfaceView.getHeight());
        if (Constant.WIDTH != 0) {
            mX0 = x0 * 1280 / Constant.WIDTH;
            mX1 = x1 * 1280 / Constant.WIDTH;
        }
        if (Constant.HEIGHT != 0) {
            mY0 = y0 * 720 / Constant.HEIGHT;
            mY1 = y1 * 720 / Constant.HEIGHT;
        }
        if (mX0 > mX1) {
            mTempX = mX1;
            mTempWidth = mX0 - mX1;
        } else {
            mTempX = mX0;
            mTempWidth = mX1 - mX0;
        }

        if (mY0 > mY1) {
            mTempY = mY1;
            mTempHight = mY0 - mY1;
        } else {
            mTempY = mY0;
            mTempHight = mY1 - mY0;
        }
        temp[0] = (int) mTempX;
        temp[1] = (int) mTempY;
        temp[2] = (int) mTempWidth;
        temp[3] = (int) mTempHight;
        return temp;
    }

    /**
     * Zeroes the tracking offsets sent in the packet.
     */
    private void clearTraceValue() {
        mDetaX = 0;
        mDetaY = 0;
        mDetaZ = 0;
    }

    private int mFirstSend;

    /**
     * Scales the tracker's 1280x720 rect back to screen pixels for the overlay. With a 1920x1080
     * screen, left 320, top 180, right 640 and bottom 360 give (480,270) to (960,540). It is
     * called from the tracker thread.
     */
    private void dealReceivePoint(Rect rect) {
        Log.e(TAG, "delRecMsg: split1[1]=" + rect.left + "split2[1]=" + rect.top + "split3[1]=" + rect.right + "split4[1]=" + rect.bottom);
        int startX = rect.left * Constant.WIDTH / 1280;
        int startY = rect.top * Constant.HEIGHT / 720;
        //计算宽和高
        int width = (rect.right - rect.left) * Constant.WIDTH / 1280;
        int height = (rect.bottom - rect.top) * Constant.HEIGHT / 720;
        //计算右下角坐标
        int endX = startX + width;
        int endY = startY + height;
        Log.e(TAG, "delRecMsg: x0=" + startX + "y0=" + startY + "x1=" + endX + "y1=" + endY);
        Point leftUpPoint = new Point(startX, startY);
        Point rightDownPoint = new Point(endX, endY);
        mFirstReceive++;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        Date date = new Date();
        String str = formatter.format(date);
        Log.e(TAG, " onclick dealReceivePoint:count= " + mFirstReceive + " mFirstReceive=" + str);
        mCustomSurfaceView.setPoint(leftUpPoint, rightDownPoint);
    }

    /**
     * Stores the window's pixel size in Constant.WIDTH and HEIGHT for coordinate scaling and popup
     * sizing.
     */
    public void getDisplayMetric() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;//宽
        int height = metrics.heightPixels;//高
        Constant.WIDTH = width;
        Constant.HEIGHT = height;
        Log.e(TAG, "getDisplayMetric: width=" + Constant.WIDTH + "height=" + Constant.HEIGHT);
    }


    /**
     * The argument order is speed, height, distance.
     */
    public void showSHDMessage(String speed, String height, String distance) {
        mTv_distance.setText(distance);
        mTv_height.setText(height);
        mTv_speed.setText(speed);
    }

    private void DismissSHDMessage() {

    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Starts the static 30 ms sender once; while mTimer is set, further calls do nothing. Each
     * tick builds and sends a packet only while UdpMessageTool reports a connection. After a send
     * error, ticks are therefore skipped until that flag is set again.
     */
    public void sendCommand() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (UdpMessageTool.isConnectComplete) {
                        createCommand();
                    }
                }
            }, 0, 30);
        }
    }

    /**
     * Forces landscape (0 is SCREEN_ORIENTATION_LANDSCAPE) and asks for recording and SD status
     * again. It also reapplies the stored stick mode and the language. mSocketService is set by
     * initData, which onCreate runs first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getRequestedOrientation() != 0) {
            setRequestedOrientation(0);
        }
        Constant.isResumeFlag = true;
        mSocketService.sendMsg("CMD_GET_Control_Recording", false);
        mSocketService.sendMsg("CMD_GET_SDCARD_STATUS", false);
        Log.e("aaa", "onResume: 图传连接");
        initAmericanHandleState();
        switchLanguage(MyPreferenceManager.getString("language", "auto"));
    }

    /**
     * Marks in Constant.isResumeFlag that this screen has left the foreground; onResume sets it
     * back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Constant.isResumeFlag = false;
    }

    /**
     * Creates the video object with this activity as stream listener, mHandler for its messages
     * and the renderer from initView. It selects RTSP over UDP and connects to the device IP on
     * port 54188. The URL is kept in ADDRESS for reconnects.
     */
    private void initAV() {

        m_objAV = new WF_AVObj();
        WF_AVObj.API_Init();
        m_objAV.regStreamListener(this);
        m_objAV.setHandler(mHandler);
        int nRet = m_objAV.API_Create(mWfRender);
        Log.e("Master", "oncreate: " + nRet);
        m_objAV.API_SetProperty("rtsp_transport", "udp");
        Log.e("aaa", "initAV: 图传初始化");
        if (m_objAV != null) {
            m_objAV.API_Connect(ADDRESS = "sf://" + ConnectIP.IP + ":" + 54188);
        }
        isAVInitFlag = true;
    }

    /**
     * Undoes initAV in reverse: shaders, the image view and listener registrations, recording,
     * connection, the object, then the library. onEventMainThread calls it followed by initAV to
     * rebuild a failed connection.
     */
    private void destroyAV() {
        if (mWfRender != null) {
            mWfRender.destroyShaders();
        }
        mWfImageView.unregAVObj(m_objAV);
        m_objAV.unregStreamListener(this);
        m_objAV.API_RecordStop();
        m_objAV.API_Disconnect();
        m_objAV.API_Destroy();
        WF_AVObj.API_Uninit();
        Log.e("aaa", "destroyAV: 图传销毁");
        isAVInitFlag = false;

    }

    /**
     * Ends follow mode. It clears the follow bit and offsets so packets stop following, shows the
     * flight controls and hides the overlay. It ends the tracker loop, whose thread then calls
     * AlgTk_uninit, and marks AlgTk for re-init on the next box. It also starts a 2 s window in
     * which updateUIValue does not mirror the device's follow state.
     */
    private void sendTraceClose() {
        h_trace = 0;
        mFollowCmdFlag = false;
        if (mAutoLl_flyControl.getVisibility() != View.VISIBLE) {
            mAutoLl_flyControl.setVisibility(View.VISIBLE);
        }
        if (mCustomSurfaceView.getVisibility() != View.GONE) {
            mCustomSurfaceView.setVisibility(View.GONE);
        }
        //不在获取图传了
        startFollow = false;
        isInitSucess = false;
        clearTraceValue();
        mFollowStateUpdateFlag = true;
        mGesture_switch.setEnabled(true);
        mHandler.sendEmptyMessageDelayed(UPDATEFOLLOW_STATE, 2000);

    }

    private PopupWindow mPopupWindow;
    private PopupWindow mPopupWindowSmartMode;
    private PopupWindow mPopupWindowGeofence;
    private PopupWindow mPopupWindowFlight;
    private View popwindowStartLayout;
    private TextView mTv_startMessage;
    private Button mBtn_popWinSure;
    private Button mBtn_popWinCancel;
    private PopupWindow mOneKeyReturnPopupWindow;
    private View popwindowOneKeyReturnLayout;
    private TextView mTv_OneKeyReturnMessage;
    private Button mBtn_popWinOneKeyReturnSure;
    private Button mBtn_popWinOneKeyReturnCancel;
    private TextView mTv_smartMode;
    private TextView mTv_flightSetted;
    private TextView mTv_geofenceValue;
    private Switch mSw_flight_fragyuck;
    private Switch mSw_flight_gear;
    private Switch mSw_flight_gravitymodel;
    private Switch mSw_flight_american_handle;
    private boolean mIsSdcardExist;
    private float mFreeSdcardPrecent;
    private LinearLayout mLl_growing;
    private LinearLayout mLl_surround;
    private LinearLayout mLl_towering;
    private IntentFilter mWifiConnectFilter;//wifi连接意图过滤器
    private Switch mFollow_switch;
    private Switch mGesture_switch;


    private View mContentView_geofence;
    private LinearLayout mLl_geofence;
    private TextView mTv_30;
    private TextView mTv_40;
    private TextView mTv_50;
    private TextView mTv_60;
    private TextView mTv_150;
    private Button mGeofence_btn_cancel;
    private Button mGeofence_btn_sure;
    private ListView mGeofence_lv;
    private ListAdapter mStringArrayAdapter;
    private ArrayList<StringListBean> mStringsList;
    private ListPopWindow mListPopWindowGeofence;
    private int mGeofence_position;
    private View mContentView_popWindow_smartmode;
    private View mContentView_popWindow_flightsetted;
    private Button mBtn_return_yes;
    private Button mBtn_return_no;
    private boolean mIsObjAV_DisConnect;
    private boolean mIsObjAV_Destory;
    private boolean mFollowStateUpdateFlag;

    /**
     * Dispatches on view id for the buttons of the main layout, its popups and the low-power
     * dialog. Flight-function requests write the static flags that createCommand sends. Socket
     * actions send text commands, and their results come back through delRecMsg.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_master_iv_back:
                finish();
                break;
            case R.id.act_master_iv_scemeTop:
                // A long press sets mIsUpLongClick. The click that follows its release is
                // swallowed here, because onTouch has already sent the release.
                if (!mIsUpLongClick) {
                    mSocketService.sendMsg("CMD_Control_Motor|direc=" + mDirecTop + ",state=" + mShortPress, false);
                } else {
                    mIsUpLongClick = false;
                }
                break;
            case R.id.act_master_iv_scemeDown:
                if (!mIsDownLongClick) {
                    mSocketService.sendMsg("CMD_Control_Motor|direc=" + mDirecBottom + ",state=" + mShortPress, false);
                } else {
                    mIsDownLongClick = false;
                    Log.e(TAG, "onTouch: 下长按取消");
                }
                break;
            case R.id.act_master_iv_camera:
                // 拍照
                if (mIsRecording) {
                    return;
                }
                // A tap while recording is ignored above. The button is locked for 2 s, or until a
                // photo reply arrives.
                long current = System.currentTimeMillis();
                mTakePhotoInterval = current - mLastTakePhotoTime;
                mLastTakePhotoTime = current;
                mIsTakingPhotograph = true;
                mIv_camera.setAlpha(0.4f);
                mIv_camera.setEnabled(false);
                mHandler.sendEmptyMessageDelayed(TAKING_PHOTO_TIMEOUT, 2000);
                mSocketService.sendMsg("CMD_Control_Photograph", false);
                break;
            case R.id.act_master_iv_thumbnail:
                Intent newLocalIntent = new Intent(MasterVideoPlayerActivity.this, NewLocalActivity.class);
                startActivity(newLocalIntent);
                break;
            case R.id.act_master_iv_video:
                // 录像
                mIv_camera.setEnabled(false);
                mIv_camera.setAlpha(0.4f);
                // The camera button is disabled first. The record command is sent only when no
                // photo is pending. The recording icon changes only when delRecMsg receives the
                // acknowledgement.
                if (!mIsTakingPhotograph) {
                    if (mIsRecording) {
                        //视频在录制
                        mSocketService.sendMsg("CMD_Control_Recording:off", false);
                    } else {
                        //视频没录制
                        mSocketService.sendMsg("CMD_Control_Recording:on", false);
                    }
                }
                break;
            case R.id.act_master_iv_flystart:
                if (mOneKeyReturnPopupWindow != null) {
                    if (mOneKeyReturnPopupWindow.isShowing()) {
                        mOneKeyReturnPopupWindow.dismiss();
                    }
                }
                // Right after landing, the start popup is refused for 5 s. Otherwise the popup
                // text asks to start when landed or in state 1, and to stop when flying. The
                // confirm button compares this text before setting a bit.
                if (mFlyStatusHopFlag) {
                    Toast.makeText(this, getString(R.string.landing_tips), Toast.LENGTH_SHORT).show();
                } else {
                    mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    Log.e(TAG, "onClick: Constant.fly_status==" + Constant.fly_status);
                    if (Constant.fly_status == 0 || Constant.fly_status == 1) {
                        mTv_startMessage.setText(getString(R.string.start_ensure));
                        b_start = 0;
                    } else if (Constant.fly_status == 2) {
                        mTv_startMessage.setText(getString(R.string.stop_ensure));
                        c_stop = 0;
                    }
                    if (Constant.fly_status == 0) {
                        b_start = 0;
                        c_stop = 0;
                    }
                }
                break;
            case R.id.act_master_iv_onekeyreturn:
                if (mPopupWindow != null) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                }
                // The return popup opens only while flying, and its text decides what confirm
                // does.
                if (Constant.fly_status == 2) {
                    mOneKeyReturnPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    if (Constant.fly_status == 2 && Constant.return_status == 1) {
                        mTv_OneKeyReturnMessage.setText(getString(R.string.stop_onekeyreturn));
                    } else if (Constant.fly_status == 2 && Constant.return_status == 0) {
                        a_return = 0;
                        mTv_OneKeyReturnMessage.setText(getString(R.string.start_onekeyreturn));
                    } else if (Constant.fly_status == 0 || Constant.fly_status == 1) {
                        a_return = 0;
                        mTv_OneKeyReturnMessage.setText(getString(R.string.unable_onekeyreturn));
                    }
                }
                break;

            case R.id.act_master_popwin_btn_sure:
                // Confirm needs the UDP link. It sets b_start or c_stop only if the popup text
                // still matches the current flight state. isStartFlag then keeps updateUIValue
                // from clearing the bit for 2 s.
                if (UdpMessageTool.isConnectComplete) {
                    isStartFlag = true;
                    Log.e(TAG, "onClick: Constant.fly_status==" + Constant.fly_status);
                    if (Constant.fly_status == 0 || Constant.fly_status == 1) {
                        if (mTv_startMessage.getText().toString().equals(getString(R.string.start_ensure))) {
                            b_start = 1;
                            c_stop = 0;
                        }
                    } else if (Constant.fly_status == 2) {
                        if (mTv_startMessage.getText().toString().equals(getString(R.string.stop_ensure))) {
                            b_start = 0;
                            c_stop = 1;
                        }
                    }
                    mHandler.sendEmptyMessageDelayed(STARTTIMEOUT, 2000);
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.network_disconnect), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.act_master_popwin_btn_cancel:
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.act_master_popwin_onekeyreturn_btn_sure:
                // Confirm sets or clears the return bit according to the popup text.
                if (mTv_OneKeyReturnMessage.getText().equals(getString(R.string.start_onekeyreturn))) {
                    a_return = 1;
                } else if (mTv_OneKeyReturnMessage.getText().equals(getString(R.string.stop_onekeyreturn))) {
                    a_return = 0;
                }
                if (mOneKeyReturnPopupWindow != null) {
                    mOneKeyReturnPopupWindow.dismiss();
                }
                break;
            case R.id.act_master_popwin_onekeyreturn_btn_cancel:
                if (mOneKeyReturnPopupWindow != null) {
                    mOneKeyReturnPopupWindow.dismiss();
                }
                break;
            case R.id.act_master_tv_growing:
                // A battery below 30 % refuses the function. Otherwise the request bit is set, and
                // the 2 s hold keeps updateUIValue from clearing it before the device reports the
                // function running.
                if (Constant.batteryPercent < 30) {
                    DialogUtils.showPrompt(this, getString(R.string.towering_lower_power));
                } else {
                    mGrowingFlag = true;
                    e_away = 1;
                    mTv_growing.setTextColor(Color.parseColor("#ff0000"));
                    mHandler.sendEmptyMessageDelayed(AWAY_TIMEOUT, 2000);
                }
                break;
            case R.id.act_master_tv_spiral:
                if (Constant.batteryPercent < 30) {
                    DialogUtils.showPrompt(this, getString(R.string.towering_lower_power));
                } else {
                    // Spiral sets only its hold flag and red text; no request bit is set here,
                    // since f_spiral follows the gesture switch.
                    mSpiralFlag = true;
                    mTv_spiral.setTextColor(Color.parseColor("#ff0000"));
                    mHandler.sendEmptyMessageDelayed(SPIRAL_TIMEOUT, 2000);
                }
                break;
            case R.id.act_master_tv_surround:
                // Same as growing, with the g_surround bit.
                if (Constant.batteryPercent < 30) {
                    DialogUtils.showPrompt(this, getString(R.string.towering_lower_power));
                } else {
                    mSurroundFlag = true;
                    g_surround = 1;
                    mTv_surround.setTextColor(Color.parseColor("#ff0000"));
                    mHandler.sendEmptyMessageDelayed(SURROUND_TIMEOUT, 2000);
                }
                break;
            case R.id.act_master_tv_towering:
                // Same as growing, with the d_towering bit.
                if (Constant.batteryPercent < 30) {
                    DialogUtils.showPrompt(this, getString(R.string.towering_lower_power));
                } else {
                    mToweringFlag = true;
                    d_towering = 1;
                    mTv_towering.setTextColor(Color.parseColor("#ff0000"));
                    mHandler.sendEmptyMessageDelayed(TOWERING_TIMEOUT, 2000);
                }
                break;
            // No closes the dialog and stops the countdown, so no return is requested.
            case R.id.layout_lowpower_return_no:
                if (mLowPowerAlertDialog.isShowing()) {
                    mLowPowerAlertDialog.dismiss();
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                    }
                }
                break;
            // Yes closes the dialog, stops the countdown and requests a return through a_return.
            case R.id.layout_lowpower_return_yes:
                if (mLowPowerAlertDialog.isShowing()) {
                    mLowPowerAlertDialog.dismiss();
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                        a_return = 1;
                    }

                }
                break;
            // Opens flight settings with the switches refreshed from Constant. setChecked fires
            // onCheckedChanged on a change, so refreshing fragyuck here can also send its command.
            case R.id.act_master_tv_flight_setted:
                mPopupWindowFlight.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                if (Constant.high_low_gear == 0) {//低速档
                    mSw_flight_gear.setChecked(false);
                } else {//高速档
                    mSw_flight_gear.setChecked(true);
                }
                if (Constant.fragyuck == 0) {
                    mSw_flight_fragyuck.setChecked(false);
                } else {
                    mSw_flight_fragyuck.setChecked(true);
                }
                Log.e(TAG, "onClick: " + Constant.GeofenceValue);
                if (mTv_geofenceValue != null) {
                    mTv_geofenceValue.setText(Constant.GeofenceValue + "");
                }
                break;
            // The follow switch is set from mFollowCmdFlag before the popup shows; a change fires
            // the follow branch of onCheckedChanged.
            case R.id.act_master_tv_smart_mode:
                if (mFollowCmdFlag) {
                    mFollow_switch.setChecked(true);
                } else {
                    mFollow_switch.setChecked(false);
                }
                mPopupWindowSmartMode.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                break;
            case R.id.layout_popwin_geofence_btn_cancel:
                mPopupWindowGeofence.dismiss();
                break;
            // Position 0 means nothing was picked. Otherwise the distance sent is ten times the
            // position; for example, 15 sends CMD_Geo_Fence:150. The position stays from the last
            // pick when the popup reopens.
            case R.id.layout_popwin_geofence_btn_sure:
                if (mGeofence_position == 0) {
                    Toast.makeText(this, getString(R.string.unselect), Toast.LENGTH_SHORT).show();
                } else {
                    String str = 10 * mGeofence_position + "";
                    mSocketService.sendMsg("CMD_SET_FLYCTL_CMD|CMD_Geo_Fence:" + str + ";", false);
                    mPopupWindowGeofence.dismiss();
                    mTv_geofenceValue.setText(10 * mGeofence_position + "");
                }
                break;
            // The 150 option is offered only when Constant.fly_version is 71.
            case R.id.layout_popwin_flight_ll:
                if (Constant.fly_version == 71) {
                    mTv_150.setVisibility(View.VISIBLE);
                } else {
                    mTv_150.setVisibility(View.GONE);
                }
                mPopupWindowGeofence.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                break;
            // Each option stores its position (3, 4, 5, 6 or 15), highlights itself and clears the
            // other highlights.
            case R.id.layout_popwin_tv_30:
                mGeofence_position = 3;
                mTv_30.setBackgroundColor(Color.parseColor("#96979B"));
                mTv_40.setBackgroundColor(Color.parseColor("#ffffff"));
                mTv_50.setBackgroundColor(Color.parseColor("#ffffff"));
                mTv_60.setBackgroundColor(Color.parseColor("#ffffff"));
                mTv_150.setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            case R.id.layout_popwin_tv_40:
                mGeofence_position = 4;
                mTv_30.setBackgroundColor(Color.parseColor("#ffffff"));
                mTv_40.setBackgroundColor(Color.parseColor("#96979B"));
                mTv_50.setBackgroundColor(Color.parseColor("#ffffff"));
                mTv_60.setBackgroundColor(Color.parseColor("#ffffff"));
                mTv_150.setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            case R.id.layout_popwin_tv_50:
                mGeofence_position = 5;
                mTv_30.setBackgroundColor(Color.parseColor("#ffffff"));
                mTv_40.setBackgroundColor(Color.parseColor("#ffffff"));
                mTv_50.setBackgroundColor(Color.parseColor("#96979B"));
                mTv_60.setBackgroundColor(Color.parseColor("#ffffff"));
                mTv_150.setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            case R.id.layout_popwin_tv_60:
                mGeofence_position = 6;
                mTv_30.setBackgroundColor(Color.parseColor("#ffffff"));
                mTv_40.setBackgroundColor(Color.parseColor("#ffffff"));
                mTv_50.setBackgroundColor(Color.parseColor("#ffffff"));
                mTv_60.setBackgroundColor(Color.parseColor("#96979B"));
                mTv_150.setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            case R.id.layout_popwin_tv_150:
                mGeofence_position = 15;
                mTv_30.setBackgroundColor(Color.parseColor("#ffffff"));
                mTv_40.setBackgroundColor(Color.parseColor("#ffffff"));
                mTv_50.setBackgroundColor(Color.parseColor("#ffffff"));
                mTv_60.setBackgroundColor(Color.parseColor("#ffffff"));
                mTv_150.setBackgroundColor(Color.parseColor("#96979B"));
                break;
            // Same checks as the towering, growing and surround buttons; the smart-mode popup
            // closes either way.
            case R.id.layout_popwin_smartmode_ll_towering:
                if (Constant.batteryPercent < 30) {
                    DialogUtils.showPrompt(this, getString(R.string.towering_lower_power));
                } else {
                    mToweringFlag = true;
                    d_towering = 1;
                    mHandler.sendEmptyMessageDelayed(TOWERING_TIMEOUT, 2000);
                }
                mPopupWindowSmartMode.dismiss();
                break;
            case R.id.layout_popwin_smartmode_ll_growing:
                if (Constant.batteryPercent < 30) {
                    DialogUtils.showPrompt(this, getString(R.string.towering_lower_power));
                } else {
                    mGrowingFlag = true;
                    e_away = 1;
                    mHandler.sendEmptyMessageDelayed(AWAY_TIMEOUT, 2000);
                }
                mPopupWindowSmartMode.dismiss();
                break;
            case R.id.layout_popwin_smartmode_ll_surround:
                if (Constant.batteryPercent < 30) {
                    DialogUtils.showPrompt(this, getString(R.string.towering_lower_power));
                } else {
                    mSurroundFlag = true;
                    g_surround = 1;
                    mHandler.sendEmptyMessageDelayed(SURROUND_TIMEOUT, 2000);
                }
                mPopupWindowSmartMode.dismiss();
                break;
        }
    }

    /**
     * Builds the geofence picker once. Its five options and two buttons report to onClick.
     */
    private void initPopwindowGeofence() {
        if (mContentView_geofence == null) {
            mContentView_geofence = LayoutInflater.from(this).inflate(R.layout.layout_popwin_geofence, null);
        }
        initListView();
        mGeofence_btn_cancel = mContentView_geofence.findViewById(R.id.layout_popwin_geofence_btn_cancel);
        mGeofence_btn_sure = mContentView_geofence.findViewById(R.id.layout_popwin_geofence_btn_sure);
        if (mPopupWindowGeofence == null) {
            mPopupWindowGeofence = new PopupWindow(mContentView_geofence, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT);
            mPopupWindowGeofence.setOutsideTouchable(false);
            mPopupWindowGeofence.setFocusable(false);
        }
        mGeofence_btn_cancel.setOnClickListener(this);
        mGeofence_btn_sure.setOnClickListener(this);
        initListListener();
    }

    private void initListView() {
        mTv_30 = mContentView_geofence.findViewById(R.id.layout_popwin_tv_30);
        mTv_40 = mContentView_geofence.findViewById(R.id.layout_popwin_tv_40);
        mTv_50 = mContentView_geofence.findViewById(R.id.layout_popwin_tv_50);
        mTv_60 = mContentView_geofence.findViewById(R.id.layout_popwin_tv_60);
        mTv_150 = mContentView_geofence.findViewById(R.id.layout_popwin_tv_150);
    }

    private void initListListener() {
        mTv_30.setOnClickListener(this);
        mTv_40.setOnClickListener(this);
        mTv_50.setOnClickListener(this);
        mTv_60.setOnClickListener(this);
        mTv_150.setOnClickListener(this);
    }

    /**
     * Adds the entries 30, 40, 50 and 60 to mStringsList, appending four more on each call.
     */
    private void initListData() {
        if (mStringsList == null) {
            mStringsList = new ArrayList<StringListBean>();
        }
        for (int i = 3; i < 7; i++) {
            StringListBean bean = new StringListBean(10 * i + "", false);
            mStringsList.add(bean);
        }
    }

    /**
     * Builds the smart-mode popup sized from the screen, two fifths wide and four fifths tall, so
     * Constant.WIDTH and HEIGHT must already be known. The follow and gesture switches report to
     * onCheckedChanged.
     */
    private void initPopWindowSmartMode() {
        if (mContentView_popWindow_smartmode == null) {
            mContentView_popWindow_smartmode = LayoutInflater.from(this).inflate(R.layout.layout_popwin_smartmode, null);
        }
        mFollow_switch = mContentView_popWindow_smartmode.findViewById(R.id.layout_popwin_smartmode_follow_switch);
        mGesture_switch = mContentView_popWindow_smartmode.findViewById(R.id.layout_popwin_smartmode_gesture_control_switch);
        mLl_towering = mContentView_popWindow_smartmode.findViewById(R.id.layout_popwin_smartmode_ll_towering);
        mLl_growing = mContentView_popWindow_smartmode.findViewById(R.id.layout_popwin_smartmode_ll_growing);
        mLl_surround = mContentView_popWindow_smartmode.findViewById(R.id.layout_popwin_smartmode_ll_surround);
        if (mPopupWindowSmartMode == null) {
            mPopupWindowSmartMode = new PopupWindow(mContentView_popWindow_smartmode, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT);
            mPopupWindowSmartMode.setWidth(Constant.WIDTH * 2 / 5);
            mPopupWindowSmartMode.setHeight(Constant.HEIGHT * 4 / 5);
            //设置外部是否可点击
            mPopupWindowSmartMode.setOutsideTouchable(true);
            //让mPopupWindow软键盘不弹出来
            mPopupWindowSmartMode.setFocusable(false);
        }
        mFollow_switch.setOnCheckedChangeListener(this);
        mGesture_switch.setOnCheckedChangeListener(this);
        mLl_towering.setOnClickListener(this);
        mLl_growing.setOnClickListener(this);
        mLl_surround.setOnClickListener(this);
    }

    private Switch mSw_flight_ultraSw;

    /**
     * Builds the flight-settings popup. Its five switches report to onCheckedChanged and the
     * geofence row to onClick. mSw_flight_american_handle stays null until this runs, which
     * initAmericanHandleState checks for.
     */
    public void initPopwindowFragyuck() {
        if (mContentView_popWindow_flightsetted == null) {
            mContentView_popWindow_flightsetted = LayoutInflater.from(this).inflate(R.layout.layout_popwin_flightsetted, null);
        }
        mSw_flight_fragyuck = mContentView_popWindow_flightsetted.findViewById(R.id.layout_popwin_flight_fragyuck_switch);
        mSw_flight_gear = mContentView_popWindow_flightsetted.findViewById(R.id.layout_popwin_flight_gear_switch);
        mSw_flight_gravitymodel = mContentView_popWindow_flightsetted.findViewById(R.id.layout_popwin_flight_gravitymodel_switch);
        mSw_flight_american_handle = mContentView_popWindow_flightsetted.findViewById(R.id.layout_popwin_flight_american_handle);
        mLl_geofence = mContentView_popWindow_flightsetted.findViewById(R.id.layout_popwin_flight_ll);
        mTv_geofenceValue = mContentView_popWindow_flightsetted.findViewById(R.id.layout_popwin_flight_gravitymodel_tv_geofenceValue);
        mSw_flight_ultraSw = mContentView_popWindow_flightsetted.findViewById(R.id.layout_popwin_flight_ultra_switch);
        if (mPopupWindowFlight == null) {
            mPopupWindowFlight = new PopupWindow(mContentView_popWindow_flightsetted, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT);
            mPopupWindowFlight.setWidth(Constant.WIDTH * 2 / 5);
            mPopupWindowFlight.setHeight(Constant.HEIGHT * 4 / 5);
            //设置外部是否可点击
            mPopupWindowFlight.setOutsideTouchable(true);
            //让mPopupWindow软键盘不弹出来
            mPopupWindowFlight.setFocusable(false);
        }
        mSw_flight_fragyuck.setOnCheckedChangeListener(this);
        mSw_flight_gear.setOnCheckedChangeListener(this);
        mSw_flight_gravitymodel.setOnCheckedChangeListener(this);
        mSw_flight_american_handle.setOnCheckedChangeListener(this);
        mSw_flight_ultraSw.setOnCheckedChangeListener(this);
        mLl_geofence.setOnClickListener(this);
    }


    /**
     * Start/stop confirmation popup, three fifths of the screen height tall; its text is set each
     * time it opens.
     */
    public void initPopWindowStart() {
        if (popwindowStartLayout == null) {
            popwindowStartLayout = LayoutInflater.from(this).inflate(R.layout.layout_master_popwin_start, null);
        }
        mTv_startMessage = popwindowStartLayout.findViewById(R.id.act_master_popwin_tv);
        mBtn_popWinSure = popwindowStartLayout.findViewById(R.id.act_master_popwin_btn_sure);
        mBtn_popWinCancel = popwindowStartLayout.findViewById(R.id.act_master_popwin_btn_cancel);
        mBtn_popWinSure.setOnClickListener(this);
        mBtn_popWinCancel.setOnClickListener(this);
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(popwindowStartLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setHeight(Constant.HEIGHT * 3 / 5);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setFocusable(false);
        }
    }

    /**
     * Return confirmation popup, sized and set up like the start popup; its text is set each time
     * it opens.
     */
    public void initPopWindowOneKeyReturn() {
        if (popwindowOneKeyReturnLayout == null) {
            popwindowOneKeyReturnLayout = LayoutInflater.from(this).inflate(R.layout.layout_master_popwin_onekeyreturn, null);
        }
        mTv_OneKeyReturnMessage = popwindowOneKeyReturnLayout.findViewById(R.id.act_master_popwin_onekeyreturn_tv);
        mBtn_popWinOneKeyReturnSure = popwindowOneKeyReturnLayout.findViewById(R.id.act_master_popwin_onekeyreturn_btn_sure);
        mBtn_popWinOneKeyReturnCancel = popwindowOneKeyReturnLayout.findViewById(R.id.act_master_popwin_onekeyreturn_btn_cancel);
        mBtn_popWinOneKeyReturnSure.setOnClickListener(this);
        mBtn_popWinOneKeyReturnCancel.setOnClickListener(this);
        if (mOneKeyReturnPopupWindow == null) {
            mOneKeyReturnPopupWindow = new PopupWindow(popwindowOneKeyReturnLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT);
            mOneKeyReturnPopupWindow.setHeight(Constant.HEIGHT * 3 / 5);
            mOneKeyReturnPopupWindow.setOutsideTouchable(false);
            mOneKeyReturnPopupWindow.setFocusable(false);
        }
    }

    /**
     * Styles a function button as active: red stroke, close label and red text.
     */
    private void functionTextOpen(TextView textView) {
        textView.setBackground(getResources().getDrawable(R.drawable.red_btn_stroke_shape));
        textView.setText(R.string.close);
        textView.setTextColor(Color.parseColor("#e8411f"));
    }

    /**
     * Restores a function button: no background, the given label id and white text.
     */
    private void functionTextClose(TextView textView, int id) {
        textView.setBackground(null);
        textView.setText(id);
        textView.setTextColor(Color.parseColor("#ffffff"));
    }


    /**
     * A long press on a camera-motor button sends state 2 and remembers it. onTouch then sends
     * state 3 on release, and onClick skips the click. Returning false lets the view still deliver
     * that click.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.act_master_iv_scemeTop:
                mIsUpLongClick = true;
                mSocketService.sendMsg("CMD_Control_Motor|direc=" + mDirecTop + ",state=" + mLongPress, false);
                break;
            case R.id.act_master_iv_scemeDown:
                mIsDownLongClick = true;
                mSocketService.sendMsg("CMD_Control_Motor|direc=" + mDirecBottom + ",state=" + mLongPress, false);
                break;
        }
        return false;
    }

    /**
     * EventBus delivers on the main thread. connect8888 rebuilds the link: UDP and the socket
     * service are re-initialised, the stream is restarted and the video reconnects to ADDRESS. A
     * non-zero result from that reconnect tears the AV object down and re-creates it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusMessage busMessage) {
        Log.e(TAG, "helloEventBus: +message==" + busMessage.message);
        if ("connect8888".equals(busMessage.message)) {
            Log.e(TAG, "onEventMainThread: 8888已连接");
            String connectionSsid = mWifiManager.getConnectionInfo().getSSID();
            // 已连过的设备换了网络则不重连
            if (mSsid != null && !mSsid.isEmpty() && !mSsid.equals(connectionSsid)) {
                return;
            }
            // UDP is closed and the sender stopped before re-init, so the first new status packet
            // restarts the sender with freshly synced flags.
            UdpMessageTool.getInstance().close();
            stopSendCommand();
            mSocketService = SocketService.getInstance();
            mSocketService.setContext(this);
            UdpMessageTool.getInstance().init(recHandler);
            Log.e(TAG, "onEventMainThread: " + mSocketService.mConnected);
            mSocketService.sendMsg("CMD_RTP_TS_TRANS_START", false);
            mSocketService.sendMsg("CMD_GET_FIRMWARE_VERSION", false);
            // Removing pending polls first keeps only one 5 s recording poll running.
            mHandler.removeMessages(GET_VIDEO_RECORDING);
            mHandler.sendEmptyMessageDelayed(GET_VIDEO_RECORDING, 5000);
            if (m_objAV != null) {
                int nRet = m_objAV.API_Connect(ADDRESS);
                // A non-zero result tears the AV object down and re-creates it, which connects
                // again.
                if (nRet != 0) {
                    //reconnect
                    destroyAV();
                    initAV();
                }
            }
        } else if ("connectmore".equals(busMessage.message)) {
            Log.e(TAG, "onEventMainThread: 连接数大于1");
        } else if ("connectTimeOut8888".equals(busMessage.message)) {
            Log.e(TAG, "onEventMainThread: 8888连接超时");
        }
    }

    private String url;
    private long mLastTakePhotoTime;
    private long mTakePhotoInterval;

    // 处理socket返回的信息
    private void delRecMsg(String message) {
        // Parses one socket reply by prefix on the main thread and updates recording, photo, SD
        // and code state. Prefixes are tested in order and the first match wins.
        if (message.startsWith(CMD_RECORD_IDLE)) {//如果没在录制中
            mIsRecording = false;
            stopSecondTimer();
            Log.e("SocketService", "delRecMsg: IDLE ");
            mIv_camera.setEnabled(true);
            mIv_camera.setAlpha(1f);
            mIv_video.setImageResource(R.mipmap.recording_off);
        } else if (message.startsWith(CMD_RECORD_BUSY)) {//如果在录制中
            mIsRecording = true;
            // A busy reply is used only with three |-separated fields and RECORD_TIME in the
            // second; for example, ...BUSY|RECORD_TIME=42|x gives 42. The clock starts from that
            // value, and startSecondTimer ignores repeats while a clock runs.
            String[] recordReply = message.split("\\|");
            if (recordReply.length == 3) {
                if (recordReply[1].contains("RECORD_TIME=")) {
                    String[] recordTimeStr = recordReply[1].split("RECORD_TIME=");
                    Log.e(TAG, "delRecMsg:recordTime= " + recordTimeStr[1]);
                    if (recordTimeStr.length == 2) {
                        int recordTime = Integer.parseInt(recordTimeStr[1]);
                        startSecondTimer(recordTime);
                        mIv_camera.setEnabled(false);
                        mIv_camera.setAlpha(0.4f);
                        mIv_video.setImageResource(R.mipmap.recording_on);
                    } else {
                        Toast.makeText(this, getString(R.string.video_return_parameters_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (message.startsWith(CMD_ACK_Control_Recording_On_SUCESS)) {//开启录像成功
            mIsRecording = true;
            startSecondTimer(0);
            mIv_camera.setEnabled(false);
            mIv_camera.setAlpha(0.4f);
            mIv_video.setImageResource(R.mipmap.recording_on);
        } else if (message.startsWith(CMD_ACK_Control_Recording_On_FAIL)) {//录像失败
            showToast(getString(R.string.open_video_failure));
        } else if (message.startsWith(CMD_ACK_Control_Recording_Off_SUCESS)) {//录像结束
            mIsRecording = false;
            stopSecondTimer();
            mIv_camera.setEnabled(true);
            mIv_camera.setAlpha(1f);
            mIv_video.setImageResource(R.mipmap.recording_off);
        } else if (message.startsWith(CMD_ACK_Control_Recording_Off_FAIL)) {//录像结束失败
            showToast(getString(R.string.close_video_failure));
        } else if (message.startsWith(CMD_SDCARD_EXIST)) {
            Log.e(TAG, "delRecMsg: CMD_SDCARD_EXIST");
            mIsSdcardExist = true;
            splitSdcard(message);
        } else if (message.startsWith(CMD_SDCARD_LOSS)) {//SD卡丢失
            mIsSdcardExist = false;
            mTv_sdcard.setText("N/A");
        } else if (message.startsWith(CMD_ACK_FLYCTL_CODE_COMPLETE)) {
            Constant.fly_code_incomplete = 0;
        } else if (message.startsWith(CMD_ACK_FLYCTL_CODE_INCOMPLETE)) {
            Constant.fly_code_incomplete = 1;
            DialogUtils.showAlert(this, null, "飞控程序不完整,去升级飞控", getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent settedIntent = new Intent(MasterVideoPlayerActivity.this, SettedActivity.class);
                    startActivity(settedIntent);
                }
            }, "", null);
        } else if (message.startsWith(CMD_TAKEPHOTO_SUCCESS)) {//拍照成功
            mIsTakingPhotograph = false;
            if (mCamera_progressBar != null) {
                if (mCamera_progressBar.getVisibility() != View.GONE) {
                    mCamera_progressBar.setVisibility(View.GONE);
                }
            }
            Log.e(TAG, "delRecMsg: PHOTO " + message);
            String[] split = message.split("PHOTO_PATH:");

            url = "http://" + ConnectIP.IP + split[1];
            Log.e(TAG, "delRecMsg: url=" + url);
            Utility.playSound(this, R.raw.take_picture);
            Toast.makeText(this, getString(R.string.talke_photo_success), Toast.LENGTH_SHORT).show();
            // Glide loads the thumbnail and shows the placeholder while loading or on error.
            Glide.with(this).load(url).placeholder(R.mipmap.ablumzhanwei).error
                    (R.mipmap.ablumzhanwei).centerCrop().into(mIv_thumbnail);
        } else if (message.startsWith(CMD_TAKEPHOTO_FAIL)) {//拍照失败
            mIsTakingPhotograph = false;
            if (mCamera_progressBar != null) {
                if (mCamera_progressBar.getVisibility() != View.GONE) {
                    mCamera_progressBar.setVisibility(View.GONE);
                }
            }
            Log.e(TAG, "delRecMsg: 拍照失败");
            Toast.makeText(this, getString(R.string.talke_photo_failed), Toast.LENGTH_SHORT).show();
        } else if (message.startsWith(CMD_ACK_START_TS_LIVE)) {//开启视频流
            // The stream has started. The Wi-Fi SSID is kept so onEventMainThread can skip
            // reconnects on another network. Frame-rate sampling restarts, and removeMessages
            // prevents a second 500 ms loop. The phone time is then sent.
            Log.e(TAG, "qqqq 视频流开启了");
            mSsid = mWifiManager.getConnectionInfo().getSSID();
            mHandler.removeMessages(FRAMENUMTEST);
            mHandler.sendEmptyMessage(FRAMENUMTEST);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long millis = System.currentTimeMillis();
            String time = formatter.format(millis);
            mSocketService.sendMsg("CMD_ARGSETTINGDateSet:" + time, false);
        } else if (!message.startsWith(CMD_ACK_STOP_TS_LIVE) && !message.startsWith(CMD_TAKE_PHOTO_BUSYING)) {
            if (message.startsWith(CMD_ACK_Control_Recording_On_FULL)) {//SD卡满了
                Toast.makeText(this, getString(R.string.sd_full), Toast.LENGTH_SHORT).show();
            } else if (message.startsWith(CMD_ACK_Control_Recording_On_NO_SDCARD)) {//没插卡
                Toast.makeText(this, getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Recording clock: a countdown from Long.MAX_VALUE that, in effect, only ticks, once every 500
     * ms. The red point blinks, and the text advances only on ticks that show the point, so the
     * count rises once per second. The clock stops itself if the socket service reports no
     * connection.
     */
    class SecondTimer extends CountDownTimer {
        int timer;

        public SecondTimer(int timer) {
            super(Long.MAX_VALUE, 500);
            this.timer = timer;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (!Constant.socketServiceConnect) {
                stopSecondTimer();
                return;
            }
            if (mRecord_point.getVisibility() == View.INVISIBLE) {
                mRecord_point.setVisibility(View.VISIBLE);
                mRecord_text.setText(Utility.time2String(timer));
                timer++;
            } else if (mRecord_point.getVisibility() == View.VISIBLE) {
                mRecord_point.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Starts the clock at the given number of seconds unless one already runs, so periodic busy
     * replies do not reset it.
     */
    private void startSecondTimer(int time) {
        if (secondTimer != null) {
            return;
        }
        if (mLl_recordFlag.getVisibility() != View.VISIBLE) {
            mLl_recordFlag.setVisibility(View.VISIBLE);
        }
        secondTimer = new SecondTimer(time);
        secondTimer.start();
    }

    /**
     * Stops the clock and resets the recording flag, the indicator and the icon.
     */
    private void stopSecondTimer() {
        if (secondTimer != null) {
            secondTimer.cancel();
            secondTimer = null;
        }
        mLl_recordFlag.setVisibility(View.INVISIBLE);
        mRecord_text.setText("00:00");
        mIsRecording = false;
        mIv_video.setImageResource(R.mipmap.recording_off);
    }

    /**
     * Parses TOTALSIZE:t,FREESIZE:f, where f may be followed by a comma and a full-card marker. It
     * shows the free share after keeping 10 % of the card in reserve. For t = 1000 and f = 550:
     * (550 - 100) / 900 * 100 = 50 %. Any f below 100 shows 0 %.
     */
    private void splitSdcard(String message) {
        String[] split = message.split("TOTALSIZE:");
        String[] split2 = split[1].split(",FREESIZE:");

        Log.e(TAG, "delRecMsg: === " + split2[0]);
        Log.e(TAG, "delRecMsg: *** " + split2[1]);
        int totalSize = Integer.parseInt(split2[0]);
        int freeSize;
        if (split2[1].toString().contains("CMD_GET_ACK_SDCARD_FULL")) {
            freeSize = Integer.parseInt(split2[1].substring(0, split2[1].toString().indexOf(",")));
        } else {
            freeSize = Integer.parseInt(split2[1]);
        }
        // 预留10%空间后的剩余百分比
        if ((freeSize) < 0.1 * totalSize) {
            mFreeSdcardPrecent = 0;
        } else {
            mFreeSdcardPrecent = ((float) freeSize - (float) (0.1 * totalSize)) / (float) (0.9 * totalSize) * 100;
        }
        mTv_sdcard.setText((int) mFreeSdcardPrecent + "%");
    }

    /**
     * Posts to mHandler so the surface view is shown on the main thread.
     */
    @Override
    public void OnStreamInfo(int nWidth, int nHeigh) {
        Log.e(TAG, "OnStreamInfo: nWidth=" + nWidth + "nHeigh=" + nHeigh);
        mHandler.sendEmptyMessage(WHAT_UPDATE_STREAM_INFO);
    }

    /**
     * Stream callback from WF_AVObj. The first packet decides the display path: codec 8 marks the
     * stream as MJPEG and switches to the image view. A codec-1 packet carries an address: bytes 4
     * to 7 are the IPv4 octets, and bytes 9 and 8 are the port's high and low bytes. For example,
     * 0x1F and 0x90 give 8080. The result becomes an http URL that mHandler connects to.
     */
    @Override
    public void OnStream(int nCodecId, byte[] data, int nDataSize) {
        Log.e(TAG, "OnStream: " + nCodecId);
        if (!m_bRecvDeviceData) {
            m_bRecvDeviceData = true;

            if (nCodecId == 8) {
                m_bMJpegVideo = true;
                Message msg = mHandler.obtainMessage();
                msg.what = WHAT_MJPEG_ARRIVED;
                mHandler.sendMessage(msg);
            } else {
                m_bMJpegVideo = false;
            }
        }
        if (nCodecId == 1) {
            if (data != null && data.length >= nDataSize) {
                String ip;
                int http_service_port;

                http_service_port = 0;
                http_service_port |= data[9] & 0xFF;
                http_service_port <<= 8;
                http_service_port |= data[8] & 0xFF;

                ip = String.format("http://%d.%d.%d.%d:%d/1/mjpeg", data[4] & 0xFF, data[5] & 0xFF, data[6] & 0xFF, data[7] & 0xFF,
                        http_service_port);

                Message msg = mHandler.obtainMessage();
                msg.what = WHAT_GET_AV_IP_MSG;
                msg.obj = ip;

                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void OnMsg(int nCmdType, byte[] buf, int nLen) {
        Log.e(TAG, "OnMsg: nCmdType== " + nCmdType);
    }

    /**
     * Tears down what onCreate and initData started, roughly in reverse: the follow session,
     * receivers, stream and video, sender, message timer, TCP and UDP links, EventBus and socket.
     * Setting mOpencvMode to false ends the gesture loop. The static gear and ultrasonic flags are
     * set here from Constant for the next screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSsid = null;
        enterIntoCount = 0;
        mOpencvMode = false;
        if (mFollow_switch != null) {
            // Closes tracking if it is running or its switch is on, so the tracker thread ends.
            if (startFollow || mFollow_switch.isChecked()) {
                sendTraceClose();
            }
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        unregisterReceiver(mWifiStateBroadcast);
        // Asks the device to stop the stream before the video object is torn down.
        mSocketService.sendMsg("CMD_RTP_TS_TRANS_STOP", false);
        destroyAV();
        stopSendCommand();
        // mSpeedGearFlag follows the device gear, and mUltra_sw_flag is set from
        // Constant.ultrasonicState.
        if (Constant.high_low_gear == 0) {//低速档
            MasterVideoPlayerActivity.mSpeedGearFlag = false;
        } else if (Constant.high_low_gear == 1) {//高速档
            MasterVideoPlayerActivity.mSpeedGearFlag = true;
        }
        if (Constant.ultrasonicState == 0) {
            mUltra_sw_flag = true;
        } else if (Constant.ultrasonicState == 1) {
            mUltra_sw_flag = false;
        }
        if (mExceptionTextTimer != null) {
            mExceptionTextTimer.cancel();
            mExceptionTextTimer = null;
        }
        if (TcpMessageTool.isConnectComplete) {
            TcpMessageTool.getInstance().close();
        }
        if (UdpMessageTool.isConnectComplete) {
            UdpMessageTool.getInstance().close();
        }
        // A status packet still queued would restart the sender, stopped above, for this closed screen.
        recHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        if (priorityBlockingQueue != null) {
            priorityBlockingQueue.clear();
        }
        if (mSocketService != null) {
            mSocketService.closeSocket();
            mSocketService = null;
        }
        // Tells the rest of the app the device link is gone: the one-device and Wi-Fi flags are
        // cleared and a wifiDisconnected event is posted.
        MainActivity.mIsOneDevice = false;
        Constant.wifiIsConnected = false;
        EventBusMessage message = new EventBusMessage("wifiDisconnected", null);
        EventBus.getDefault().post(message);
        Log.e(TAG, "onDestroy:MainActivity.mIsOneDevice= " + MainActivity.mIsOneDevice);
        // Unchecking gravity fires onCheckedChanged, which unregisters the sensor listener and
        // recentres the right stick.
        if (Constant.gravityChecked) {
            mSw_flight_gravitymodel.setChecked(false);
        }
        // Stops the two loops that repost themselves.
        if (mHandler != null) {
            mHandler.removeMessages(GET_VIDEO_RECORDING);
            mHandler.removeMessages(FRAMENUMTEST);
        }
        if (mSoundPoolHelper != null) {
            mSoundPoolHelper.release();
        }

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Handles the switches of the smart-mode and flight-settings popups, including setChecked
     * calls from code that change their state. Most branches set a 2 s hold, so the next status
     * updates do not flip the switch back.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // Fragyuck is sent to the device at once as a text command.
            case R.id.layout_popwin_flight_fragyuck_switch:
                if (isChecked) {
                    mSocketService.sendMsg("CMD_SET_FLYCTL_CMD|CMD_FRAGYUCK:1;", false);
                } else {
                    mSocketService.sendMsg("CMD_SET_FLYCTL_CMD|CMD_FRAGYUCK:0;", false);
                }
                mIsFragyuckFlag = true;
                mHandler.sendEmptyMessageDelayed(FRAGYUCK_TIMEOUT, 2000);
                break;
            // Gear only changes the flag that createCommand sends in each packet.
            case R.id.layout_popwin_flight_gear_switch:
                if (isChecked) {//如果勾选了，为1是高档位
                    mSpeedGearFlag = true;
                } else {//如果没有勾选，为0是低档位,
                    mSpeedGearFlag = false;
                }
                mIsSpeedGearFlag = true;
                mHandler.sendEmptyMessageDelayed(SPEED_GEAR_TIMEOUT, 2000);
                break;
            case R.id.layout_popwin_smartmode_gesture_control_switch:
                // Gesture control and follow exclude each other, since each disables the other's
                // switch. Turning gesture on starts the recognition thread and sets f_spiral.
                // Turning it off ends the loop after the current frame and clears the bit.
                if (isChecked) {//开启手势控制功能
                    startCaffeMobile();
                    if (mMyFrameLayout.getVisibility() != View.VISIBLE) {
                        mMyFrameLayout.setVisibility(View.VISIBLE);
                    }
                    f_spiral = 1;
                    mFollow_switch.setEnabled(false);
                } else {
                    mOpencvMode = false;
                    if (mMyFrameLayout.getVisibility() != View.GONE) {
                        mMyFrameLayout.setVisibility(View.GONE);
                    }
                    f_spiral = 0;
                    mFollow_switch.setEnabled(true);
                }
                if (mPopupWindowSmartMode != null) {
                    mPopupWindowSmartMode.dismiss();
                }
                break;
            // Ultrasonic only changes the flag for the packet; the inverted hold flag pauses
            // mirroring for 2 s.
            case R.id.layout_popwin_flight_ultra_switch:
                if (isChecked) {
                    mUltra_sw_flag = true;
                } else {
                    mUltra_sw_flag = false;
                }
                mIsUltrasonic_timeout_flag = false;
                mHandler.sendEmptyMessageDelayed(ULTRASONIC_TIMEOUT, 2000);
                break;
            // Checked means Japanese stick mode. Gravity steering is turned off, and the flag
            // makes value2SendBytes swap the vertical channels. The choice is stored and both
            // rocker backgrounds are swapped.
            case R.id.layout_popwin_flight_american_handle:
                if (isChecked) {
                    mSw_flight_gravitymodel.setChecked(false);
                    Constant.americanHandle = false;
                    mIsAmericanHandleFlag = false;
                    SharePreferenceUtils.setBoolean(this, Constant.japanKey, true);
                    Bitmap bmpLeftJpRockerBg = BitmapFactory.decodeResource(getResources(), R.mipmap.japan_left);
                    Bitmap bmpRightJpRockerBg = BitmapFactory.decodeResource(getResources(), R.mipmap.japan_right);
                    mControl_left.setBmpRockerBg(bmpLeftJpRockerBg);
                    mControl_right.setBmpRockerBg(bmpRightJpRockerBg);
                    mControl_left.invalidate();
                    mControl_right.invalidate();
                } else {
                    Constant.americanHandle = true;
                    mIsAmericanHandleFlag = true;
                    SharePreferenceUtils.setBoolean(this, Constant.japanKey, false);
                    Bitmap bmpLeftRockerBg = BitmapFactory.decodeResource(getResources(), R.mipmap.left_flywaycontrolrange);
                    Bitmap bmpRightRockerBg = BitmapFactory.decodeResource(getResources(), R.mipmap.right_flywaycontrolrange);
                    mControl_left.setBmpRockerBg(bmpLeftRockerBg);
                    mControl_right.setBmpRockerBg(bmpRightRockerBg);
                    mControl_left.invalidate();
                    mControl_right.invalidate();
                }
                break;
            // Gravity steering and Japanese mode exclude each other. When on, the orientation
            // sensor feeds the right rocker at the fastest rate through onSensorChanged. When off,
            // the listener is removed and the right stick is recentred.
            case R.id.layout_popwin_flight_gravitymodel_switch:
                Constant.gravityChecked = isChecked;
                if (isChecked) {//打开重力感应
                    mSw_flight_american_handle.setChecked(false);
                    mControl_right.setSensor(isChecked);
                    mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_FASTEST);
                } else {
                    mControl_right.setSensor(isChecked);
                    mSensorManager.unregisterListener(this);
                    mControl_right.resetPosition();
                }
                break;
            // Opens or closes follow mode and pauses mirroring of the device's follow state for 2
            // s.
            case R.id.layout_popwin_smartmode_follow_switch:
                mFollowStateUpdateFlag = true;
                if (isChecked) {
                    sendTraceOpen();
                    mGesture_switch.setEnabled(false);
                } else {
                    sendTraceClose();
                    mGesture_switch.setEnabled(true);
                }
                if (mPopupWindowSmartMode != null) {
                    mPopupWindowSmartMode.dismiss();
                }
                mHandler.sendEmptyMessageDelayed(UPDATEFOLLOW_STATE, 2000);
                break;
        }
    }

    /**
     * Enters follow mode: sets the follow bit, hides the flight controls and shows the overlay
     * where the user draws a box. Tracking starts only once a box is drawn, through
     * sendTracePoint.
     */
    private void sendTraceOpen() {
        h_trace = 1;
        mFollowCmdFlag = true;
        if (mAutoLl_flyControl.getVisibility() != View.GONE) {
            mAutoLl_flyControl.setVisibility(View.GONE);
        }
        if (mCustomSurfaceView.getVisibility() != View.VISIBLE) {
            mCustomSurfaceView.setVisibility(View.VISIBLE);
        }
        mGesture_switch.setEnabled(false);
    }

    /**
     * Watches connectivity changes for this screen. The first broadcast after registration is
     * skipped, because CONNECTIVITY_ACTION is sticky and is delivered on registration. A loss of
     * connection stops local recording, disconnects the video and shows a dialog. Reconnecting to
     * a Wi-Fi network that NetUtils.isSunFlowerWifi accepts replaces that dialog with a reconnect
     * tip.
     */
    private class WifiStateBroadcast extends BroadcastReceiver {
        private AlertDialog mDisconnectDialog;
        private boolean isFirstConnect = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {//链接发送变化
                if (isFirstConnect) {//首次链接不做操作
                    isFirstConnect = false;
                    return;
                }
                NetworkInfo wifiInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (wifiInfo != null) {
                    if (NetworkInfo.State.CONNECTED == wifiInfo.getState() && wifiInfo.isAvailable()) {//已经连接
                        if (wifiInfo.getType() == ConnectivityManager.TYPE_WIFI) {//wifi连接
                            if (NetUtils.isSunFlowerWifi(MyApplication.getContext())) {//sunflower
                                if (mDisconnectDialog != null) {
                                    if (mDisconnectDialog.isShowing()) {
                                        mDisconnectDialog.dismiss();
                                    }
                                }
                                DialogUtils.showAlert(MasterVideoPlayerActivity.this, getString(R.string.tips), getString(R.string.reconnect),
                                        getString(R.string.dialog_ok), null, null, null);
                            }
                        }
                    } else {//断开链接
                        if (mIsRecording) {
                            if (m_objAV != null) {
                                m_objAV.API_RecordStop();
                            }
                        }
                        if (m_objAV != null) {
                            m_objAV.API_Disconnect();
                        }
                        mDisconnectDialog = DialogUtils.showAlert(MasterVideoPlayerActivity.this, getString(R.string.tips), getString
                                        (R.string.wifi_disconnect),
                                getString(R.string.dialog_ok), null, null, null);
                    }
                }
            }
        }
    }

    /**
     * Sensor tilt drives the right stick only while it is touched; otherwise the stick is
     * recentred.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mControl_right.mIsDownFlag) {
            mControl_right.setSensor(true);
            mControl_right.setSensorListener(event);
        } else {
            mControl_right.resetPosition();
        }
    }

    private int mSpiralCount;

    /**
     * Builds one control packet on the sender timer thread from the shared flags and stick
     * positions, and sends it over UDP. The serial counts from 1 to 255, then 0. The command word
     * starts at 0x0010 and gains the gear, ultrasonic and follow bits. For example, high gear with
     * ultrasonic off and follow on gives 0x0010 | 0x0100 | 0x0200 | 0x0020 = 0x0330.
     */
    private void createCommand() {
        ++mSerialNum;
        if (mSerialNum > 255) {
            mSerialNum = 0;
        }
        mFlyDataBean.header = 0x55;
        mFlyDataBean.serialNum = (char) mSerialNum;
        mFlyDataBean.mData = new FlyDataBean.Data();
        mFlyDataBean.mData.cmd = 0;
        // The speed gear adds 0x0100 on top of the always-present 0x0010.
        if (mSpeedGearFlag) {//高速
            mFlyDataBean.mData.cmd = CMD_FLYCTL | MSG_CMD_SPEED_GEAR;
        } else {//低速
            mFlyDataBean.mData.cmd = CMD_FLYCTL;
        }
        // Bit 0x0200 is inverted: cleared means ultrasonic on, set means off.
        if (mUltra_sw_flag) {
            mFlyDataBean.mData.cmd = mFlyDataBean.mData.cmd & MSG_CMD_ULTRASONIC_OFF_CLEAR;//打开超声波
        } else {
            mFlyDataBean.mData.cmd = mFlyDataBean.mData.cmd | MSG_CMD_ULTRASONIC_OFF;//关闭超声波
        }
        if (mFollowCmdFlag) {//跟随：置位0x0020
            mFlyDataBean.mData.cmd = mFlyDataBean.mData.cmd | CMD_FOLLOW;
        } else {//清除0x0020
            mFlyDataBean.mData.cmd = mFlyDataBean.mData.cmd & CMD_FOLLOW_CLEAR;
        }
        mFlyDataBean.tail = (char) 0xAA;

        // Stick values map the knob centre's range, from radius to width minus radius, onto 0 to
        // 255; vertical axes are inverted so up is high. A centred stick sends 128, and results
        // from 102 to 148 snap to 128 as a dead zone. Example: width 400, radius 50, right X at
        // 260 gives (260 - 50) * 255 / 300 = 178.5, sent as 178.
        if (rightX == mViewWidth / 2) {
            mFlyDataBean.mData.buf[0] = (char) 128;
        } else {
            mFlyDataBean.mData.buf[0] = (char) (int) ((rightX - mRockerR) * 255 / mEffective);
            if (mFlyDataBean.mData.buf[0] < 149 && mFlyDataBean.mData.buf[0] > 101) {
                mFlyDataBean.mData.buf[0] = (char) 128;
            }
        }
        if (rightY == mViewHeight / 2) {
            mFlyDataBean.mData.buf[1] = (char) 128;
        } else {
            mFlyDataBean.mData.buf[1] = (char) (int) (255 - ((rightY - mRockerR) * 255 / mEffective));
            if (mFlyDataBean.mData.buf[1] < 149 && mFlyDataBean.mData.buf[1] > 101) {
                mFlyDataBean.mData.buf[1] = (char) 128;
            }
        }
        if (leftY == mViewHeight / 2) {
            mFlyDataBean.mData.buf[2] = (char) 128;
        } else {
            mFlyDataBean.mData.buf[2] = (char) (255 - (int) ((leftY - mRockerR) * 255 / mEffective));
            if (mFlyDataBean.mData.buf[2] < 149 && mFlyDataBean.mData.buf[2] > 101) {
                mFlyDataBean.mData.buf[2] = (char) 128;
            }
        }
        if (leftX == mViewWidth / 2) {
            mFlyDataBean.mData.buf[3] = (char) 128;
        } else {
            mFlyDataBean.mData.buf[3] = (char) (int) ((leftX - mRockerR) * 255 / mEffective);
            if (mFlyDataBean.mData.buf[3] < 149 && mFlyDataBean.mData.buf[3] > 101) {
                mFlyDataBean.mData.buf[3] = (char) 128;
            }
        }
        // Eight 0/1 digits read as binary, with h_trace first. For example, only c_stop and
        // h_trace set gives 10000100 = 132.
        String functionBits = h_trace + "" + g_surround + "" + f_spiral + "" + e_away + "" + d_towering + "" + c_stop + "" + b_start + "" + a_return;
        mFlyDataBean.mData.buf[4] = (char) Integer.parseInt(functionBits, 2);
        // Each offset becomes two bytes, in the order short2Byte returns them.
        byte[] detaX = TcpMessageTool.short2Byte(mDetaX);
        mFlyDataBean.mData.buf[5] = (char) detaX[0];
        mFlyDataBean.mData.buf[6] = (char) detaX[1];
        byte[] detaY = TcpMessageTool.short2Byte(mDetaY);
        mFlyDataBean.mData.buf[7] = (char) detaY[0];
        mFlyDataBean.mData.buf[8] = (char) detaY[1];
        byte[] detaZ = TcpMessageTool.short2Byte(mDetaZ);
        mFlyDataBean.mData.buf[9] = (char) detaZ[0];
        mFlyDataBean.mData.buf[10] = (char) detaZ[1];

        mFlyDataBean.mData.buf[11] = (char) mGesture_x;
        mFlyDataBean.mData.buf[12] = (char) mGesture_y;

        // The command word goes through the same conversion, and value2SendBytes stores its two
        // bytes in reverse order.
        byte[] cmd = TcpMessageTool.short2Byte((short) mFlyDataBean.mData.cmd);
        byte[] sendBytes = value2SendBytes(cmd);
        try {
            StringBuilder sb;
            sb = new StringBuilder();
            if (sendBytes != null) {
                UdpMessageTool.getInstance().send(sendBytes);
            }
            for (int i = 0; i < sendBytes.length; i++) {
                String s = Integer.toHexString(sendBytes[i] & 0xFF);
                if (s.length() == 1) {
                    sb.append("0");
                }
                sb.append(s).append(" ");
            }
        } catch (IOException e) {
            // A send error marks UDP as disconnected, which makes the timer skip packets until the
            // flag is set again.
            Log.e(TAG, "createCommand: TcpMessageTool send error====" + e);
            UdpMessageTool.isConnectComplete = false;
            e.printStackTrace();
        }
    }

    /**
     * Stops the sender and clears mTimer. The next UDP status packet in recHandler then starts a
     * new sender after resyncing the gear and ultrasonic flags.
     */
    public void stopSendCommand() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    private byte[] mFlyData;

    /**
     * Lays out the 21-byte packet in a reused array: 0 header, 1 serial, 2-3 command word, 4 right
     * X, 5 and 6 right Y and left Y (swapped in Japanese mode), 7 left X, 8 function bits, 9-14
     * tracking offsets, 15-16 gesture values, 17-18 zero, 19 checksum, 20 tail. The array is
     * shared, so each packet overwrites the last.
     */
    private byte[] value2SendBytes(byte[] cmd) {
        if (mFlyData == null) {
            mFlyData = new byte[21];
        }
        mFlyData[0] = (byte) mFlyDataBean.header;
        mFlyData[1] = (byte) mFlyDataBean.serialNum;
        //CMD
        mFlyData[2] = cmd[1];
        mFlyData[3] = cmd[0];
        mFlyData[4] = (byte) mFlyDataBean.mData.buf[0];
        //美国手法 和日本手法是对应的
        if (mIsAmericanHandleFlag) {
            mFlyData[5] = (byte) mFlyDataBean.mData.buf[1];
            mFlyData[6] = (byte) mFlyDataBean.mData.buf[2];
        } else {//交换日本手法
            mFlyData[5] = (byte) mFlyDataBean.mData.buf[2];
            mFlyData[6] = (byte) mFlyDataBean.mData.buf[1];
        }

        mFlyData[7] = (byte) mFlyDataBean.mData.buf[3];
        mFlyData[8] = (byte) mFlyDataBean.mData.buf[4];
        mFlyData[9] = (byte) mFlyDataBean.mData.buf[5];
        mFlyData[10] = (byte) mFlyDataBean.mData.buf[6];
        mFlyData[11] = (byte) mFlyDataBean.mData.buf[7];
        mFlyData[12] = (byte) mFlyDataBean.mData.buf[8];
        mFlyData[13] = (byte) mFlyDataBean.mData.buf[9];
        mFlyData[14] = (byte) mFlyDataBean.mData.buf[10];

        mFlyData[15] = (byte) mFlyDataBean.mData.buf[11];
        mFlyData[16] = (byte) mFlyDataBean.mData.buf[12];

        mFlyData[17] = 0x00;
        mFlyData[18] = 0x00;

        // 异或校验
        byte xor = mFlyData[1];
        // The checksum XORs bytes 1 through 18; the header and tail are left out.
        for (int i = 2; i < mFlyData.length - 2; i++) {
            xor = (byte) (xor ^ mFlyData[i]);
        }

        mFlyData[mFlyData.length - 2] = (byte) (xor & 0xFF);

        mFlyData[mFlyData.length - 1] = (byte) mFlyDataBean.tail;

        return mFlyData;
    }

    private float mViewWidth, mViewHeight, mRockerR, mEffective;

    private boolean mIsUp2interval;

    /**
     * When the finger lifts after a long press on a motor button, sends release state 3. Returning
     * false lets the view carry on with its own click and long-click handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {//松开时结束长按
            switch (v.getId()) {
                case R.id.act_master_iv_scemeTop:
                    Log.e("onTouch", "onTouch: 上松开");
                    if (mIsUpLongClick) {
                        mSocketService.sendMsg("CMD_Control_Motor|direc=" + mDirecTop + ",state=" + mLongRelease, false);
                    }
                    break;
                case R.id.act_master_iv_scemeDown:
                    Log.e("onTouch", "onTouch: 下松开");
                    if (mIsDownLongClick) {
                        mSocketService.sendMsg("CMD_Control_Motor|direc=" + mDirecBottom + ",state=" + mLongRelease, false);
                    }
                    break;
            }
        }
        return false;
    }

    private int mSurroundCount;

    /**
     * Starts gesture recognition. It first waits on the main thread for a previous gesture thread
     * to finish, which happens once mOpencvMode is false. It then loads the model files copied in
     * onCreate and starts a thread that processes 1280x720 frames until mOpencvMode is cleared.
     */
    private void startCaffeMobile() {
        // A thread of an earlier start, its switch since turned off, first ends its loop and
        // clears its reference, so a new thread is made below.
        Thread oldThread = mOpenCvThread;
        if (oldThread != null) {
            try {
                oldThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        File sdcard_prototxt = new File(getFilesDir(), "MobileNetSSD.prototxt");
        File sdcard_caffemodel = new File(getFilesDir(), "MobileNetSSD_45000.caffemodel");
        mCaffeMobile = new CaffeMobile();
        mCaffeMobile.AlgGesture_Init(sdcard_prototxt.getAbsolutePath(), sdcard_caffemodel.getAbsolutePath());
        mAlgPatternsBean = new AlgPatternsBean();
        mAlgPatternsBean.ptArr = new PointBean[12];
        if (mOpenCvThread == null) {
            mOpenCvThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int inputWidth = 1280;
                    int inputHeight = 720;
                    int inputSize = 1280 * 720 * 3 / 2;
                    byte[] inputs = new byte[inputSize];
                    // For each frame, event 2 posts MSG_GESTURE after 1 s and event 3 posts
                    // MSG_GESTURE_PHOTO. The detected boxes, or null when there are none, go to
                    // the overlay.
                    while (mOpencvMode) {
                        synchronized (WF_AVObj.class) {
                            if (m_objAV != null) {
                                System.arraycopy(m_objAV.getM_threadPlayVideo().getOut_yuv420_2alg(), 0, inputs, 0, inputSize);
                            }
                        }
                        mCaffeMobile.AlgGesture_Process(null, inputs, inputWidth, inputHeight, mAlgPatternsBean, false);
                        if (mAlgPatternsBean.event == 2) {
                            Message gestureMsg = Message.obtain();
                            gestureMsg.what = MSG_GESTURE;
                            gestureMsg.obj = mAlgPatternsBean;
                            mHandler.sendMessageDelayed(gestureMsg, 1000);
                        } else if (mAlgPatternsBean.event == 3) {
                            Message photoMsg = Message.obtain();
                            photoMsg.what = MSG_GESTURE_PHOTO;
                            mHandler.sendMessage(photoMsg);
                        }

                        if (mAlgPatternsBean.n_rt != 0) {
                            int x1 = mAlgPatternsBean.ptArr[0].x1;
                            int y1 = mAlgPatternsBean.ptArr[0].y1;
                            int x2 = mAlgPatternsBean.ptArr[0].x2;
                            int y2 = mAlgPatternsBean.ptArr[0].y2;
                            // Boxes arrive in 1280x720 coordinates and are scaled to screen pixels
                            // before posting.
                            PointBean[] caffeRtArr = rectPoint2Screen_caffe(null, mAlgPatternsBean.ptArr, mAlgPatternsBean.n_rt);
                            Message rectMsg = Message.obtain();
                            rectMsg.what = MSG_REFRESH_RECT;
                            rectMsg.obj = caffeRtArr;
                            mHandler.sendMessage(rectMsg);
                        } else {
                            Message rectMsg = Message.obtain();
                            rectMsg.what = MSG_REFRESH_RECT;
                            rectMsg.obj = null;
                            mHandler.sendMessage(rectMsg);
                        }
                    }
                    // On exit the thread clears its own reference, so the next startCaffeMobile
                    // creates a new Thread; a finished Thread cannot be started again.
                    mOpencvMode = false;
                    //释放新建线程
                    mOpenCvThread = null;
                }
            });
        }
        // The loop flag is set before start, so the new thread does not exit at once.
        mOpencvMode = true;
        mOpenCvThread.start();
    }

    /**
     * Scales the first ntrk boxes from 1280x720 to the screen. With a 1920x1080 screen both ratios
     * are 1.5, so (100,50)-(300,250) becomes (150,75)-(450,375). The labels are copied unchanged.
     */
    private PointBean[] rectPoint2Screen_caffe(Bitmap src, PointBean[] rt, int ntrk) {
        PointBean[] ptsOut = new PointBean[ntrk];
        float fwRatio = Constant.WIDTH / 1280.0f;
        float fhRatio = Constant.HEIGHT / 720.0f;
        for (int i = 0; i < ntrk; i++) {
            PointBean pt = new PointBean();
            pt.x1 = (int) (rt[i].x1 * fwRatio);
            pt.y1 = (int) (rt[i].y1 * fhRatio);

            pt.x2 = (int) (rt[i].x2 * fwRatio);
            pt.y2 = (int) (rt[i].y2 * fhRatio);
            pt.lable = rt[i].lable;
            ptsOut[i] = pt;
        }
        return ptsOut;
    }
}
