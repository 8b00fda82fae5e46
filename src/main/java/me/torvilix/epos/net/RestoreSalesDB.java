package me.torvilix.epos.net;

import android.util.Log;

import java.io.File;

import me.torvilix.epos.Utils;
import me.torvilix.epos.utils.DecompressFast;

/**
 * Puts back the sales database from /sdcard/wellpos-sales.zip (the code 999999999 on the login
 * keypad) and restarts the app on it.
 */
public class RestoreSalesDB {
    public static final String ZIP = "/sdcard/wellpos-sales.zip";

    public static void restoreZip() {
        try {
            if (!new File(ZIP).exists()) {
                Log.e("RestoreSalesDB", "no " + ZIP);
                return;
            }
            new DecompressFast(ZIP, "/sdcard/").unzip();
            Utils.restart();
        } catch (Exception e) {
            Log.e("RestoreSalesDB", "restore " + e.getMessage());
        }
    }
}
