/*
 * Only a loopback TCP listener that keeps the bytes and prints nothing. For a DLE EOT query it
 * sends the same byte whatever n asks for, while an ESC/POS printer answers each n with its own
 * status byte.
 */
package printer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the network ESC/POS printers on the LP ports: a localhost TCP listener per port.
 * It answers the paper status queries (DLE EOT n, GS r 1) as a printer with paper does (or without
 * paper, when told), appends every other byte it receives to &lt;dir&gt;/&lt;name&gt;.bin and can show
 * those bytes as text.
 *
 * java -cp target/classes printer.PrinterStandIn [dir] LP1=9101 LP2=9102 ...   listen
 * java -cp target/classes printer.PrinterStandIn --text file.bin [charset]       show as text
 */
public class PrinterStandIn {
    private final File dir;
    private final Map<String, ServerSocket> servers = new HashMap<>();
    /** false: the printer reports no paper, and the job is not taken. */
    public volatile boolean paper = true;

    public PrinterStandIn(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    /** Listens for the port name on 127.0.0.1:port (0 picks a free one); returns the port. */
    public synchronized int listen(String name, int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        servers.put(name, server);
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    serve(name, s);
                } catch (IOException e) {
                    // closed, or the client went away
                }
            }
        }, "printer-" + name);
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    public File file(String name) {
        return new File(dir, name + ".bin");
    }

    public byte[] bytes(String name) throws IOException {
        File f = file(name);
        return f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
    }

    public String text(String name, String charset) throws IOException {
        return toText(bytes(name), Charset.forName(charset));
    }

    public void close() throws IOException {
        for (ServerSocket s : servers.values())
            s.close();
    }

    private void serve(String name, Socket s) throws IOException {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        ByteArrayOutputStream job = new ByteArrayOutputStream();
        byte[] head = new byte[3];
        int n = 0;
        int b;
        while ((b = in.read()) >= 0) {
            // Status queries are recognised only before the job's first byte. One that arrives
            // later is stored as job data, while a printer answers DLE EOT as a real-time command
            // at any point in its input.
            if (job.size() == 0 && n < 3) {
                // before the job's first byte: ESC @ and the status queries
                head[n++] = (byte) b;
                if (n == 2 && head[0] == 0x1B && head[1] == 0x40) {
                    n = 0;
                } else if (n == 3 && head[0] == 0x10 && head[1] == 0x04) {
                    if (!paper) { out.write(30); out.flush(); n = 0; break; }
                    out.write(18); out.flush(); n = 0;
                } else if (n == 3 && head[0] == 0x1D && head[1] == 0x72) {
                    if (!paper) { out.write(30); out.flush(); n = 0; break; }
                    out.write(160); out.flush(); n = 0;
                } else if (n == 3 || (n >= 1 && head[0] != 0x1B && head[0] != 0x10 && head[0] != 0x1D)) {
                    job.write(head, 0, n);
                    n = 0;
                }
                continue;
            }
            job.write(b);
        }
        // The job reaches the file only once the client closes the connection, while a printer
        // prints the bytes as they arrive.
        job.write(head, 0, n);
        if (job.size() > 0) {
            synchronized (this) {
                try (FileOutputStream f = new FileOutputStream(file(name), true)) {
                    f.write(job.toByteArray());
                }
            }
        }
    }

    /** The printed text: commands left out, images, codes, drawer and cut shown in brackets. */
    public static String toText(byte[] d, Charset cs) {
        StringBuilder sb = new StringBuilder();
        ByteArrayOutputStream run = new ByteArrayOutputStream();
        int i = 0;
        while (i < d.length) {
            int c = d[i] & 0xFF;
            if (c >= 0x20 || c == '\n' || (cs.name().startsWith("Shift") && c >= 0x20)) {
                run.write(c);
                i++;
                continue;
            }
            sb.append(new String(run.toByteArray(), cs));
            run.reset();
            int a = i + 1 < d.length ? d[i + 1] & 0xFF : -1;
            if (c == 0x1B) {
                switch (a) {
                    case '@': i += 2; break;
                    case '$': {
                        int pos = (at(d, i + 2) + at(d, i + 3) * 256) / 12;
                        int col = sb.length() - sb.lastIndexOf("\n") - 1;
                        for (int k = col; k < pos; k++) sb.append(' ');
                        if (col >= pos) sb.append(' ');
                        i += 4; break;
                    }
                    case 'p': sb.append("[drawer]"); i += 5; break;
                    case 'd': case 'J': {
                        for (int k = 0; k < at(d, i + 2); k++) sb.append('\n');
                        i += 3; break;
                    }
                    default: i += 3;
                }
            } else if (c == 0x1D) {
                switch (a) {
                    case 'V': sb.append("\n[cut]\n"); i += (at(d, i + 2) >= 65 ? 4 : 3); break;
                    case 'v': {
                        int w = at(d, i + 4) + at(d, i + 5) * 256, h = at(d, i + 6) + at(d, i + 7) * 256;
                        sb.append("[image ").append(w * 8).append('x').append(h).append("]\n");
                        i += 8 + w * h; break;
                    }
                    case 'k': {
                        int m = at(d, i + 2);
                        int start, len;
                        if (m <= 6) { start = i + 3; len = 0; while (start + len < d.length && d[start + len] != 0) len++; i = start + len + 1; }
                        else { len = at(d, i + 3); start = i + 4; i = start + len; }
                        sb.append("[barcode ").append(new String(d, start, Math.min(len, d.length - start), cs)).append("]");
                        break;
                    }
                    case '(': {
                        int len = at(d, i + 3) + at(d, i + 4) * 256;
                        if (at(d, i + 2) == 'k' && at(d, i + 6) == 'P')
                            sb.append("[QR ").append(new String(d, i + 8, Math.max(0, len - 3), cs)).append("]");
                        i += 5 + len; break;
                    }
                    case 'L': case 'W': i += 4; break;
                    default: i += 3;
                }
            } else if (c == 0x10 && a == 0x04) {
                i += 3;
            } else if (c == 0x1C && (a == '&' || a == '.')) {
                i += 2;
            } else if (c == 0x1C) {
                i += 3;
            } else {
                i++;
            }
        }
        sb.append(new String(run.toByteArray(), cs));
        return sb.toString();
    }

    private static int at(byte[] d, int i) {
        return i < d.length ? d[i] & 0xFF : 0;
    }

    public static void main(String[] args) throws Exception {
        if (args.length >= 2 && args[0].equals("--text")) {
            byte[] d = Files.readAllBytes(new File(args[1]).toPath());
            System.out.println(toText(d, Charset.forName(args.length > 2 ? args[2] : "cp1252")));
            return;
        }
        int k = 0;
        File dir = new File("target/printer");
        if (args.length > 0 && !args[0].contains("=")) dir = new File(args[k++]);
        PrinterStandIn p = new PrinterStandIn(dir);
        for (; k < args.length; k++) {
            String[] nv = args[k].split("=");
            int port = p.listen(nv[0], Integer.parseInt(nv[1]));
            System.out.println(nv[0] + ": 127.0.0.1:" + port + " -> " + p.file(nv[0]));
        }
        Thread.currentThread().join();
    }
}
