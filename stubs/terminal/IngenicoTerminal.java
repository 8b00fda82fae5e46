package terminal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Ingenico card terminal (a device), on TCP (one frame and its reply per
 * connection) or on a serial "port" that is a file pair: the till appends its frames to the
 * device file and reads the replies that this stand-in appends to the device file + ".in" (see
 * the android_serialport_api stand-in). Frames are STX, '|'-separated fields, ETX:
 * SALE|id|minor[|MOTO] and REFUND|id|minor approve with a new auth code (or decline the amount
 * set in decline; the one set in lose gets no reply) and keep the ticket by id; CHECKTICKET|id answers that ticket; LASTTICKET the
 * last receipt; REV|id reverses a ticket; XBAL, TX and REPORT print the open batch's totals,
 * ZBAL and EOD print and close it; CLOSETICKET and CANCEL are acknowledged. Replies are key=value
 * fields (RC, MSG, AC, AMT, TOT, PENNY, CARD, PAN, SCH, SLIP, ID, SIGN, TID, R per line).
 *
 * java -cp target/classes terminal.IngenicoTerminal [port=9100 | serial device file] [declined amount, e.g. 13.00]
 */
public class IngenicoTerminal {
    public final String terminalId = "IG20117";
    public volatile String decline;
    /** A sale of this amount is approved and kept, but its reply is lost. */
    public volatile String lose;
    public final List<String> requests = new ArrayList<>();
    private final Map<String, String> tickets = new HashMap<>();
    private final Map<String, long[]> batch = new HashMap<>(); // id -> minor units, refund?
    private List<String> lastReceipt = new ArrayList<>();
    private int auth = 300000;
    private ServerSocket server;
    private volatile boolean open = true;

    /** On TCP at port of this host. */
    public IngenicoTerminal(int port, String decline) throws IOException {
        this.decline = decline;
        server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        start(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    StringBuilder frame = new StringBuilder();
                    for (int c = in.read(); c >= 0 && c != 3; c = in.read()) if (c != 2) frame.append((char) c);
                    String reply = answer(frame.toString());
                    if (reply != null) s.getOutputStream().write(frame(reply));
                } catch (Exception e) {
                    // closed, or the till went away
                }
            }
        });
    }

    /** On the serial file pair device / device.in. */
    public IngenicoTerminal(File device, String decline) throws IOException {
        this.decline = decline;
        new FileOutputStream(device).close();
        final File answers = new File(device.getPath() + ".in");
        new FileOutputStream(answers).close();
        start(() -> {
            try (RandomAccessFile in = new RandomAccessFile(device, "r");
                 OutputStream out = new FileOutputStream(answers, true)) {
                StringBuilder frame = new StringBuilder();
                while (open) {
                    int c = in.read();
                    if (c < 0) Thread.sleep(20);
                    else if (c == 3) {
                        String reply = answer(frame.toString());
                        if (reply != null) out.write(frame(reply));
                        out.flush();
                        frame.setLength(0);
                    } else if (c != 2) frame.append((char) c);
                }
            } catch (Exception e) {
                // closed
            }
        });
    }

    private static void start(Runnable r) {
        Thread t = new Thread(r, "ingenico-terminal");
        t.setDaemon(true);
        t.start();
    }

    public void close() throws IOException {
        open = false;
        if (server != null) server.close();
    }

    private static byte[] frame(String msg) {
        return ("\u0002" + msg + "\u0003").getBytes(StandardCharsets.US_ASCII);
    }

    private static String money(long minor) {
        return String.format(Locale.ROOT, "%.2f", minor / 100.0);
    }

    private static String lines(List<String> lines) {
        StringBuilder s = new StringBuilder();
        for (String l : lines) s.append("|R=").append(l);
        return s.toString();
    }

    synchronized String answer(String req) {
        synchronized (requests) {
            requests.add(req);
        }
        String[] f = req.split("\\|");
        String id = f.length > 1 ? f[1] : "";
        switch (f[0]) {
            case "SALE":
            case "REFUND": {
                long minor = Long.parseLong(f[2]);
                if (money(minor).equals(decline)) return "RC=05|MSG=CARD DECLINED|ID=" + id + "|AMT=" + minor + "|TID=" + terminalId;
                String ac = "" + ++auth;
                boolean moto = f.length > 3 && "MOTO".equals(f[3]);
                lastReceipt = new ArrayList<>();
                lastReceipt.add(f[0] + (moto ? " - MAIL ORDER" : ""));
                lastReceipt.add("VISA ************1111");
                lastReceipt.add("AUTH CODE " + ac);
                lastReceipt.add("AMOUNT " + money(minor));
                lastReceipt.add("APPROVED");
                batch.put(id, new long[]{minor, f[0].equals("REFUND") ? 1 : 0});
                String reply = "RC=00|MSG=APPROVED|AC=" + ac + "|AMT=" + minor + "|TOT=" + minor + "|PENNY=0|CARD=VISA"
                        + "|PAN=************1111|SCH=03|SLIP=" + (auth - 300000) + "|ID=" + id + "|SIGN=N|TID=" + terminalId;
                tickets.put(id, reply);
                return money(minor).equals(lose) ? null : reply + lines(lastReceipt);
            }
            case "CHECKTICKET":
                return tickets.containsKey(id) ? tickets.get(id) : "RC=25|MSG=NO SUCH TICKET|ID=" + id;
            case "LASTTICKET":
                return "RC=00|MSG=REPRINT" + lines(lastReceipt);
            case "REV":
                if (batch.remove(id) == null) return "RC=25|MSG=NO SUCH TICKET|ID=" + id;
                tickets.remove(id);
                return "RC=00|MSG=REVERSED|ID=" + id;
            case "XBAL":
            case "TX":
            case "REPORT":
            case "ZBAL":
            case "EOD": {
                long sales = 0, refunds = 0;
                int n = 0, r = 0;
                for (long[] t : batch.values()) if (t[1] == 1) { refunds += t[0]; r++; } else { sales += t[0]; n++; }
                List<String> report = new ArrayList<>();
                report.add(f[0].equals("XBAL") ? "X REPORT" : f[0].equals("ZBAL") ? "Z REPORT" : f[0].equals("EOD") ? "END OF DAY" : "TRANSACTIONS");
                report.add("TID " + terminalId);
                report.add("SALES " + n + " " + money(sales));
                report.add("REFUNDS " + r + " " + money(refunds));
                report.add("NET " + money(sales - refunds));
                if (f[0].equals("ZBAL") || f[0].equals("EOD")) batch.clear();
                return "RC=00|MSG=" + report.get(0) + " DONE|TID=" + terminalId + lines(report);
            }
            case "CLOSETICKET":
                return "RC=00|MSG=TICKET CLOSED";
            case "CANCEL":
                return "RC=00|MSG=CANCELLED";
            default:
                return "RC=30|MSG=FORMAT ERROR";
        }
    }

    public static void main(String[] args) throws Exception {
        String where = args.length > 0 ? args[0] : "9100";
        String decline = args.length > 1 ? args[1] : null;
        if (where.matches("\\d+")) new IngenicoTerminal(Integer.parseInt(where), decline);
        else new IngenicoTerminal(new File(where), decline);
        Thread.currentThread().join();
    }
}
