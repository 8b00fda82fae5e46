package me.torvilix.epos;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import me.torvilix.epos.hardware.printing.PrintJobManager;
import me.torvilix.epos.hardware.printing.PrintQueueHandler;
import me.torvilix.epos.utils.SettingsUtils;

/**
 * Entry of the print pipeline. Callers queue print jobs (ToPrint, ToTicket, ...) with addJob; the
 * PrintJobManager hands each to its handler, which spools the job's ESC/POS parts with writeSlowly
 * into /sdcard/spooler/LPn; one PrintQueueHandler per configured printer port (settings LP1..LP8:
 * "host[:port]", "/dev/...", "BT...", "USB", "AXEPT"; "N" or empty is no printer) prints those files.
 */
public class HardwareManager {
    private static final String TAG = "HM";
    /** Separates the parts of a spool file; the file ends with the part "EOF". */
    public static final byte[] delimiter = new byte[]{0x1E, 0x1F, 0x1E};
    /** Port -> (fallback port, caption printed large on the fallback printer), settings LPnROUTE. */
    public static final HashMap<String, Pair<String, String>> routeMaps = new HashMap<>();
    /** The receipt printer (LP1) is a Bluetooth printer: receipts take the 58 mm layout. */
    public static boolean BT = false;
    /** The receipt printer (LP1) is the USB printer of the device. */
    public static boolean USB = false;
    /** Kitchen printers take ESC/POS (Epson) work orders; setting EPSONMODE. */
    public static boolean IS_EPSON_MODE = true;

    private static HardwareManager hm;
    private static final AtomicLong spoolSeq = new AtomicLong();
    private Context context;
    private final PrintJobManager printJobManager;
    private final HashMap<String, String> ports = new HashMap<>();
    private final HashMap<String, PrintQueueHandler> queueHandlers = new HashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "printing");
        t.setDaemon(true);
        return t;
    });

    private HardwareManager(Context context) {
        this.context = context;
        routeMaps.clear();
        for (int i = 1; i <= 8; i++) {
            String port = "LP" + i;
            String target = SettingsUtils.getString(port, "").trim();
            if (target.length() == 0 || target.equalsIgnoreCase("N"))
                continue;
            ports.put(port, target);
            String route = SettingsUtils.getString(port + "ROUTE", "").trim();
            if (route.length() > 0)
                routeMaps.put(port, new Pair<>(route, port));
        }
        String receipt = ports.get("LP1");
        BT = receipt != null && receipt.toUpperCase().startsWith("BT");
        USB = receipt != null && receipt.equalsIgnoreCase("USB");
        IS_EPSON_MODE = SettingsUtils.getValue("EPSONMODE", true);
        printJobManager = new PrintJobManager();
        executor.submit(printJobManager);
        for (String port : ports.keySet()) {
            PrintQueueHandler handler = new PrintQueueHandler(port, ports);
            queueHandlers.put(port, handler);
            executor.submit(handler);
            handler.addJob(); // prints what was left in its spool folder
        }
    }

    public static synchronized HardwareManager getHM(Context context) {
        if (hm == null)
            hm = new HardwareManager(context);
        return hm;
    }

    public void addJob(Object job) {
        printJobManager.addJob(job);
    }

    /** Wakes every printer port's queue to print its spool files. */
    public void addWOJobs() {
        for (PrintQueueHandler handler : queueHandlers.values())
            handler.addJob();
    }

    public void writeSlowly(List<byte[]> parts, String port) {
        writeSlowly(parts, port, false);
    }

    /**
     * Spools the parts as one print job of the port (an empty port is the receipt printer LP1):
     * parts separated by the delimiter, then "EOF", written aside and moved into
     * /sdcard/spooler/port under a name that sorts in print order. With now, the port's queue is
     * woken at once; otherwise addWOJobs wakes it (PrintJobManager does after each job).
     */
    public void writeSlowly(List<byte[]> parts, String port, boolean now) {
        if (port == null || port.length() == 0)
            port = "LP1";
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] part : parts) {
                if (part == null || part.length == 0)
                    continue;
                out.write(part);
                out.write(delimiter);
            }
            out.write("EOF".getBytes());
            File folder = new File("/sdcard/spooler/" + port);
            File tmp = new File("/sdcard/spooler/tmp");
            folder.mkdirs();
            tmp.mkdirs();
            String name = String.format("%015d-%08d", System.currentTimeMillis(), spoolSeq.incrementAndGet());
            File f = new File(tmp, port + "-" + name);
            try (FileOutputStream fos = new FileOutputStream(f)) {
                fos.write(out.toByteArray());
            }
            if (!f.renameTo(new File(folder, name)))
                Log.e(TAG, "spool move failed " + f);
        } catch (Exception e) {
            Log.e(TAG, "spool error " + e.getMessage());
        }
        PrintQueueHandler handler = queueHandlers.get(port);
        if (now && handler != null)
            handler.addJob();
    }

    /** ESC p 0: the drawer pulse, sent through the receipt printer (LP1) the drawer hangs on. */
    public void kickDrawer() {
        List<byte[]> kick = new java.util.ArrayList<>();
        kick.add(new byte[]{0x1B, 0x70, 0x00, 0x32, 0x32});
        writeSlowly(kick, "LP1", true);
    }
}
