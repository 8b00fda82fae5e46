/*
 * Uploads CSV files queued in an external-storage folder to the back-office collect endpoint, one
 * multipart POST per file, on a background thread. startJob launches two threads unless the
 * SKIPUPLOADWBO preference is set: a timer thread that refills ePOSApplication.exportJobs with an
 * empty string every five minutes, and a worker thread whose bgJob loop takes from that queue
 * before each pass. On each pass the worker moves files from the error folder back into the
 * working folder and renames stale .tmp files to .csv. It then posts each .csv file. A file the
 * server answers with 200 and message OK is moved to the backup folder; any other file stays where
 * it is for the next pass.
 */
package me.torvilix.epos.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.net.ssl.HttpsURLConnection;

import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.utils.FileUtils;
import me.torvilix.epos.utils.ThreadUtils;

public class WBOBGUploadTask {
    /**
     * Tag used when logging each upload's response code.
     */
    private String TAG2 = "WWWBBBOOO";
    private String wbourl = ".backoffice.example/api/pos/collect?store=";
    /**
     * 1000*60*5 = 300000 ms, the timer thread's wait between wake-up signals.
     */
    private static final long FIVE_MINTES = 1000*60*5;
    private Context context;
    /**
     * Files waiting to be sent; the error folder's contents are merged in here before each pass,
     * and files that were sent are moved to BACKUP_FOLDER.
     */
    private String WORKING_FOLDER = Environment.getExternalStorageDirectory() + "/wboupload/";
    private String BACKUP_FOLDER = Environment.getExternalStorageDirectory() + "/wbobackup/";
    private String ERROR_FOLDER = Environment.getExternalStorageDirectory() + "/wboerror/";

    DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
    DateFormat hf = new SimpleDateFormat("HH:mm:ss");

    //for multipart
    HttpsURLConnection connection = null;
    DataOutputStream outputStream = null;
    DataInputStream inputStream = null;
    String lineEnd = "\r\n";
    String twoHyphens = "--";
    String boundary = "*****";
    int bytesRead, bytesAvailable, bufferSize;
    byte[] buffer;
    int maxBufferSize = 1024 * 1024;

    String msg = "";
    /**
     * A .tmp file whose last change is older than 2 minutes (120000 ms) is treated as finished and
     * renamed so it gets uploaded.
     */
    private final long TWO_MINUTES = 1000 * 60 * 2;

    public WBOBGUploadTask(Context context) {
        this.context = context;
    }

    private String getURL(String api){
        return "https://" + ePOSApplication.WBO_SITE_NAME + api + ePOSApplication.WBO_STORE_NUMBER + "&ts=" + System.currentTimeMillis() + ePOSApplication.appendKey();
    }

