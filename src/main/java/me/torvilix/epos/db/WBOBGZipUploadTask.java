/*
 * Bundles the queued CSV files into a zip archive and uploads each archive, Base64-encoded, to the
 * back-office collect endpoint as a multipart POST. startJob sets the batching interval from
 * ePOSApplication.zipMinutes and starts two threads unless SKIPUPLOADWBO is set: a timer that puts
 * a wake-up signal into ePOSApplication.exportJobs after every interval, and a worker running
 * bgJob. Each pass of the worker zips up to 100 of the listed working-folder entries that end in
 * .csv, deletes those CSVs, then posts every .zip in the zip subfolder. Archives the server
 * accepts with 200 and message OK move to the backup folder; others stay for a later pass.
 * lastTimeDone, set after an upload, makes the worker skip signals that arrive within one interval
 * of it.
 */
package me.torvilix.epos.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.litesuits.common.io.FileUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.utils.ThreadUtils;
import me.torvilix.epos.utils.Zipper;

public class WBOBGZipUploadTask {
    private String pingUrl = ".backoffice.example/api/pos/ping?";
    private String wbourl = ".backoffice.example/api/pos/collect?store=";
    private Context context;
    private String WORKING_FOLDER = Environment.getExternalStorageDirectory() + "/wboupload/";
    private String BACKUP_FOLDER = Environment.getExternalStorageDirectory() + "/wbobackup/";

    DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Timestamp pattern used as the last field of each zip file name.
     */
    DateFormat pf = new SimpleDateFormat("yyyyMMddHHmmss");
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
     * Cap on how many folder entries one pass looks at when choosing CSVs to zip.
     */
    private static final int MAX_FILES = 100;
    /**
     * Time of the most recent archive upload that reached its pause; 0 means none yet, so the
     * first pass is never skipped.
     */
    long lastTimeDone = 0;
    /**
     * Batching interval in ms, set by startJob and read by both threads.
     */
    long ZIP_WAIT_MS = 0;

    public WBOBGZipUploadTask(Context context) {
        this.context = context;
    }

    private String getURL(String api){
        return "https://" + ePOSApplication.WBO_SITE_NAME + api + ePOSApplication.WBO_STORE_NUMBER + "&ts=" + System.currentTimeMillis() + ePOSApplication.appendKey();
    }

    private String getPingURL(String api, int filesPending){
        return "https://" + ePOSApplication.WBO_SITE_NAME + pingUrl + "store=" + ePOSApplication.WBO_STORE_NUMBER + "&terminal=" + ePOSApplication.termID + "&files_pending=" +filesPending+ePOSApplication.appendKey();
    }

