package terminal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the TPV card terminal (a device) and its REST API on localhost: init, payment,
 * refund, cancel, last transaction (and its print), reporting details/totals/closure and the
 * printer. A payment of the amount set to be declined is refused ("DECLINED"); one of the amount
 * set to be lost is approved but its reply never comes (the connection drops), so only the last
 * transaction tells it. A refund must name an approved payment of at least its amount. Amounts in
 * tickets are minor units. The open batch is summed by the reports and closed by the closure.
 *
 * java -cp target/classes terminal.TPVTerminal [port=21610] [declined amount, e.g. 13.00]
 */
public class TPVTerminal {
    public final String terminalId = "TPV00042";
    public volatile String decline, lose;
    /** Paths of the requests, in order; printed pages (order printouts, ticket reprints). */
    public final List<String> requests = new ArrayList<>();
    public volatile int printed;
    public volatile String page; // the last page sent to the printer
    private final List<String[]> batch = new ArrayList<>(); // id, orderId, minor units, status, auth, refund?, refunded id
    private String[] last;
    private int seq = 100000;
    private final HttpServer server;

    public TPVTerminal(int port, String decline) throws IOException {
        this.decline = decline;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 10);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void close() {
        server.stop(0);
    }

    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private synchronized void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(path);
        String reply;
        switch (path) {
            case "/v1/transactions/init":
                reply = "{\"resultCode\":1000,\"resultMessage\":\"OK\"}";
                break;
            case "/v1/transactions/payment":
            case "/v1/transactions/refund":
                reply = pay(body, path.endsWith("refund"));
                if (reply == null) { // approved, but the reply is lost on the way
                    x.close();
                    return;
                }
                break;
            case "/v1/transactions/last":
                reply = last == null ? "{\"resultCode\":1,\"resultMessage\":\"No transaction\"}" : ticket(last, 0, "");
                break;
            case "/v1/transactions/last/print":
            case "/v1/device/printer":
                if (path.endsWith("printer")) page = body;
                printed++;
                reply = "{\"resultCode\":0,\"resultMessage\":\"\"}";
                break;
            case "/v1/transactions/cancel":
                reply = "{\"resultCode\":0,\"resultMessage\":\"\"}";
                break;
            case "/v1/reporting/details":
            case "/v1/reporting/totals":
            case "/v1/reporting/closure":
                reply = report(path.endsWith("closure"));
                break;
            default:
                x.sendResponseHeaders(404, -1);
                x.close();
                return;
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().add("Content-Type", "application/json");
        x.sendResponseHeaders(200, out.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(out);
        }
    }

    private String pay(String body, boolean refund) {
        String amount = String.format(Locale.ROOT, "%.2f", Double.parseDouble(field(body, "amount")));
        long minor = Math.round(Double.parseDouble(amount) * 100);
        String orig = refund ? field(body, "transactionId") : "";
        String[] t = {"" + ++seq, field(body, "orderId"), "" + minor, "0", String.format(Locale.ROOT, "%06d", seq * 7 % 1000000), refund ? "1" : "0", orig};
        String message = "";
        if (amount.equals(decline)) {
            t[3] = "1";
            message = "DECLINED";
        } else if (refund) {
            long left = -1; // what the named payment has left to refund
            for (String[] s : batch) {
                if (s[0].equals(orig) && s[5].equals("0")) left = Long.parseLong(s[2]);
                if (s[6].equals(orig)) left -= Long.parseLong(s[2]);
            }
            if (left < minor) {
                t[3] = "1";
                message = "Unknown transaction";
            }
        }
        last = t;
        if (t[3].equals("0")) batch.add(t);
        if (t[3].equals("0") && amount.equals(lose)) return null;
        return ticket(t, t[3].equals("0") ? 0 : 1, message);
    }

    private String ticket(String[] t, int result, String message) {
        return "{\"resultCode\":" + result + ",\"resultMessage\":\"" + message + "\",\"orderId\":\"" + t[1] + "\",\"ticket\":{\"status\":\""
                + t[3] + "\",\"amount\":\"" + t[2] + "\",\"id\":\"" + t[0] + "\",\"authorization\":\"" + t[4] + "\",\"terminalId\":\""
                + terminalId + "\",\"cardNumber\":\"************4242\"}}";
    }

    private String report(boolean close) {
        long sales = 0, refunds = 0;
        int n = 0, r = 0;
        for (String[] t : batch) {
            if (t[5].equals("1")) { refunds += Long.parseLong(t[2]); r++; } else { sales += Long.parseLong(t[2]); n++; }
        }
        String text = String.format(Locale.ROOT, "%s %d sales %.2f, %d refunds %.2f, total %.2f", close ? "CLOSURE" : "DETAILS",
                n, sales / 100.0, r, refunds / 100.0, (sales - refunds) / 100.0);
        if (close) batch.clear();
        return "{\"resultCode\":0,\"resultMessage\":\"" + text + "\"}";
    }

    public static void main(String[] args) throws Exception {
        new TPVTerminal(args.length > 0 ? Integer.parseInt(args[0]) : 21610, args.length > 1 ? args[1] : null);
        Thread.currentThread().join();
    }
}
