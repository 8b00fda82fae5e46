/*
 * Polls the back office needs_sync endpoint and, when the returned text differs from the stored
 * MENULASTTS setting, downloads a zip and imports it as menu data. The thread from startThread
 * calls downloadMenu. downloadMenu saves or reuses the zip, clears the working folder with
 * cleanDirectoryExceptDL, unpacks into OUTPUT_FOLDER and calls importFile. importFile decodes each
 * class in toSyncs from the first .upd file and resets DataSource. isFeteching is set before a
 * download and cleared by importFile's finally or downloadMenu's catch. The folders and
 * cleanDirectoryExceptDL are static and also used by WBOBGUpdateFromMenuServer.
 */
package me.torvilix.epos.db;

import android.os.Environment;
import android.util.Log;

import com.litesuits.common.io.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import me.torvilix.epos.SettingUtils;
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
import me.torvilix.epos.ui.event.CheckMenuNow;
import me.torvilix.epos.utils.CSVDecoder;
import me.torvilix.epos.utils.DecompressFast;
import me.torvilix.epos.utils.ThreadUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WBOBGUpdateMenu {
    /**
     * OUTPUT_FOLDER is a subfolder of this one, so cleaning this folder also deletes earlier
     * extracted files.
     */
    public static String WORKING_FOLDER = Environment
            .getExternalStorageDirectory() + "/wbo";
    public static String OUTPUT_FOLDER = Environment
            .getExternalStorageDirectory() + "/wbo/out/";

    /**
     * Ends with "store=" because getURL appends the store number directly.
     */
    private String wbourl = ".backoffice.example/api/pos/needs_sync?store=";
    /**
     * While true, the polling loop skips the check.
     */
    private boolean isFeteching = false;
    private String dlwbourl = ".backoffice.example/api/pos/data?store=";
    /**
     * With zero, a thread started by CheckMenuNow runs one cycle and then exits.
     */
    private long CHECK_MNIUTES;
    private Thread checkMenuThread = null;

    private String getURL(String url) {
        String path = "https://" +
                ePOSApplication.WBO_SITE_NAME +
                url + ePOSApplication.WBO_STORE_NUMBER;

        return path;
    }

    /**
     * Every class is decoded from the same .upd file, in this order.
     */
    Class[] toSyncs = new Class[]{MajorGroup.class, Department.class, Tax.class,
            Discount.class, PLU.class, Modifier.class, SystemPrinter.class, JobCode.class, Employee.class,
            EmployeeJobCode.class, Media.class, PriceLevel.class, MealPeriod.class, Screen.class, Button.class,
            Function.class, Config.class, Account.class};


    /**
     * Registers for CheckMenuNow before any thread exists; with zero or less minutes, polling only
     * happens on that event.
     */
    public WBOBGUpdateMenu(long min){
        CHECK_MNIUTES = min;
        EventBus.getDefault().register(this);
        if(CHECK_MNIUTES > 0)
            startThread();
    }

    /**
     * Interrupting the sleep makes it throw; the catch in finally prints the exception, and the
     * loop checks again at once. A null thread means none has started or a one-shot run has ended,
     * so a new one starts.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void checkMenuNow(CheckMenuNow event){
        try{
            if(checkMenuThread != null){
                checkMenuThread.interrupt();
            }else{
                startThread();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void startThread(){
        checkMenuThread = ThreadUtils.newThread(new Runnable() {
            @Override
            public void run() {
                // Declared outside the loop so the log line after each cycle shows the latest
                // values even when this cycle skipped the check.
                String status = "" ;
                String lastTS = "";
                while (true) {
                    Log.e("HKHK", "start check menu");
                    HttpsURLConnection urlConnection = null;
                    URL url = null;
                    InputStream input = null;
                    try {
                        if (!isFeteching) {
                            url = new URL(getURL(wbourl));
                            urlConnection = (HttpsURLConnection) url.openConnection();
                            urlConnection.connect();

                            // The whole response is read in chunks of at most 10 bytes, and the
                            // resulting status string is both compared and stored.
                            int length = 10;
                            byte[] bs = new byte[length];
                            // openStream opens its own connection to the same URL, and the body
                            // comes from that connection.
                            input = url.openStream();
                            ByteArrayOutputStream statusBytes = new ByteArrayOutputStream();
                            int n;
                            while ((n = input.read(bs)) != -1) {
                                statusBytes.write(bs, 0, n);
                            }
                            status = new String(statusBytes.toByteArray());
                            // Defaults to "0" when no status has been stored yet.
                            lastTS = "" + SettingUtils.getInstance().getSetting("MENULASTTS", "0");
                            Log.e("CHECKMENU", "read " + lastTS + "  status " + status);
                            // Compared ignoring case. The status is stored only if downloadMenu
                            // returns without throwing, so a failed download is retried on the
                            // next cycle.
                            if (!lastTS.equalsIgnoreCase(status)) {
                                isFeteching = true;
                                downloadMenu();
                                SettingUtils.getInstance().putSetting("MENULASTTS", status);
                            }
                        }
                        Log.e("CHECKMENU", "last ts "+ePOSApplication.WBO_SITE_NAME+ " " +
                                ePOSApplication.WBO_STORE_NUMBER +
                                " check " + status + " " + "read " + lastTS);
                    } catch (Exception e) {
                        Log.e("CHECKMENU", "error " + e.getMessage());
                    }finally {
                        try {
                            if (input != null) {
                                input.close();
                            }
                            if (urlConnection != null) {
                                urlConnection.disconnect();
                            }
                            // One-shot mode: the fields are cleared before leaving so that the
                            // next CheckMenuNow starts a new thread.
                            if (CHECK_MNIUTES == 0) {
                                isFeteching = false;
                                checkMenuThread = null;
                                break;
                            }
                            Thread.sleep(CHECK_MNIUTES * 60 * 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }, this.getClass().getName()+"CHECKMENU");
        checkMenuThread.start();
    }
    /**
     * If dldone.zip already exists, the network is skipped and that file is unpacked instead.
     * Otherwise the endpoint's body is streamed to data.zip in 1024-byte chunks. Any failure
     * resets isFeteching and is rethrown, so the caller does not store the new status.
     */
    private void downloadMenu() throws Exception {
        try {
            Log.e("CHECKMENU", "download menu");
            int count;
            File f = new File(WORKING_FOLDER);
            if(!f.exists()){
                f.mkdir();
            }
            String fileName = "data.zip";
            f = new File(WORKING_FOLDER+"/dldone.zip");
            if(!f.exists()) {
                URL url = new URL(getURL(dlwbourl));
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                InputStream input = null;
                FileOutputStream output = null;
                try {
                urlConnection.setUseCaches(false);
                urlConnection.setDefaultUseCaches(false);
                urlConnection.connect();
                urlConnection.getContentLength();
                input = url.openStream();

                File ff = new File(WORKING_FOLDER);
                if(!ff.exists()){
                    ff.mkdir();
                }

                // Overwrites any data.zip left from an earlier run.
                output = new FileOutputStream(WORKING_FOLDER+"/data.zip");
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    // The running total is used only for the log line.
                    total += count;
                    Log.e("CHECKMENU", " count "+count+" total "+total);
                    output.write(data, 0, count);
                }
                } finally {
                    try {
                        if (input != null) {
                            input.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                    } finally {
                        urlConnection.disconnect();
                    }
                }
            }else{
                fileName = "dldone.zip";
            }

            File dlfile = new File(WORKING_FOLDER+"/"+fileName);
            // Keeps only the zip about to be unpacked; the out folder and any other leftovers are
            // removed first.
            cleanDirectoryExceptDL(new File(WORKING_FOLDER), fileName);
            DecompressFast dzip = new DecompressFast(WORKING_FOLDER+"/"+fileName,
                    OUTPUT_FOLDER);

            dzip.unzip();
            importFile();
        } catch (Exception e) {
            Log.e("CHECKMENU", "download error " + e.getMessage());
            isFeteching = false; // the next cycle tries again
            throw e;
        }
    }

    /**
     * Directories are deleted recursively. For a file, existence is checked before deleting, so a
     * failed delete reports FileNotFoundException if the file was missing and IOException if it
     * was present.
     */
    public static void forceDelete(File file) throws IOException {
        if (file.isDirectory()) {
            FileUtils.deleteDirectory(file);
        } else {
            boolean filePresent = file.exists();
            if (!file.delete()) {
                if (!filePresent){
                    throw new FileNotFoundException("File does not exist: " + file);
                }
                String message =
                        "Unable to delete file: " + file;
                throw new IOException(message);
            }
        }
    }

    /**
     * The directory must exist and be a directory, or IllegalArgumentException is thrown. The kept
     * name is matched ignoring case. Deletion continues past failures, and only the last
     * IOException is thrown after every entry has been tried. For example, with data.zip, out and
     * old.zip present and dl "data.zip", out and old.zip are removed.
     */
    public static void cleanDirectoryExceptDL(File directory, String dl) throws IOException {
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
                if(!file.getName().equalsIgnoreCase(dl))
                    forceDelete(file);
            } catch (IOException ioe) {
                exception = ioe;
            }
        }
        if (null != exception) {
            throw exception;
        }
    }

    /**
     * Any failure, including a missing output folder where listFiles returns null, is rethrown as
     * RuntimeException. downloadMenu then rethrows it, so MENULASTTS is not updated.
     */
    private void importFile(){
        try {
            Log.e("CHECKMENU", "import file");
            File folder = new File(OUTPUT_FOLDER);
            File[] files = folder.listFiles();
            String fileStr = "";
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Stops at the first match in listing order, so with several .upd files only one
                // is imported.
                if (file.getName().endsWith(".upd")) {
                    fileStr = file.getAbsolutePath();
                    break;
                }
            }
            CSVDecoder decoder = new CSVDecoder(ePOSApplication.context);
            for (int i = 0; i < toSyncs.length; i++) {
                String rstStr = "";
                Class cls = toSyncs[i];
                // Each class is wrapped on its own, so one failing class does not stop the rest.
                // rstStr is reset every pass and only goes to the log.
                try {
                    rstStr += "Updated  " + decoder.decode(fileStr, cls) + " record(s)" + "\n";
                } catch (Exception e) {
                    rstStr += cls.getSimpleName() + " Failed! Reason: " + e.toString() + "\n";
                }
                Log.e("CHECKMENU", "status "+rstStr);
            }
            Log.e("CHECKMENU", "to reset data");
            DataSource.reset();
        }catch (Exception e){
            Log.e("CHECKMENU", "import error "+e.getMessage());
            throw new RuntimeException(e);
        }finally {
            // Always cleared, so polling can resume whether or not the import succeeded.
            isFeteching = false;
        }
    }
}
