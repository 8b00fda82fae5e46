package terminal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the card terminals whose protocol the app does not hold (a device), speaking the
 * plain line protocol of me.torvilix.epos.hardware.TerminalCardService: one request line
 * ("SALE minor currency", "REFUND minor currency reference", "XBAL", "ZBAL", "EOD",
 * "LASTTICKET"), answered by "APPROVED reference auth tid pan card" / "DECLINED message" / "OK",
 * the slip lines and an empty line. A sale of the amount set to be declined is refused; a refund
 * must name an approved sale with that much left; X/Z/EOD print the open batch's totals and Z/EOD
 * close it. It listens on TCP.
 *
 * java -cp target/classes terminal.PlainTerminal [port=21860] [declined amount, e.g. 13.00]
 */
public class PlainTerminal {
    public final String terminalId = "PT000042";
    public volatile String decline;
    public final List<String> requests = new ArrayList<>();
    private final List<Object[]> batch = new ArrayList<>(); // reference, minor units, refunded reference (null: a sale)
    private List<String> lastSlip = new ArrayList<>();
    private int seq = 7000;
    private String currency = "EUR";
    private volatile boolean open = true;
    private ServerSocket server;

    /** Listens on 127.0.0.1:port. */
    public PlainTerminal(int port, String decline) throws IOException {
        this.decline = decline;
        server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        start(() -> {
            try (Socket s = server.accept()) {
                serve(s.getInputStream(), s.getOutputStream());
            }
        });
    }

    private interface Job {
        void run() throws Exception;
    }

    private void start(Job job) {
        Thread t = new Thread(() -> {
            while (open) {
                try {
                    job.run();
                } catch (Exception e) {
                    // closed, or the till went away
                }
            }
        }, "plain-terminal");
        t.setDaemon(true);
        t.start();
    }

    public void close() throws IOException {
        open = false;
        if (server != null) server.close();
    }

    private void serve(InputStream in, OutputStream out) throws IOException {
        String line = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).readLine();
        if (line == null) return;
        List<String> reply;
        synchronized (this) {
            requests.add(line);
            reply = answer(line.trim().split(" "));
        }
        out.write((String.join("\n", reply) + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private List<String> answer(String[] r) {
        switch (r[0]) {
            case "SALE":
            case "REFUND":
                long minor = Long.parseLong(r[1]);
                currency = r[2];
                String amount = format(minor, currency);
                boolean refund = r[0].equals("REFUND");
                long left = refund ? -1 : minor;
                for (Object[] t : batch) {
                    if (refund && t[0].equals(r[3]) && t[2] == null) left = (Long) t[1];
                    if (refund && r[3].equals(t[2])) left -= (Long) t[1];
                }
                if (amount.equals(decline) || left < minor)
                    return List.of("DECLINED " + (refund ? "No sale " + r[3] + " to refund" : "Not authorised"));
                String ref = "R" + (++seq), auth = String.format(Locale.ROOT, "%06d", seq * 37 % 1000000);
                batch.add(new Object[]{ref, minor, refund ? r[3] : null});
                lastSlip = Arrays.asList(r[0], "Amount " + r[2] + " " + amount, "Card VISA ************4242",
                        "Auth " + auth, "Ref " + ref, "Terminal " + terminalId, "APPROVED");
                List<String> reply = new ArrayList<>();
                reply.add("APPROVED " + ref + " " + auth + " " + terminalId + " 4242 VISA");
                reply.addAll(lastSlip);
                return reply;
            case "XBAL":
            case "ZBAL":
            case "EOD":
                long sales = 0, refunds = 0, n = 0;
                for (Object[] t : batch) {
                    if (t[2] == null) sales += (Long) t[1];
                    else refunds += (Long) t[1];
                    n++;
                }
                List<String> report = new ArrayList<>(Arrays.asList("OK", r[0].equals("XBAL") ? "X REPORT" : "Z REPORT",
                        "Transactions " + n, "Sales " + format(sales, currency), "Refunds " + format(refunds, currency), "Terminal " + terminalId));
                if (!r[0].equals("XBAL")) batch.clear();
                return report;
            case "LASTTICKET":
                List<String> copy = new ArrayList<>();
                copy.add("OK");
                copy.add("COPY");
                copy.addAll(lastSlip);
                return copy;
            default:
                return List.of("DECLINED Unknown command " + r[0]);
        }
    }

    private static String format(long minor, String currency) {
        int digits = Currency.getInstance(currency).getDefaultFractionDigits();
        return digits <= 0 ? String.valueOf(minor) : String.format(Locale.ROOT, "%." + digits + "f", minor / Math.pow(10, digits));
    }

    public static void main(String[] args) throws Exception {
        new PlainTerminal(Integer.parseInt(args.length > 0 ? args[0] : "21860"), args.length > 1 ? args[1] : null);
        Thread.currentThread().join();
    }
}
