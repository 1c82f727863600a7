/*
 * Home screen that looks for a device on the current Wi-Fi over UDP and decides what the connect
 * button does. While the activity is visible, a static Timer calls sendUdp every second. Each call
 * sends CMD_DISCOVER to the Wi-Fi DHCP server address from one shared socket, and recUdp then
 * waits up to 2000 ms for a "WIFINAME:…SID:…END" reply; that reply sets Constant.wifiIsConnected,
 * ConnectIP.IP and the button label. EventBus messages and a connectivity BroadcastReceiver update
 * the static mIsOneDevice flag and the connection state. The connect click reads both flags to
 * open the video player, show a popup that leads to Wi-Fi settings, or ask SocketService for the
 * client count. Start-up also creates the media folders, shows a privacy dialog for Chinese
 * locales and requests missing permissions.
 */
package com.app.funsnap.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.app.funsnap.R;
import com.app.funsnap.adapter.EventBusMessage;
import com.app.funsnap.base.MyApplication;
import com.app.funsnap.bean.ConnectIP;
import com.app.funsnap.bean.Constant;
import com.app.funsnap.network.SocketService;
import com.app.funsnap.service.ArmUpdateIntentService;
import com.app.funsnap.utils.MyPreferenceManager;
import com.app.funsnap.utils.NetUtils;
import com.app.funsnap.utils.PermissionsChecker;
import com.app.funsnap.view.PrivacyDialog;
import com.zhy.autolayout.config.AutoLayoutConifg;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * One onClick serves both the main screen views and the two popup buttons, and it switches on the
 * view id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getName();
    private TextView mReal_name_registration;
    private ImageView mIv_bg;
    private ImageView mIv_pic;
    private ImageView mIv_setting;
    /**
     * Single socket that both sends discovery packets and receives replies. The send thread
     * creates it. The receive thread closes and nulls it after a timeout or I/O error, so the next
     * send binds a fresh one. onDestroy closes it.
     */
    private DatagramSocket udpSendSocket;
    private Button mBtn_guide;
    private Button mBtn_connect;
    /**
     * Non-null while a sender thread runs; sendUdp starts no new thread while it is set, and the
     * thread clears it as its last step.
     */
    private Thread mSendUdpThread;
    /**
     * Same guard for the receiver: a send every 1000 ms does not start a second receiver while one
     * is still blocked for up to 2000 ms.
     */
    private Thread mRecUdpThread;
    private PopupWindow mPopupWindow;
    private View mContentView_popWindow;
    private Button mBtn_back;
    private Button mBtn_gotoset;
    private boolean mIsClickConnectFlag;  //判断是不是点击了连接wifi的按钮
    /**
     * Static together with mBroadcastTimer, so one discovery timer is shared across activity
     * instances. Both being null means none is running, which onResume and the wifiDisconnected
     * event test before starting one.
     */
    public static TimerTask mBroadcastTimerTask;
    private static Timer mBroadcastTimer;
    public static boolean mIsOneDevice;  //是否只有一台设备连接
    private WifiManager mWifiManager;
    private WifiInfo mWifiInfo;
    private String mSSID;

    private static final int UDP_PORT_RECEIVE = 18888;  // udp接受返回的广播包的端口
    private static final int UDP_PORT_SEND = 18889; // udp发送广播包的端口

    private SocketService mSocketService;

    private static final int REQUEST_CODE = 0; // 请求码

    /**
     * Preference key. initData shows the privacy dialog only while it reads false, and false is
     * also the default when the key is absent.
     */
    public static final String PRIVACY = "access_privacy";
    // 所需的全部权限
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.VIBRATE,
            Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.KILL_BACKGROUND_PROCESSES
    };
    private PermissionsChecker mPermissionsChecker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AutoLayoutConifg.getInstance().useDeviceSize().init(this);
        createPath();

        //将当前页面加入activity的管理中，当退出时方便销毁所有的页面
        MyApplication.getInstance().addActivity(this);

        // initView must run first because initListener and initPopwindow attach listeners to the
        // views it finds. initListener also builds mIntentFilter, which registerReceiver below
        // needs, so it must come before that call.
        initView();
        initListener();
        initPopwindow();
        EventBus.getDefault().register(this);
        //发送UDP请求
        sendUdp();
        // The receiver stays registered from here until onDestroy, so connectivity changes are
        // handled even while the activity is stopped.
        registerReceiver(mReceiver, mIntentFilter);

        //启动service
        initData();
        mPermissionsChecker = new PermissionsChecker(this);
        // If any entry of PERMISSIONS is missing, PermissionsActivity is launched with
        // REQUEST_CODE.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)){
            startPermissionsActivity();
        }
    }

    private void initData() {
        // The update service is started on every creation of this activity.
        startService(new Intent(this, ArmUpdateIntentService.class));
        Boolean isAccessPrivacy = MyPreferenceManager.getBoolean(PRIVACY,false);
        // Both conditions must hold, so non-Chinese locales never see the dialog, whatever the
        // preference holds.
        if (isLocaleChinese() && !isAccessPrivacy){
            new PrivacyDialog(this).show();
        }

    }


    /**
     * Checks the language code of the default locale; "zh" is used for both zh_CN and zh_TW, so
     * any Chinese locale returns true.
     */
    public static boolean isLocaleChinese(){
        Locale locale = Locale.getDefault();
        return locale.getLanguage().contains("zh");
    }

    @Override
    protected void onResume() {
        super.onResume();
        createPath();
        // Both fields are null on first start and after stopBroadcastTimer, which onStop calls.
        // Discovery therefore runs only while the screen is visible, unless the wifiDisconnected
        // event restarts it.
        if (mBroadcastTimer == null && mBroadcastTimerTask == null) {
            startBroadcastTimer();
        }
    }

    /**
     * A cancelled java.util.Timer cannot take new tasks, so both fields are nulled. That lets
     * startBroadcastTimer build new ones. The fields are static, so this also stops a timer started
     * by another instance.
     */
    public static void stopBroadcastTimer() {
        if (mBroadcastTimer != null) {
            mBroadcastTimer.cancel();
            mBroadcastTimer.purge();
            mBroadcastTimer = null;
        }
        if (mBroadcastTimerTask != null) {
            mBroadcastTimerTask.cancel();
            mBroadcastTimerTask = null;
        }
    }

    /**
     * Creates whichever static field is missing. A task is scheduled only when a new task is
     * built, so calling this while a task already exists schedules nothing.
     */
    private void startBroadcastTimer() {

        if (mBroadcastTimer == null) {
            mBroadcastTimer = new Timer();
        }
        if (mBroadcastTimerTask == null) {
            mBroadcastTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread. sendUdp is synchronized because it is
                    // also called from the main thread in onCreate and in the receiver.
                    sendUdp();
                }
            };

            // First discovery broadcast fires immediately, then every 1000 ms until
            // stopBroadcastTimer.
            mBroadcastTimer.schedule(mBroadcastTimerTask, 0, 1000);

        }

    }

    private void startAnimator() {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation sa_main_bg = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        sa_main_bg.setRepeatCount(Animation.INFINITE);
        sa_main_bg.setDuration(3000);
        sa_main_bg.setRepeatMode(Animation.REVERSE);
        animationSet.addAnimation(sa_main_bg);
        mIv_bg.startAnimation(animationSet);
    }

    @Subscribe
    public void onEventMainThread(EventBusMessage eventBusMessage) {
        String language = MyPreferenceManager.getString("language","auto");
        switchLanguage(language);
        // The message strings are compared exactly. Any other message changes nothing here except
        // the language call above.
        if ("connect8888".equals(eventBusMessage.message)) {
            Log.e(TAG, "onEventMainThread: 888已连接MainActivity");
            mIsOneDevice = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBtn_connect.setText(getString(R.string.start_fly));
                }
            });
        } else if ("connectmore".equals(eventBusMessage.message)) {
            mIsOneDevice = false;
            // The toast appears only after a connect click, and the flag is cleared, so one click
            // gives at most one "two devices" toast.
            if (mIsClickConnectFlag) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this,getString(R.string.two_devices),Toast.LENGTH_SHORT).show();
                    }
                });

                mIsClickConnectFlag = false;
            }
        } else if ("connectTimeOut8888".equals(eventBusMessage.message)) {
            mIsOneDevice = false;
        } else if ("wifiDisconnected".equals(eventBusMessage.message)) {
            mIsOneDevice = false;
            mBtn_connect.setText(getString(R.string.connect));
            // Losing Wi-Fi restarts discovery even if the connect branch stopped the timer, so a
            // device is looked for again.
            if (mBroadcastTimer == null && mBroadcastTimerTask == null) {
                startBroadcastTimer();
            }
        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消广播监听
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        // These statics outlive the activity, so they are reset here to keep a later instance from
        // starting with a stale connected state.
        Constant.wifiIsConnected = false;
        mIsOneDevice = false;
        stopBroadcastTimer();
        // The field is read once into a local because the receive thread may null it between a
        // null check and close().
        DatagramSocket discoverySocket = udpSendSocket;
        if (discoverySocket != null) {
            discoverySocket.close();
        }
        if (mSocketService != null) {
            mSocketService.closeSocket();
            mSocketService = null;
        }

    }

    private IntentFilter mIntentFilter;

    /**
     * The filter is only built here; onCreate registers it with mReceiver afterwards.
     */
    private void initListener() {
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        mIv_pic.setOnClickListener(this);
        mIv_setting.setOnClickListener(this);
        mBtn_guide.setOnClickListener(this);
        mBtn_connect.setOnClickListener(this);
        String tips = getString(R.string.spannable_tips);
        SpannableString spStr = new SpannableString(tips);
        // The span covers fixed character offsets 16 (inclusive) to 27 (exclusive) of the
        // localized tips string. Every translation must be at least 27 characters long, or setSpan
        // throws IndexOutOfBoundsException.
        spStr.setSpan(new NoUnderLineSpan(this,"https://uas.caac.gov.cn/login"), 16, 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mReal_name_registration.setText(spStr);
        mReal_name_registration.setMovementMethod(LinkMovementMethod
                .getInstance());
    }


    private void initView() {
        mIv_bg = findViewById(R.id.act_main_iv_bg);
        mIv_pic = findViewById(R.id.act_main_iv_pic);
        mIv_setting = findViewById(R.id.act_main_iv_setting);

        mBtn_guide = findViewById(R.id.act_main_btn_guide);
        mBtn_connect = findViewById(R.id.act_main_btn_connect);
        mReal_name_registration = findViewById(R.id.act_main_tv_real_name_registration);

    }


    /**
     * The content view and the window are created only once. The button listeners are set again on
     * each call, which does no harm. The window is not focusable, so the back key goes to
     * onKeyDown rather than to the popup.
     */
    public void initPopwindow() {
        if (mContentView_popWindow == null) {
            mContentView_popWindow = LayoutInflater.from(this).inflate(R.layout.layout_popwin, null);
        }
        mBtn_back = mContentView_popWindow.findViewById(R.id.act_popwindown_btn_back);
        mBtn_gotoset = mContentView_popWindow.findViewById(R.id.act_popwindown_btn_go_to_set);

        mBtn_back.setOnClickListener(this);
        mBtn_gotoset.setOnClickListener(this);

        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mContentView_popWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 点击窗口外边窗口不消失
            mPopupWindow.setOutsideTouchable(false);
            // 窗口不获取焦点
            mPopupWindow.setFocusable(false);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with onResume: discovery packets are not sent while the screen is hidden.
        stopBroadcastTimer();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.act_main_iv_setting:
                startActivity(new Intent(MainActivity.this, SettedActivity.class));
                break;
            case R.id.act_popwindown_btn_back:  //popwindow 中 返回按钮
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.act_popwindown_btn_go_to_set: //popwindow 中 去设置 按钮
                // The Wi-Fi settings screen is opened for a result with code 0, and the popup is
                // closed so it is gone on return.
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.act_main_btn_connect:
                // Example trace: discovery sets wifiIsConnected to true, but mIsOneDevice stays
                // false until a "connect8888" event. So the first press takes the third branch and
                // asks for the client count, and a press after that event opens the player.
                Log.e(TAG, "onEventMainThread: Constant.wifiIsConnected=" + Constant.wifiIsConnected + "mIsOneDevice=" + mIsOneDevice);
                mIsClickConnectFlag = true;
                String language = MyPreferenceManager.getString("language","auto");
                switchLanguage(language);
                if (Constant.wifiIsConnected && mIsOneDevice) {  //wifi已连接，并且只有一台设备
                    // The player opens only while MasterVideoPlayerActivity.mSsid is null.
                    // Discovery stops in either case because a single device is already known.
                    if (MasterVideoPlayerActivity.mSsid == null){
                        Intent intent = new Intent(this, MasterVideoPlayerActivity.class);
                        this.startActivity(intent);
                        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                        mBtn_connect.setText(getString(R.string.connect));

                    }
                    stopBroadcastTimer();
                } else if (!Constant.wifiIsConnected) {  //wifi未连接
                    if (!mBtn_connect.getText().toString().equals(getString(R.string.connect))) {
                        mBtn_connect.setText(getString(R.string.connect));
                    }

                    // Shown centred over the whole window; its buttons either close it or open
                    // Wi-Fi settings.
                    mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

                } else if (Constant.wifiIsConnected && !mIsOneDevice) {  //wifi已连接，但不止一台设备
                    // Discovery stops while SocketService is asked for the live client count. The
                    // "connectmore" and "connect8888" events then set mIsOneDevice.
                    stopBroadcastTimer();
                    Log.e(TAG, "onEventMainThread: 判断重连时是否执行");
                    mSocketService = SocketService.getInstance();
                    mSocketService.setContext(MainActivity.this);
                    mSocketService.sendMsg("CMD_GET_LIVE_CLIENT_NUM", false);
                }

                break;
            case R.id.act_main_iv_pic:
                Intent pic = new Intent(MainActivity.this, OutLocalPhoneActivity.class);
                startActivity(pic);
                break;
            case R.id.act_main_btn_guide:
                Intent guide = new Intent(MainActivity.this, GuideActivity.class);
                startActivity(guide);
                break;
        }

    }


    /**
     * Only the check and creation of the sender thread run under the lock; the network work runs
     * on the new thread, so the caller never blocks on I/O.
     */
    public synchronized void sendUdp() {
        Log.d(TAG, "-----sendUdp");
        String language = MyPreferenceManager.getString("language","auto");
        switchLanguage(language);

        if (mSendUdpThread == null) {
            mSendUdpThread = new Thread() {
                @Override
                public void run() {
                    String targetHost = null;
                    try {
                        // getBroadcast returns the Wi-Fi DHCP server address as text, and that is
                        // the only target of the discovery packet.
                        targetHost = getBroadcast();
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "getBroadcast:" + targetHost);
                    // Only the label is reset here; the thread still goes on to resolve and send.
                    if (targetHost == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mBtn_connect.setText(getString(R.string.connect));
                            }
                        });

                    } else if (targetHost.equals("")) {
                    }

                    InetAddress targetAddress = null;
                    try {
                        targetAddress = InetAddress.getByName(targetHost);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }

                    try {
                        //UDP发送set socket
                        if (udpSendSocket == null) {
                            // The socket is created unbound so that setReuseAddress can be applied
                            // before bind, because the option only takes effect if set before
                            // binding. It then binds local port 18888, where replies are expected.
                            udpSendSocket = new DatagramSocket(null);
                            udpSendSocket.setReuseAddress(true);
                            udpSendSocket.bind(new InetSocketAddress(UDP_PORT_RECEIVE));
                            // The 2000 ms timeout limits only receive(), so recUdp gives up on a
                            // silent network after two seconds.
                            udpSendSocket.setSoTimeout(2000);
                        }

                    } catch (SocketException e) {
                        e.printStackTrace();
                    }

                    //创建发送的数据报
                    DatagramPacket udpSendPacket = new DatagramPacket("CMD_DISCOVER".getBytes(), "CMD_DISCOVER".getBytes().length, targetAddress, UDP_PORT_SEND);
                    //发送广播包
                    try {
                        Log.d(TAG, "udpSendSocket.send");
                        if (udpSendSocket != null) {
                            // The packet goes to port 18889 of the target from local port 18888,
                            // so the device must reply to 18888.
                            udpSendSocket.send(udpSendPacket);
                        }

                        // The receiver starts after each send, but recUdp skips it if an earlier
                        // receiver is still waiting.
                        recUdp();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Clearing the field lets the next timer tick start a new sender.
                    mSendUdpThread = null;
                }
            };
            mSendUdpThread.start();
        }
    }

    private void startPermissionsActivity(){
        PermissionsActivity.startActivityForResult(this,REQUEST_CODE,PERMISSIONS);
    }

    /**
     * Uses the socket the sender created, so it must be called after that socket exists. A null
     * socket skips receive(), and the packet then stays empty.
     */
    public void recUdp() {
        Log.d(TAG, "recUdp");
        if (mRecUdpThread == null) {
            mRecUdpThread = new Thread() {
                @Override
                public void run() {
                    byte[] recBuf = new byte[1024];  //声明接受的缓冲
                    DatagramPacket udpRecPacket = new DatagramPacket(recBuf, recBuf.length);   //创建接受的数据包
                    try {
                        //UDP接收回来心跳包reply
                        if (udpSendSocket != null) {
                            // Blocks for at most 2000 ms because of the socket timeout set by the
                            // sender.
                            udpSendSocket.receive(udpRecPacket);
                        }
                        InetAddress address = udpRecPacket.getAddress();
                        if (address != null) {
                            // The sender of the first reply becomes the device address kept in
                            // ConnectIP.IP.
                            ConnectIP.IP = address.getHostAddress();
                        }
                        Log.e(TAG, "run: " + ConnectIP.IP);
                        Log.e(TAG, "ip:" + address);
                        String recStr = new String(udpRecPacket.getData(), 0, udpRecPacket.getLength());
                        // Example: "xxWIFINAME:abcSID:defEND" splits into ["xx", "abcSID:defEND"],
                        // then into ["abc", "defEND"].
                        String[] nameParts = recStr.split("WIFINAME:");
                        String[] result = nameParts.length > 1 ? nameParts[1].split("SID:") : null;
                        // The reply must end with "END" and hold both markers. The length check
                        // keeps the substring below from going negative when the part after "SID:"
                        // is shorter than "END".
                        if (recStr.endsWith("END") && result != null && result.length > 1
                                && result[1].length() >= 3) {
                            Constant.result = result[0];
                            // Drops the trailing "END"; in the example above the result is "def".
                            mSSID = result[1].substring(0, result[1].length() - 3);
                            if (Constant.result != null) {
                                Constant.wifiIsConnected = true;

                                // The label reads start_fly only if an EventBus message has
                                // already marked a single device; otherwise it stays on connect.
                                if (Constant.wifiIsConnected && mIsOneDevice) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mBtn_connect.setText(getString(R.string.start_fly));
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mBtn_connect.setText(getString(R.string.connect));
                                        }
                                    });
                                }

                                // The SocketService singleton gets this activity as its context
                                // once a valid reply arrives.
                                mSocketService = SocketService.getInstance();
                                mSocketService.setContext(MainActivity.this);

                            } else {
                                Constant.wifiIsConnected = false;
                            }

                        }

                    } catch (SocketTimeoutException e) {
                        // On a timeout the device counts as gone. The socket is closed and nulled
                        // so the next send binds a new one.
                        e.printStackTrace();
                        Constant.wifiIsConnected = false;
                        udpSendSocket.close();
                        udpSendSocket = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        //close掉该socket
                        Constant.wifiIsConnected = false;
                        udpSendSocket.close();
                        udpSendSocket = null;

                    }
                    // Cleared last so the next send may start another receiver.
                    mRecUdpThread = null;

                }
            };
            mRecUdpThread.start();
        }
    }

    /**
     * 获取当前WiFi的DHCP服务器地址，作为UDP发送的目标地址
     */
    public String getBroadcast() throws SocketException {
        // Reads the DhcpInfo of the current Wi-Fi connection and converts its serverAddress
        // integer to text with NetUtils.long2ip.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return NetUtils.long2ip(wifiManager.getDhcpInfo().serverAddress);
    }

    /**
     * 创建照片文件夹
     */
    private void createPath() {
        //拍照图片存放路径
        String thumbpath = Environment.getExternalStorageDirectory()
                + File.separator + "FwCamera" + File.separator;

        // All three folders sit under a FwCamera folder in the external storage root.
        String photoPath = thumbpath + "FwPhoto" + File.separator;
        String videoPath = thumbpath + "FwVideo" + File.separator;
        String cache = thumbpath + "FwCache" + File.separator;

        String state = Environment.getExternalStorageState();
        // When storage is not mounted, only a toast is shown and nothing is created; onResume
        // tries again.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, getString(R.string.creat_folder_failed_msg), Toast.LENGTH_SHORT).show();
        } else {
            File dir_all = new File(thumbpath);

            // mkdir creates a single level, so the parent must exist before the three child
            // folders below.
            if (!dir_all.exists()) {
                //创建文件夹
                dir_all.mkdir();
            }
            File dirPhoto = new File(photoPath);
            File dirVideo = new File(videoPath);
            File dirCache = new File(cache);

            // If any folder is missing, mkdir is called on all three; for folders that already
            // exist it simply returns false.
            if (!dirPhoto.exists() || !dirVideo.exists() || !dirCache.exists()) {
                dirPhoto.mkdir();
                dirVideo.mkdir();
                dirCache.mkdir();
            }
        }
    }


    /**
     * 判断WiFi是否已连接
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        // Runs on the main thread for every action in mIntentFilter.
        @Override
        public void onReceive(Context context, Intent intent) {

            //网络环境改变广播
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
                    .getAction())) {
                // 当可用的移动数据开启与关闭，可用的Wifi开启与关闭都会接收到此广播
                NetworkInfo info = intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    // Only a connected and available network counts. Any other state marks the
                    // device as disconnected and closes the SocketService socket.
                    if (info.getState() == NetworkInfo.State.CONNECTED
                            && info.isAvailable()) {
                        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                            // A discovery send starts only when NetUtils.isSunFlowerWifi accepts
                            // the current network. A connected non-Wi-Fi network, such as mobile
                            // data, leaves the state as it was.
                            if (NetUtils.isSunFlowerWifi(MyApplication.getContext())) {

                                Log.e(TAG, "onReceive:+进入wifi模块 ");
                                sendUdp();
                            } else {
                                Constant.wifiIsConnected = false;
                            }
                        }

                    } else {
                        Constant.wifiIsConnected = false;
                        if (mSocketService != null) {
                            mSocketService.closeSocket();
                        }
                    }
                }
            }

            // Wi-Fi on/off changes are only logged; the connectivity branch above handles the
            // connection state.
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                Log.e("TAG", "wifiState:" + wifiState);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        Log.e(TAG, "onEventMainThread: WIFI_STATE_DISABLING");
                        break;
                }
            }

        }
    };

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // This runs for any back key event. Because the popup is not focusable, this is where the
        // back key closes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {   //按了返回键
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at t shows the toast and stores t. A second press at t+1500 is
            // within 2000 ms and finishes the activity, while one at t+2500 shows the toast again
            // and stores the new time.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.please_click_again), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Consuming the event stops the default back handling from finishing the activity on
            // the first press.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * 无下划线的超链接，点击后在WebViewActivity中打开链接
     */
    public static class NoUnderLineSpan extends URLSpan {

        /**
         * The context is used only to start WebViewActivity when the link is clicked.
         */
        private Context mContext;
        private String url;

        /**
         * The url is passed to URLSpan and also kept here for the click handler.
         */
        public NoUnderLineSpan(Context context,String url) {

            super(url);
            mContext = context;
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super sets the link colour and underline first, so the two lines after it override
            // both.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#00B2EE"));
        }

        @Override
        public void onClick(View widget) {
            // Replaces the default URLSpan click, which opens the link outside the app, with
            // WebViewActivity receiving the link in the "WEB_URL" extra.
            Intent intent = new Intent(mContext,WebViewActivity.class);
            intent.putExtra("WEB_URL",url);
            mContext.startActivity(intent);
        }
    }
}
