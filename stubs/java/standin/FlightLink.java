// Stand-in for the drone (device): its flight controller, for tests and the start command.
package standin;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * The flight link on UDP host:4647: every 100 ms a 28-byte status frame from the drone's state to
 * each phone on the command channel (its port 4647); the phone's 21-byte control frames fly the
 * drone. Also the command-channel lines of the flight and calibration screens.
 */
public class FlightLink implements Drone.Handler {
    static final int PORT = 4647, TICK_MS = 100, MODE_TICKS = 30, CAL_TICKS = 8;
    /** Height and distance in tenths of a metre, speed in m/s, tilt in degrees (0 ahead, -90 down). */
    public volatile int battery = 100, satellites = 12, version = 71, geofence = 30, height, dist, speed, tilt;
    /** Status byte 2 fault bits (0-3 sensors, 6 ultrasonic, 7 level) and byte 25 (SD, cameras). */
    public volatile int faults, cardFaults, modes, compass, accel, fragyuck;
    public volatile boolean motors, landing, returning, highGear, ultrasonicOff, gps = true, remote = true;
    public volatile boolean codeComplete = true, adjusting;
    public volatile long frames;
    public volatile String clock;
    private final Drone drone;
    private final DatagramSocket socket;
    private int pitch = 128, throttle = 128, fn, tiltMove, modeTicks, calTicks, drain;

    public FlightLink(final Drone d) throws IOException {
        drone = d;
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(d.host), PORT));
        Drone.daemon(new Runnable() {
            @Override
            public void run() {
                receive();
            }
        });
        Drone.daemon(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        Thread.sleep(TICK_MS);
                        tick();
                    } catch (Exception e) {
                        // one lost frame
                    }
                }
            }
        });
    }

    @Override
    public synchronized String answer(Drone d, String cmd) {
        if (cmd.equals("CMD_GET_FLYCTL_CODE_STATE")) {
            return "CMD_GET_ACK_FLYCTL_CODE_" + (codeComplete ? "COMPLETE" : "INCOMPLETE");
        } else if (cmd.startsWith("CMD_SET_FLYCTL_CMD|CMD_Geo_Fence:")) {
            geofence = Integer.parseInt(cmd.replaceAll("\\D", ""));
        } else if (cmd.startsWith("CMD_SET_FLYCTL_CMD|CMD_FRAGYUCK:")) {
            fragyuck = cmd.contains(":1") ? 1 : 0;
        } else if (cmd.startsWith("CMD_ARGSETTINGDateSet:")) {
            clock = cmd.substring(cmd.indexOf(':') + 1);
        } else if (cmd.startsWith("CMD_Control_Motor|direc=")) {
            int dir = cmd.contains("direc=1") ? 1 : -1;
            if (cmd.endsWith("state=1")) {
                tilt = Math.max(-90, Math.min(0, tilt + 5 * dir));
            }
            tiltMove = cmd.endsWith("state=2") ? dir : 0;
        } else if (cmd.startsWith("CMD_FLYCTL_ADJUST_")) {
            adjusting = cmd.endsWith("START");
            return "CMD_ACK_" + cmd.substring(4);
        }
        return null;
    }

    private void receive() {
        byte[] buf = new byte[64];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                byte x = 0;
                for (int i = 1; i < 19; i++) {
                    x ^= buf[i];
                }
                if (p.getLength() == 21 && buf[0] == 0x55 && buf[19] == x && buf[20] == (byte) 0xAA) {
                    control(buf);
                }
            } catch (IOException e) {
                // closed, or one bad datagram
            }
        }
    }

    /** One control frame: [2..3] command word, [5] pitch, [6] throttle, [8] function bits. */
    private synchronized void control(byte[] f) {
        frames++;
        highGear = (f[3] & 1) != 0;
        ultrasonicOff = (f[3] & 2) != 0;
        pitch = f[5] & 0xFF;
        throttle = f[6] & 0xFF;
        int rise = f[8] & ~fn;
        fn = f[8];
        if ((rise & 2) != 0 && !motors) {
            motors = true;
        }
        if ((rise & 4) != 0 && motors) {
            landing = true;
        }
        int start = ((rise & 8) != 0 ? 1 : 0) | ((rise & 0x10) != 0 ? 2 : 0) | ((rise & 0x40) != 0 ? 8 : 0);
        if (start != 0 && motors) {
            modes = start;
            modeTicks = MODE_TICKS;
        }
        modes = modes & 0x0F | ((f[2] & 0x20) != 0 ? 0x10 : 0);
        if (adjusting && (f[2] & 1) != 0 && compass == 0) {
            compass = 1;
            calTicks = 0;
        }
        if (adjusting && (f[2] & 2) != 0 && accel == 0) {
            accel = 1;
            calTicks = 0;
        }
    }

    synchronized void tick() throws IOException {
        returning = motors && !landing && (fn & 1) != 0;
        if (landing || returning && dist == 0) {
            landing = height > 0;
            motors = landing;
            height = Math.max(0, height - 10);
            speed = 0;
        } else if (returning) {
            dist = Math.max(0, dist - 10);
            speed = 10;
        } else if (motors) {
            height = Math.max(0, height + (throttle - 128) / 32 + ((modes & 1) != 0 ? 5 : 0));
            speed = (pitch - 128) * (highGear ? 2 : 1) / 16;
            dist = Math.min(geofence * 10, dist + Math.abs(speed) + ((modes & 2) != 0 ? 10 : 0));
        }
        if (!motors) {
            returning = false;
            speed = 0;
            modes &= 0x10;
        } else if (++drain % 20 == 0) {
            battery = Math.max(0, battery - 1);
        }
        if (modeTicks > 0 && --modeTicks == 0) {
            modes &= 0x10;
        }
        tilt = Math.max(-90, Math.min(0, tilt + tiltMove));
        if ((compass | accel) != 0 && ++calTicks % CAL_TICKS == 0) {
            compass = compass == 1 ? 2 : 0;
            accel = 0;
        }
        byte[] s = new byte[28];
        s[0] = 0x55;
        s[2] = (byte) (faults | (remote ? 0 : 0x10) | fragyuck << 5);
        s[3] = (byte) battery;
        s[4] = (byte) ((returning ? 1 : 0) | (gps ? 4 : 0) | (motors ? 0x10 : 0) | (highGear ? 0x20 : 0)
                | (height > 0 ? 0x40 : 0) | (landing ? 0x80 : 0));
        s[5] = (byte) height;
        s[6] = (byte) Math.min(255, dist / 10);
        s[7] = (byte) speed;
        s[9] = (byte) compass;
        s[10] = (byte) accel;
        s[12] = (byte) version;
        s[13] = (byte) satellites;
        s[18] = (byte) geofence;
        s[20] = (byte) modes;
        s[21] = (byte) (ultrasonicOff ? 2 : 0);
        s[23] = (byte) (height >> 8);
        s[25] = (byte) cardFaults;
        for (int i = 1; i < 26; i++) {
            s[26] ^= s[i];
        }
        s[27] = (byte) 0xAA;
        for (Drone.ClientConn c : drone.clients) {
            socket.send(new DatagramPacket(s, 28, c.socket.getInetAddress(), PORT));
        }
    }
}
