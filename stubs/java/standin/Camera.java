// Stand-in for the drone's camera: live video (UDP session + MJPEG over HTTP), photos, recording and the SD card.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.imageio.ImageIO;

/**
 * Live video: after CMD_RTP_TS_TRANS_START, a "SF_CONNECT" datagram on UDP host:54188 gets the codec-1
 * packet (codec id 1 in bytes 0-3, little-endian; IPv4 in 4-7; MJPEG port in 8-9, low byte first), and
 * http://host:MJPEG_PORT/1/mjpeg streams multipart JPEG frames until CMD_RTP_TS_TRANS_STOP. The picture
 * is a bright square (SIZE px) moving left and right on a dark ground, 1280x720. Photos are JPEGs of
 * the picture stored in the card (served by Http); a recording is stored, at stop, as one frame per
 * second. SD space: sdTotal minus what the card holds; it is full under a tenth of sdTotal.
 */
public class Camera implements Drone.Handler {
    public static final int W = 1280, H = 720, SIZE = 120, Y = 300, SPEED = 80, MJPEG_PORT = 8080, SF_PORT = 54188;
    private final Drone d;
    public volatile boolean live, recording, sdPresent = true, squareShown = true;
    /** SD card size in bytes. */
    public volatile long sdTotal = 8L << 30;
    private volatile long recordStart;
    private String recordName;

