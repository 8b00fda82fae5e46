/*
 * Picks the most recently modified .upd file in the output folder and decodes it once for each
 * menu class, in toSyncs order, publishing progress after each one. DataSource is then reloaded. A
 * class that fails to decode is logged and skipped so the rest still import. Only a missing file
 * or an error outside that loop makes the result false.
 */
package me.torvilix.epos.db;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import me.torvilix.epos.data.Account;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.Config;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Department;
import me.torvilix.epos.data.Discount;
import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.EmployeeJobCode;
import me.torvilix.epos.data.Function;
import me.torvilix.epos.data.JobCode;
import me.torvilix.epos.data.MajorGroup;
import me.torvilix.epos.data.MealPeriod;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Modifier;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.data.PriceLevel;
import me.torvilix.epos.data.Screen;
import me.torvilix.epos.data.SystemPrinter;
import me.torvilix.epos.data.Tax;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.utils.CSVDecoder;

/**
 * Imports the newest .upd file that WBODownloadTask unpacked into /sdcard/wbo/out into the menu
 * database, table by table as WBOBGUpdateMenu does, then reloads DataSource. Ends the import
 * that WBODownloadTask flagged in ePOSApplication.WBO_IMPORTING.
 */
public class WBOImportTask extends AsyncTask<Void, Integer, Boolean> {
    private static final String TAG = "WBOIMPORT";
    /**
     * Built from the external storage directory when the task object is created.
     */
    private String OUTPUT_FOLDER = Environment.getExternalStorageDirectory() + "/wbo/out/";
    private Context context;

    /**
     * Holds the same 18 classes, in the same order, as DatabaseMenuHelper.classes. A new menu
     * class needs adding to both lists to get a table and be imported.
     */
    Class[] toSyncs = new Class[]{MajorGroup.class, Department.class, Tax.class,
            Discount.class, PLU.class, Modifier.class, SystemPrinter.class, JobCode.class, Employee.class,
            EmployeeJobCode.class, Media.class, PriceLevel.class, MealPeriod.class, Screen.class, Button.class,
            Function.class, Config.class, Account.class};

    public WBOImportTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            File updFile = null;
            File[] files = new File(OUTPUT_FOLDER).listFiles();
            // listFiles returns null when the folder is missing or unreadable; that case falls
            // through to the no-file branch below.
            if (files != null) {
                for (File f : files) {
                    // Keeps the newest file by modification time. Because the comparison is
                    // strict, when two files have equal times the one listed first stays.
                    if (f.getName().endsWith(".upd")
                            && (updFile == null || f.lastModified() > updFile.lastModified())) {
                        updFile = f;
                    }
                }
            }
            if (updFile == null) {
                Log.e(TAG, "no .upd file in " + OUTPUT_FOLDER);
                return false;
            }
            CSVDecoder decoder = new CSVDecoder(context);
            for (int i = 0; i < toSyncs.length; i++) {
                Class cls = toSyncs[i];
                try {
                    // The whole file is handed to decode for every class, and decode's return
                    // value is logged as the record count.
                    Log.e(TAG, cls.getSimpleName() + " updated " + decoder.decode(updFile.getAbsolutePath(), cls) + " record(s)");
                } catch (Exception e) {
                    Log.e(TAG, cls.getSimpleName() + " failed: " + e);
                }
                // Progress counts the classes done, from 1 up to 18.
                publishProgress(i + 1);
            }
            // Reached even when some classes failed, so the menu reloads from whatever did import.
            DataSource.reset();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "import error " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Cleared on both outcomes, so a failed import does not leave the flag set.
        ePOSApplication.WBO_IMPORTING = false;
    }
}