    public void startJob() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean skip = sp.getBoolean("SKIPUPLOADWBO",false);
        // For example zipMinutes = 5 gives 300000 ms; a zero setting becomes 1 ms, so the timer
        // then signals about once per millisecond.
        ZIP_WAIT_MS = ePOSApplication.zipMinutes * 60 * 1000;
        if(ZIP_WAIT_MS == 0) {
            ZIP_WAIT_MS = 1;
        }
        lastTimeDone = 0;
        if (!skip) {
            Thread t = ThreadUtils.newThread(new Runnable() {
                @Override
                public void run() {
                    bgJob();
                }
            }, this.getClass().getName() + "bg");
            t.start();
            Thread t2 = ThreadUtils.newThread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            ePOSApplication.exportJobs.clear();
                            ePOSApplication.exportJobs.put("");
                            Thread.sleep(ZIP_WAIT_MS);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }, this.getClass().getName() + "ZIPWAIT");
            t2.start();
        }
    }

    private void bgJob() {
        while (true) {
            try {
                ePOSApplication.exportJobs.take();
                ePOSApplication.exportJobs.clear();
                // A wake-up within ZIP_WAIT_MS of the last upload is dropped, e.g. with 300000 ms
                // and lastTimeDone = T, a signal at T + 299000 does nothing.
                if(System.currentTimeMillis() - lastTimeDone <= ZIP_WAIT_MS) {
                    continue;
                }
                File folder = new File(WORKING_FOLDER);
                if (!folder.exists()) {
                    folder.mkdir();
                }

                // tmp and zip are subfolders of the working folder; their names do not end in
                // .csv, so the selection loop below passes over them.
                File tmpFolder = new File(WORKING_FOLDER+"tmp");
                if (!tmpFolder.exists()) {
                    tmpFolder.mkdir();
                }

                File zipFolder = new File(WORKING_FOLDER+"zip");
                if (!zipFolder.exists()) {
                    zipFolder.mkdir();
                }

                File backup = new File(BACKUP_FOLDER);
                if (!backup.exists()) {
                    backup.mkdir();
                }

                File[] files = folder.listFiles();
                List<File> zipFiles = new ArrayList<>();
                // Only the first 100 entries returned by listFiles are checked, so some CSVs may
                // wait for later passes.
                int max = files.length;
                if(files.length > MAX_FILES) {
                    max = MAX_FILES;
                }
                for (int i = 0; i < max; i++) {
                    File csv = files[i];
                    if(csv.getName().endsWith(".csv")) {
                        zipFiles.add(csv);
                    }
                }
                if(zipFiles.size() > 0) {
                    //wait for 30s before zipping
                    Thread.sleep(30000);
                    // The CSVs are deleted right after this call, so the only remaining copy of
                    // their data is in the new archive in zipFolder.
                    Zipper.zip(zipFiles,zipFolder.getAbsolutePath()+"/"+getZipName(zipFiles));
                    //clean up csv files
                    for(int i=0;i<zipFiles.size();i++){
                        (zipFiles.get(i)).delete();
                    }
                }
                files = zipFolder.listFiles();
                FileInputStream fileInputStream = null;
                File zipfile = null;

                for (int i = 0; i < files.length; i++) {
                    // Up to four tries per archive; a try that finishes normally breaks out even
                    // if the server did not accept it, and an exception starts the next try.
                    for(int k = 0; k <= 3; k++) {
                        try {
                            zipfile = files[i];
                            if (zipfile.getName().endsWith(".zip")) {
                                fileInputStream = new FileInputStream(zipfile);
                                connection = (HttpsURLConnection) new URL(getURL(wbourl)).openConnection();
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
                                outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + zipfile.getName() + "\"" + this.lineEnd);
                                outputStream.writeBytes(this.lineEnd);
                                bytesAvailable = fileInputStream.available();

                                // 1048576 / 3 * 3 = 1048575, a multiple of 3, so every full chunk
                                // Base64-encodes with no padding and only the last chunk may carry
                                // it; flag 0 is Base64.DEFAULT.
                                bufferSize = Math.min(bytesAvailable, maxBufferSize / 3 * 3);
                                buffer = new byte[bufferSize];
                                bytesRead = fileInputStream.read(buffer, 0, bufferSize); // read file and write it into form...
                                while (bytesRead > 0) {
                                    byte[] encodedBytes = Base64.encode(buffer, 0, bytesRead, 0);
                                    outputStream.write(encodedBytes);
                                    bytesAvailable = fileInputStream.available();
                                    bufferSize = Math.min(bytesAvailable, maxBufferSize / 3 * 3);
                                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                                }
                                // Closes the multipart body with the final boundary;
                                // getResponseCode then sends the request and reads the reply.
                                outputStream.writeBytes(this.lineEnd);
                                outputStream.writeBytes(this.twoHyphens + this.boundary + this.twoHyphens + this.lineEnd); // Responses from the server (code and message)
                                int serverResponseCode = connection.getResponseCode();
                                String serverResponseMessage = connection.getResponseMessage();

                                if (serverResponseCode == HttpURLConnection.HTTP_OK && "OK".equalsIgnoreCase(serverResponseMessage)) {
                                    // Passing true lets the move create the backup folder if it is
                                    // missing.
                                    FileUtils.moveFileToDirectory(zipfile, backup, true);
                                }
                                Thread.sleep(getSleepTime());
                                // Set after the pause, so the next pass is gated on the end of
                                // this upload.
                                lastTimeDone = System.currentTimeMillis();
                            }
                            break;
                        } catch (Exception ex) {
                            // retry the upload
                        } finally {
                            // Each resource is closed in its own try so that a failure closing one
                            // still lets the others close.
                            try {
                                if (outputStream != null) {
                                    outputStream.flush();
                                    outputStream.close();
                                }
                            } catch(Exception ex){

                            }
                            try {
                                if (fileInputStream != null) {
                                    fileInputStream.close();
                                }
                            } catch(Exception ex){

                            }
                            try {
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
     * Sorts the caller's list in place, takes the fifth dash-separated field of the first and last
     * names, e.g. "s-1-T2-d-0042-x.csv" gives "0042"; if either name has fewer than five fields,
     * both parts become "ERROR".
     */
    private String getZipName(List<File> zipFiles) {
        Collections.sort(zipFiles);
        String from = "ERROR";
        String to = "ERROR";
        try {
            from = zipFiles.get(0).getName().split("-")[4];
            to = zipFiles.get(zipFiles.size()-1).getName().split("-")[4];
        } catch(Exception ex){
            from = "ERROR";
        }
        // Name pattern: site-store-T<terminal>-from-to-count-yyyyMMddHHmmss.zip.
        return ePOSApplication.WBO_SITE_NAME+"-"+ePOSApplication.WBO_STORE_NUMBER+"-T"+ePOSApplication.termID+"-"+from+"-"+to+"-"+zipFiles.size()+"-"+pf.format(new Date(System.currentTimeMillis()))+".zip";
    }

    /**
     * Pause in ms after each archive upload that reaches it; 5000 ms here.
     */
    public int getSleepTime() {
        return 5000;
    }

}
