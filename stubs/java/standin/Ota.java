// Stand-in for the drone (device): not the product's firmware.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * Firmware area: the versions of the camera board (Arm) and the flight controller (Fly), whether it
 * flies and its battery (FlightLink's), and the firmware upload. An upload is announced
 * with its CRC-32 (unsigned decimal) and, for the camera board, its size; the device then takes one
 * connection on TCP host:18890 until the phone closes it and checks what came. An image starts with
 * the line "<magic> <version>"; the update makes that version the device's own.
 */
public class Ota implements Drone.Handler {
    private static final Pattern UPLOAD = Pattern.compile("CMD_OTA_Upload_(Fly|Arm)_FileCRC:([^,]*)(?:,FileSize:(\\d+))?");
    public volatile String armVersion = "fir=V0.5_180825", flyVersion = "65";
    /** The flight state: flying, battery, code state. */
    private final FlightLink flight;
    /** Checked uploads, by part, until updated. */
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    public Ota(FlightLink flight) {
        this.flight = flight;
    }

    @Override
    public String answer(Drone d, String cmd) {
        Matcher m = UPLOAD.matcher(cmd);
        if (cmd.equals("CMD_GET_FLYCTL_FLY_STATE")) {
            return "FLYCTL_FLY_STATE=" + (flight.motors ? 1 : 0) + ";";
        } else if (cmd.equals("CMD_GET_FLYCTL_POWER")) {
            return "FLYCTL_POWER=" + flight.battery + ";";
        } else if (cmd.equals("CMD_GET_FIRMWARE_VERSION")) {
            return "ARM_FIRMWARE_VERSION=" + armVersion + ";FLY_FIRMWARE_VERSION=" + flyVersion + ";";
        } else if (m.matches()) {
            return upload(d, m.group(1), m.group(2), m.group(3));
        } else if (cmd.equals("CMD_OTA_Fly_Update") && images.containsKey("Fly")) {
            d.broadcast("FLYCTL_UPDATE_STATE=7;");
            flyVersion = version(images.remove("Fly"));
            flight.codeComplete = true;
            return "FLYCTL_UPDATE_STATE=1;";
        } else if (cmd.equals("CMD_OTA_Arm_Update") && images.containsKey("Arm")) {
            armVersion = version(images.remove("Arm"));
        }
        return null;
    }

    private String upload(final Drone d, final String part, final String crc, final String size) {
        final String ack = "CMD_ACK_OTA_Upload_" + part;
        final ServerSocket server;
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.setSoTimeout(10000);
            server.bind(new InetSocketAddress(d.host, 18890));
        } catch (IOException e) {
            return ack + "_Fault";
        }
        Drone.daemon(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                try (ServerSocket s = server; Socket c = s.accept()) {
                    InputStream in = c.getInputStream();
                    byte[] b = new byte[4096];
                    for (int n; (n = in.read(b)) != -1; ) {
                        got.write(b, 0, n);
                    }
                } catch (IOException e) {
                    // nothing came, or the link broke: the check fails
                }
                CRC32 sum = new CRC32();
                sum.update(got.toByteArray());
                boolean ok = crc.equals(String.valueOf(sum.getValue())) && (size == null || size.equals("" + got.size()));
                if (ok) {
                    images.put(part, got.toByteArray());
                }
                d.broadcast(ack + (ok ? "_Success" : "_Fault"));
            }
        });
        return ack + "_File";
    }

    private static String version(byte[] image) {
        String head = new String(image, 0, Math.min(image.length, 64), java.nio.charset.StandardCharsets.ISO_8859_1);
        return head.substring(head.indexOf(' ') + 1, head.indexOf('\n'));
    }
}
