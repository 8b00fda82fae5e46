package me.torvilix.epos;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Entry of the print pipeline: callers queue print jobs (ToPrint, ToTicket, ...) here; the
 * printing side takes them from jobs in order.
 */
public class HardwareManager {
    private static HardwareManager hm;
    private Context context;
    public final BlockingQueue<Object> jobs = new LinkedBlockingQueue<Object>();

    private HardwareManager(Context context) {
        this.context = context;
    }

    public static synchronized HardwareManager getHM(Context context) {
        if (hm == null)
            hm = new HardwareManager(context);
        return hm;
    }

    public void addJob(Object job) {
        jobs.offer(job);
    }
}
