// Stand-in for the device's HTTP file server: serves the drone's card by path (port 80), with byte ranges.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

/** GET http://host/<path in card>; "Range: bytes=a-b" (or a-) gets 206 and that part. One thread per request. */
public class Http {
    public static final int PORT = 80;

    public static void start(final Drone d) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(d.host), PORT));
        Drone.daemon(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        Drone.daemon(new Runnable() {
                            @Override
                            public void run() {
                                serve(d.card, s);
                            }
                        });
                    } catch (IOException ignored) {
                    }
                }
            }
        });
    }

    static void serve(File card, Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String[] request = in.readLine().split(" ");
            long from = 0, to = -1;
            boolean range = false;
            for (String h; (h = in.readLine()) != null && !h.isEmpty(); ) {
                if (h.toLowerCase().startsWith("range: bytes=")) {
                    String[] r = h.substring(13).trim().split("-", -1);
                    from = Long.parseLong(r[0]);
                    to = r[1].isEmpty() ? -1 : Long.parseLong(r[1]);
                    range = true;
                }
            }
            File f = new File(card, URLDecoder.decode(request[1].split("\\?")[0], "UTF-8"));
            OutputStream out = s.getOutputStream();
            if (!f.isFile() || !f.getCanonicalPath().startsWith(card.getCanonicalPath())) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
            } else {
                long size = f.length();
                to = to < 0 || to >= size ? size - 1 : to;
                String type = f.getName().toLowerCase().endsWith(".jpg") ? "image/jpeg" : "video/mp4";
                out.write(((range ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/" + size
                        : "HTTP/1.1 200 OK") + "\r\nContent-Type: " + type + "\r\nAccept-Ranges: bytes\r\nContent-Length: "
                        + (to - from + 1) + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                if (!request[0].equals("HEAD")) {
                    InputStream file = new FileInputStream(f);
                    file.skip(from);
                    byte[] buf = new byte[65536];
                    for (long left = to - from + 1; left > 0; ) {
                        int n = file.read(buf, 0, (int) Math.min(buf.length, left));
                        if (n < 0) {
                            break;
                        }
                        out.write(buf, 0, n);
                        left -= n;
                    }
                    file.close();
                }
            }
            out.flush();
        } catch (Exception e) {
            // a bad request or the phone went away
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
