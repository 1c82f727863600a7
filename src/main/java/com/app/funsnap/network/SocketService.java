package com.app.funsnap.network;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.app.funsnap.adapter.EventBusMessage;
import com.app.funsnap.bean.ConnectIP;
import com.app.funsnap.bean.Constant;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Text command channel to the device: TCP ConnectIP.IP:8888, one command or reply per line ('\n').
 * Connecting and sending run in order on one worker thread; a reader thread per connection hands
 * each reply to the screens listening under the action that reads its prefix.
 */
public class SocketService {
    private static final String TAG = "SocketService";
    private static final int PORT = 8888;
    private static final int CONNECT_TIMEOUT = 3000;
    private static final String CMD_GET_LIVE_CLIENT_NUM = "CMD_GET_LIVE_CLIENT_NUM";
    /** Reply prefix (MasterVideoPlayerActivity.CMD_ACK_LIVE_CLIENT_NUM), e.g. "LIVE_CLIENT_NUM=1;". */
    private static final String LIVE_CLIENT_NUM = "LIVE_CLIENT_NUM";
    /** Each row: the action, then the reply prefixes read under it. */
    private static final String[][] ROUTES = {
            {"ACTION_VIDEO_PLAYER_ACTIVITY", "CMD_ACK_GET_Control_Recording", "CMD_ACK_Control_Recording",
                    "CMD_GET_ACK_SDCARD_STATUS", "CMD_GET_ACK_FLYCTL_CODE", "CMD_ACK_START_TS_LIVE",
                    "CMD_ACK_STOP_TS_LIVE", "CMD_GET_ACK_TAKE_PHOTO", "CMD_ACK_FLYCTL_UDP"},
            {"ACTION_SETTING_ACTIVITY", "CMD_ACK_OTA_Upload", "ARM_FIRMWARE_VERSION", "FLYCTL_UPDATE_STATE",
                    "FLYCTL_FLY_STATE", "SERIAL_NUM", "FLYCTL_POWER", "CMD_ACK_GET_ARGSETTING", "CMD_GET_ACK_FORMAT_STATUS"},
            {"ACTION_WIFI_SETTING_ACTIVITY", "CMD_WIFI_INFOWIFINAME", "WIFIMODE", "CMD_SETWIFICHANNEL_PARAM"},
            {"ACTION_CALIBRATION_ACTIVITY", "CMD_ACK_FLYCTL_ADJUST"},
            {"ACTION_DOWNLOAD_FRAGMENT", "CMD_GETCAMFILENAME", "CMD_ACK_GETCAMFILE", "CMD_DELSUCCESS", "CMD_DELFAULT"}};
    private static SocketService sInstance;
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        }
    });
    private Context mContext;
    private volatile Socket mSocket;
    private volatile boolean mConnecting;
    /** True while connected and reading replies. */
    public volatile boolean mConnected;

    public static synchronized SocketService getInstance() {
        if (sInstance == null) {
            sInstance = new SocketService();
        }
        return sInstance;
    }

    /** Keeps the context for the broadcasts and connects if not connected. */
    public void setContext(Context context) {
        mContext = context.getApplicationContext();
        if (mSocket == null && !mConnecting) {
            mConnecting = true;
            mWorker.execute(new Runnable() {
                @Override
                public void run() {
                    connect();
                    mConnecting = false;
                }
            });
        }
    }

    /**
     * Sends one command, (re)connecting first when the link is down, so it also works after
     * closeSocket(). The flag is not needed for that: callers give no other meaning to it.
     */
    public void sendMsg(final String msg, boolean flag) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                write(connect(), msg);
            }
        });
    }

    public void closeSocket() {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                close(mSocket);
            }
        });
    }

    /** Worker thread: the connected socket, or null (then "connectTimeOut8888" is posted). */
    private Socket connect() {
        if (mSocket != null) {
            return mSocket;
        }
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(ConnectIP.IP, PORT), CONNECT_TIMEOUT);
        } catch (IOException e) {
            Log.e(TAG, "connect: " + e);
            try {
                s.close();
            } catch (IOException ignored) {
            }
            EventBus.getDefault().post(new EventBusMessage("connectTimeOut8888", null));
            return null;
        }
        mSocket = s;
        mConnected = true;
        Constant.socketServiceConnect = true;
        read(s);
        // The reply tells whether this phone is the device's only client.
        write(s, CMD_GET_LIVE_CLIENT_NUM);
        return s;
    }

    private void write(Socket s, String msg) {
        if (s == null) {
            return;
        }
        try {
            s.getOutputStream().write((msg + "\n").getBytes("UTF-8"));
            s.getOutputStream().flush();
        } catch (IOException e) {
            Log.e(TAG, "write: " + e);
            close(s);
        }
    }

    private synchronized void close(Socket s) {
        if (s == null || s != mSocket) {
            return;
        }
        mSocket = null;
        mConnected = false;
        Constant.socketServiceConnect = false;
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    private void read(final Socket s) {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = in.readLine()) != null) {
                        if (!line.trim().isEmpty()) {
                            deliver(line.trim());
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "read: " + e);
                }
                close(s);
            }
        }, TAG + "-read");
        reader.setDaemon(true);
        reader.start();
    }

    private void deliver(String msg) {
        if (msg.startsWith(LIVE_CLIENT_NUM)) {
            int count = Integer.parseInt(msg.replaceAll("\\D", ""));
            EventBus.getDefault().post(new EventBusMessage(count > 1 ? "connectmore" : "connect8888", null));
            return;
        }
        for (String[] route : ROUTES) {
            for (int i = 1; i < route.length; i++) {
                if (msg.startsWith(route[i]) && mContext != null) {
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(route[0]).putExtra("msg", msg));
                    return;
                }
            }
        }
        Log.e(TAG, "deliver: no screen reads " + msg);
    }
}
