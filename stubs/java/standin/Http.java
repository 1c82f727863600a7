// Stand-in for the drone (device): its HTTP file server, not the product's firmware.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves Drone.card on TCP port 80 of the drone's address, one request per connection: GET <path on
 * the card> gives the file (200), with "Range: bytes=<from>-[<to>]" that part (206, or 416 past the
 * end); 404 when there is no such file.
 */
public class Http {
    private static final Pattern RANGE = Pattern.compile("(?i)range:\\s*bytes=(\\d+)-(\\d*)");
    /** Milliseconds between 8 KB chunks, the pace of a slow Wi-Fi link (0: none). */
    public static volatile int pauseMs;

    static void start(final Drone d) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(d.host), 80));
        Drone.daemon(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket s = server.accept();
                    Drone.daemon(() -> serve(d.card, s));
                } catch (IOException ignored) {
                }
            }
        });
    }

    static void serve(File card, Socket s) {
        try (Socket c = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "ISO-8859-1"));
            String[] request = in.readLine().split(" ");
            long from = 0, to = -1;
            boolean range = false;
            for (String h; (h = in.readLine()) != null && !h.isEmpty(); ) {
                Matcher m = RANGE.matcher(h);
                if (m.matches()) {
                    range = true;
                    from = Long.parseLong(m.group(1));
                    to = m.group(2).isEmpty() ? -1 : Long.parseLong(m.group(2));
                }
            }
            File f = new File(card, URLDecoder.decode(request[1].split("\\?")[0], "UTF-8"));
            OutputStream out = c.getOutputStream();
            long length = f.length();
            if (!f.isFile() || !f.getCanonicalPath().startsWith(card.getCanonicalPath())) {
                head(out, "404 Not Found", "Content-Length: 0");
            } else if (range && from >= length) {
                head(out, "416 Range Not Satisfiable", "Content-Range: bytes */" + length + "\r\nContent-Length: 0");
            } else {
                to = to < 0 || to >= length ? length - 1 : to;
                head(out, range ? "206 Partial Content" : "200 OK", (range ? "Content-Range: bytes " + from + "-" + to + "/" + length + "\r\n" : "")
                        + "Content-Length: " + (to - from + 1) + "\r\nContent-Type: " + (Card.video(f) ? "video/mp4" : "image/jpeg"));
                if (request[0].equals("GET")) {
                    try (RandomAccessFile file = new RandomAccessFile(f, "r")) {
                        file.seek(from);
                        byte[] buf = new byte[8192];
                        for (long left = to - from + 1; left > 0; ) {
                            int n = file.read(buf, 0, (int) Math.min(buf.length, left));
                            out.write(buf, 0, n);
                            left -= n;
                            Thread.sleep(pauseMs);
                        }
                    }
                }
            }
            out.flush();
        } catch (Exception e) {
            // the phone went away, or a bad request
        }
    }

    private static void head(OutputStream out, String status, String headers) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\n" + headers + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
    }
}
