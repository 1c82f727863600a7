/*
 * Exchanges datagrams with ConnectIP.IP on port 4647, using a local socket bound to the same port.
 * init's thread binds the socket once, resolves the host and then calls receiveByUdp in a loop
 * while isReceive holds. Each 28-byte datagram that starts with 85 and passes an XOR check is
 * posted to the handler as NET_UDP_RECEIVE_MESSAGE_SUCCESS. Ten seconds of silence posts
 * NET_UDP_TIME_OUT instead, and the loop carries on. send addresses the host that init resolved.
 * close stops the loop, closes the socket and clears the singleton.
 */
package com.app.funsnap.utils;

import android.os.Handler;
import android.util.Log;

import com.app.funsnap.bean.ConnectIP;
import com.app.funsnap.log.LogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class UdpMessageTool {
    /**
     * Reassigned from ConnectIP.IP on each init's thread, so every new init targets the address
     * current at that time.
     */
    public static String HOST = ConnectIP.IP;

    public static final int NET_UDP_INIT_ERROR = 51;
    public static final int NET_UDP_RECEIVE_MESSAGE_SUCCESS = 68;
    public static final int NET_UDP_TIME_OUT = 0x55;
    /**
     * Public flag with no event of its own: set on a receive timeout and cleared by the next
     * datagram whose header and length match.
     */
    public boolean isUdpTimeOut;

    private final int PORT = 4647;
    private static UdpMessageTool instance;
    private Handler mHandler;

    public DatagramSocket socket;
    private InetAddress mServerAddress;
    private Thread mThread;
    /**
     * volatile so that threads other than the receive thread see the value that thread sets.
     */
    public volatile static boolean isConnectComplete = false;
    private static final String TAG = UdpMessageTool.class.getName();

    /**
     * Holds the last accepted frame; it is logged after every datagram, whether or not that
     * datagram matched.
     */
    private byte[] buffer2 = new byte[28];
    /**
     * volatile because close clears it from another thread to end the receive loop.
     */
    private volatile boolean isReceive;
    private long timerTemp;


    private UdpMessageTool() {
    }

    public void init(final Handler mHandler) {
        this.mHandler = mHandler;
        Log.e(TAG, "init: isConnectComplete=" + isConnectComplete);
        if (isConnectComplete) {
            Log.e(TAG, "init: UdpMessageTool++++" + isConnectComplete);
            return;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The socket is kept across inits until close nulls it. Reuse must be set
                    // before bind to take effect, which is why the socket is created unbound with
                    // null.
                    if (socket == null) {
                        socket = new DatagramSocket(null);
                        socket.setReuseAddress(true);
                        socket.bind(new InetSocketAddress(PORT));

                    }

                    // Each receive gives up after 10 s with SocketTimeoutException; receiveByUdp
                    // turns that into a timeout message, so a silent peer produces one message
                    // about every 10 s.
                    socket.setSoTimeout(10000);
                    HOST = ConnectIP.IP;
                    mServerAddress = InetAddress.getByName(HOST);
                    // With UDP this only means the socket is bound and the host resolved; no
                    // handshake happens.
                    isConnectComplete = true;
                    if (mHandler != null) {
                        Log.e(TAG, "run: mHandler!=null");
                        isReceive = true;
                        while (isReceive){
                            receiveByUdp();
                        }
                    }

                } catch (Exception e) {
                    Log.e(TAG, "run: TcpMessageTool Exception====" + e);
                    e.printStackTrace();
                    if (mHandler != null) {
                        isConnectComplete = false;
                        mHandler.sendEmptyMessageDelayed(NET_UDP_INIT_ERROR, 1000);
                        close();
                    }
                }
            }
        });

        mThread.start();

    }


    public static UdpMessageTool getInstance() {

        if (instance == null) {
            synchronized (UdpMessageTool.class) {
                if (instance == null) {
                    instance = new UdpMessageTool();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing for a null message or after close has nulled the socket; the destination is the
     * address that init resolved.
     */
    public final void send(byte[] msg) throws IOException {
        if (msg != null) {
            DatagramPacket dp = new DatagramPacket(msg, msg.length, mServerAddress, PORT);
            if (socket != null) {
                socket.send(dp);
            }
        }
    }


    public void receiveByUdp() {
        byte b;
        try {
            // A fresh 1024-byte buffer for each call; longer datagrams are truncated, and only
            // 28-byte ones are accepted below.
            byte[] buf = new byte[1024];
            DatagramPacket dp = new DatagramPacket(buf, buf.length);

            if (socket != null) {
                socket.receive(dp);



                byte[] data = (dp.getData());

                // A 27- or 29-byte datagram, or one not starting with 85, is ignored here but
                // still triggers the log of the previous frame below.
                if(data[0]==85&&dp.getLength()==28){
                    b = data[1];
                    // Cleared by any datagram whose header and length match, even one that then
                    // fails the checksum.
                    isUdpTimeOut = false;
                    // XOR checksum over bytes 1..length-3, stored at length-2
                    for (int i = 2; i < dp.getLength()-2; i++) {
                        b ^= data[i];
                    }
                    // Compares the XOR of bytes 1..25 with byte 26; byte 27 is not checked.
                    boolean flag = (byte) (b & 0xFF) == data[dp.getLength()-2];
                    if (flag) {
                        // Copied into buffer2 for the log below; the handler gets its own copy,
                        // which the next frame cannot overwrite before it is handled.
                        System.arraycopy(data,0,buffer2,0,buffer2.length);
                        mHandler.obtainMessage(UdpMessageTool.NET_UDP_RECEIVE_MESSAGE_SUCCESS, buffer2.clone()).sendToTarget();

                    } else {
                        Log.e(TAG, "receiveByUdp: 驗證錯誤，無效包");
                    }
                }

                // Logs buffer2, which is the last accepted frame and not necessarily the datagram
                // just received.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < buffer2.length; i++) {
                    String hex = Integer.toHexString(buffer2[i] & 0xFF);
                    if (hex.length() == 1) {
                        sb.append("0");
                    }
                    sb.append(hex);
                    sb.append(" ");
                }
                 LogUtils.e(TAG, "receive2:=== " + sb + "===");

            }

        } catch (SocketTimeoutException e) {
            // Only this case notifies the handler; the loop in init then calls receiveByUdp again.
            e.printStackTrace();
            isUdpTimeOut = true;
            if (mHandler != null) {
                mHandler.sendEmptyMessage(NET_UDP_TIME_OUT);
            }
        } catch (SocketException e) {
            // Covers a socket closed during receive; the loop in init keeps going until close
            // clears isReceive.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Stops the receive loop by clearing isReceive and releases the socket. The finally block
     * closes the socket again if the try threw before reaching it.
     */
    public void close() {
        try {
            mThread.interrupt();
            mThread = null;
            if (socket != null) {
                socket.close();
                socket = null;
                Log.e(TAG, "close: TcpMessageTool closeSocket 关闭了udp Socket ");
            }
            isConnectComplete = false;
            mHandler = null;
            // The loop in init checks this only between receives, so it exits once the current
            // receiveByUdp call returns.
            isReceive = false;
            if (instance != null) {
                instance = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(socket!=null){
                socket.close();
                socket = null;
            }
        }
    }
}
