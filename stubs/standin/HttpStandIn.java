package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Base of the outside services' stand-ins (stubs/fiskaly, fiskaltrust, como, fortress, receipt):
 * a plain HTTP server on 127.0.0.1 that hands each request to {@link #handle} and sends its reply
 * as JSON (or as the content type the reply names).
 */
public abstract class HttpStandIn {
    private HttpServer server;

    /** A request as the service sees it. */
    public static class Req {
        public String method, path, query, body;
        public com.sun.net.httpserver.Headers headers;

        public String header(String name) {
            return headers.getFirst(name);
        }
    }

    /** The status code and the body sent back. */
    public static class Reply {
        public final int code;
        public final String body;
        public String type = "application/json";

        public Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    protected abstract Reply handle(Req r) throws Exception;

    /** Listens on 127.0.0.1:port (0 picks a free one); returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 10);
        server.createContext("/", this::exchange);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private void exchange(HttpExchange x) throws IOException {
        Req r = new Req();
        r.method = x.getRequestMethod();
        r.path = x.getRequestURI().getPath();
        r.query = x.getRequestURI().getQuery() == null ? "" : x.getRequestURI().getQuery();
        r.headers = x.getRequestHeaders();
        r.body = read(x.getRequestBody());
        Reply reply;
        try {
            synchronized (this) {
                reply = handle(r);
            }
        } catch (Exception e) {
            reply = new Reply(400, "{\"error\":\"" + String.valueOf(e.getMessage()).replace("\"", "'") + "\"}");
        }
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
        x.sendResponseHeaders(reply.code, out.length == 0 ? -1 : out.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(out);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toString("UTF-8");
    }

    /** Keeps a stand-in started from main() running. */
    protected static void serveForever(HttpStandIn s, int port) throws Exception {
        System.out.println(s.getClass().getSimpleName() + " on 127.0.0.1:" + s.start(port));
        Thread.currentThread().join();
    }
}
