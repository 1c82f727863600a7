/*
 * Runs the device settings screen over the shared SocketService: commands go out as text, and
 * replies arrive as local broadcasts that dealSocketRevMsg sorts by prefix into mHandler messages,
 * whose cases update views or send the next command. A firmware update chains such exchanges:
 * flight-state query, version query, confirmation dialog, CRC announcement, then, once the device
 * acknowledges, a background thread streaming the image over a second socket. mUpdateFirmware and
 * static Constant fields carry state between these steps and across screens. Formatting,
 * frequency, language, Wi-Fi name and factory reset use shorter request-and-reply exchanges.
 * Destroying the screen closes the device socket and posts a disconnect event.
 */
package com.app.funsnap.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.app.funsnap.R;
import com.app.funsnap.adapter.EventBusMessage;
import com.app.funsnap.base.MyApplication;
import com.app.funsnap.base.UpdateConfig;
import com.app.funsnap.base.UpdateHelper;
import com.app.funsnap.bean.ConnectIP;
import com.app.funsnap.bean.Constant;
import com.app.funsnap.interfacer.UpdateListener;
import com.app.funsnap.network.SocketService;
import com.app.funsnap.type.UpdateType;
import com.app.funsnap.utils.AppManager;
import com.app.funsnap.utils.CRC;
import com.app.funsnap.utils.DialogUtils;
import com.app.funsnap.utils.FileUtils;
import com.app.funsnap.utils.MyPreferenceManager;
import com.app.funsnap.utils.SharePreferenceUtils;
import com.app.funsnap.utils.VersionControl;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import org.greenrobot.eventbus.EventBus;

/**
 * One onClick handles every view registered with setOnClickListener(this), both on the main layout
 * and inside the language dialog and popups, by switching on the view id. A new clickable view
 * therefore needs that registration plus a matching case; an id with no case falls to default and
 * does nothing.
 */
