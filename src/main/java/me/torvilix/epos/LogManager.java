package me.torvilix.epos;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Collects the lines of one exchange with an outside service or terminal (request, response,
 * errors) and writes them as one file per exchange ("ticket") into its folder.
 */
public class LogManager {
    private static final String TAG = "LogManager";

    private final File folder;
    private final StringBuilder lines = new StringBuilder();

    /**
     * @param folder an absolute folder path, or a name for a folder on the external storage
     */
    public LogManager(String folder) {
        if (folder.startsWith("/")) {
            this.folder = new File(folder);
        } else {
            this.folder = new File(Environment.getExternalStorageDirectory(), folder);
        }
    }

    /**
     * Starts a new exchange: lines collected so far are dropped.
     */
    public synchronized void start() {
        lines.setLength(0);
    }

    /**
     * Adds the given texts, one per line, under the current time.
     */
    public synchronized void add(String... texts) {
        lines.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())).append('\n');
        for (String s : texts) {
            lines.append(s).append('\n');
        }
        lines.append('\n');
    }

    /**
     * Like add, but with newLog set the texts begin a new exchange (as start() does).
     */
    public synchronized void add(boolean newLog, String... texts) {
        if (newLog) {
            start();
        }
        add(texts);
    }

    /**
     * Writes the collected lines to "name-time.txt" in the folder and starts a new exchange.
     */
    public synchronized void logTicket(String name) {
        String text = lines.toString();
        lines.setLength(0);
        try {
            folder.mkdirs();
            File f = new File(folder, name + "-" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".txt");
            try (FileOutputStream os = new FileOutputStream(f)) {
                os.write(text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Log.e(TAG, "log " + name + " not written: " + e.getMessage());
        }
    }
}
