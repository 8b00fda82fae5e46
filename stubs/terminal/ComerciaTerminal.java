package terminal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Comercia card terminal's local REST API (a device): HTTPS on localhost (a
 * self-signed certificate, as AdyenTerminal makes it). GET /v1/createTransaction opens a
 * transaction; POST /v1/payment and /v1/refund (amounts in minor units) settle it: a payment of
 * the amount set to be declined is refused (empty transactionNumber), a refund must name an
 * approved payment's transactionNumber with at least its amount left. /v1/cancelTransaction drops
 * the open transaction; /v1/endofDay closes the batch. Each reply closes its connection (header
 * Connection: close), so the till's client keeps none pooled for the server to drop when idle.
 *
 * java -cp target/classes terminal.ComerciaTerminal [port=21620] [declined amount, e.g. 13.00]
 */
public class ComerciaTerminal {
    public final String terminalId = "CM004711";
    public volatile String decline;
    public final List<String> requests = new ArrayList<>();
    private final List<long[]> batch = new ArrayList<>(); // number, minor units, refunded number (0: a payment)
    private long open, seq = 5000;
    private final HttpsServer server;

    public ComerciaTerminal(int port, String decline) throws Exception {
        this.decline = decline;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 10);
        server.setHttpsConfigurator(new HttpsConfigurator(AdyenTerminal.tls()));
        server.createContext("/v1/", this::handle);
        server.start();
    }

    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(path + " " + body);
        String reply = "{}";
        if (path.equals("/v1/createTransaction")) {
            open = ++seq;
            reply = "{\"transactionId\":\"T" + open + "\"}";
        } else if (path.equals("/v1/payment") || path.equals("/v1/refund")) {
            boolean refund = path.endsWith("refund");
            long minor = Long.parseLong(TPVTerminal.field(body, "amount"));
            String number = "";
            if (!("T" + open).equals(TPVTerminal.field(body, "transactionId"))) {
                minor = 0; // no open transaction of that id
            } else if (!String.format(Locale.ROOT, "%.2f", minor / 100.0).equals(decline)) {
                long orig = refund ? Long.parseLong("0" + TPVTerminal.field(body, "transactionNumber").replaceAll("\\D", "")) : 0;
                long left = refund ? -1 : minor;
                for (long[] t : batch) {
                    if (t[0] == orig && t[2] == 0) left = t[1];
                    if (orig != 0 && t[2] == orig) left -= t[1];
                }
                if (left >= minor) {
                    batch.add(new long[]{open, minor, orig});
                    number = "N" + open;
                }
            }
            open = 0;
            reply = "{\"transactionId\":\"T" + seq + "\",\"transactionNumber\":\"" + number + "\",\"amount\":" + minor
                    + ",\"currencyCode\":\"978\",\"transactionType\":\"" + (refund ? "REFUND" : "SALE") + "\",\"additionalData\":"
                    + "{\"transactionData\":{\"authorizationNumber\":\"" + (number.isEmpty() ? "" : String.format(Locale.ROOT, "%06d", seq * 13 % 1000000))
                    + "\",\"terminal\":\"" + terminalId + "\",\"card\":\"************4242\",\"cardType\":\"VISA\",\"responseCode\":\""
                    + (number.isEmpty() ? "05" : "00") + "\"}}}";
        } else if (path.equals("/v1/cancelTransaction")) {
            open = 0;
        } else if (path.equals("/v1/endofDay")) {
            long total = 0;
            for (long[] t : batch) total += t[2] == 0 ? t[1] : -t[1];
            reply = "{\"count\":" + batch.size() + ",\"total\":" + total + "}";
            batch.clear();
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().add("Content-Type", "application/json");
        x.getResponseHeaders().add("Connection", "close");
        x.sendResponseHeaders(200, out.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(out);
        }
    }

    public static void main(String[] args) throws Exception {
        new ComerciaTerminal(args.length > 0 ? Integer.parseInt(args[0]) : 21620, args.length > 1 ? args[1] : null);
        Thread.currentThread().join();
    }
}
