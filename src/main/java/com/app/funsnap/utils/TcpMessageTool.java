/*
 * Keeps one TCP connection to ConnectIP.IP on port 4647 and passes incoming frames to a caller's
 * Handler. A caller calls init with a Handler. init opens the socket on its own thread, sets the
 * static isConnectComplete flag, and then runs the receive2 read loop on that thread. receive2
 * posts each frame that passes its checksum as NET_RECEIVE_MESSAGE_SUCCESS. send writes raw bytes
 * on the same socket from the caller's thread. If the connection fails, NET_TCP_INIT_ERROR is
 * posted and close runs; close tears down the streams, the socket, the handler and the singleton.
 * Static helpers convert between bytes and numbers.
 */
package com.app.funsnap.utils;

import android.os.Handler;
import android.util.Log;

import com.app.funsnap.bean.ConnectIP;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpMessageTool {
    /**
     * Set once when the class initializes; the connect thread reads this static, so a later change
     * to ConnectIP.IP takes effect only if HOST itself is reassigned.
     */
    public static String HOST = ConnectIP.IP;

    /**
     * Handler code posted one second after connect or setup throws, and only when a handler was
     * given.
     */
    public static final int NET_TCP_INIT_ERROR = 17;
    public static final int NET_RECEIVE_MESSAGE_SUCCESS = 34;
    private final int PORT = 4647;
    private static TcpMessageTool instance;
    public Handler mHandler;
    private Socket socket;
    private OutputStream mOutputStream;
    private InputStream mInputStream;
    private Thread mThread;
    /**
     * Static and shared by every instance: set true after connect succeeds and false by close or
     * the failure path; while true, init only swaps the handler and the read loops keep running.
     */
    public static boolean isConnectComplete = false;
    private static String TAG = "TcpMessageTool";
    /**
     * Frame buffer for receive: readFully fills indices 1..12, and the start byte is consumed
     * separately by read.
     */
    private byte[] buffer = new byte[13];
    /**
     * Frame buffer for receive2: index 0 is preset to 0x55 in init, and indices 1..17 are refilled
     * per frame.
     */
    private byte[] buffer2 = new byte[18];
    private byte checksum2;
    private byte checksum;


    private TcpMessageTool() {
    }

    /**
     * The handler is stored before the connected check, so calling init again while connected
     * redirects posted frames to the new handler without reconnecting.
     */
    public void init(final Handler mHandler) {
        this.mHandler = mHandler;
        if (isConnectComplete) {
            Log.e(TAG, "init: TcpMessageTool++++" + isConnectComplete);
            return;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = new Socket();
                    Log.e(TAG, "run: "+HOST+".....4647");
                    // This timeout governs reads, not connect: a read idle for 5 s throws
                    // SocketTimeoutException, an IOException, which receive2 catches before
                    // calling close.
                    socket.setSoTimeout(5000);
                    socket.setKeepAlive(true);
                    socket.connect(new InetSocketAddress(HOST, PORT));
                    Log.e(TAG, "run: connect 下面一句");
                    // Must be true before receive2 starts, since its loop runs only while this
                    // flag holds.
                    isConnectComplete = true;
                    mOutputStream = socket.getOutputStream();
                    // receive2 consumes the start byte with read() and fills only bytes 1..17, so
                    // presetting index 0 makes each posted copy begin with the same 0x55 (85) it
                    // matched.
                    buffer2[0] = (byte) 0x55;

                    // Without a handler the thread ends right after connecting; send still works
                    // because mOutputStream is already set.
                    if (mHandler != null) {
                        receive2();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "run: TcpMessageTool Exception====" + e);
                    e.printStackTrace();
                    if (mHandler != null) {
                        isConnectComplete = false;
                        mHandler.sendEmptyMessageDelayed(NET_TCP_INIT_ERROR, 1000);
                        close();
                    }
                }
            }
        });
        mThread.start();

    }


    /**
     * Lazily creates the singleton with a double-checked lock. Because close nulls instance, the
     * next call after close returns a fresh object with empty fields.
     */
    public static TcpMessageTool getInstance() {

        if (instance == null) {
            synchronized (TcpMessageTool.class) {
                if (instance == null) {
                    instance = new TcpMessageTool();
                }
            }
        }
        return instance;
    }


    /**
     * Does nothing when msg is null or no connection has set mOutputStream; write errors propagate
     * to the caller.
     */
    public final void send(byte[] msg) throws IOException {
        if (msg != null && mOutputStream != null) {
            mOutputStream.write(msg);
        }
    }

    /**
     * Uses Java serialization; returns null when writeObject fails, including for a
     * non-serializable object, since NotSerializableException is an IOException.
     */
    public static byte[] objectToByteArray(Object object) {

        ByteArrayOutputStream byteArrayOutputStream = null;

        ObjectOutputStream objectOutputStream = null;

        byte[] resultBytes = null;

        try {

            byteArrayOutputStream = new ByteArrayOutputStream();

            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);

            objectOutputStream.writeObject(object);

            objectOutputStream.flush();

            resultBytes = byteArrayOutputStream.toByteArray();

        } catch (IOException e) {

            Log.e(TAG, "objectToByteArray: " + e);

        } finally {

            if (objectOutputStream != null) {

                try {

                    objectOutputStream.close();

                } catch (IOException e) {

                    Log.e(TAG, "close objectOutputStream failed," + e);

                }

            }

            if (byteArrayOutputStream != null) {

                try {

                    byteArrayOutputStream.close();

                } catch (IOException e) {

                    Log.e(TAG, "close byteArrayOutputStream failed: " + e);

                }

            }

        }

        return resultBytes;

    }

    /**
     * Big-endian: 0x1234 gives {0x12, 0x34}.
     */
    public static byte[] short2Byte(short i) {
        byte[] targets = new byte[2];
        targets[0] = (byte) (i >> 8);
        targets[1] = (byte) (i);
        return targets;
    }

    /**
     * Needs at least two bytes; the 0xff masks stop sign extension, so {0xFF, 0x80} gives 0xFF80,
     * which is -128.
     */
    public static short byte2Short(byte[] b) {
        return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
    }


    /**
     * Little-endian and needs startIndex+3 in range: {0x78, 0x56, 0x34, 0x12} at index 0 gives
     * 0x12345678.
     */
    public static int bytesToInt(byte[] bytes, int startIndex) {
        return (bytes[startIndex] & 0xff) | ((bytes[startIndex + 1] & 0xff) << 8) |
                ((bytes[startIndex + 2] & 0xff) << 16) | ((bytes[startIndex + 3] & 0xff) << 24);
    }

    /**
     * Big-endian, the opposite byte order from bytesToInt: 0x12345678 gives {0x12, 0x34, 0x56,
     * 0x78}.
     */
    public static byte[] intToByte4(int value) {
        byte[] result = new byte[4];
        result[3] = (byte) (value & 0xff);
        result[2] = (byte) ((value >> 8) & 0xff);
        result[1] = (byte) ((value >> 16) & 0xff);
        result[0] = (byte) ((value >> 24) & 0xff);
        return result;
    }


    /**
     * Bits come out most significant first: 0x05 gives {0,0,0,0,0,1,0,1}. Each pass keeps only the
     * low bit, so the sign bits shifted in from a negative byte never reach the result.
     */
    public static byte[] getBooleanArray(byte b) {
        byte[] array = new byte[8];
        for (int i = 7; i >= 0; i--) {
            array[i] = (byte) (b & 1);
            b = (byte) (b >> 1);
        }
        return array;
    }

    /**
     * Reads frames that start with byte 102 and are 13 bytes long; any other byte between frames
     * is read and dropped one at a time. Frames that fail the checksum are dropped without notice,
     * and any exception ends in close.
     */
    public void receive() throws Exception {
        try {
            mInputStream = socket.getInputStream();
            while (isConnectComplete) {

                if (mInputStream == null) {
                    return;
                }

                // Blocks until a byte arrives; -1 means the peer closed the stream, so it is
                // raised as EOFException and reaches close.
                int start = mInputStream.read();
                if (start == -1) {
                    throw new EOFException();
                }
                if(start==102){
                    // readFully blocks until all 12 bytes arrive or throws EOFException.
                    // DataInputStream adds no buffering, so wrapping the stream anew for each
                    // frame loses no bytes.
                    new DataInputStream(mInputStream).readFully(buffer,1,12);

                    // additive checksum over bytes 1..length-3, stored at length-2
                    checksum = 0;
                    for (int i = 1; i < buffer.length - 2; i++) {
                        // Byte addition wraps modulo 256, e.g. 0xF0 + 0x20 stores 0x10. The last
                        // byte, index 12, is not checked.
                        checksum += buffer[i];
                    }
                    if (checksum == buffer[buffer.length - 2]) {
                        // A copy is posted, so the next frame cannot overwrite it before it is
                        // handled.
                        mHandler.obtainMessage(NET_RECEIVE_MESSAGE_SUCCESS, buffer.clone()).sendToTarget();
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            close();
        }

    }



    /**
     * The read loop run on init's thread: it waits for byte 85, reads 17 more bytes, logs the
     * 18-byte frame as hex, and posts a copy if the XOR check matches. Any IOException, including
     * end of stream or a 5 s read timeout, ends the loop and calls close.
     */
    public void receive2() {

        Log.e(TAG, "receive2: jinru");

            try {
                mInputStream = socket.getInputStream();
                while (isConnectComplete) {

                    if (mInputStream == null) {
                        return;
                    }

                    int start = mInputStream.read();
                    if (start == -1) {
                        throw new EOFException();
                    }
                    if(start==85){
                        new DataInputStream(mInputStream).readFully(buffer2,1,17);
                        StringBuilder sb = new StringBuilder();

                        for (int i = 0; i < buffer2.length; i++) {
                            // Masking with 0xFF keeps negative bytes to two digits: (byte) 0xAB
                            // prints as "ab", not "ffffffab"; 0x05 is padded to "05".
                            String hex = Integer.toHexString(buffer2[i] & 0xFF);
                            if (hex.length() == 1) {
                                sb.append("0");
                            }
                            sb.append(hex);
                            sb.append(" ");
                        }
                        Log.e(TAG, "receive2:=== " + sb + "===");

                        // XOR checksum over bytes 1..length-3, stored at length-2
                        checksum2 = buffer2[1];
                        for (int i = 2; i < buffer2.length - 2; i++) {
                            // Seeded with byte 1, so bytes 0x01, 0x02, 0x04 at indices 1..3 reduce
                            // to 0x07. Index 17 is not covered.
                            checksum2 ^= buffer2[i];
                        }
                        if (buffer2[buffer2.length - 2] == checksum2) {
                            mHandler.obtainMessage(NET_RECEIVE_MESSAGE_SUCCESS, buffer2.clone()).sendToTarget();
                        }
                    }


                }

            } catch (IOException e) {
                e.printStackTrace();
                close();
            }


    }



    /**
     * Interrupting the thread does not unblock a socket read; closing the socket is what makes a
     * read blocked in receive2 throw. The order is streams first, then socket, then the shared
     * flag.
     */
    public void close() {
        try {
            mThread.interrupt();
            mThread = null;

            if (mOutputStream != null) {
                mOutputStream.close();
                mOutputStream = null;
            }
            if (mInputStream != null) {
                mInputStream.close();
                mInputStream = null;
            }

            if (socket != null) {
                socket.close();
                socket = null;
                Log.e(TAG, "close: TcpMessageTool closeSocket 关闭了tcp Socket ");
            }
            isConnectComplete = false;
            // Clearing the handler means a later init must supply one again before frames are
            // posted.
            mHandler = null;
            if (instance != null) {
                // Dropping the singleton makes the next getInstance build a new object; references
                // to the old one keep a closed tool.
                instance = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