    public Camera(final Drone d) throws IOException {
        this.d = d;
        InetAddress address = InetAddress.getByName(d.host);
        final DatagramSocket sf = new DatagramSocket(new InetSocketAddress(address, SF_PORT));
        final ServerSocket mjpeg = new ServerSocket();
        mjpeg.setReuseAddress(true);
        mjpeg.bind(new InetSocketAddress(address, MJPEG_PORT));
        final byte[] ip = address.getAddress();
        Drone.daemon(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[64];
                while (true) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        sf.receive(p);
                        if (live && new String(buf, 0, p.getLength(), "US-ASCII").equals("SF_CONNECT")) {
                            byte[] a = {1, 0, 0, 0, ip[0], ip[1], ip[2], ip[3], (byte) MJPEG_PORT, (byte) (MJPEG_PORT >> 8)};
                            sf.send(new DatagramPacket(a, a.length, p.getSocketAddress()));
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
        });
        Drone.daemon(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket s = mjpeg.accept();
                        Drone.daemon(new Runnable() {
                            @Override
                            public void run() {
                                stream(s);
                            }
                        });
                    } catch (IOException ignored) {
                    }
                }
            }
        });
    }

    /** The square's left edge at time ms: from 100 to 1060 and back at SPEED px/s. */
    public static int squareX(long ms) {
        int span = 960, p = (int) (ms * SPEED / 1000 % (2 * span));
        return 100 + (p < span ? p : 2 * span - p);
    }

    public byte[] jpeg(long ms) throws IOException {
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(30, 30, 40));
        g.fillRect(0, 0, W, H);
        if (squareShown) {
            g.setColor(new Color(240, 230, 200));
            g.fillRect(squareX(ms), Y, SIZE, SIZE);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private void stream(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
            String request = in.readLine();
            while (!in.readLine().isEmpty()) {
                // headers
            }
            OutputStream out = s.getOutputStream();
            if (!live || !request.startsWith("GET /1/mjpeg")) {
                out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes("US-ASCII"));
            } else {
                out.write("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\n\r\n".getBytes("US-ASCII"));
                while (live) {
                    long t = System.currentTimeMillis();
                    byte[] f = jpeg(t);
                    out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + f.length + "\r\n\r\n").getBytes("US-ASCII"));
                    out.write(f);
                    out.write("\r\n".getBytes("US-ASCII"));
                    out.flush();
                    Thread.sleep(Math.max(1, 80 - (System.currentTimeMillis() - t)));
                }
            }
        } catch (Exception e) {
            // the phone went away
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    public long sdFree() {
        long used = 0;
        File[] files = d.card.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            used += files[i].length();
        }
        return Math.max(0, sdTotal - used);
    }

    private boolean full() {
        return sdFree() * 10 < sdTotal;
    }

    /** A new card file name: prefix, number, suffix. */
    private File newFile(String prefix, String suffix) {
        for (int n = 1; ; n++) {
            File f = new File(d.card, String.format("%s%04d%s", prefix, n, suffix));
            if (!f.exists()) {
                return f;
            }
        }
    }

    @Override
    public synchronized String answer(Drone drone, String cmd) {
        try {
            if (cmd.equals("CMD_RTP_TS_TRANS_START") || cmd.equals("CMD_RTP_TS_TRANS_STOP")) {
                live = cmd.endsWith("START");
                return live ? "CMD_ACK_START_TS_LIVE" : "CMD_ACK_STOP_TS_LIVE";
            } else if (cmd.equals("CMD_Control_Photograph") || cmd.equals("CMD_Control_Photo_Gesture")) {
                if (!sdPresent || full()) {
                    return "CMD_GET_ACK_TAKE_PHOTO_FAIL";
                }
                File f = newFile("IMG", ".jpg");
                FileOutputStream out = new FileOutputStream(f);
                out.write(jpeg(System.currentTimeMillis()));
                out.close();
                return "CMD_GET_ACK_TAKE_PHOTO_SUCCESS,PHOTO_PATH:/" + f.getName();
            } else if (cmd.equals("CMD_Control_Recording:on")) {
                if (!sdPresent) {
                    return "CMD_ACK_Control_Recording_On_NO_SDCARD";
                } else if (full()) {
                    return "CMD_ACK_Control_Recording_On_FULL";
                } else if (recording) {
                    return "CMD_ACK_Control_Recording_On_FAIL";
                }
                recording = true;
                recordStart = System.currentTimeMillis();
                recordName = newFile("VID", ".mp4").getName();
                return "CMD_ACK_Control_Recording_On_SUCESS";
            } else if (cmd.equals("CMD_Control_Recording:off")) {
                if (!recording) {
                    return "CMD_ACK_Control_Recording_Off_FAIL";
                }
                recording = false;
                FileOutputStream out = new FileOutputStream(new File(d.card, recordName));
                // Each second of recording adds one JPEG frame, written back to back, so this .mp4
                // file is a run of JPEG images and not an MP4 container, which a real MP4 file
                // would be.
                for (long t = recordStart; t <= System.currentTimeMillis(); t += 1000) {
                    out.write(jpeg(t));
                }
                out.close();
                // its thumbnail, the first frame, beside it (DownLoadModel.getThumbUrl)
                out = new FileOutputStream(new File(d.card, recordName.replace(".mp4", ".THM")));
                out.write(jpeg(recordStart));
                out.close();
                return "CMD_ACK_Control_Recording_Off_SUCESS";
            } else if (cmd.equals("CMD_GET_Control_Recording")) {
                return recording ? "CMD_ACK_GET_Control_Recording_BUSY|RECORD_TIME="
                        + (System.currentTimeMillis() - recordStart) / 1000 + "|" + recordName : "CMD_ACK_GET_Control_Recording_IDLE";
            } else if (cmd.equals("CMD_GET_SDCARD_STATUS")) {
                // sizes in MB
                return !sdPresent ? "CMD_GET_ACK_SDCARD_STATUS_LOSS" : "CMD_GET_ACK_SDCARD_STATUS_EXIST,TOTALSIZE:" + (sdTotal >> 20)
                        + ",FREESIZE:" + (sdFree() >> 20) + (full() ? ",CMD_GET_ACK_SDCARD_FULL" : "");
            }
        } catch (IOException e) {
            return cmd.startsWith("CMD_Control_Photo") ? "CMD_GET_ACK_TAKE_PHOTO_FAIL" : null;
        }
        return null;
    }
}
