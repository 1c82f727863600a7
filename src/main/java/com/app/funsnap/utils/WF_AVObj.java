package com.app.funsnap.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.app.funsnap.view.WFImageView;
import com.app.funsnap.view.WFRender;
import com.zennora.IDataFromDevice;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Live-video client.
 * "sf://ip:port": a UDP session; the phone sends "SF_CONNECT" (again each second until the device
 * answers) and each datagram from the device reaches OnStream whole, its codec id in bytes 0-3
 * (little-endian); codec 1 names the MJPEG stream (IPv4 in bytes 4-7, port in 8-9).
 * "http://ip:port/1/mjpeg": a multipart JPEG stream (parts with Content-Length); each frame reaches
 * OnStream as codec 8, is decoded, shown on the registered WFImageView, counted in mCount and kept
 * as a 1280x720 YUV420 frame (luma from RGB, chroma 128) for the image algorithms.
 */
public class WF_AVObj {
    private static final String TAG = "WF_AVObj";
    /** Frames decoded so far. */
    public static volatile long mCount;
    private final List<IDataFromDevice> mListeners = new CopyOnWriteArrayList<>();
    private final PlayVideo m_threadPlayVideo = new PlayVideo();
    private volatile WFImageView mImageView;
    private volatile DatagramSocket mUdp;
    private volatile boolean mUdpAsk;
    private volatile Thread mHttpThread;
    private volatile HttpURLConnection mHttp;
    private String mHttpUrl;

    public static int API_Init() {
        return 0;
    }

    public static int API_Uninit() {
        return 0;
    }

    public void regStreamListener(IDataFromDevice listener) {
        mListeners.add(listener);
    }

    public void unregStreamListener(IDataFromDevice listener) {
        mListeners.remove(listener);
    }

    /** The screen posts its own stream messages, so nothing is sent to its handler. */
    public void setHandler(Handler handler) {
    }

    /** Frames are shown by WFImageView; the GL renderer draws none. */
    public int API_Create(WFRender render) {
        return 0;
    }

    /** The sf session is UDP already ("rtsp_transport" = "udp"). */
    public int API_SetProperty(String key, String value) {
        return 0;
    }

    /** Nothing records on the phone (there is no record start). */
    public int API_RecordStop() {
        return 0;
    }

    public void setImageView(WFImageView view) {
        mImageView = view;
    }

    public PlayVideo getM_threadPlayVideo() {
        return m_threadPlayVideo;
    }

    /** Starts (or keeps) the session for the address; 0 when it is up, -1 for an address it cannot use. */
    public synchronized int API_Connect(final String url) {
        try {
            if (url.startsWith("sf://")) {
                mUdpAsk = true;
                if (mUdp == null) {
                    String hostPort = url.substring(5).split("/")[0];
                    int colon = hostPort.lastIndexOf(':');
                    startUdp(new DatagramSocket(), hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1)));
                }
                return 0;
            } else if (url.startsWith("http://")) {
                if (mHttpThread == null || !mHttpThread.isAlive() || !url.equals(mHttpUrl)) {
                    stopHttp();
                    mHttpUrl = url;
                    mHttpThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            readMjpeg(url);
                        }
                    }, TAG + "-mjpeg");
                    mHttpThread.start();
                }
                return 0;
            }
        } catch (Exception e) {
            Log.e(TAG, "API_Connect: " + e);
        }
        return -1;
    }

    public synchronized int API_Disconnect() {
        if (mUdp != null) {
            mUdp.close();
            mUdp = null;
        }
        stopHttp();
        return 0;
    }

    public int API_Destroy() {
        API_Disconnect();
        mListeners.clear();
        mImageView = null;
        return 0;
    }

    private void stopHttp() {
        mHttpThread = null;
        mHttpUrl = null;
        if (mHttp != null) {
            mHttp.disconnect();
        }
    }

    private void startUdp(final DatagramSocket socket, final String host, final int port) throws IOException {
        mUdp = socket;
        socket.setSoTimeout(1000);
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[65536];
                try {
                    InetAddress address = InetAddress.getByName(host);
                    byte[] hello = "SF_CONNECT".getBytes("US-ASCII");
                    while (mUdp == socket) {
                        if (mUdpAsk) {
                            socket.send(new DatagramPacket(hello, hello.length, address, port));
                        }
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        try {
                            socket.receive(packet);
                        } catch (SocketTimeoutException e) {
                            continue;
                        }
                        mUdpAsk = false;
                        int n = packet.getLength();
                        if (n >= 4) {
                            int codec = (buf[0] & 0xFF) | (buf[1] & 0xFF) << 8 | (buf[2] & 0xFF) << 16 | (buf[3] & 0xFF) << 24;
                            for (IDataFromDevice l : mListeners) {
                                l.OnStream(codec, Arrays.copyOf(buf, n), n);
                            }
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "udp: " + e);
                }
                socket.close();
            }
        }, TAG + "-udp").start();
    }

    @SuppressWarnings("deprecation")
    private void readMjpeg(String url) {
        HttpURLConnection http = null;
        try {
            http = (HttpURLConnection) new URL(url).openConnection();
            mHttp = http;
            http.setConnectTimeout(3000);
            http.setReadTimeout(5000);
            DataInputStream in = new DataInputStream(new BufferedInputStream(http.getInputStream()));
            while (mHttpThread == Thread.currentThread()) {
                // Part headers up to the blank line after Content-Length, then the JPEG itself.
                int length = -1;
                String line;
                while ((line = in.readLine()) != null && !(line.isEmpty() && length >= 0)) {
                    if (line.toLowerCase(Locale.US).startsWith("content-length:")) {
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                if (line == null) {
                    break;
                }
                byte[] jpeg = new byte[length];
                in.readFully(jpeg);
                onFrame(jpeg);
            }
        } catch (Exception e) {
            Log.e(TAG, "mjpeg: " + e);
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
    }

    private void onFrame(byte[] jpeg) {
        for (IDataFromDevice l : mListeners) {
            l.OnStream(8, jpeg, jpeg.length);
        }
        final Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return;
        }
        final WFImageView view = mImageView;
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setImageBitmap(bitmap);
                }
            });
        }
        mCount++;
        m_threadPlayVideo.put(bitmap);
    }

    /** Holds the latest frame as 1280x720 YUV420 (Y plane, then the chroma planes). */
    public static class PlayVideo {
        private static final int W = 1280, H = 720;
        private final byte[] mOut = new byte[W * H * 3 / 2];
        private final int[] mArgb = new int[W * H];

        PlayVideo() {
            Arrays.fill(mOut, W * H, mOut.length, (byte) 128);
        }

        public byte[] getOut_yuv420_2alg() {
            return mOut;
        }

        public int getOut_yuv420_2algSize() {
            return mOut.length;
        }

        /** Scales the frame to 1280x720 and writes its luma (JPEG's full-range Y) under the WF_AVObj.class lock. */
        void put(Bitmap bitmap) {
            Bitmap frame = bitmap.getWidth() == W && bitmap.getHeight() == H ? bitmap : Bitmap.createScaledBitmap(bitmap, W, H, true);
            frame.getPixels(mArgb, 0, W, 0, 0, W, H);
            synchronized (WF_AVObj.class) {
                for (int i = 0; i < W * H; i++) {
                    int p = mArgb[i];
                    mOut[i] = (byte) ((77 * (p >> 16 & 0xFF) + 150 * (p >> 8 & 0xFF) + 29 * (p & 0xFF)) >> 8);
                }
            }
        }
    }
}