    /**
     * Starts the worker thread only after the timer thread has been created; returns at once in
     * both cases, and does nothing if SKIPUPLOADWBO is true.
     */
    public void startJob() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean skip = sp.getBoolean("SKIPUPLOADWBO",false);
        if (!skip) {
            Thread t = ThreadUtils.newThread(new Runnable() {
                @Override
                public void run() {
                    bgJob();
                }
            }, this.getClass().getName() + "BGJOB");
            t.start();
            Thread t2 = ThreadUtils.newThread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // Clearing before the put leaves at most one pending signal, so passes
                            // that fall behind do not pile up.
                            ePOSApplication.exportJobs.clear();
                            ePOSApplication.exportJobs.put("");
                            Thread.sleep(FIVE_MINTES);
                        } catch (Exception ex) {}
                    }
                }
            }, this.getClass().getName() + "EXPORT");
            t2.start();
        }
    }

    /**
     * Runs forever: each wake-up does one pass over the working folder, and any exception ends
     * only that pass, with its message kept in msg.
     */
    private void bgJob() {
        while (true) {
            try {
                ePOSApplication.exportJobs.take();
                // Drops any extra signal that arrived while this pass was waiting, so one wake-up
                // gives one pass.
                ePOSApplication.exportJobs.clear();
                File folder = new File(WORKING_FOLDER);
                if (!folder.exists()) {
                    folder.mkdir();
                }

                File backup = new File(BACKUP_FOLDER);
                if (!backup.exists()) {
                    backup.mkdir();
                }

                File error = new File(ERROR_FOLDER);
                if (!error.exists()) {
                    error.mkdir();
                }

                //Move file in Error Folder to WBO Folder for re-try
                FileUtils.moveDir(error, folder, new FileUtils.OnReplaceListener() {
                    @Override
                    public boolean onReplace(File oldFile, File newFile) {
                        return false;
                    }
                });

                File[] files = folder.listFiles();
                FileInputStream fileInputStream = null;
                File csv = null;

                for (int i = 0; i < files.length; i++) {
                    csv = files[i];
                    // Only .tmp files untouched for over two minutes qualify; the rename appends
                    // .csv to the full name, so "a.tmp" becomes "a.tmp.csv", with up to 3 attempts
                    // 100 ms apart.
                    if(csv.getName().endsWith(".tmp") && Long.valueOf(System.currentTimeMillis()) - csv.lastModified()> TWO_MINUTES) {
                        for(int k = 0; k < 3; k++) {
                            try {
                                File tmpFile = new File(csv.getAbsolutePath()+".csv");
                                if (csv.renameTo(tmpFile)) {
                                    csv = tmpFile;
                                    break;
                                } else {
                                    Thread.sleep(100);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // Up to four tries per file (k = 0 to 3); an exception goes to the next try,
                    // and a normal finish breaks out whether or not the server accepted the file.
                    for(int k = 0; k<=3; k++){
                        try {
                            // Files that are not .csv, including a .tmp file still being written,
                            // skip the request and break out on the first try.
                            if (csv.getName().endsWith(".csv")) {
                                String url =  getURL(wbourl);
                                connection = (HttpsURLConnection) new URL(url).openConnection();
                                connection.setDoInput(true); // Allow Inputs
                                connection.setDoOutput(true); // Allow Outputs
                                connection.setUseCaches(false); // Don't use a Cached Copy
                                connection.setUseCaches(false);
                                connection.setDefaultUseCaches(false);
                                connection.setConnectTimeout(10000);
                                connection.setReadTimeout(10000);
                                connection.setRequestMethod("POST");
                                connection.setRequestProperty("Connection", "Keep-Alive");
                                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + this.boundary);
                                outputStream = new DataOutputStream(connection.getOutputStream());
                                outputStream.writeBytes(this.twoHyphens + this.boundary + this.lineEnd);
                                outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + csv.getName() + "\"" + this.lineEnd);
                                outputStream.writeBytes(this.lineEnd);
                                fileInputStream = new FileInputStream(csv);
                                // wait up to 5 seconds for the file to have content
                                int max = 5;
                                int i2 = 0;
                                while (i2 < max){
                                    bytesAvailable = fileInputStream.available();
                                    if(bytesAvailable > 0){
                                        break;
                                    }
                                    try {
                                        Thread.sleep(1000);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    i2++;
                                }
                                if(bytesAvailable > 0) {
                                    // Chunks are at most 1 MB; once available() reaches 0 the read
                                    // length is 0, read returns 0 and the loop ends, e.g. a 2.5 MB
                                    // file goes out as 1 MB, 1 MB, 0.5 MB.
                                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                                    buffer = new byte[bufferSize];
                                    bytesRead = fileInputStream.read(buffer, 0, bufferSize); // read file and write it into form...
                                    while (bytesRead > 0) {
                                        outputStream.write(buffer, 0, bytesRead);
                                        bytesAvailable = fileInputStream.available();
                                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                                        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                                    }
                                    outputStream.writeBytes(this.lineEnd);
                                    // The closing boundary has the trailing "--" that ends the
                                    // multipart body; getResponseCode then sends the request and
                                    // waits for the reply.
                                    outputStream.writeBytes(this.twoHyphens + this.boundary + this.twoHyphens + this.lineEnd); // Responses from the server (code and message)
                                    int serverResponseCode = connection.getResponseCode();
                                    String serverResponseMessage = connection.getResponseMessage();

                                    Log.e(TAG2, "File: " + csv.getName() + " response " + serverResponseCode);
                                    // Both the 200 code and an "OK" reason phrase (any case) are
                                    // needed to move the file into backup.
                                    if (serverResponseCode == HttpURLConnection.HTTP_OK && "OK".equalsIgnoreCase(serverResponseMessage)) {
                                        com.litesuits.common.io.FileUtils.moveFileToDirectory(csv, backup, true);
                                    }
                                }
                                // Waits getSleepTime() ms between files that were sent.
                                Thread.sleep(getSleepTime());
                            }
                            break;
                        } catch (Exception ex) {
                            // retry the upload
                        } finally {
                            // Runs after every try, so streams and the connection are released
                            // before the next try or file.
                            try {
                                if (outputStream != null) {
                                    try {
                                        outputStream.flush();
                                        outputStream.close();
                                    } catch (Exception ex) {
                                    }
                                }
                                if (fileInputStream != null) {
                                    fileInputStream.close();
                                }
                                if (connection != null) {
                                    connection.disconnect();
                                }
                            } catch(Exception ex){

                            }
                        }//End inner try
                    }//End for here
                }//End for File
            } catch(Exception ex){
                msg = ex.getMessage();
            }

        }
    }

    /**
     * Pause in ms after each upload attempt that reached the sleep; 5000 ms here.
     */
    public int getSleepTime() {
        return 5000;
    }

}
