package terminal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the EVO (German ECR interface) card terminal (a device): a localhost TCP listener
 * taking the till's APDUs (hex shown here): 06 00 registration, 06 93 initialisation, 06 01
 * authorisation (amount as 12 BCD digits after tag 04), 06 31 refund, 0F 10 print totals (X),
 * 06 50 end of day (Z), 06 20 repeat receipt, 06 B0 abort. Each is acknowledged with 80 00 00;
 * payments then get a status text (04 FF), the receipt lines (06 D3 ... 25 82 with tag 07 text
 * lines: approval number, terminal id, amount) and the completion 06 0F; the amount set to be
 * declined gets the status "Zahlung abgelehnt" and a negative completion (84 6C). Reports print
 * the open batch's totals; the end of day closes it. Each frame is one write, 200 ms apart.
 *
 * java -cp target/classes terminal.EVODETerminal [port=11111] [declined amount, e.g. 13.00]
 */
public class EVODETerminal {
    public final String terminalId = "68077530";
    public volatile String decline;
    public final List<String> requests = new ArrayList<>();
    private final List<long[]> batch = new ArrayList<>(); // minor units, refund?
    private List<String> lastReceipt = new ArrayList<>();
    private int approval = 100000;
    private final ServerSocket server;

    public EVODETerminal(int port, String decline) throws IOException {
        this.decline = decline;
        server = Listener.listen(port, "evode-terminal", this::serve);
    }

    public void close() throws IOException {
        server.close();
    }

    private static String hex(byte[] b, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(String.format("%02X", b[i]));
        return s.toString();
    }

    private static void send(OutputStream out, String hex) throws Exception {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        out.write(b);
        out.flush();
        Thread.sleep(200);
    }

    private static String text(List<String> lines) {
        StringBuilder tlv = new StringBuilder();
        for (String l : lines) {
            byte[] b = l.getBytes(StandardCharsets.ISO_8859_1);
            tlv.append("07").append(String.format("%02X", b.length)).append(hex(b, b.length));
        }
        return tlv.toString();
    }

    private static String receipt(List<String> lines) {
        String tlv = text(lines);
        return "06D3FF2582" + String.format("%04X", tlv.length() / 2) + tlv;
    }

    private static String status(String message) {
        String tlv = text(List.of(message));
        return "04FF" + String.format("%02X", tlv.length() / 2 + 6) + "FF0306" + String.format("%02X", tlv.length() / 2 + 2)
                + "24" + String.format("%02X", tlv.length() / 2) + tlv;
    }

    private void serve(InputStream in, OutputStream out) throws Exception {
        byte[] b = new byte[4096];
        int n = in.read(b);
        if (n <= 0) return;
        String req = hex(b, n);
        synchronized (requests) {
            requests.add(req);
        }
        send(out, "800000");
        if (req.startsWith("06B0")) return;
        List<String> lines = new ArrayList<>();
        String end = "060F00";
        synchronized (this) {
            if (req.startsWith("0601") || req.startsWith("0631")) {
                Matcher m = Pattern.compile("04(\\d{12})49").matcher(req);
                long minor = m.find() ? Long.parseLong(m.group(1)) : 0;
                String amount = String.format(Locale.ROOT, "%.2f", minor / 100.0);
                boolean refund = req.startsWith("0631");
                send(out, status("Bitte warten"));
                if (amount.equals(decline)) {
                    send(out, status("Zahlung abgelehnt"));
                    end = "846C";
                } else {
                    batch.add(new long[]{minor, refund ? 1 : 0});
                    lines.add(refund ? "Gutschrift" : "Kartenzahlung");
                    lines.add("Genehmigungs-Nr. " + ++approval);
                    lines.add("Terminal-ID " + terminalId);
                    lines.add("Betrag EUR " + amount.replace('.', ','));
                    lines.add("Zahlung erfolgt");
                    lastReceipt = lines;
                }
            } else if (req.startsWith("0F10") || req.startsWith("0650")) {
                long sales = 0, refunds = 0;
                for (long[] t : batch) if (t[1] == 1) refunds += t[0]; else sales += t[0];
                lines.add(req.startsWith("0650") ? "Kassenschnitt" : "Summenbeleg");
                lines.add("Terminal-ID " + terminalId);
                lines.add(String.format(Locale.ROOT, "Zahlungen %d EUR %.2f", batch.size(), (sales - refunds) / 100.0).replace('.', ','));
                if (req.startsWith("0650")) batch.clear();
            } else if (req.startsWith("0620")) {
                lines = lastReceipt;
            }
        }
        if (!lines.isEmpty()) {
            send(out, receipt(lines));
            in.read(b); // the till's 80 00 00
        }
        send(out, end);
        in.read(b);
    }

    public static void main(String[] args) throws Exception {
        new EVODETerminal(args.length > 0 ? Integer.parseInt(args[0]) : 11111, args.length > 1 ? args[1] : null);
        Thread.currentThread().join();
    }
}
