/*
 * Fetches a zipped data package over HTTPS for the configured site and store, then unpacks it into
 * an output folder. On success it saves the version string reported by the server and starts
 * WBOImportTask. The constructor reads database connection settings from the default shared
 * preferences and sets the global WBO_IMPORTING flag. onPostExecute clears that flag only on
 * failure, because on success the import task follows. In doInBackground, an existing dldone.zip
 * is reused with no network access. Otherwise the task reads the needs_sync reply into TS_VERSION,
 * then streams data.zip while publishing progress to the dialog created in onPreExecute.
 */
package me.torvilix.epos.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.lidroid.xutils.DbUtils;
import com.litesuits.common.io.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.net.ssl.HttpsURLConnection;

import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.Utils;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.utils.DecompressFast;
import me.torvilix.epos.utils.LogUtils;

public class WBODownloadTask extends AsyncTask<Void, Integer, Boolean> {

    DbUtils db;
    private Context context;
    /**
     * getURL puts this fragment after the site name, and the store number is appended right after
     * "store=".
     */
    private String wbourl = ".w-bo.com/api/pos/data?store=";
    /**
     * WORKING_FOLDER has no trailing slash, so callers add "/". OUTPUT_FOLDER lies inside it, so
     * cleanDirectoryExceptDL also removes the unpacked output of earlier runs.
     */
    private String WORKING_FOLDER = Environment.getExternalStorageDirectory() + "/wbo";
    private String OUTPUT_FOLDER = Environment.getExternalStorageDirectory() + "/wbo/out/";

    public long timestamp = 0;
    public String[] wheres = new String[]{
            "( len(FirstName)  > 0) OR ( len(LastName)  > 0)",
            "( len(GroupName)  > 0)",
            "( len(DepartmentDesc)  > 0)",
            "(Department > 0)",
            "link > 0",
            "( len(ScreenName)  > 0)",
            "(len(Name)  > 0)",
            "(id > 0)",
            "screenid > 0",
            "(len(MediaName)  > 0)",
            "(len(DiscountName)  > 0)"};

    Connection con = null;
    Statement stat = null;
    ResultSet rs = null;
    String user = "sa";
    String passwd = "<db-password>";
    String port = "1433";
    String ip = "192.168.181.199";

    /**
     * Its length, eight, is the maximum that onPreExecute gives the progress dialog.
     */
    String[] tables = new String[]{
            "POSUser",
            "MajorGroup",
            "Department",
            "PLU",
            "PLURequired",
            "ScreenHeader",
            "PriceLevel",
            "SystemPrinter"
    };

    private String TAG = "SYNCDATA";
    /**
     * TS_VERSION stays empty when the version request fails or dldone.zip is reused, and
     * onPostExecute saves whatever it holds.
     */
    private String TS_VERSION="";

    /**
     * The preference keys IP, USER, PASSWORD and PORT fall back to the same values the fields
     * start with. WBO_IMPORTING is set at construction, before execute is called.
     */
    public WBODownloadTask(Context context, long timestamp) {
        this.context = context;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        ip = sharedPref.getString("IP", "192.168.181.199");
        user = sharedPref.getString("USER", "sa");
        passwd = sharedPref.getString("PASSWORD", "<db-password>");
        port = sharedPref.getString("PORT", "1433");
        this.timestamp = timestamp;
        ePOSApplication.WBO_IMPORTING=true;
    }

    /**
     * Returns the text before the first comma, or the whole string when there is none; for
     * example, "PLU,PLURequired" gives "PLU".
     */
    private String getSingleTableName(String str) {
        return str.split(",")[0];
    }
    private boolean hasTwoTables(String str) {
        return str.indexOf(",") != -1;
    }

    /**
     * Opens at most one connection, and only while con is null. A missing driver class is only
     * printed here, so it surfaces as the getConnection failure, which is logged and rethrown.
     */
    private void buildConnection() throws Exception {
        if (con == null) {
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            try {
                con = DriverManager.getConnection("jdbc:jtds:sqlserver://" + ip + ":" + port + "/PCWS40", user, passwd);
            } catch (Exception e) {
                LogUtils.e(TAG, e.toString());
                throw e;
            }
        }
    }

