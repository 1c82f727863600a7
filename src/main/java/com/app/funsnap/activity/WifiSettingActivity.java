/*
 * Lets the user view and change the connected device's Wi-Fi name and password and pick its Wi-Fi
 * band, all through text commands sent over the shared SocketService. Device replies arrive as
 * local broadcasts. The receiver maps each reply's prefix to a Message code and posts it to a
 * Handler, which parses the text and updates the name field, the highlighted band option and the
 * current-band label. Two popup windows hold the inputs, one for name and password and one listing
 * three bands, and their clicks go to the same onClick switch as the screen's own rows. A reply to
 * a channel change closes the socket and clears the service field, so later code fetches the
 * singleton again before use.
 */
package com.app.funsnap.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.app.funsnap.R;
import com.app.funsnap.bean.Constant;
import com.app.funsnap.network.SocketService;
import com.app.funsnap.utils.DialogUtils;
import com.app.funsnap.utils.VersionControl;
import com.zhy.autolayout.AutoRelativeLayout;

/**
 * @Description 查看与修改WiFi密码
 */
public class WifiSettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = WifiSettingActivity.class.getName();
    /**
     * WiFi信息
     */
    public static final String CMD_WIFI_INFOWIFINAME = "CMD_WIFI_INFOWIFINAME";
    /**
     * 获取WiFi模式及信道
     */
    public static final String WIFIMODE = "WIFIMODE";
    /**
     * 设置WiFi信道成功
     */
    public static final String CMD_SETWIFICHANNEL_PARAM_SUCCESS = "CMD_SETWIFICHANNEL_PARAM_SUCCESS";
    /**
     * 设置WiFi信道失败
     */
    public static final String CMD_SETWIFICHANNEL_PARAM_ERROR = "CMD_SETWIFICHANNEL_PARAM_ERROR";
    private ImageView mArrow_back;
    /**
     * 修改密码
     */
    private AutoRelativeLayout mAl_update_password;
    /**
     * WiFi设置密码popwindow
     */
    private PopupWindow mWifiPopupWindow;
    private View mContentView_wifiPopWindow;
    /**
     * 确认按钮
     */
    private Button mBtn_commit;
    /**
     * 设备名称
     */
    private EditText mEdittext_devicename;
    /**
     * WiFi密码
     */
    private EditText mEdittext_password;
    /**
     * WiFi频段popwindow
     */
    private PopupWindow mWifiFreqPopupWindow;
    /**
     * 5.2GHz频段
     */
    private TextView mWifi_52;
    /**
     * 5.8GHz频段
     */
    private TextView mWifi_58;
    /**
     * WiFi频段-选择
     */
    private AutoRelativeLayout mAl_wifi_band;
    /**
     * WiFi频段popWindow视图
     */
    private View mContent_wifiFreq;
    /**
     * 2.4GHz频段
     */
    private TextView mWifi_6;
    private TextView mTv_current_freq;
    /**
     * Internal Handler codes, one per reply prefix tested in dealSocketRevMsg; they only need to
     * be distinct from each other within this class.
     */
    private final int MSG_CMD_WIFI_INFOWIFINAME = 25;
    private final int MSG_WIFIMODE = 26;
    private final int MSG_SETWIFICHANNEL_PARAM_SUCCESS = 27;
    private final int MSG_SETWIFICHANNEL_PARAM_ERROR = 28;
    /**
     * Starts as the singleton but is set to null after a channel-change reply, so onResume and the
     * two row clicks fetch the instance again and reattach this activity as its context.
     */
    private SocketService mSocketService = SocketService.getInstance();
    /**
     * Firmware version passed in with the "deviceVersion" extra; it stays null when the extra is
     * absent, and each band option checks for that before comparing versions.
     */
    private String mDeviceArmVersion;

    /**
     * Registered with LocalBroadcastManager in initIntent and unregistered in onDestroy, so it
     * only hears broadcasts sent inside this app while the activity exists.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled; its "msg" extra carries the raw reply text from the
            // socket service.
            if ("ACTION_WIFI_SETTING_ACTIVITY".equals(intent.getAction())) {
                String msg = intent.getStringExtra("msg");
                dealSocketRevMsg(msg);
            }
        }
    };

    /**
     * 接收Socket服务信息
     *
     * @param msg
     */
    private void dealSocketRevMsg(String msg) {
        // The prefixes are tested in this order. A reply matching none of them is still posted
        // with what left at 0, which the Handler has no case for, so it is ignored.
        Message message = new Message();
        if (msg.startsWith(CMD_WIFI_INFOWIFINAME)) {  // WiFi 信息
            message.what = MSG_CMD_WIFI_INFOWIFINAME;
        } else if (msg.startsWith(WIFIMODE)) {
            message.what = MSG_WIFIMODE;
        } else if (msg.startsWith(CMD_SETWIFICHANNEL_PARAM_SUCCESS)) {
            message.what = MSG_SETWIFICHANNEL_PARAM_SUCCESS;
        } else if (msg.startsWith(CMD_SETWIFICHANNEL_PARAM_ERROR)) {
            message.what = MSG_SETWIFICHANNEL_PARAM_ERROR;
        }
        message.obj = msg;
        // Posting through the Handler moves parsing and view updates onto the thread the Handler
        // was built on, which is the activity's main thread, since the field is set during
        // construction.
        mHandler.sendMessage(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before any content is set, so this call comes before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //保持屏幕常亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_wifi_setting);
        getSupportActionBar().hide();
        // The receiver is registered here before the channel request at the end of onCreate is
        // sent, so that reply can be caught. initView runs before initListener because the
        // listeners are set on the views it finds.
        initIntent();
        initView();
        initListener();
        initWifiPopwindow();
        initWifiFreqWindow();
        //发送获取WiFi频段指令
        mSocketService.sendMsg("CMD_GETWIFICHANNEL", false);
    }

    private void initIntent() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_WIFI_SETTING_ACTIVITY");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
        //获取已连接设备的固件版本
        mDeviceArmVersion = getIntent().getStringExtra("deviceVersion");
        //设置Socket服务的context
        mSocketService.setContext(this);
    }

    private void initListener() {
        mArrow_back.setOnClickListener(this);
        mAl_update_password.setOnClickListener(this);
        mAl_wifi_band.setOnClickListener(this);
    }

    private void initView() {
        mArrow_back = findViewById(R.id.act_wifi_settings_arrow_back);
        mAl_update_password = findViewById(R.id.act_wifi_settings_wifi_update_password);
        mAl_wifi_band = findViewById(R.id.act_wifi_settings_wifi_band);
        mTv_current_freq = findViewById(R.id.act_wifi_settings_tv_current_freq);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /* 返回 **/
            case R.id.act_wifi_settings_arrow_back:
                finish();
                break;
            /* WIFI密码 **/
            case R.id.act_wifi_settings_wifi_update_password:
                //若Socket Service未实例化，进行实例化
                if (null == mSocketService) {
                    mSocketService = SocketService.getInstance();
                    mSocketService.setContext(this);
                }
                // A global connection flag decides the path: with no device connected, only a
                // toast is shown and no command is sent.
                if (Constant.wifiIsConnected) {
                    if (null != mSocketService) {
                        //查询设备的Wifi信息
                        mSocketService.sendMsg("CMD_GETWIFI", false);
                    }
                    mWifiPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                } else {
                    showToast(R.string.no_connect_device);
                }
                break;
            /* WIFI频段 **/
            case R.id.act_wifi_settings_wifi_band:
                Log.e(TAG, "onClick: " + mWifiFreqPopupWindow);
                //若Service未实例化，进行实例化
                if (null == mSocketService) {
                    mSocketService = SocketService.getInstance();
                    mSocketService.setContext(this);
                }
                // Rebuilt on each click because closeWifiFreqPopupWindow sets the window to null
                // after dismissing it. The inflated view is kept and reused, so only the
                // PopupWindow itself is recreated.
                initWifiFreqWindow();
                if (null != mWifiFreqPopupWindow && !mWifiFreqPopupWindow.isShowing()) {
                    mWifiFreqPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
                break;
            /*********************WiFi*****************************/
            /* 确认 **/
            case R.id.layout_wifi_popwin_btn_commit:
                String ap_set_msg = getString(R.string.ap_set_msg);
                // The name must not be empty and the password must be 8 to 16 characters
                // inclusive; otherwise only the hint toast is shown.
                if (mEdittext_devicename.length() > 0 && mEdittext_password.getText().toString().length() >= 8
                        && mEdittext_password.getText().toString().length() <= 16) {
                    // The confirmation shows the name and the password in plain text before
                    // anything is sent. The command goes out only from the positive button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.ensure_change_devicespwd) + "\r\n" +
                            getString(R.string.devices) +
                            mEdittext_devicename.getText().toString() + "\r\n" +
                            getString(R.string.pwd) + mEdittext_password.getText().toString());
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (null != mSocketService) {
                                // Name and password are joined straight into one command. For
                                // example, name "cam" and password "12345678" give
                                // "CMD_SETWIFIWIFINAME:camPASSWD:12345678".
                                mSocketService.sendMsg("CMD_SETWIFIWIFINAME:" + mEdittext_devicename.getText().toString() + "PASSWD:" + mEdittext_password.getText().toString(), false);
                            }
                            if (null != mWifiPopupWindow) {
                                mWifiPopupWindow.dismiss();
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (null != mWifiPopupWindow) {
                                mWifiPopupWindow.dismiss();
                            }
                            dialog.dismiss();
                        }
                    });
                    AlertDialog ad = builder.create();
                    ad.show();
                } else {
                    Toast.makeText(this, ap_set_msg, Toast.LENGTH_SHORT).show();
                }
                break;

            /* 使用52 **/
            case R.id.act_setted_tv_52:
                //判断获取的固件版本是否已获取到
                if (null == mDeviceArmVersion) {
                    Toast.makeText(this, getString(R.string.lost_get_firVersion), Toast.LENGTH_SHORT).show();
                    closeWifiFreqPopupWindow();
                    break;
                }
                //若固件版本不低于指定版本，可切换频段
                Constant.flyDeviceVersionUpEqualAppointVersion = false;
                // This check reports through the shared Constant flag rather than a return value,
                // which is why the flag is cleared just above. Without that, a true left over from
                // an earlier check would let this one pass.
                VersionControl.compareFlyVersionIsUpEqualAppointVersion(mDeviceArmVersion, 65);
                boolean armVersionLow52 = VersionControl.compareArmVersionIsLowAppointVersion(mDeviceArmVersion, "fir=V0.5_180825");
                // An empty version string, an older firmware version, or a failed check on the
                // shared flag each block the change. Unlike the null case above, the band popup
                // stays open here.
                if (mDeviceArmVersion.isEmpty() || armVersionLow52 || !Constant.flyDeviceVersionUpEqualAppointVersion) {
                    Toast.makeText(this, getString(R.string.low_24), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Only opens a confirmation dialog; the channel command is sent later from its
                // confirm button, while the band popup is closed straight away.
                restore52();
                closeWifiFreqPopupWindow();
                break;
            /* 使用58 **/
            case R.id.act_setted_tv_58:
                //判断获取的固件版本是否已获取到
                if (null == mDeviceArmVersion) {
                    Toast.makeText(this, getString(R.string.lost_get_firVersion), Toast.LENGTH_SHORT).show();
                    closeWifiFreqPopupWindow();
                    break;
                }
                //若固件版本不低于指定版本，可切换频段
                Constant.flyDeviceVersionUpEqualAppointVersion = false;
                VersionControl.compareFlyVersionIsUpEqualAppointVersion(mDeviceArmVersion, 65);
                boolean armVersionLow58 = VersionControl.compareArmVersionIsLowAppointVersion(mDeviceArmVersion, "fir=V0.5_180825");
                if (mDeviceArmVersion.isEmpty() || armVersionLow58 || !Constant.flyDeviceVersionUpEqualAppointVersion) {
                    Toast.makeText(this, getString(R.string.low_24), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Same gate as the 5.2 GHz option; the confirmation here asks for channel 153.
                restore58();
                closeWifiFreqPopupWindow();
                break;
            /* 使用24 **/
            case R.id.act_setted_tv_6:
                //判断获取的固件版本是否已获取到
                if (null == mDeviceArmVersion) {
                    Toast.makeText(this, getString(R.string.lost_get_firVersion), Toast.LENGTH_SHORT).show();
                    closeWifiFreqPopupWindow();
                    break;
                }
                //若固件版本不低于指定版本，可切换频段
                Constant.flyDeviceVersionUpEqualAppointVersion = false;
                VersionControl.compareFlyVersionIsUpEqualAppointVersion(mDeviceArmVersion, 65);
                boolean armVersionLow24 = VersionControl.compareArmVersionIsLowAppointVersion(mDeviceArmVersion, "fir=V0.5_180825");
                if (mDeviceArmVersion.isEmpty() || armVersionLow24 || !Constant.flyDeviceVersionUpEqualAppointVersion) {
                    Toast.makeText(this, getString(R.string.low_24), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Same gate again; this confirmation asks for mode 1, channel 6.
                restore24();
                closeWifiFreqPopupWindow();
                break;
            default:
                break;
        }
    }

    /**
     * 恢复24
     */
    private void restore24() {
        // On confirm, asks for mode 1 on channel 6, the value the Handler shows as the 2.4 GHz
        // option. Cancel only closes the dialog.
        DialogUtils dialogUtils = new DialogUtils();
        dialogUtils.showAlert(WifiSettingActivity.this, getString(R.string.recovery_wifi24), new DialogUtils.ClickListener() {
            @Override
            public void onClick(android.app.AlertDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.btn_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.btn_comfirm:
                        if (null != mSocketService) {
                            mSocketService.sendMsg("CMD_SETWIFICHANNEL:WIFIMODE:1WIFI_CHANNEL:6END", false);
                        }
                        dialog.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * 恢复58
     */
    private void restore58() {
        // On confirm, asks for mode 2 on channel 153, which the Handler highlights as the 5.8 GHz
        // option.
        DialogUtils dialogUtils = new DialogUtils();
        dialogUtils.showAlert(WifiSettingActivity.this, getString(R.string.recovery_wifi58), new DialogUtils.ClickListener() {
            @Override
            public void onClick(android.app.AlertDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.btn_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.btn_comfirm:
                        if (null != mSocketService) {
                            mSocketService.sendMsg("CMD_SETWIFICHANNEL:WIFIMODE:2WIFI_CHANNEL:153END", false);
                        }
                        dialog.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * 恢复52
     */
    private void restore52() {
        // On confirm, asks for mode 2 on channel 40, which the Handler highlights as the 5.2 GHz
        // option.
        DialogUtils dialogUtils = new DialogUtils();
        dialogUtils.showAlert(WifiSettingActivity.this, getString(R.string.recovery_wifi52), new DialogUtils.ClickListener() {
            @Override
            public void onClick(android.app.AlertDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.btn_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.btn_comfirm:
                        if (null != mSocketService) {
                            mSocketService.sendMsg("CMD_SETWIFICHANNEL:WIFIMODE:2WIFI_CHANNEL:40END", false);
                        }
                        dialog.dismiss();
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: mSocketService==" + mSocketService);
        // Fetched again on every resume because a channel-change reply sets the field to null.
        // setContext points the service back at this activity, and the channel query that follows
        // refreshes the label.
        mSocketService = SocketService.getInstance();
        mSocketService.setContext(this);
        //获取WiFi频段
        mSocketService.sendMsg("CMD_GETWIFICHANNEL", false);
    }

    /**
     * The layout is inflated once and the window is created once. The child lookups and the commit
     * listener are redone on every call, which only rebinds the same views.
     */
    public void initWifiPopwindow() {
        if (null == mContentView_wifiPopWindow) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            mContentView_wifiPopWindow = layoutInflater.inflate(R.layout.layout_popwin_wifi, null);
        }
        mBtn_commit = mContentView_wifiPopWindow.findViewById(R.id.layout_wifi_popwin_btn_commit);
        mEdittext_devicename = mContentView_wifiPopWindow.findViewById(R.id.layout_wifi_popwin_edittext_devicename);
        mEdittext_password = mContentView_wifiPopWindow.findViewById(R.id.layout_wifi_popwin_edittext_password);
        if (null == mWifiPopupWindow) {
            // A fixed 1000 by 800 pixel size. Being focusable lets the two EditTexts take keyboard
            // input, and the resize mode shrinks the window when the keyboard opens.
            mWifiPopupWindow = new PopupWindow(mContentView_wifiPopWindow, 1000, 800);
            mWifiPopupWindow.setOutsideTouchable(true);
            mWifiPopupWindow.setFocusable(true);
            mWifiPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        mBtn_commit.setOnClickListener(this);
    }

    /**
     * The window is sized from the stored screen dimensions. For example, WIDTH 1920 and HEIGHT
     * 1080 give a 768 by 648 popup. Touches outside it do not close it.
     */
    private void initWifiFreqWindow() {
        if (null == mContent_wifiFreq) {
            LayoutInflater inflater = LayoutInflater.from(this);
            mContent_wifiFreq = inflater.inflate(R.layout.layout_popwin_wifi_freq, null);
        }
        mWifi_52 = mContent_wifiFreq.findViewById(R.id.act_setted_tv_52);
        mWifi_58 = mContent_wifiFreq.findViewById(R.id.act_setted_tv_58);
        mWifi_6 = mContent_wifiFreq.findViewById(R.id.act_setted_tv_6);
        if (null == mWifiFreqPopupWindow) {
            mWifiFreqPopupWindow = new PopupWindow(mContent_wifiFreq, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mWifiFreqPopupWindow.setWidth(Constant.WIDTH * 2 / 5);
            mWifiFreqPopupWindow.setHeight(Constant.HEIGHT * 3 / 5);
            mWifiFreqPopupWindow.setOutsideTouchable(false);
            mWifiFreqPopupWindow.setFocusable(true);
        }
        mWifi_52.setOnClickListener(this);
        mWifi_58.setOnClickListener(this);
        mWifi_6.setOnClickListener(this);
    }

    /**
     * 处理WIFI频点
     *
     * @param obj
     */
    private int dealWiFiChannel(String obj) {
        // Reads the number between "WIFI_CHANNEL:" and the next "E". For example,
        // "WIFIMODE:2WIFI_CHANNEL:40END" splits into "WIFIMODE:2" and "40END", and substring(0, 2)
        // gives 40. The result stays 0 when the split does not give exactly two parts.
        int channel = 0;
        if (null != obj && obj.isEmpty()) {//Buffer数据为空
            channel = -1;
        }
        String[] split = obj.split("WIFI_CHANNEL:");
        String substring1 = split[1];
        if (split.length == 2) {
            channel = Integer.parseInt(substring1.substring(0, substring1.indexOf("E")));
        }
        return channel;
    }

    /**
     * Splits the reply at "WIFIPASSWORD:". The name is the text after the first colon of the first
     * part, so a name containing a colon is cut at it. For example,
     * "CMD_WIFI_INFOWIFINAME:camWIFIPASSWORD:12345678MODE:2END" gives name "cam" and, after the
     * last three characters are dropped, mode "2".
     */
    private void parseWifiMsg(Message msg) {
        String[] split = msg.obj.toString().split("WIFIPASSWORD:");
        String substring = split[0];
        String apName = substring.split(":")[1];
        Log.d(TAG, "ApName:" + apName);

        String[] split1 = split[1].split("MODE:");
        String mode = split1[1].substring(0, split1[1].length() - 3);
        Log.d(TAG, "MODE:" + mode);

        // Only the name reaches the UI; the mode is logged, and the password part is not copied
        // into the password field.
        mEdittext_devicename.setText(apName);
    }

    /**
     * Runs on the main thread and is the only place where socket replies change the views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CMD_WIFI_INFOWIFINAME:
                    parseWifiMsg(msg);
                    break;
                case MSG_WIFIMODE:
                    //获取WiFi 频段模式
                    int wifiChannel = dealWiFiChannel(msg.obj.toString());
                    // Exactly one option turns green and the other two white. Any channel other
                    // than 153, 40 or 6, including 0, leaves the colours and the label as they
                    // were.
                    if (wifiChannel == 153) {//58
                        mWifi_58.setBackgroundColor(Color.parseColor("#19bb04"));
                        mWifi_52.setBackgroundColor(Color.parseColor("#ffffff"));
                        mWifi_6.setBackgroundColor(Color.parseColor("#ffffff"));
                        // The label is null-checked, although the option views above are used
                        // without a check.
                        if (null != mTv_current_freq) {
                            mTv_current_freq.setText(getString(R.string.wifi_58));
                        }
                    } else if (wifiChannel == 40) {//52
                        mWifi_58.setBackgroundColor(Color.parseColor("#ffffff"));
                        mWifi_52.setBackgroundColor(Color.parseColor("#19bb04"));
                        mWifi_6.setBackgroundColor(Color.parseColor("#ffffff"));
                        if (null != mTv_current_freq) {
                            mTv_current_freq.setText(getString(R.string.wifi_52));
                        }
                    } else if (wifiChannel == 6) {//24
                        mWifi_52.setBackgroundColor(Color.parseColor("#ffffff"));
                        mWifi_58.setBackgroundColor(Color.parseColor("#ffffff"));
                        mWifi_6.setBackgroundColor(Color.parseColor("#19bb04"));
                        if (null != mTv_current_freq) {
                            mTv_current_freq.setText(getString(R.string.wifi_6));
                        }
                    }
                    Log.e(TAG, "handleMessage: i=" + wifiChannel);
                    break;
                // Success and failure are handled the same way apart from the toast text: the band
                // popup is closed, the socket is shut and the field is cleared. The next resume or
                // row click then gets the service again.
                case MSG_SETWIFICHANNEL_PARAM_SUCCESS:
                    if (null != mWifiFreqPopupWindow && mWifiFreqPopupWindow.isShowing()) {
                        mWifiFreqPopupWindow.dismiss();
                    }
                    Toast.makeText(WifiSettingActivity.this, getString(R.string.wifi_channel_setted_success), Toast
                            .LENGTH_SHORT).show();
                    if (null != mSocketService) {
                        mSocketService.closeSocket();
                        mSocketService = null;
                    }
                    break;
                case MSG_SETWIFICHANNEL_PARAM_ERROR:
                    if (null != mWifiFreqPopupWindow && mWifiFreqPopupWindow.isShowing()) {
                        mWifiFreqPopupWindow.dismiss();
                    }
                    Toast.makeText(WifiSettingActivity.this, getString(R.string.wifi_channel_setted_failed), Toast
                            .LENGTH_SHORT).show();
                    if (null != mSocketService) {
                        mSocketService.closeSocket();
                        mSocketService = null;
                    }
                    break;
            }
        }
    };

    /**
     * 关闭选择WiFi频段Popup Window
     */
    private void closeWifiFreqPopupWindow() {
        // The window reference is dropped after dismissal so the next band click builds a fresh
        // PopupWindow. If the window is not showing, nothing happens and the reference is kept.
        if (null != mWifiFreqPopupWindow && mWifiFreqPopupWindow.isShowing()) {
            mWifiFreqPopupWindow.dismiss();
            mWifiFreqPopupWindow = null;
        }
    }

    /**
     * 背景变灰色
     */
    private void addAlphaforWindow() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initIntent; the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }
}
