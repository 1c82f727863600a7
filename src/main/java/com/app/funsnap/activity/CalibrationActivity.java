/*
 * Runs compass and accelerometer calibration of the flight controller. At start it sends a start
 * string through SocketService; once the local broadcast arrives it binds UdpMessageTool to
 * mHandler. A calibration button opens a progress dialog and starts a Timer that sends a 21-byte
 * frame every 30 ms. The frame first carries command 0, and a delayed handler message 500 ms later
 * switches it to the compass or accelerometer bit. Each UDP message delivered to the handler goes
 * through dealUdpMessageStatus and then checkStatus, which reads Constant.Magnetic and
 * Constant.gyroscope to advance the dialog and stop the stream. The single mTimer field is shared
 * by all these paths, so each sendCommand call here is preceded by stopSendCommand.
 */
package com.app.funsnap.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.funsnap.R;
import com.app.funsnap.base.MyApplication;
import com.app.funsnap.bean.Constant;
import com.app.funsnap.bean.FlyDataBean;
import com.app.funsnap.network.SocketService;
import com.app.funsnap.utils.TcpMessageTool;
import com.app.funsnap.utils.UdpMessageTool;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class CalibrationActivity extends BaseActivity implements View.OnClickListener {

    public static final String CMD_ACK_FLYCTL_ADJUST_STOP = "CMD_ACK_FLYCTL_ADJUST_STOP";
    public static final String CMD_ACK_FLYCTL_ADJUST_START = "CMD_ACK_FLYCTL_ADJUST_START";
    private Button mBtn_magnetic;
    private Button mBtn_accelerometer;
    private AlertDialog mAlertDialog;
    private AlertDialog mAccelerometerDialog;
    private ImageView mIv_arrow_back;
    private SocketService mSocketService;
    private static final String TAG = CalibrationActivity.class.getName();
    //指令通道位
    private static final int MSG_CMD_COMPASS_ADJUST = 0x01;        //地磁校准
    private static final int MSG_CMD_ACCELEROMETER_ADJUST = 0x02;        //加速度校准
    /**
     * OR'd into the command word, together with CMD_FLYCTL, only when Constant.high_low_gear is
     * non-zero.
     */
    private static final int MSG_CMD_SPEED_GEAR = 0x100;        //升降调速切换
    /**
     * Bit 0x10 is set in the command word of every frame createCommand builds, in both gear
     * branches.
     */
    private static final int CMD_FLYCTL = 16;

    /**
     * Incremented before each frame is built, so the first frame carries 1 and the sequence wraps
     * from 255 back to 0.
     */
    private int mSerialNum;        //序列号记录,0-255
    /**
     * Allocated once at 21 bytes and overwritten for each frame; bytes 8 to 18 are never written
     * and stay zero.
     */
    private byte[] mFlyData;
    private FlyDataBean mFlyDataBean=new FlyDataBean();
    private Timer mTimer;
    private TextView mMagnetic_tv;
    /**
     * Cleared on each compass button press and on the completion click, so step two seen in an
     * earlier run cannot mark the next run complete.
     */
    boolean mCompassStepTwoFlag;
    private ImageView mMagnetic_iv;
    private Button mMagnetic_btn;
    /**
     * Both timeouts are posted 500 ms after a button press; their handler cases swap the command-0
     * stream for the matching adjust command.
     */
    private static final int ACC_ADJUST_TIMEOUT=0x000A;//加速度校准超时消息
    private static final int COMPASS_ADJUST_TIMEOUT=0x000B;//地磁校准超时消息
    private TextView mMagnetic_description_tv;
    private Button accelerometer_btn;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * checkStatus can update views from handleMessage.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case UdpMessageTool.NET_UDP_INIT_ERROR:
                    Log.e(TAG, "handleMessage: Udp 初始化错误");
                    break;
                case UdpMessageTool.NET_UDP_RECEIVE_MESSAGE_SUCCESS:
                    // The datagram bytes arrive in msg.obj; dealUdpMessageStatus is called before
                    // checkStatus, so checkStatus reads the Constant values after it.
                    byte[] d = (byte[]) msg.obj;
                    dealUdpMessageStatus(d);
                    checkStatus();
                    break;
                case COMPASS_ADJUST_TIMEOUT:
                    stopSendCommand();
                    sendCommand(MSG_CMD_COMPASS_ADJUST);
                    break;
                case ACC_ADJUST_TIMEOUT:
                    stopSendCommand();
                    sendCommand(MSG_CMD_ACCELEROMETER_ADJUST);
                    break;
            }
        }
    };
    private TextView accelerometer_tv;
    private boolean mAccelerometerFlag;
    private boolean mIsClockFlag;
    /**
     * Time of the last accepted compass press, used by the 800 ms debounce in onClick;
     * mLastAccMillis does the same for the accelerometer button.
     */
    private long mLastMagneticMillis;
    private long mLastAccMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is added, so this precedes
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_calibration);
        initView();
        initListener();
        // initListener registers the broadcast receiver before initData sends the start string.
        initData();
    }
    /**
     * Reads Constant.Magnetic and Constant.gyroscope. Compass: 1 stops sending and shows step one.
     * 2 shows step two and sets mCompassStepTwoFlag. 0 after step two marks completion.
     * Accelerometer: 1 stops sending and sets mAccelerometerFlag, and a later 0 marks completion.
     * Without those flags, an idle 0 would look like success.
     */
    private void checkStatus() {
        Log.e(TAG, "checkStatus:Magnetic="+Constant.Magnetic);
        if (Constant.Magnetic==0&&mCompassStepTwoFlag) {
            mMagnetic_btn.setEnabled(true);
            mMagnetic_tv.setText(getString(R.string.complete));
            mMagnetic_btn.setText(getString(R.string.complete));
        }
        // Stopping the timer here means no further frames are sent once the controller reports
        // step one.
        if(Constant.Magnetic==1){
            if(mMagnetic_tv!=null) {
                mMagnetic_tv.setText(getString(R.string.one_step));
                mMagnetic_btn.setText(getString(R.string.one_step_txt));
            }
            stopSendCommand();
        }
        if (Constant.Magnetic==2) {
            mCompassStepTwoFlag=true;
            if(mMagnetic_tv!=null) {
                mMagnetic_tv.setText(getString(R.string.two_step));
            }
            if(mMagnetic_description_tv!=null) {
                mMagnetic_description_tv.setText(getString(R.string.two_step_description));
            }
            if(mMagnetic_iv!=null) {
                mMagnetic_iv.setImageResource(R.mipmap.chuizhi);
            }
            if(mMagnetic_btn!=null) {
                mMagnetic_btn.setText(getString(R.string.two_step_txt));
            }
        }
        // A 0 without mAccelerometerFlag only resets the caption; accelerometer_btn is touched
        // only inside the flag branch, and the flag is set only when the dialog views exist.
        if(Constant.gyroscope==0){
            if (accelerometer_tv!=null) {
                accelerometer_tv.setText(getString(R.string.accelerometer_calibration));
            }
            if (mAccelerometerFlag) {
                accelerometer_btn.setEnabled(true);
                accelerometer_tv.setText(getString(R.string.accelerometer_calibration_complete));
            }
        }
        if(Constant.gyroscope==1){
            stopSendCommand();
            if (accelerometer_tv!=null) {
                accelerometer_tv.setText(getString(R.string.accelerometer_calibration_completeing));
                mAccelerometerFlag = true;
            }
        }
    }
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // UDP messages reach mHandler only after this action runs initUdpMessageTool.
            if ("ACTION_CALIBRATION_ACTIVITY".equals(action)) {
                initUdpMessageTool();
            }
        }
    };

    private void initListener() {
        mBtn_magnetic.setOnClickListener(this);
        mBtn_accelerometer.setOnClickListener(this);
        mIv_arrow_back.setOnClickListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_CALIBRATION_ACTIVITY");
        // Registered with the local broadcast manager, so only in-app broadcasts sent through it
        // arrive; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    private void initData() {
        mSocketService = SocketService.getInstance();
        mSocketService.setContext(this);
        // Announces calibration start over the SocketService connection; onDestroy sends the
        // matching stop string.
        mSocketService.sendMsg("CMD_FLYCTL_ADJUST_START",false);
    }
    private void initUdpMessageTool() {
        // Passing mHandler here is what connects the UdpMessageTool cases in handleMessage to
        // incoming traffic.
        UdpMessageTool.getInstance().init(mHandler);
        if (mFlyDataBean==null) {
            mFlyDataBean = new FlyDataBean();
        }
    }
    private void initView() {
        mBtn_magnetic = findViewById(R.id.act_calibration_btn_magnetic);
        mBtn_accelerometer = findViewById(R.id.act_calibration_btn_accelerometer);
        mIv_arrow_back = findViewById(R.id.act_calibration_iv_arrow_back);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_calibration_btn_magnetic:

                long curMillis = System.currentTimeMillis();
                // Presses less than 800 ms apart are ignored: with the last accepted press at
                // 10000 ms, a press at 10500 is dropped and the stored time stays 10000, while one
                // at 10900 is accepted.
                if (curMillis - mLastMagneticMillis <800) {
                    return;
                }
                mLastMagneticMillis = curMillis;
                // The old timer must be stopped first: sendCommand reuses an existing timer, so
                // another task would add a second 30 ms stream.
                stopSendCommand();
                // Command 0 sends frames with only the flight-control and gear bits; the compass
                // bit is added when COMPASS_ADJUST_TIMEOUT fires 500 ms later.
                sendCommand(0);
                mCompassStepTwoFlag=false;
                mHandler.sendEmptyMessageDelayed(COMPASS_ADJUST_TIMEOUT,500);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final View inflate = View.inflate(this, R.layout.magnetic_process, null);
                // These views are kept in fields because checkStatus updates them; they stay null
                // until the first press, hence the null checks there.
                mMagnetic_tv = inflate.findViewById(R.id.layout_magnetic_tv);
                mMagnetic_description_tv = inflate.findViewById(R.id.layout_magnetic_tv_description);
                mMagnetic_iv = inflate.findViewById(R.id.layout_calibration_pop_iv_magnetic);
                mMagnetic_btn = inflate.findViewById(R.id.layout_magnetic_btn);
                builder.setView(inflate);
                mAlertDialog = builder.create();
                mMagnetic_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a button that checkStatus has set to the complete string closes the
                        // dialog; closing returns the stream to command 0.
                        if (mMagnetic_btn.getText().equals(getString(R.string.complete))) {
                            mAlertDialog.dismiss();
                            stopSendCommand();
                            sendCommand(0);
                            mCompassStepTwoFlag=false;
                        }
                    }
                });
                if (!mAlertDialog.isShowing()) {
                    mAlertDialog.show();
                }
                mAlertDialog.setCanceledOnTouchOutside(false);
                break;
            case R.id.act_calibration_btn_accelerometer:

                long curTimemillis = System.currentTimeMillis();
                if (curTimemillis - mLastAccMillis <800) {
                    return;
                }
                mLastAccMillis = curTimemillis;
                stopSendCommand();
                sendCommand(0);
                // Cleared so that a gyroscope value of 0 counts as idle until the controller
                // reports 1 for this run.
                mAccelerometerFlag=false;
                mHandler.sendEmptyMessageDelayed(ACC_ADJUST_TIMEOUT,500);
                AlertDialog.Builder accelerometerBuild = new AlertDialog.Builder(this);
                View inflate1 = View.inflate(this, R.layout.accelerometer_process, null);
                accelerometer_tv = inflate1.findViewById(R.id.layout_accelerometer_tv);
                accelerometer_btn = inflate1.findViewById(R.id.layout_accelerometer_btn);
                accelerometerBuild.setView(inflate1);
                mAccelerometerDialog = accelerometerBuild.create();
                accelerometer_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (accelerometer_btn.getText().equals(getString(R.string.complete))) {
                            mAccelerometerDialog.dismiss();
                            mAccelerometerFlag=false;
                            stopSendCommand();
                            sendCommand(0);
                        }
                    }
                });
                if (!mAccelerometerDialog.isShowing()) {
                    mAccelerometerDialog.show();
                }
                break;
            case R.id.act_calibration_iv_arrow_back:
                finish();
                break;
        }
    }
    /**
     * Builds and sends one frame; it is called from the Timer thread, not the UI thread. Compass
     * adjust in low gear gives 0x01|0x10 = 0x11, and in high gear 0x01|0x10|0x100 = 0x111.
     */
    private void createCommand(int cmd) {
        mSerialNum++;
        // Checked after the increment: 255 becomes 256 and is reset to 0.
        if(mSerialNum>255)
            mSerialNum=0x00;
        mFlyDataBean.header=0x55;
        mFlyDataBean.serialNum= (char) mSerialNum;
        mFlyDataBean.mData=new FlyDataBean.Data();
        mFlyDataBean.mData.cmd=0x00;;
        mFlyDataBean.mData.cmd|=cmd;
        if (Constant.high_low_gear==0) {
            //低速档
            mFlyDataBean.mData.cmd |= CMD_FLYCTL;
        }else{
            mFlyDataBean.mData.cmd |= CMD_FLYCTL | MSG_CMD_SPEED_GEAR;
        }
        // The four buffer bytes are set to 0x80 in every frame built here.
        mFlyDataBean.mData.buf[0]=(char) 0x80;
        mFlyDataBean.mData.buf[1]=(char) 0x80;
        mFlyDataBean.mData.buf[2]=(char) 0x80;
        mFlyDataBean.mData.buf[3]=(char) 0x80;
        mFlyDataBean.tail=0xAA;
        Log.e(TAG, "createCommand: "+mFlyDataBean.mData.cmd);
        // short2Byte splits the command word into two bytes, which value2SendBytes writes at frame
        // offsets 2 and 3 in reverse order of the returned array.
        byte[] cmds = TcpMessageTool.short2Byte((short) mFlyDataBean.mData.cmd);
        byte[] sendBytes = value2SendBytes(cmds);
        try {
            StringBuilder sb = new StringBuilder();
            // With no socket the frame is still built but only logged, not sent.
            if (UdpMessageTool.getInstance().socket!=null) {


                if (sendBytes!=null) {
                    UdpMessageTool.getInstance().send(sendBytes);
                }
            }else{
                Log.e(TAG, "createCommand: socket 为空");
            }
            for (int i = 0; i < sendBytes.length; i++) {
                String hexString = Integer.toHexString(sendBytes[i] & 0xFF);
                if (hexString.length() == 1) {
                    sb.append("0");
                }
                sb.append(hexString).append(" ");
            }
        } catch (IOException e) {
            Log.e(TAG, "createCommand: TcpMessageTool send error===="+e);
            e.printStackTrace();
        }
    }

    /**
     * Fills the shared 21-byte frame: 0 header, 1 serial, 2 and 3 command, 4 to 7 buffer, 8 to 18
     * zero, 19 checksum, 20 tail.
     */
    private byte[] value2SendBytes(byte[] cmd) {
        if (mFlyData==null) {
            mFlyData=new byte[21];
        }
        mFlyData[0]= (byte) mFlyDataBean.header;//帧头
        mFlyData[1]= (byte) mFlyDataBean.serialNum;//序号
        mFlyData[2]= cmd[1];//指令
        mFlyData[3]= cmd[0];//指令
        mFlyData[4]= (byte) mFlyDataBean.mData.buf[0];
        mFlyData[5]= (byte) mFlyDataBean.mData.buf[1];
        mFlyData[6]= (byte) mFlyDataBean.mData.buf[2];
        mFlyData[7]= (byte) mFlyDataBean.mData.buf[3];
        // XOR of bytes 1 through 18, since the loop stops before index 19. The four 0x80 bytes
        // cancel and the zeros add nothing, so serial 0x01 with command 0x0011 gives
        // 0x01^0x00^0x11 = 0x10.
        byte check = mFlyData[1];
        for (int i = 2; i < mFlyData.length - 2; i++) {
            check ^= mFlyData[i];
        }
        mFlyData[mFlyData.length-2]= (byte) (check&0xFF);
        mFlyData[mFlyData.length-1]=(byte) mFlyDataBean.tail;
        return mFlyData;
    }
    /**
     * Schedules fixed-delay ticks every 30 ms starting at once. Ticks before
     * UdpMessageTool.isConnectComplete is true send nothing and do not advance the serial number.
     */
    public void sendCommand(final int cmd){
        Log.e(TAG, "sendCommand: aaaa");
        if (mTimer==null) {
            mTimer = new Timer();
        }
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(UdpMessageTool.isConnectComplete)
                createCommand(cmd);
            }
        },0L,30L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        // Pending timeout messages are dropped first; otherwise one could fire after
        // stopSendCommand, call sendCommand and leave a new timer running.
        mHandler.removeCallbacksAndMessages(null);
        stopSendCommand();
        UdpMessageTool.getInstance().close();
        mSocketService.sendMsg("CMD_FLYCTL_ADJUST_STOP",false);
    }

    /**
     * A cancelled Timer cannot take new tasks, so the field is cleared and sendCommand builds a
     * fresh one.
     */
    private void stopSendCommand() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

}