    /**
     * con keeps its reference after closing, so a later buildConnection sees it as non-null and
     * does not reopen it.
     */
    private void closeConnection() throws Exception {
        if (con != null) {
            try {
                con.close();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Store numbers shorter than three characters are padded with "0" through
     * StringUtil.rightAdjust, and the padded value is written back to the global so later URLs use
     * it. The ts parameter is the current time in milliseconds, followed by the appendKey suffix.
     */
    private String getURL(String path){
        if(ePOSApplication.WBO_STORE_NUMBER.length()<3){
            ePOSApplication.WBO_STORE_NUMBER= StringUtil.rightAdjust(ePOSApplication.WBO_STORE_NUMBER,3,"0");
        }
        return "https://"+ ePOSApplication.WBO_SITE_NAME + path + ePOSApplication.WBO_STORE_NUMBER + "&ts=" + System.currentTimeMillis()+ ePOSApplication.appendKey();
    }

    private String getVersionURl(){
        // The store number is used as stored here. By this point it is already padded, because
        // onPreExecute calls getURL before doInBackground runs.
        return "https://"+ ePOSApplication.WBO_SITE_NAME +".w-bo.com/api/pos/needs_sync?store=" + ePOSApplication.WBO_STORE_NUMBER;
    }
    @Override
    protected Boolean doInBackground(Void... strings) {
        try {
            String folder = WORKING_FOLDER;
            File file = new File(folder);
            if (!file.exists()) {
                file.mkdir();
            }
            String fileName = "data.zip";
            File f = new File(WORKING_FOLDER+"/dldone.zip");
            // An existing dldone.zip skips both requests and is unpacked instead of a fresh
            // download.
            if(!f.exists()){
            	HttpsURLConnection conn = null;
                try {
                    URL urlVersion = new URL(getVersionURl());
                    conn = (HttpsURLConnection) urlVersion.openConnection();
                    conn.setUseCaches(false);
                    conn.setDefaultUseCaches(false);
                    // The body is read below through urlVersion.openStream(), which opens its own
                    // connection rather than reading from conn.
                    conn.connect();
                    // The whole reply is read, in chunks of at most 10 bytes, as WBOBGUpdateMenu
                    // reads it.
                    byte[] bExt = new byte[10];
                    InputStream is = urlVersion.openStream();
                    ByteArrayOutputStream version = new ByteArrayOutputStream();
                    try {
                        int n;
                        while ((n = is.read(bExt)) != -1) {
                            version.write(bExt, 0, n);
                        }
                    } finally {
                        is.close();
                    }
                    // The bytes are decoded with the platform default charset.
                    TS_VERSION = new String(version.toByteArray());
                    Log.e(TAG,"TS_VERSION "+TS_VERSION);
                } catch (Exception ex){
                    // the version check is optional; the download goes on without it
                } finally {
                	conn.disconnect();
                }
                // This URL is built afresh, so its ts value differs from the one shown in the
                // dialog title.
                URL url = new URL(getURL(wbourl));

                conn =  (HttpsURLConnection) url.openConnection();
                conn.setUseCaches(false);
                conn.setDefaultUseCaches(false);
                conn.connect();
                // getContentLength returns -1 when the length is unknown. In that case percent
                // stays 0 for the whole download.
                int column_count = conn.getContentLength();
                InputStream in = url.openStream();
                FileOutputStream fos = null;
                try {
                    File fe = new File(WORKING_FOLDER);
                    if (!fe.exists()) {
                        fe.mkdir();
                    }
                    fos = new FileOutputStream(WORKING_FOLDER+"/data.zip");
                    byte[] buffer = new byte[1024];
                    long total = 0;
                    int progress = 0;
                    while (true) {
                        int count = in.read(buffer);
                        if (count == -1)
                            break;
                        total += count;
                        // total is a long, so total * 100 cannot overflow; for example, 51200 of
                        // 204800 bytes gives 25.
                        int percent = column_count > 0 ? (int) (total * 100 / column_count) : 0;
                        // Each value is passed to onProgressUpdate, which scales it to the dialog's
                        // maximum and sets the dialog's progress to it.
                        publishProgress(percent);
                        if (percent % 10 == 0 && progress != percent) {
                            progress = percent;
                        }
                        fos.write(buffer, 0, count);
                    }
                } finally {
                    // The nested finally runs conn.disconnect even when closing a stream throws.
                    try {
                        in.close();
                        if (fos != null) {
                            fos.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                }
            }else{
                fileName="dldone.zip";
            }
            f = new File(WORKING_FOLDER + "/"+fileName);
            // A missing or empty zip ends the task before anything in the working folder is
            // deleted.
            if (!f.exists() || f.length() == 0) {
                return false;
            }
            // Everything except the zip about to be unpacked is removed, including the earlier
            // output folder.
            cleanDirectoryExceptDL(new File(WORKING_FOLDER),fileName);
            DecompressFast df = new DecompressFast(WORKING_FOLDER + "/"+fileName, OUTPUT_FOLDER);
            df.unzip();
            File updFile = null;
            // If OUTPUT_FOLDER is absent, listFiles returns null. The resulting exception is
            // caught below and the task returns false.
            for (File tmpf : new File(OUTPUT_FOLDER).listFiles()) {
                if (tmpf.getName().endsWith(".upd")) {
                    if (updFile == null) {
                        updFile = tmpf;                        
                        updFile.getAbsolutePath();
                    } else {
                        if (tmpf.lastModified() > updFile.lastModified()) {
                            updFile = tmpf;
                            updFile.getAbsolutePath();
                        }
                    }
                }
            }
            return true;
        } catch (Exception ex) {                                    
            // Every failure in the steps above ends here and is logged under "download_menu".
            LogUtils.r10log("download_menu", ex.toString());
            return false;
        }
    }

    /**
     * Directories are removed through FileUtils.deleteDirectory. For a plain file, a failed delete
     * throws FileNotFoundException when the file was already absent, or IOException when it
     * existed.
     */
    public static void forceDelete(File file) throws IOException {
        if (file.isDirectory()) {
            FileUtils.deleteDirectory(file);
        } else {
            boolean filePresent = file.exists();
            if (!file.delete()) {
                if (!filePresent) {
                    throw new FileNotFoundException("File does not exist: " + file);
                }
                String message =
                        "Unable to delete file: " + file;
                throw new IOException(message);
            }
        }
    }

    /**
     * Names are compared ignoring case. Deletion goes on past failures, and only the last
     * IOException is thrown once the loop ends.
     */
    public static void cleanDirectoryExceptDL(File directory, String exceptName) throws IOException {
        if (!directory.exists()) {
            String message = directory + " does not exist";
            throw new IllegalArgumentException(message);
        }

        if (!directory.isDirectory()) {
            String message = directory + " is not a directory";
            throw new IllegalArgumentException(message);
        }

        File[] files = directory.listFiles();
        if (files == null) {  // null if security restricted
            throw new IOException("Failed to list contents of " + directory);
        }

        IOException exception = null;
        for (File file : files) {
            try {
                boolean isDL = file.getName().equalsIgnoreCase(exceptName);
                if(isDL == false) {
                    forceDelete(file);
                }
            } catch (IOException ioe) {
                exception = ioe;
            }
        }

        if (null != exception) {
            throw exception;
        }
    }


    @Override
    protected void onProgressUpdate(Integer... integers) {
        // Scales a percentage to the dialog maximum using integer division; with a maximum of 8,
        // 50 gives 4 and 12 gives 0.
        dialog.setProgress(integers[0] * dialog.getMaxProgress() / 100);
    }

    MaterialDialog dialog;

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, and its getURL call pads the store number
        // early.
        dialog = new MaterialDialog.Builder(context)
                .title("Syncing Data From "+getURL(wbourl))
                .content("")
                .theme(Theme.DARK)
                .progress(false, tables.length)
                .show();

    }

    @Override
    protected void onPostExecute(Boolean success) {
        dialog.setContent("done");
        dialog.dismiss();
        if (success) {
            // TS_VERSION may be an empty string here. WBO_IMPORTING stays true while the import
            // task takes over.
            SettingUtils.getInstance().setMenuVersion(TS_VERSION);
            (new WBOImportTask(context)).execute();            
        } else {
            ePOSApplication.WBO_IMPORTING = false; // no import follows
            Toast.makeText(context, "Sync Table Failed", Toast.LENGTH_LONG).show();
        }
    }

    private Class getClassForTable(String tablename) {
        // Joins Utils.getPackageName() and the first table name into a class name. Returns null
        // when no such class loads.
        String ClassName = Utils.getPackageName() + "." + getSingleTableName(tablename);
        Class clazz = null;
        try {
            clazz = Class.forName(ClassName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return clazz;
    }

    private Field[] getFieldInfo(String tablename) {
        Field[] fields = new Field[0];
        try {
            Class clazz = getClassForTable(tablename);
            // getFields returns public fields, including inherited ones. A null class causes an
            // exception that is caught, leaving the empty array as the result.
            fields = clazz.getFields();
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fields;
    }

}
