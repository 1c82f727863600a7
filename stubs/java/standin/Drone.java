// Stand-in for the drone (device), for tests and the start command: not the product's firmware.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Discovery on UDP host:18889 ("CMD_DISCOVER" -> "WIFINAME:<name>SID:<sid>END" to the asker) and the
 * command channel on TCP host:8888, one text line ('\n') per command and per answer, a thread per
 * client. Each command goes to the registered handlers in turn (one per protocol area); the first
 * answer that is not null is sent back; unknown commands get none.
 */
public class Drone {
    /** One protocol area: the answer to a command, or null when the command is not its own. */
    public interface Handler {
        String answer(Drone d, String cmd);
    }

    public final String host;
    public volatile String wifiName = "DRONE-STANDIN", sid = "0001";
    /** The command-channel connections held now. */
    public final List<ClientConn> clients = new CopyOnWriteArrayList<>();
    public final List<Handler> handlers = new CopyOnWriteArrayList<>();
    /** The drone's card: the photos and videos it holds. */
    public final File card;
    /** The camera: its recording state is the drone's. */
    public final Camera camera;
    private DatagramSocket discovery;
    private ServerSocket server;

    public Drone(String host) throws IOException {
        this.host = host;
        card = Files.createTempDirectory("drone-card").toFile();
        handlers.add(new Link());
        FlightLink flight = new FlightLink(this);
        handlers.add(flight);
        handlers.add(camera = new Camera(this));
        handlers.add(new Settings());
        handlers.add(new Ota(flight));
        handlers.add(new Wifi());
        handlers.add(new Card());
    }

    /** The link area: how many phones hold the command channel. */
    static class Link implements Handler {
        @Override
        public String answer(Drone d, String cmd) {
            return cmd.equals("CMD_GET_LIVE_CLIENT_NUM") ? "LIVE_CLIENT_NUM=" + d.clients.size() + ";" : null;
        }
    }

    public static void main(String[] args) throws Exception {
        Drone d = start(args.length > 0 ? args[0] : "127.0.0.2");
        System.out.println("Drone stand-in on " + d.host + ": UDP 18889, TCP 8888, HTTP 80");
        Thread.currentThread().join();
    }

    public static Drone start(String host) throws IOException {
        final Drone d = new Drone(host);
        InetAddress address = InetAddress.getByName(host);
        d.discovery = new DatagramSocket(new InetSocketAddress(address, 18889));
        d.server = new ServerSocket();
        d.server.setReuseAddress(true);
        d.server.bind(new InetSocketAddress(address, 8888));
        Http.start(d);
        daemon(new Runnable() {
            @Override
            public void run() {
                d.discover();
            }
        });
        daemon(new Runnable() {
            @Override
            public void run() {
                d.accept();
            }
        });
        return d;
    }

    public void stop() {
        discovery.close();
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (ClientConn c : clients) {
            c.close();
        }
    }

    /** The answer to one command from connection c, or null. */
    public String answer(String cmd, ClientConn c) {
        for (Handler h : handlers) {
            String a = h.answer(this, cmd);
            if (a != null) {
                return a;
            }
        }
        return null;
    }

    /** Sends one line, unasked, to every phone on the command channel. */
    public void broadcast(String line) {
        for (ClientConn c : clients) {
            try {
                c.send(line);
            } catch (IOException ignored) {
            }
        }
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    private void discover() {
        byte[] buf = new byte[1024];
        while (!discovery.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                discovery.receive(p);
                if (new String(p.getData(), 0, p.getLength(), "UTF-8").trim().equals("CMD_DISCOVER")) {
                    byte[] reply = ("WIFINAME:" + wifiName + "SID:" + sid + "END").getBytes("UTF-8");
                    discovery.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed by stop(), or one bad packet
            }
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final ClientConn c = new ClientConn(server.accept());
                clients.add(c);
                daemon(new Runnable() {
                    @Override
                    public void run() {
                        c.serve();
                    }
                });
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** One phone on the command channel. */
    public class ClientConn {
        public final Socket socket;

        ClientConn(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    String a = answer(line.trim(), this);
                    if (a != null) {
                        send(a);
                    }
                }
            } catch (IOException e) {
                // the phone went away
            }
            close();
        }

        /** Sends one line to this phone. */
        public synchronized void send(String line) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write((line + "\n").getBytes("UTF-8"));
            out.flush();
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