public class SettedActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SettedActivity";


    /**
     * These strings are reply prefixes. dealSocketRevMsg tests several of them with startsWith in
     * a fixed order, so a changed value must not become the beginning of another tested prefix, or
     * the earlier branch would capture that reply.
     */
    public static final String CMD_OTA_UPLOAD = "CMD_ACK_OTA_Upload";
    public static final String CMD_VERSION_INFOVERSIONNAME = "ARM_FIRMWARE_VERSION";
    public static final String CMD_FLYCTL_UPDATE_STATE = "FLYCTL_UPDATE_STATE";
    public static final String CMD_ACK_FLYCTL_STATE = "FLYCTL_FLY_STATE";
    public static final String SERIAL_NUM = "SERIAL_NUM";
    public static final String FLYCTL_POWER = "FLYCTL_POWER";
    public static final String CMD_ACK_GET_ARGSETTING = "CMD_ACK_GET_ARGSETTING";
    public static final String CMD_GET_ACK_FORMAT_STATUS = "CMD_GET_ACK_FORMAT_STATUS";

    /**
     * The MSG_ codes are the what values mHandler switches on; every value from 0x0A to 0x18 is
     * taken once. All are constant variables, so a duplicate value would be rejected by the switch
     * at compile time.
     */
    private static final int MSG_LOAD_VERSION = 0x0e;

    private static final int MSG_QUERY_DEVICE = 0x18;

    private ImageView mIv_redDot;
    private TextView mTv_pickup_calibration, mFrequency_txt, mFrequency_50, mFrequency_60;
    private TextView mApp_current_version, mArm_current_version, mTv_about;
    private TextView mTv_app_update, mTv_help, mTv_firmware_update;
    private AlertDialog mAlertDialog_language, mAlertDialog;
    private AlertDialog.Builder mBuilder;
    /**
     * Set when an upload is confirmed, or chained after a finished fly update, and cleared by the
     * finish dialog, a fault-dialog cancel or any FLYCTL_UPDATE_STATE reply. While it is true,
     * version replies only refresh the version label instead of offering another update.
     */
    private boolean mUpdateFirmware = false;
    /**
     * Second connection used only for streaming image bytes. Both upload threads open it when it
     * is null, and firmware_update_close_socket closes and nulls it when a thread ends, so the
     * next upload opens a new one.
     */
    private Socket mUpdateSocket = null;
    private OutputStream mUpdateWriter = null;
    /**
     * Fallback for replies that match no prefix; mHandler has no case for it, so such replies end
     * in the default branch and are dropped.
     */
    private final int MSG_LOAD_FINISH = 0x0A;
    private final int MSG_FIRMWARE_UPDATE_START = 0x0B;
    private final int MSG_FIRMWARE_UPDATE_FINISH = 0x0C;
    private final int MSG_FIRMWARE_UPDATE_FAULT = 0x0D;
    private final int MSG_FIRMWARE_UPDATE_FLY_START = 0x0F;
    private final int MSG_FIRMWARE_UPLOAD_FLY_FINISH = 0x10;
    private final int MSG_FIRMWARE_UPDATE_FLY_FAULT = 0x11;
    private final int MSG_FLYCTL_UPDATE_STATE = 0x12;
    private final int MSG_FLYCTL_FLY_STATE = 0x13;
    private final int MSG_SERIAL_NUM = 0x14;
    private final int MSG_FLYCTL_POWER = 0x15;
    private final int MSG_GET_ARGSETTING = 0x16;
    private final int MSG_GET_ACK_FORMAT_STATUS = 0x17;


    private android.app.AlertDialog.Builder mFirmware_builder_armUpdate;
    private android.app.AlertDialog mAlertDialog_armUpdate;
    /**
     * Set when the firmware row is tapped. It makes MSG_LOAD_VERSION run the update-offer logic
     * instead of only showing the version, which is all the automatic queries from initData get
     * while it is still false.
     */
    private boolean mArmUpdateIsClickFlag;
    private View mLanguageView;
    private RadioGroup mRadioGroup;//语言
    private RadioButton mRb_english, mRb_simple_chinese, mRb_auto;
    private ImageView mIv_rb_english, mIv_rb_simple_chinese;

    private AutoLinearLayout mAutoll_app_update, mAutoll_arm_update, mAll_serial_num;

    private TextView mTv_language_settings, mWifi_setting, mSd_formate, mTv_recovery;
    private Button mBtn_commit;
    private EditText mEdittext_devicename, mEdittext_password;


    private ImageView mIv_arrow_back;


    /**
     * mFirmware_version holds the combined label text built by showVersion and mSerialNum the
     * parsed serial; both stay null until their replies arrive and are passed as extras to
     * SerialActivity.
     */
    private String mFlyState, mSerialNum, mFirmware_version;

    private ProgressBar mProgressBar;

    /**
     * Raw text of the latest version reply; the Wi-Fi settings row opens only once it is non-empty
     * and passes it on as the deviceVersion extra.
     */
    private String mDeviceArmVersion;
    private PopupWindow mFrequencyPopWin;
    private View mFrequencyPopWinView;
    private View mContentView_wifiPopWindow;
    private PopupWindow mWifiPopupWindow, mWifiFreqPopupWindow;
    private AlertDialog mAlertDialogArmUploading;
    private TextView mUploading_txt;
    /**
     * Message for the next uploading dialog; callers set it before showUploadingDialog, which
     * reads it once while building the dialog.
     */
    private String uploadingTxtString;
    private View mContent_wifiFreq;
    private TextView mWifi_52, mWifi_58, mWifi_6, mWifi_frequency;
    private SocketService mSocketService;

    public String getUploadingTxtString() {
        return uploadingTxtString;
    }

    public void setUploadingTxtString(String uploadingTxtString) {
        this.uploadingTxtString = uploadingTxtString;
    }

    /**
     * show  ArmUploadingDialog
     */
    private void showUploadingDialog() {
        // Builds a new dialog on every call and overwrites mAlertDialogArmUploading, so
        // closeUploadingDialog can reach only the most recent one. The custom view is set after
        // show() so it replaces the layout AlertDialog installs when first shown; filling in the
        // text before that works because the inflated view already exists.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_armuploading, null);
        mUploading_txt = view.findViewById(R.id.uploading_txt);
        mAlertDialogArmUploading = builder.create();
        mAlertDialogArmUploading.setCanceledOnTouchOutside(false);
        if (!mAlertDialogArmUploading.isShowing()) {
            mAlertDialogArmUploading.show();
        }
        mUploading_txt.setText(uploadingTxtString);
        mAlertDialogArmUploading.setContentView(view);
    }

    private void closeUploadingDialog() {
        // Null-safe, so the many update-result paths can call it whether or not an uploading
        // dialog was ever opened.
        if (mAlertDialogArmUploading != null) {
            if (mAlertDialogArmUploading.isShowing()) {
                mAlertDialogArmUploading.dismiss();
            }
        }
    }

    private void showRedDot() {

        // Visible while either Constant.flyNewVersionFlag or Constant.armNewVersionFlag is set,
        // hidden otherwise; the visibility comparisons skip calls that would change nothing.
        if (Constant.flyNewVersionFlag || Constant.armNewVersionFlag) {
            if (mIv_redDot != null) {
                if (mIv_redDot.getVisibility() != View.VISIBLE) {
                    mIv_redDot.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (mIv_redDot != null) {
                if (mIv_redDot.getVisibility() != View.GONE) {
                    mIv_redDot.setVisibility(View.GONE);
                }
            }
        }
    }

    private int dealWiFiChannel(String msg) {
        int channel = (msg != null && msg.isEmpty()) ? -1 : 0;
        String[] split = msg.split("WIFI_CHANNEL:");
        String s = split[1];
        if (split.length == 2) {
            return Integer.parseInt(s.substring(0, s.indexOf("E")));
        }
        return channel;
    }

    private void parseWifiMsg(Message msg) {
        String[] split = msg.obj.toString().split("WIFIPASSWORD:");
        String apName = split[0].split(":")[1];
        Log.d(TAG, "ApName:" + apName);
        String[] split1 = split[1].split("MODE:");
        Log.d(TAG, "MODE:" + split1[1].substring(0, split1[1].length() - 3));
        mEdittext_devicename.setText(apName);
    }

    /**
     * Extracts the value between SERIAL_NUM= and the next semicolon; for example SERIAL_NUM=AB12;
     * gives AB12. An empty message, a missing key or a key that appears more than once (split
     * length not 2) gives null. The value must be followed by a semicolon, otherwise indexOf
     * returns -1 and substring throws.
     */
    private String dealSerialNum(String msg) {

        if (!msg.isEmpty()) {
            String[] split = msg.split("SERIAL_NUM=");
            if (split.length == 2) {
                String string = split[1].substring(0, split[1].indexOf(";")).toString();
                return string;
            }
        }
        return null;
    }

    private String dealFlyState(String msg) {
        // Takes the text between the first = and the first semicolon after it, so
        // FLYCTL_FLY_STATE=0; gives 0, and returns null when that text is empty. A reply without =
        // fails on split[1].
        String[] split = msg.split("=");
        String[] split1 = split[1].split(";");
        if (split1[0].toString().isEmpty()) {
            return null;
        }
        return split1[0].toString();
    }

    private void showVersion(String msg) {
        // Expects ARM_FIRMWARE_VERSION=a;FLY_FIRMWARE_VERSION=b and joins the two values with _F_,
        // so 1.2 and 3.4 become 1.2_F_3.4; split[1] requires text after the first semicolon. A
        // side whose split has length 1 is treated as missing and left out of the label, and if no
        // branch matches, the label and mFirmware_version keep their old values.
        String[] split = msg.split(";");
        String[] armVersion = split[0].split("ARM_FIRMWARE_VERSION=");
        String[] flyVersion = split[1].split("FLY_FIRMWARE_VERSION=");
        Log.e(TAG, "showVersion: " + split[0] + "split[1]" + split[1]);
        if (armVersion.length == 2 && flyVersion.length == 2) {
            mArm_current_version.setText(armVersion[1] + "_F_" + flyVersion[1]);
            mFirmware_version = armVersion[1] + "_F_" + flyVersion[1];
        } else if (armVersion.length == 1 && flyVersion.length == 2) {
            mArm_current_version.setText("_F_" + flyVersion[1]);
            mFirmware_version = "_F_" + flyVersion[1];
        } else if (armVersion.length == 2 && flyVersion.length == 1) {
            mArm_current_version.setText(armVersion[1] + "_F_");
            mFirmware_version = armVersion[1] + "_F_";
        }
    }

    private void AlertDialogUploadSuccess(String message) {
        // Shared by the in-progress and success messages of both updates. The builder is reused,
        // but each call creates a new dialog stored in mAlertDialog, which the
        // MSG_FLYCTL_UPDATE_STATE case dismisses.
        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(this);
        }
        mBuilder.setMessage(message);
        mAlertDialog = mBuilder.create();
        mAlertDialog.setCanceledOnTouchOutside(false);
        if (!mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
    }

    private void deal_FLYCTL_UpdateState(String msg) {
        // Reads the code between = and the first semicolon, so FLYCTL_UPDATE_STATE=1; selects case
        // 1. Codes 1, 2, 3 and 7 each close the uploading dialog first and then show their own
        // result; any other code is ignored, and a non-numeric code makes parseInt throw.
        String state = msg.substring(msg.indexOf("=") + 1, msg.indexOf(";"));
        if (state.isEmpty()) {
            return;
        }
        switch (Integer.parseInt(state)) {
            // Clearing the incomplete-code flag stops later version replies from forcing a fly
            // update. If the arm image is also newer, the arm upload starts straight away by
            // announcing its CRC and size; the mUpdateFirmware guard keeps a repeated reply from
            // sending that announcement twice.
            case 1:
                closeUploadingDialog();
                Constant.fly_code_incomplete = 0;
                if (Constant.armNewVersionFlag) {
                    AlertDialogUploadSuccess(getString(R.string.arm_updating));
                    if (!mUpdateFirmware) {
                        mUpdateFirmware = true;
                        mProgressBar.setVisibility(View.VISIBLE);
                        // Falls back to a path at the filesystem root when external storage is not
                        // mounted. The same rule appears in firmware_update and
                        // firmware_update_getcrc32, so the CRC and size announced here describe
                        // the file the upload thread later streams.
                        String filePath = "/FwCamera/Firmware.img";
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FwCamera/Firmware.img";
                        }
                        File file = new File(filePath);
                        mSocketService.sendMsg("CMD_OTA_Upload_Arm_FileCRC:" + firmware_update_getcrc32() + ",FileSize:" + FileUtils.getFileSize(file), false);
                    }
                } else {
                    // Fly-only update: sends the power-off command and shows the success alert,
                    // whose OK button terminates the application.
                    mSocketService.sendMsg("CMD_FLYCTL_POWER_OFFDY_END", false);
                    DialogUtils.showAlert(this, null, getString(R.string.fly_update_success), getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MyApplication.getInstance().onTerminate();
                                }
                            }, null, null);
                }
                break;
            // Code 2 shows the fly_update_fail prompt, 3 the fly_update_incomplete prompt, and 7
            // replaces the uploading dialog with the fly_updating message.
            case 2:
                closeUploadingDialog();
                DialogUtils.showPrompt(this, getString(R.string.fly_update_fail));
                break;
            case 3:
                closeUploadingDialog();
                DialogUtils.showPrompt(this, getString(R.string.fly_update_incomplete));
                break;
            case 7:
                closeUploadingDialog();
                AlertDialogUploadSuccess(getString(R.string.fly_updating));
                break;
            default:
                break;
        }
    }

    private void firmware_update() {
        // Does nothing when no device address is known; the handler still opens the uploading
        // dialog afterwards, and only a later finish or fault reply closes it.
        if (ConnectIP.IP != null) {
            new Thread() {
                @Override
                public void run() {

                    try {
                        byte[] buffer = new byte[4096];
                        // Reuses an upload socket that is already open; otherwise connects to the
                        // device address and keeps the stream in mUpdateWriter for the loop below.
                        if (mUpdateSocket == null) {
                            // firmware upload port on the device
                            mUpdateSocket = new Socket(ConnectIP.IP, 18890);
                            mUpdateWriter = mUpdateSocket.getOutputStream();
                        }
                        String filePath = "/FwCamera/Firmware.img";
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FwCamera/Firmware.img";
                        }
                        Log.e(TAG, "run: " + filePath);
                        try (FileInputStream fis = new FileInputStream(filePath)) {
                            int len = 0;
                            // Streams the image in chunks of up to 4096 bytes until read returns
                            // -1, flushing after every chunk; a 10000-byte file typically goes out
                            // as 4096, 4096 and 1808. The thread reports nothing to the UI:
                            // success or failure arrives later as a CMD_ACK_OTA_Upload_Arm reply
                            // on the command connection.
                            while ((len = fis.read(buffer)) >= 0) {
                                mUpdateWriter.write(buffer, 0, len);
                                mUpdateWriter.flush();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after success and after an IOException alike, so the upload socket
                        // is released and nulled for the next attempt; the exception itself is
                        // only printed.
                        Log.d(TAG, "exit firmware update thread, close socket");
                        firmware_update_close_socket();
                    }
                }
            }.start();
        }
    }

    /**
     * Same streaming procedure as firmware_update, but for the fly image named by Constant.flyName
     * and using the same upload socket fields; its result comes back as a CMD_ACK_OTA_Upload_Fly
     * reply.
     */
    private void firmware_update_Fly() {
        if (ConnectIP.IP != null) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        byte[] buffer = new byte[4096];
                        if (mUpdateSocket == null) {
                            // firmware upload port on the device
                            mUpdateSocket = new Socket(ConnectIP.IP, 18890);
                            mUpdateWriter = mUpdateSocket.getOutputStream();
                        }
                        String filePath = "/FwCamera/" + Constant.flyName;
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FwCamera/" + Constant.flyName;
                        }
                        Log.e(TAG, "run: " + filePath);
                        try (FileInputStream fis = new FileInputStream(filePath)) {
                            int len = 0;
                            while ((len = fis.read(buffer)) >= 0) {
                                mUpdateWriter.write(buffer, 0, len);
                                mUpdateWriter.flush();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        Log.d(TAG, "exit firmware update thread, close socket");
                        firmware_update_close_socket();
                    }
                }
            }.start();
        }
    }

    /**
     * Computes the CRC-32 text of the arm image with CRC.fileCrc32, using the same path rule as
     * the upload thread. Returns null if the file cannot be opened or read, and callers
     * concatenate whatever is returned into their command.
     */
    private String firmware_update_getcrc32() {
        String filePath = "/FwCamera/Firmware.img";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FwCamera/Firmware.img";
        }
        Log.e(TAG, "firmware_update_getcrc32: filePath=" + filePath);
        String crc = null;
        try {
            FileInputStream fis = new FileInputStream(filePath);
            crc = CRC.fileCrc32(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return crc;
    }

    /**
     * Fly-image counterpart of firmware_update_getcrc32; unlike the arm announcement, the fly
     * command built from this value carries no file size.
     */
    private String firmware_update_Fly_getcrc32() {
        String filePath = "/FwCamera/" + Constant.flyName;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FwCamera/" + Constant.flyName;
        }
        Log.e(TAG, "firmware_update_getcrc32: filePath=" + filePath);
        String crc = null;
        try {
            FileInputStream fis = new FileInputStream(filePath);
            crc = CRC.fileCrc32(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return crc;
    }

    private void firmware_update_finish() {
        // Shown after the arm upload succeeds, when dealSocketRevMsg has already sent
        // CMD_OTA_Arm_Update. Confirming terminates the application and cancel only closes the
        // alert. mUpdateFirmware is cleared as soon as the alert is shown, not when a button is
        // pressed.
        new DialogUtils().showAlert(SettedActivity.this, getString(R.string.firmware_updateing_msg),  new DialogUtils.ClickListener() {
            @Override
            public void onClick(android.app.AlertDialog alertDialog, View v) {
                switch (v.getId()) {
                    case R.id.btn_cancel:
                        alertDialog.dismiss();
                        break;
                    case R.id.btn_comfirm:
                        MyApplication.getInstance().onTerminate();
                        alertDialog.dismiss();
                        break;

                    default:
                        break;
                }
            }
        });
        mUpdateFirmware = false;
    }

    private void firmware_update_fault() {
        // Offered after an arm upload fault; setCancelable(false) and the outside-touch setting
        // force a button choice. Retry resends the CRC-and-size announcement, which, like the
        // first attempt, leads to the upload thread once the device acknowledges it; cancel ends
        // the update state and hides the progress bar.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SettedActivity.this);

        builder.setCancelable(false).setMessage(getString(R.string.again_update_firmware_msg));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "firmware_update again");
                String filePath = "/FwCamera/Firmware.img";
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FwCamera/Firmware.img";
                }
                File file = new File(filePath);
                if (mSocketService != null) {
                    mSocketService.sendMsg("CMD_OTA_Upload_Arm_FileCRC:" + firmware_update_getcrc32() + ",FileSize:" + FileUtils.getFileSize(file), false);

                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mUpdateFirmware = false;
                if (mProgressBar != null) {
                    if (mProgressBar.getVisibility() != View.GONE) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
        android.app.AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void firmware_update_fly_fault() {
        // Fly counterpart of firmware_update_fault: retry resends only the fly CRC announcement,
        // while cancel clears mUpdateFirmware and hides the progress bar.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SettedActivity.this);
        builder.setCancelable(false).setMessage(getString(R.string.again_upload_fly_msg));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "firmware_update again");
                if (mSocketService != null) {
                    mSocketService.sendMsg("CMD_OTA_Upload_Fly_FileCRC:" + firmware_update_Fly_getcrc32(), false);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mUpdateFirmware = false;
                if (mProgressBar != null) {
                    if (mProgressBar.getVisibility() != View.GONE) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
        android.app.AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Closes the writer before the socket and nulls each field, so the null checks in the upload
     * threads open a new connection next time.
     */
    private void firmware_update_close_socket() {
        try {
            if (mUpdateWriter != null) {
                mUpdateWriter.close();
                mUpdateWriter = null;
            }
            if (mUpdateSocket != null) {
                mUpdateSocket.close();
                mUpdateSocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread while the activity is constructed, so it runs on the main looper
     * and every case may touch views. Its messages come from dealSocketRevMsg, with what chosen by
     * reply prefix and obj holding the raw reply text, and from the delayed MSG_QUERY_DEVICE
     * posted in initData.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // The device has acknowledged the arm CRC announcement: streaming starts on its
                // own thread, then the uploading dialog is shown with the armloading text.
                case MSG_FIRMWARE_UPDATE_START:

                    firmware_update();
                    uploadingTxtString = getString(R.string.armloading);
                    showUploadingDialog();
                    break;
                case MSG_FIRMWARE_UPDATE_FINISH:
                    // Arm upload succeeded; dealSocketRevMsg has already sent CMD_OTA_Arm_Update
                    // before posting this message.
                    closeUploadingDialog();
                    mProgressBar.setVisibility(View.GONE);
                    firmware_update_finish();

                    break;
                case MSG_FIRMWARE_UPDATE_FAULT:
                    closeUploadingDialog();
                    firmware_update_fault();
                    break;

                case MSG_LOAD_VERSION:
                    // Every version reply refreshes the comparison, the red dot and the version
                    // label; the update offer below runs only after the firmware row was tapped
                    // and while no update is in progress.
                    Log.e(TAG, "handleMessage:== " + msg.obj);
                    mDeviceArmVersion = msg.obj.toString();
                    //对比版本
                    VersionControl.compareArmVersion(mDeviceArmVersion, SettedActivity.this);

                    showRedDot();
                    if (mArmUpdateIsClickFlag && !mUpdateFirmware) {
                        showVersion(msg.obj.toString());
                        // When a CMD_GET_ACK_FLYCTL_CODE_INCOMPLETE broadcast has set the
                        // incomplete flag, the fly flag is forced on and a fly update is offered
                        // without the battery check.
                        if (Constant.fly_code_incomplete == 1) {
                            Constant.flyNewVersionFlag = true;
                            if (Constant.flyNewVersionFlag) {
                                FlyVersionUpdate();
                            } else {
                                if (Constant.armNewVersionFlag) {
                                    armVersionUpdate();
                                }
                            }
                        } else {
                            // Constant.batteryPercent comes from getPowerPrecent, fed by the
                            // FLYCTL_POWER reply to the query sent with the flight-state check; 49
                            // shows battery_warning while 50 goes on. A newer fly image is offered
                            // before a newer arm image, and the arm one follows after the fly
                            // update reports state 1.
                            if (Constant.batteryPercent >= 50) {
                                if (Constant.flyNewVersionFlag) {
                                    FlyVersionUpdate();
                                } else {
                                    if (Constant.armNewVersionFlag) {
                                        armVersionUpdate();
                                    }
                                }
                            } else {
                                /**
                                 * 电源需大于50%
                                 */
                                DialogUtils.showPrompt(SettedActivity.this, getString(R.string.battery_warning));
                            }
                        }
                        // Checked after any offer, so with both flags clear the user is told the
                        // firmware is current; this also appears alongside the battery warning
                        // when nothing is newer.
                        if (!Constant.flyNewVersionFlag && !Constant.armNewVersionFlag) {
                            DialogUtils.showPrompt(SettedActivity.this, getString(R.string.islastestversion));

                        }
                    } else {
                        showVersion(msg.obj.toString());
                    }
                    break;
                /** 机身升级通用消息 **/
                case MSG_FIRMWARE_UPDATE_FLY_START:
                    // The device has acknowledged the fly CRC announcement; the dialog text is set
                    // before showUploadingDialog reads it, and then the fly image streams on its
                    // own thread.
                    uploadingTxtString = getString(R.string.flyuploading);
                    showUploadingDialog();
                    firmware_update_Fly();
                    break;
                case MSG_FIRMWARE_UPLOAD_FLY_FINISH:
                    // Upload finished and CMD_OTA_Fly_Update was already sent. This message and
                    // the uploading dialog stay open until a FLYCTL_UPDATE_STATE reply dismisses
                    // mAlertDialog and, for the codes it handles, closes the uploading dialog.
                    AlertDialogUploadSuccess(getString(R.string.fly_upload_success_updating));
                    break;
                case MSG_FIRMWARE_UPDATE_FLY_FAULT:
                    closeUploadingDialog();
                    firmware_update_fly_fault();
                    break;
                case MSG_FLYCTL_UPDATE_STATE:
                    // Any update-state reply ends the busy state: the progress bar is hidden,
                    // mUpdateFirmware cleared and the last mAlertDialog dismissed before
                    // deal_FLYCTL_UpdateState acts on the code; case 1 may then set
                    // mUpdateFirmware again to chain the arm upload.
                    mProgressBar.setVisibility(View.GONE);
                    mUpdateFirmware = false;
                    if (mAlertDialog != null) {
                        mAlertDialog.dismiss();
                    }
                    String msg1 = (String) msg.obj;
                    deal_FLYCTL_UpdateState(msg1);
                    break;
                case MSG_FLYCTL_FLY_STATE:
                    // Reply to the flight-state query sent from the firmware row. Only a state of
                    // 0 continues the chain by requesting the firmware version; any other value,
                    // or a null state, shows fly_not_update.
                    mFlyState = dealFlyState(msg.obj.toString());
                    Log.e(TAG, "handleMessage:mFlyState=" + mFlyState);
                    if ("0".equals(mFlyState)) {
                        mSocketService.sendMsg("CMD_GET_FIRMWARE_VERSION", false);
                    } else {
                        DialogUtils.showPrompt(SettedActivity.this, getString(R.string.fly_not_update));

                    }
                    break;
                case MSG_SERIAL_NUM:
                    // An unparsable serial is null here, and setText(null) leaves the label empty.
                    mSerialNum = dealSerialNum(msg.obj.toString());
                    mTv_serial_num.setText(mSerialNum);
                    break;
                case MSG_FLYCTL_POWER:
                   // Only stores the battery percent; it is read later, when a version reply
                   // reaches the update offer.
                   getPowerPrecent(msg.obj.toString());
                    break;

                case MSG_GET_ARGSETTING:
                    dealMsg(msg.obj.toString());
                    break;
                case MSG_GET_ACK_FORMAT_STATUS:
                    dealFormatMsg(msg.obj.toString());
                    break;

                case MSG_QUERY_DEVICE:
                    // Posted 3000 ms after initData's first queries and re-requests version,
                    // serial, settings and Wi-Fi channel. The null check matters because onDestroy
                    // nulls mSocketService while this message may still be pending.
                    if (mSocketService!=null){
                        mSocketService.sendMsg("CMD_GET_FIRMWARE_VERSION", false);
                        mSocketService.sendMsg("CMD_GET_SERIAL_NUM", false);
                        mSocketService.sendMsg("CMD_GET_ARGSETTING", false);
                        mSocketService.sendMsg("CMD_GETWIFICHANNEL", false);
                    }
                   break;
                default:
                    break;
            }
        }
    };

    private long mLastVersionMillis;

    private TextView mTv_serial_num;

    private android.app.AlertDialog mAlertDialog_format;
    private long mLastFormateMillis;
    private long mLastLanguageMillis;
    private long mLastFrequencyMillis;
    private String mLanguageSelect;
    private long mLastRecoveryMillis;

    /**
     * Handles the reply to CMD_GET_FORMAT_STATUS sent by the SD format row. IDLE asks for
     * confirmation before sending the format command; BUSY and ERR only inform; FINISH
     * acknowledges back to the device; FAULT and RECORDING offer a button that re-requests the
     * settings. FINISH, FAULT and RECORDING hide the progress bar that the confirm step showed,
     * and replies matching none of these prefixes are ignored.
     */
    private void dealFormatMsg(String msg) {
        if (msg.startsWith("CMD_GET_ACK_FORMAT_STATUS_IDLE")) {
            new DialogUtils().showAlert(SettedActivity.this, getString(R.string.format_msg),  new DialogUtils.ClickListener() {
                @Override
                public void onClick(android.app.AlertDialog alertDialog, View v) {
                    switch (v.getId()) {
                        case R.id.btn_cancel:
                            alertDialog.dismiss();
                            break;
                        case R.id.btn_comfirm:
                            // Confirmed: the format command is sent and the progress bar shown; a
                            // later FINISH, FAULT or RECORDING status reply hides it again.
                            mSocketService.sendMsg("CMD_ARGSETTINGFormat:Format", false);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressBar.setVisibility(View.VISIBLE);
                                }
                            });
                            alertDialog.dismiss();
                            break;

                        default:
                            break;
                    }
                }
            });

        } else if (msg.startsWith("CMD_GET_ACK_FORMAT_STATUS_BUSY")) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SettedActivity.this);
            builder.setMessage(getString(R.string.formating_msg));
            builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();

        } else if (msg.startsWith("CMD_GET_ACK_FORMAT_STATUS_ERR")) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SettedActivity.this);
            builder.setMessage(getString(R.string.formating_msg_err));
            builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
        } else if (msg.startsWith("CMD_GET_ACK_FORMAT_STATUS_FINISH")) {
            //格式化成功命令
            mSocketService.sendMsg("CMD_ACK_GET_ACK_FORMAT_STATUS_FINISH", false);

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SettedActivity.this);
            builder.setMessage(getString(R.string.format_finish_msg));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            android.app.AlertDialog alertDialog = builder.create();
            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
            mProgressBar.setVisibility(View.GONE);

        } else if (msg.startsWith("CMD_GET_ACK_FORMAT_STATUS_FAULT")) {

            // The progress bar is hidden as soon as the failure is shown, not when the complete
            // button is pressed; that button only re-requests CMD_GET_ARGSETTING so the settings
            // view refreshes.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SettedActivity.this);
            builder.setMessage(getString(R.string.format_fail_msg));
            builder.setPositiveButton(getString(R.string.complete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mSocketService.sendMsg("CMD_GET_ARGSETTING", false);


                }
            });
            android.app.AlertDialog alertDialog = builder.create();
            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }

            mProgressBar.setVisibility(View.GONE);

        } else if (msg.startsWith("CMD_GET_ACK_FORMAT_STATUS_RECORDING")) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SettedActivity.this);
            builder.setMessage(getString(R.string.format_fail_msg_recording));
            builder.setPositiveButton(getString(R.string.complete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mSocketService.sendMsg("CMD_GET_ARGSETTING", false);
                }
            });
            android.app.AlertDialog alertDialog = builder.create();
            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
            mProgressBar.setVisibility(View.GONE);

        }
    }




    /**
     * Receives replies relayed as local broadcasts, which LocalBroadcastManager delivers on the
     * main thread. Setting-screen replies go to dealSocketRevMsg; from the video-player action
     * only the incomplete-code notice is used, setting the flag that makes the next version reply
     * force a fly update offer.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("ACTION_SETTING_ACTIVITY".equals(intent.getAction())) {
                String msg = intent.getStringExtra("msg");
                dealSocketRevMsg(msg);
            } else if ("ACTION_VIDEO_PLAYER_ACTIVITY".equals(intent.getAction())) {
                String msg = intent.getStringExtra("msg");
                if (msg.startsWith("CMD_GET_ACK_FLYCTL_CODE_INCOMPLETE")) {
                    Constant.fly_code_incomplete = 1;
                }
            }
            }
    };
    private boolean isRbEnglishClick;
    private boolean isRbChineseClick;

    /**
     * requestWindowFeature must precede setContentView, views are looked up before listeners are
     * attached, and initData sends the first queries last. Screen size is measured only while
     * Constant.WIDTH or Constant.HEIGHT is still 0, since those static fields outlive this
     * activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_setted_new);
        getSupportActionBar().hide();
        MyApplication.getInstance().addActivity(this);
        initView();
        if (Constant.WIDTH == 0 || Constant.HEIGHT == 0) {
            getDisplayMetric();
        }
        initListener();
        initData();
    }



    /**
     * Fetches the shared SocketService again and points it at this activity on every return to the
     * foreground, after initData already did so at creation; the log line shows the reference held
     * before this refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: "+mSocketService );
        this.mSocketService = SocketService.getInstance();
        mSocketService.setContext(this);

    }

    /**
     * Inflates a fresh language view on each call, so listeners are attached to new buttons every
     * time the dialog opens. Each checked-change listener unchecks the other two, stores the
     * choice under the language preference key and in mLanguageSelect, and outlines the chosen
     * button. A click checks its button before onClick runs, so the language cases in onClick
     * already see the new mLanguageSelect.
     */
    private void initDialogLayout() {
        mLanguageView = LayoutInflater.from(this).inflate(R.layout.layout_language_view, null);
        mIv_rb_english = mLanguageView.findViewById(R.id.layout_setted_iv_rb_english);
        mIv_rb_simple_chinese = mLanguageView.findViewById(R.id.layout_setted_iv_rb_simple_chinese);
        mRb_english = mLanguageView.findViewById(R.id.layout_setted_rb_english);
        mRb_simple_chinese = mLanguageView.findViewById(R.id.layout_setted_rb_simple_chinese);
        mRadioGroup = mLanguageView.findViewById(R.id.layout_setted_rg);
        mRb_auto = mLanguageView.findViewById(R.id.layout_setted_rb_auto);
        mRb_english.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e(TAG, "onCheckedChanged: english=" + isChecked);
                if (isChecked) {
                    mRb_simple_chinese.setChecked(false);
                    mRb_auto.setChecked(false);
                    MyPreferenceManager.commitString("language", "en");
                    mLanguageSelect = "en";
                    mRb_english.setBackgroundResource(R.drawable.green_btn_stroke_shape);
                } else {
                    mRb_english.setBackground(null);
                }

            }
        });
        mRb_simple_chinese.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e(TAG, "onCheckedChanged: simple_chinese=" + isChecked);
                if (isChecked) {
                    mRb_english.setChecked(false);
                    mRb_auto.setChecked(false);
                    MyPreferenceManager.commitString("language", "zh");

                    mLanguageSelect = "zh";
                    mRb_simple_chinese.setBackgroundResource(R.drawable.green_btn_stroke_shape);
                } else {
                    mRb_simple_chinese.setBackground(null);
                }
            }
        });
        mRb_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mRb_english.setChecked(false);
                    mRb_simple_chinese.setChecked(false);
                    MyPreferenceManager.commitString("language", "auto");

                    mLanguageSelect = "auto";
                    mRb_auto.setBackgroundResource(R.drawable.green_btn_stroke_shape);
                } else {
                    mRb_auto.setBackground(null);
                }
            }
        });
        mRb_english.setOnClickListener(this);
        mRb_simple_chinese.setOnClickListener(this);
        mRb_auto.setOnClickListener(this);
    }


    /**
     * Registers this activity for the main-layout rows; it must run after initView, because every
     * field used here is assigned there.
     */
    private void initListener() {

        mIv_arrow_back.setOnClickListener(this);
        mTv_pickup_calibration.setOnClickListener(this);
        mAutoll_app_update.setOnClickListener(this);
        mAutoll_arm_update.setOnClickListener(this);
        mTv_language_settings.setOnClickListener(this);
        mTv_about.setOnClickListener(this);
        mTv_help.setOnClickListener(this);
        mFrequency_txt.setOnClickListener(this);
        mWifi_setting.setOnClickListener(this);
        mSd_formate.setOnClickListener(this);
        mTv_recovery.setOnClickListener(this);
        mAll_serial_num.setOnClickListener(this);
        mWifi_frequency.setOnClickListener(this);
    }

    /**
     * 广播链接
     */
    private void initIntent() {
        // Registers mReceiver for both actions it handles; onDestroy unregisters it, pairing one
        // registration with one unregistration per activity instance.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SETTING_ACTIVITY");
        intentFilter.addAction("ACTION_VIDEO_PLAYER_ACTIVITY");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);

    }

    private void initView() {
        // The privacy and user-agreement rows get their listener here directly; every other view
        // is stored in a field for initListener and the handlers.
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.tv_user).setOnClickListener(this);
        mIv_arrow_back = findViewById(R.id.act_setted_iv_arrow_back);
        mTv_pickup_calibration = findViewById(R.id.act_setted_tv_pickup_calibration);
        mAutoll_app_update = findViewById(R.id.act_setted_autoll_app_update);
        mTv_app_update = findViewById(R.id.act_setted_tv_app_update);
        mApp_current_version = findViewById(R.id.act_setted_tv_current_app_version);
        mAutoll_arm_update = findViewById(R.id.act_setted_autoll_arm_update);
        mTv_firmware_update = findViewById(R.id.act_setted_tv_firmware_update);
        mArm_current_version = findViewById(R.id.act_setted_tv_current_arm_version);
        mFrequency_txt = findViewById(R.id.act_setted_tv_frequency_txt);
        mWifi_setting = findViewById(R.id.act_setted_tv_wifi_setting);
        mTv_language_settings = findViewById(R.id.act_setted_tv_language_settings);
        mSd_formate = findViewById(R.id.act_setted_tv_sd_formate);
        mTv_help = findViewById(R.id.act_setted_tv_help);
        mTv_recovery = findViewById(R.id.act_setted_tv_recovery);
        mTv_about = findViewById(R.id.act_setted_tv_about);
        mTv_serial_num = findViewById(R.id.act_setted_tv_serial_num);
        mAll_serial_num = findViewById(R.id.act_setted_all_serial_num);
        mProgressBar = findViewById(R.id.act_setted_pb);
        mIv_redDot = findViewById(R.id.act_setted_iv_red_dot);
        mWifi_frequency = findViewById(R.id.act_setted_tv_wifi_frequency);
    }

    private void initData() {

        // Receiver registration comes first so replies to the queries sent below are not missed.
        // When connected, serial, settings and code-state queries go out now, and MSG_QUERY_DEVICE
        // repeats version, serial, settings and Wi-Fi channel requests 3000 ms later; when not
        // connected nothing is sent. The frequency popup is prepared in every case so the
        // frequency row can show it.
        initIntent();
        this.mSocketService = SocketService.getInstance();
        mSocketService.setContext(this);
        mApp_current_version.setText(getAppVersionName(this));
        UpdateConfig.initGet(this);
        if (Constant.wifiIsConnected) {
            if (mSocketService != null) {
                mSocketService.sendMsg("CMD_GET_SERIAL_NUM", false);
                mSocketService.sendMsg("CMD_GET_ARGSETTING", false);
                mSocketService.sendMsg("CMD_GET_FLYCTL_CODE_STATE", false);
            }
            mHandler.sendEmptyMessageDelayed(MSG_QUERY_DEVICE, 3000);
        }


        initFrequencyPopWin();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The serial row and the About row open SerialActivity with the same three extras;
            // firmware and serial are null until their replies have arrived.
            case R.id.act_setted_all_serial_num:

                Intent intent1 = new Intent(SettedActivity.this, SerialActivity.class);
                intent1.putExtra("app", getAppVersionName(this));
                intent1.putExtra("firmware", mFirmware_version);
                intent1.putExtra("serial", mSerialNum);
                startActivity(intent1);
                break;
            case R.id.act_setted_autoll_app_update:
                showToast(this, getString(R.string.nofunction));
                break;
            case R.id.act_setted_autoll_arm_update:
                // The flag is set before the debounce and connection checks, so even a rejected
                // tap marks later version replies for the update offer. Taps less than 800 ms
                // after the last accepted one are ignored; an accepted tap queries flight state,
                // code state and battery, and the flight-state reply continues the chain in
                // MSG_FLYCTL_FLY_STATE.
                mArmUpdateIsClickFlag = true;
                if (Constant.wifiIsConnected) {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis - mLastVersionMillis < 800) {
                        return;
                    }
                    mLastVersionMillis = currentTimeMillis;
                    if (mSocketService != null) {
                        mSocketService.sendMsg("CMD_GET_FLYCTL_FLY_STATE", false);
                        mSocketService.sendMsg("CMD_GET_FLYCTL_CODE_STATE", false);
                        mSocketService.sendMsg("CMD_GET_FLYCTL_POWER", false);

                    }
                } else {
                    showToast(R.string.no_connect_device);
                }
                break;
            case R.id.act_setted_iv_arrow_back:
                finish();
                break;
            case R.id.act_setted_tv_about:
                Intent intent = new Intent(SettedActivity.this, SerialActivity.class);
                intent.putExtra("app", getAppVersionName(this));
                intent.putExtra("firmware", mFirmware_version);
                intent.putExtra("serial", mSerialNum);
                startActivity(intent);
                break;
            case R.id.act_setted_tv_frequency_txt:
                // Taps within 2000 ms of the last accepted one show a toast and are ignored; for
                // example taps at 0, 1500 and 2100 ms open the popup at 0 and 2100.
                // Constant.Frequency decides which option is outlined, and a value other than 50HZ
                // or 60HZ leaves both outlines as they were.
                if (Constant.wifiIsConnected) {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis - mLastFrequencyMillis < 2000) {
                        Toast.makeText(SettedActivity.this, getString(R.string.onclickfrequency), 0).show();
                        return;
                    }
                    mLastFrequencyMillis = currentTimeMillis;
                    Log.e(TAG, "onClick: " + Constant.Frequency);
                    if (Constant.Frequency.equals("50HZ")) {
                        mFrequency_50.setBackgroundResource(R.drawable.green_btn_stroke_shape);
                        mFrequency_60.setBackground(null);
                    } else if (Constant.Frequency.equals("60HZ")) {
                        mFrequency_50.setBackground(null);
                        mFrequency_60.setBackgroundResource(R.drawable.green_btn_stroke_shape);
                    }


                    mFrequencyPopWin.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                } else {
                    showToast(R.string.no_connect_device);
                }

                break;
            case R.id.act_setted_tv_wifi_setting:
                // The Wi-Fi settings screen receives the device version text, so it opens only
                // after a version reply has filled mDeviceArmVersion.
                if (mDeviceArmVersion == null || mDeviceArmVersion.isEmpty()) {
                    Toast.makeText(SettedActivity.this, getString(R.string.lost_get_firVersion), 0).show();
                } else {
                    Intent intentWifi = new Intent(SettedActivity.this, WifiSettingActivity.class);
                    intentWifi.putExtra("deviceVersion", mDeviceArmVersion);
                    startActivity(intentWifi);
                }
                break;
            case R.id.act_setted_tv_sd_formate:
                // This 1000 ms debounce runs before the connection check, so a tap while
                // disconnected also restarts the window. An accepted tap only asks for the format
                // status; dealFormatMsg decides what to show from the reply.
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - mLastFormateMillis < 1000) {
                    return;
                }
                mLastFormateMillis = currentTimeMillis;
                if (Constant.wifiIsConnected) {
                    if (mSocketService != null) {
                        mSocketService.sendMsg("CMD_GET_FORMAT_STATUS", false);
                    }

                } else {
                    showToast(R.string.no_connect_device);
                }

                break;
            case R.id.act_setted_tv_help:
                /*
                 *开启机器手册对应的网页链接
                 */
                Intent intent4 = new Intent(this, AboutOrHelpActivity.class);
                intent4.putExtra("url", Constant.help);
                startActivity(intent4);

                break;
            case R.id.act_setted_tv_language_settings:
                // Ignores taps within 800 ms, then rebuilds the language view, checks the stored
                // choice and shows the dialog. initShowLanguage must follow initDialogLayout
                // because the checked-change listeners it triggers are what set mLanguageSelect.
                long mCurrentTimeMillis = System.currentTimeMillis();

                if (mCurrentTimeMillis - mLastLanguageMillis < 800) {
                    return;
                }
                mLastLanguageMillis = mCurrentTimeMillis;
                initDialogLayout();
                initShowLanguage();
                showLanguageDialog();
                break;
            case R.id.act_setted_tv_pickup_calibration:
                if (Constant.wifiIsConnected) {
                    Intent intent3 = new Intent(this, CalibrationActivity.class);
                    startActivity(intent3);
                } else {
                    showToast(R.string.no_connect_device);
                }

                break;
            case R.id.act_setted_tv_recovery:
                // Accepts at most one tap per 1000 ms; the confirmation dialog opens only when a
                // device is connected.
                long mCurrentTimeMillis2 = System.currentTimeMillis();
                if (mCurrentTimeMillis2 - mLastRecoveryMillis < 1000) {
                    return;
                }
                mLastRecoveryMillis = mCurrentTimeMillis2;
                if (Constant.wifiIsConnected) {
                    restoreFactorySetting();

                } else {
                    showToast(R.string.no_connect_device);
                }
                break;
            // The three language options share one sequence: apply mLanguageSelect, close the
            // dialog, stop MainActivity's broadcast timer, close the device socket, start
            // MainActivity in a new cleared task and exit through AppManager. Tapping the
            // already-checked option runs it too, restarting with the unchanged language.
            case R.id.layout_setted_rb_auto:
                switchLanguage(mLanguageSelect);
                mAlertDialog_language.dismiss();
                MainActivity.stopBroadcastTimer();
                SocketService.getInstance().closeSocket();
                Intent intentLanguage1 = new Intent(this, MainActivity.class);
                intentLanguage1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentLanguage1);
                AppManager.getAppManager().AppExit(this);
                break;
            case R.id.layout_setted_rb_english:
                switchLanguage(mLanguageSelect);
                mAlertDialog_language.dismiss();
                MainActivity.stopBroadcastTimer();
                SocketService.getInstance().closeSocket();
                Intent intentLanguage2 = new Intent(this, MainActivity.class);
                intentLanguage2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentLanguage2);
                AppManager.getAppManager().AppExit(this);
                break;
            case R.id.layout_setted_rb_simple_chinese:
                switchLanguage(mLanguageSelect);
                mAlertDialog_language.dismiss();
                MainActivity.stopBroadcastTimer();
                SocketService.getInstance().closeSocket();
                Intent intentLanguage = new Intent(this, MainActivity.class);
                intentLanguage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentLanguage);
                AppManager.getAppManager().AppExit(this);
                break;

            case R.id.layout_popwin_tv_frequency_50:
                // Sends the new frequency and immediately re-requests the settings.
                // Constant.Frequency is updated locally whether or not a socket service exists, so
                // the next popup outlines the new choice.
                if (mSocketService != null) {
                    mSocketService.sendMsg("CMD_ARGSETTING" + "Frequency:50HZ", false);
                    mSocketService.sendMsg("CMD_GET_ARGSETTING", false);
                }
                Constant.Frequency = "50HZ";
                mFrequencyPopWin.dismiss();
                break;
            case R.id.layout_popwin_tv_frequency_60:
                if (mSocketService != null) {
                    mSocketService.sendMsg("CMD_ARGSETTING" + "Frequency:60HZ", false);
                    mSocketService.sendMsg("CMD_GET_ARGSETTING", false);
                }
                Constant.Frequency = "60HZ";
                mFrequencyPopWin.dismiss();
                break;
            case R.id.layout_wifi_popwin_btn_commit:
                // Accepts a non-empty device name and a password of 8 to 16 characters; a
                // 7-character password shows the ap_set_msg toast instead. On confirmation the
                // name and password go out in one CMD_SETWIFI command and the popup closes; cancel
                // closes both the popup and the dialog.
                String string = getString(R.string.ap_set_msg);
                if (mEdittext_devicename.length() < 1 || mEdittext_password.getText().toString().length() < 8 || mEdittext_password.getText().toString().length() > 16) {
                    Toast.makeText(SettedActivity.this, string, Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.ensure_change_devicespwd) + "\r\n" + getString(R.string.devices) + mEdittext_devicename.getText().toString() + "\r\n" + getString(R.string.pwd) + mEdittext_password.getText().toString());
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mSocketService != null) {
                                mSocketService.sendMsg("CMD_SETWIFI" + "WIFINAME:" + mEdittext_devicename.getText().toString() + "PASSWD:" + mEdittext_password.getText().toString(), false);
                            }
                            if (mWifiPopupWindow != null) {
                                mWifiPopupWindow.dismiss();
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mWifiPopupWindow != null) {
                                mWifiPopupWindow.dismiss();
                            }
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                break;
            case R.id.tv_privacy:
                // Opens the policy and agreement pages with a plain ACTION_VIEW intent, handled by
                // whichever app accepts that address.
                Intent privacy=new Intent();
                privacy.setAction("android.intent.action.VIEW");
                privacy.setData(Uri.parse("https://www.vendor.example/index.php/privacy-policy/"));
                startActivity(privacy);
                break;
            case R.id.tv_user:
                Intent user=new Intent();
                user.setAction("android.intent.action.VIEW");
                user.setData(Uri.parse("https://www.vendor-intl.example/index.php/user-agreement/"));
                startActivity(user);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates the content view once and builds the 1000 by 800 pixel popup once, but looks up the
     * fields and re-attaches the commit listener on each call; the commit case in onClick reads
     * the EditText fields assigned here.
     */
    public void initWifiPopwindow() {
        if (mContentView_wifiPopWindow == null) {
            mContentView_wifiPopWindow = LayoutInflater.from(this).inflate(R.layout.layout_popwin_wifi, null);
        }
        mBtn_commit = mContentView_wifiPopWindow.findViewById(R.id.layout_wifi_popwin_btn_commit);
        mEdittext_devicename = mContentView_wifiPopWindow.findViewById(R.id.layout_wifi_popwin_edittext_devicename);
        mEdittext_password = mContentView_wifiPopWindow.findViewById(R.id.layout_wifi_popwin_edittext_password);
        if (mWifiPopupWindow == null) {
            mWifiPopupWindow = new PopupWindow(mContentView_wifiPopWindow, 1000, 800);
            mWifiPopupWindow.setOutsideTouchable(true);
            mWifiPopupWindow.setFocusable(true);
            mWifiPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        mBtn_commit.setOnClickListener(this);
    }

    private void initWifiFreqWindow() {
        if (mContent_wifiFreq == null) {
            mContent_wifiFreq = LayoutInflater.from(this).inflate(R.layout.layout_popwin_wifi_freq, null);
        }
        mWifi_52 = mContent_wifiFreq.findViewById(R.id.act_setted_tv_52);
        mWifi_58 = mContent_wifiFreq.findViewById(R.id.act_setted_tv_58);
        mWifi_6 = mContent_wifiFreq.findViewById(R.id.act_setted_tv_6);

        if (mWifiFreqPopupWindow == null) {
            mWifiFreqPopupWindow = new PopupWindow(mContent_wifiFreq,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mWifiFreqPopupWindow.setWidth(Constant.WIDTH * 2 / 5);
            mWifiFreqPopupWindow.setHeight(Constant.HEIGHT * 3 / 5);
            mWifiFreqPopupWindow.setOutsideTouchable(false);
            mWifiFreqPopupWindow.setFocusable(false);
        }
        mContent_wifiFreq.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE && (!mWifiFreqPopupWindow.isFocusable())) {
                    return true;// 点击外部不消失
                }
                return false;
            }
        });

        mWifi_52.setOnClickListener(this);
        mWifi_58.setOnClickListener(this);
        mWifi_6.setOnClickListener(this);
    }

    private void closeWifiFreqPopupWindow() {
        if (mWifiFreqPopupWindow != null && mWifiFreqPopupWindow.isShowing()) {
            mWifiFreqPopupWindow.dismiss();
            mWifiFreqPopupWindow = null;
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1f;
            getWindow().setAttributes(lp);
        }
    }



    private void addAlphaforWindow() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
    }

    /**
     * 恢复出厂的弹出窗口。
     */
    private void restoreFactorySetting() {
        // Confirmation for factory reset. Confirm sends a geofence value of 60, the recovery
        // command and a settings request, then resets the app-side copies: frequency 50HZ, the
        // japanKey preference false, americanHandle true, GeofenceValue 60 (mirroring the command)
        // and MasterVideoPlayerActivity's speed gear flag false. These local values are reset even
        // when no socket service exists.
        new DialogUtils().showAlert(SettedActivity.this, getString(R.string.recovery_msg),  new DialogUtils.ClickListener() {
            @Override
            public void onClick(android.app.AlertDialog alertDialog, View v) {
                switch (v.getId()) {
                    case R.id.btn_cancel:
                        alertDialog.dismiss();
                        break;
                    case R.id.btn_comfirm:
                        if (mSocketService != null) {
                            mSocketService.sendMsg("CMD_SET_FLYCTL_CMD|CMD_Geo_Fence:60;", false);
                            mSocketService.sendMsg("CMD_ARGSETTING" + "Recovery", true);
                            mSocketService.sendMsg("CMD_GET_ARGSETTING", false);
                        }
                        Constant.Frequency = "50HZ";

                        SharePreferenceUtils.setBoolean(SettedActivity.this, Constant.japanKey, false);
                        Constant.americanHandle = true;
                        Constant.GeofenceValue = 60;
                        MasterVideoPlayerActivity.mSpeedGearFlag = false;
                        alertDialog.dismiss();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * wifi52频道的恢复
     */
    private void restore52() {
        new DialogUtils().showAlert(SettedActivity.this, getString(R.string.recovery_wifi52), new DialogUtils.ClickListener() {
            @Override
            public void onClick(android.app.AlertDialog alertDialog, View v) {
                switch (v.getId()) {
                    case R.id.btn_cancel:
                        alertDialog.dismiss();
                        break;
                    case R.id.btn_comfirm:
                        if (mSocketService != null) {
                            mSocketService.sendMsg("CMD_SETWIFICHANNEL:WIFIMODE:2WIFI_CHANNEL:40END", false);
                        }
                        alertDialog.dismiss();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * wifi58频道的恢复
     */
    private void restore58() {
        new DialogUtils().showAlert(SettedActivity.this, getString(R.string.recovery_wifi58),  new DialogUtils.ClickListener() {
            @Override
            public void onClick(android.app.AlertDialog alertDialog, View v) {
                switch (v.getId()) {
                    case R.id.btn_cancel:
                        alertDialog.dismiss();
                        break;
                    case R.id.btn_comfirm:
                        if (mSocketService != null) {
                            mSocketService.sendMsg("CMD_SETWIFICHANNEL:WIFIMODE:2WIFI_CHANNEL:153END", false);
                        }
                        alertDialog.dismiss();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * wifi24频道的恢复
     */
    private void restore24() {
        new DialogUtils().showAlert(SettedActivity.this, getString(R.string.recovery_wifi24), new DialogUtils.ClickListener() {
            @Override
            public void onClick(android.app.AlertDialog alertDialog, View v) {
                switch (v.getId()) {
                    case R.id.btn_cancel:
                        alertDialog.dismiss();
                        break;
                    case R.id.btn_comfirm:
                        if (mSocketService != null) {
                            mSocketService.sendMsg("CMD_SETWIFICHANNEL:WIFIMODE:1WIFI_CHANNEL:6END", false);
                        }
                        alertDialog.dismiss();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private boolean isAutoUpdate;

    private void update() {
        isAutoUpdate = false;
        UpdateHelper.getInstance().setUpdateType(UpdateType.checkupdate).setUpdateListener(new UpdateListener() {
            @Override
            public void noUpdate() {
                if (!isAutoUpdate) {
                    Toast.makeText(SettedActivity.this, getString(R.string.islastestversion), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onCheckError(int code, String errorMsg) {
                if (!isAutoUpdate) {
                    Toast.makeText(SettedActivity.this, getString(R.string.checkupdatefailure) + errorMsg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onUserCancel() {
                if (!isAutoUpdate) {
                    Toast.makeText(SettedActivity.this, getString(R.string.usercancel), Toast.LENGTH_LONG).show();
                }
            }
        }).check(SettedActivity.this);
    }

    private void armVersionUpdate() {
        // The builder is created once and reused by later calls. While an update is running the
        // dialog only reports that; otherwise OK sets mUpdateFirmware, shows the progress bar and
        // announces the arm image's CRC and size, and the device's acknowledgement then starts the
        // upload through MSG_FIRMWARE_UPDATE_START. Cancel closes the dialog without changing
        // state.
        if (mFirmware_builder_armUpdate == null) {

            mFirmware_builder_armUpdate = new android.app.AlertDialog.Builder(SettedActivity.this);
        }
        if (mUpdateFirmware) {
            mFirmware_builder_armUpdate.setMessage(getString(R.string.firmware_ota_update_msg));
            mFirmware_builder_armUpdate.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(TAG, "firmware_update...");
                }
            });
        } else {
            mFirmware_builder_armUpdate.setMessage(getString(R.string.firmware_update_arm_msg));
            mFirmware_builder_armUpdate.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(TAG, "firmware_update");
                    mUpdateFirmware = true;
                    mProgressBar.setVisibility(View.VISIBLE);
                    String filePath = "/FwCamera/Firmware.img";
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FwCamera/Firmware.img";
                    }
                    File file = new File(filePath);
                    if (mSocketService != null) {
                        mSocketService.sendMsg("CMD_OTA_Upload_Arm_FileCRC:" + firmware_update_getcrc32() + ",FileSize:" + FileUtils.getFileSize(file), false);

                    }
                }
            });
            mFirmware_builder_armUpdate.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
        mAlertDialog_armUpdate = mFirmware_builder_armUpdate.create();
        mAlertDialog_armUpdate.setCanceledOnTouchOutside(false);
        if (!mAlertDialog_armUpdate.isShowing()) {
            mAlertDialog_armUpdate.show();
        }
    }

    private void FlyVersionUpdate() {
        // Fly update offer. With an update running, both buttons only close the alert; otherwise
        // confirm marks the update as running, shows the progress bar and announces the fly
        // image's CRC, after which the device's acknowledgement starts the upload through
        // MSG_FIRMWARE_UPDATE_FLY_START.
        if (mUpdateFirmware) {
            new DialogUtils().showAlert(SettedActivity.this, getString(R.string.firmware_ota_update_msg),  new DialogUtils.ClickListener() {
                @Override
                public void onClick(android.app.AlertDialog alertDialog, View v) {
                    switch (v.getId()) {
                        case R.id.btn_cancel:
                            alertDialog.dismiss();
                            break;
                        case R.id.btn_comfirm:
                            alertDialog.dismiss();
                            break;

                        default:
                            break;
                    }
                }
            });
        } else {
            new DialogUtils().showAlert(SettedActivity.this, getString(R.string.firmware_update_fly_msg),  new DialogUtils.ClickListener() {
                @Override
                public void onClick(android.app.AlertDialog alertDialog, View v) {
                    switch (v.getId()) {
                        case R.id.btn_cancel:
                            alertDialog.dismiss();
                            break;
                        case R.id.btn_comfirm:
                            mUpdateFirmware = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressBar.setVisibility(View.VISIBLE);

                                }
                            });
                            if (mSocketService != null) {
                                mSocketService.sendMsg("CMD_OTA_Upload_Fly_FileCRC:" + firmware_update_Fly_getcrc32(), false);

                            }
                            alertDialog.dismiss();
                            break;

                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Maps a raw reply to a handler message by prefix, testing in the order written, and keeps the
     * text in obj for the parsers. The two upload-success replies also send the matching OTA
     * update command at once, before the message is queued. Unmatched replies become
     * MSG_LOAD_FINISH, which mHandler drops; sendMessage defers all handling until after onReceive
     * returns.
     */
    private void dealSocketRevMsg(String msg) {
        Message message = new Message();
        if (msg.startsWith("CMD_ACK_OTA_Upload_Arm_File")) {
            message.what = MSG_FIRMWARE_UPDATE_START;
            //ARM开始升级
        } else if (msg.startsWith("CMD_ACK_OTA_Upload_Arm_Success")) {
            if (mSocketService != null) {
                mSocketService.sendMsg("CMD_OTA_Arm_Update", false);
            }
            message.what = MSG_FIRMWARE_UPDATE_FINISH;
            //ARM升级完成
        } else if (msg.startsWith("CMD_ACK_OTA_Upload_Arm_Fault")) {
            message.what = MSG_FIRMWARE_UPDATE_FAULT;
            //ARM升级失败
        } else if (msg.startsWith("CMD_ACK_OTA_Upload_Fly_File")) {
            message.what = MSG_FIRMWARE_UPDATE_FLY_START;
            //机身固件开始上传
        } else if (msg.startsWith("CMD_ACK_OTA_Upload_Fly_Success")) {
            if (mSocketService != null) {
                mSocketService.sendMsg("CMD_OTA_Fly_Update", false);
            }
            message.what = MSG_FIRMWARE_UPLOAD_FLY_FINISH;
            //机身固件上传成功
        } else if (msg.startsWith("CMD_ACK_OTA_Upload_Fly_Fault")) {
            message.what = MSG_FIRMWARE_UPDATE_FLY_FAULT;
            //机身固件上传失败
        } else if (msg.startsWith(CMD_FLYCTL_UPDATE_STATE)) {
            Log.e(TAG, "dealSocketRevMsg:FLYCTL_UPDATE_STATE ");
            message.what = MSG_FLYCTL_UPDATE_STATE;

        } else if (msg.startsWith("ARM_FIRMWARE_VERSION")) {
            message.what = MSG_LOAD_VERSION;
            //版本号
        } else if (msg.startsWith("FLYCTL_FLY_STATE")) {
            message.what = MSG_FLYCTL_FLY_STATE;
        } else if (msg.startsWith(SERIAL_NUM)) {
            message.what = MSG_SERIAL_NUM;
            //序列号
        } else if (msg.startsWith(FLYCTL_POWER)) {
            message.what = MSG_FLYCTL_POWER;
            //电池电量百分比
        } else if (msg.startsWith(CMD_ACK_GET_ARGSETTING)) {
            message.what = MSG_GET_ARGSETTING;
        } else if (msg.startsWith(CMD_GET_ACK_FORMAT_STATUS)) {
            //格式化
            message.what = MSG_GET_ACK_FORMAT_STATUS;
        } else {
            message.what = MSG_LOAD_FINISH;
        }
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    public void initFrequencyPopWin() {
        // The view and popup are created once and reused, while the two option views get their
        // click listeners on every call. The popup fills the screen and is not focusable; the
        // frequency row's onClick shows it centred on the window.
        if (mFrequencyPopWinView == null) {
            mFrequencyPopWinView = LayoutInflater.from(SettedActivity.this).inflate(R.layout.layout_frequency_popwin, null);
        }
        mFrequency_50 = mFrequencyPopWinView.findViewById(R.id.layout_popwin_tv_frequency_50);
        mFrequency_60 = mFrequencyPopWinView.findViewById(R.id.layout_popwin_tv_frequency_60);
        mFrequency_50.setOnClickListener(this);
        mFrequency_60.setOnClickListener(this);
        if (mFrequencyPopWin == null) {
            mFrequencyPopWin = new PopupWindow(mFrequencyPopWinView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mFrequencyPopWin.setOutsideTouchable(true);
            mFrequencyPopWin.setFocusable(false);
        }
    }

    private void showLanguageDialog() {
        // AutoUtils.autoSize scales the freshly inflated language view before it becomes the
        // dialog's content; mAlertDialog_language is the dialog the language option clicks
        // dismiss.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(SettedActivity.this);
        AutoUtils.autoSize(mLanguageView);
        builder.setView(mLanguageView);
        mAlertDialog_language = builder.create();
        if (!mAlertDialog_language.isShowing()) {
            mAlertDialog_language.show();
        }
    }

    private void initShowLanguage() {
        // Checks the button matching the stored language, defaulting to auto; setChecked fires the
        // listeners from initDialogLayout, which rewrite the same preference and set
        // mLanguageSelect. A stored value other than en, zh or auto leaves all three unchecked and
        // mLanguageSelect unchanged.
        String language = MyPreferenceManager.getString("language","auto");
        if (language.equals("en")) {
            mRb_english.setChecked(true);
        } else if (language.equals("zh")) {
            mRb_simple_chinese.setChecked(true);
        } else if (language.equals("auto")) {
            mRb_auto.setChecked(true);
        }
    }

    /**
     * Leaving this screen tears down the device link for the whole app: the receiver is
     * unregistered, the shared socket service closed and dropped, MainActivity's single-device
     * flag and Constant.wifiIsConnected cleared, and a wifiDisconnected event posted on the
     * default EventBus for any subscriber.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        mSocketService = SocketService.getInstance();
        if (mSocketService != null) {
            mSocketService.closeSocket();
            mSocketService = null;
        }
        MainActivity.mIsOneDevice = false;
        Constant.wifiIsConnected =false;
        EventBusMessage eventBusMessage = new EventBusMessage("wifiDisconnected", null);
        EventBus.getDefault().post(eventBusMessage);
    }

    public void getPowerPrecent(String msg) {
        // Parses the value between = and the first semicolon, so FLYCTL_POWER=76; stores 76 in
        // Constant.batteryPercent; a reply without = or with a non-numeric value throws from
        // split[1] or parseInt.
        String[] split = msg.split("=");
        String[] split1 = split[1].split("\\;");
        Constant.batteryPercent = Integer.parseInt(split1[0].toString());
    }
    public void getDisplayMetric() {
        // Stores the display's pixel size in Constant.WIDTH and Constant.HEIGHT; onCreate calls
        // this only while either value is still 0.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        Constant.WIDTH = widthPixels;
        Constant.HEIGHT = heightPixels;
        Log.e(TAG, "getDisplayMetric: width=" + Constant.WIDTH + "height=" + Constant.HEIGHT);
    }

    private void dealMsg(String msg) {
        if (msg.startsWith(CMD_ACK_GET_ARGSETTING)) {
            if (msg.contains("IDC")) {
                String[] videoLength = msg.split("Videolength:");
                String s1 = videoLength[1].substring(0, videoLength[1].indexOf(";"));

                String[] whiteBalance = msg.split("WhiteBalance:");
                String s2 = whiteBalance[1].substring(0, whiteBalance[1].indexOf(";"));
                String[] exposure = msg.split("Exposure:");
                String s3 = exposure[1].substring(0, exposure[1].indexOf(";"));
                String[] frequency = msg.split("Frequency:");
                String s6 = frequency[1].substring(0, frequency[1].indexOf(";"));
                String[] Bright = msg.split("Bright:");
                String Bright5 = Bright[1].substring(0, Bright[1].indexOf(";"));
                String[] Geofence = msg.split("Geofence:");
                String Geofence5 = Geofence[1].substring(0, Geofence[1].indexOf(";"));
                String[] Flyheight = msg.split("Flyheight:");
                String Flyheight5 = Flyheight[1].substring(0, Flyheight[1].indexOf(";"));
                String[] Fragyuck = msg.split("Fragyuck:");
                String Fragyuck5 = Fragyuck[1].substring(0, Fragyuck[1].indexOf(";"));
            } else {
                String[] split = msg.split("Videolength:");
                String[] recordMode1 = split[1].split("RecordMode:");
                String s = recordMode1[0];
                String[] threeDNR = recordMode1[1].split("3DNR:");
                String s5 = threeDNR[0];
                String[] ldw = threeDNR[1].split("ADAS_LDW:");
                String s7 = ldw[0];
                String[] whiteBalance = ldw[1].split("WhiteBalance:");
                String s2 = whiteBalance[0];
                String[] exposure = whiteBalance[1].split("Exposure:");
                String s3 = exposure[0];
                String[] motionDetection = exposure[1].split("MotionDetection:");
                String s4 = motionDetection[0];
                String[] datastamp = motionDetection[1].split("DataStamp:");
                String s8 = datastamp[0];
                String[] recordAudio = datastamp[1].split("RecordAudio:");
                String s9 = recordAudio[0];
                String[] bootRecord = recordAudio[1].split("BootRecord:");
                String s10 = bootRecord[0];
                String[] language = bootRecord[1].split("Language:");
                String s11 = language[0];
                String[] frequency = language[1].split("Frequency:");
                String s6 = frequency[0];
                String[] Bright = frequency[1].split("Bright:");
                String Bright5 = Bright[0];
                String[] USBMODE = Bright[1].split("USBMODE:");
                String USBMODE5 = USBMODE[0];
                String[] time = USBMODE[1].split("Time:");
                String[] versionzonge = time[1].split("Version:");
                String version = versionzonge[0];
                String version1 = versionzonge[1];
            }
        }
    }


}
