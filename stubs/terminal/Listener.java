package terminal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The accept loop of the socket terminals (EVODETerminal, NCSTerminal): one connection at a time. */
final class Listener {
    interface Connection {
        void serve(InputStream in, OutputStream out) throws Exception;
    }

    private Listener() {
    }

    /** Listens on 127.0.0.1:port on a daemon thread named name until the socket is closed. */
    static ServerSocket listen(int port, String name, Connection connection) throws IOException {
        ServerSocket server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    connection.serve(s.getInputStream(), s.getOutputStream());
                } catch (Exception e) {
                    // closed, or the till went away
                }
            }
        }, name);
        t.setDaemon(true);
        t.start();
        return server;
    }
}
