/*
 * A background task that prunes four fixed directories on external storage, deleting files whose
 * name ends in a date older than a cutoff. The date is taken as the first eight characters after
 * the last "-" in the absolute path, read as yyyyMMdd. It is compared as text with the cutoff in
 * the same format, and text order matches date order for that format.
 */
package me.torvilix.epos.api;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.torvilix.epos.utils.LogUtils;

public class CleanBackupUpload extends AsyncTask<Object,String,String> {
    DateFormat df = new SimpleDateFormat("yyyyMMdd");
    @Override
    protected String doInBackground(Object[] params) {
        deleteFile("/sdcard/wbobackup");
        deleteFile("/sdcard/wbobackupzip");
        deleteFile("/sdcard/cardticket");
        deleteFile("/sdcard/salesbackup");
        return "OK";
    }

    /**
     * Only direct children are examined, and a missing path or a non-directory is ignored. Any
     * exception is printed and ends the scan of that directory.
     */
    private void deleteFile(final String dir){
        try {
            File dDir = new File(dir);
            if (!dDir.exists() || !dDir.isDirectory())
                return;
            File[] filez = dDir.listFiles();
            File f = null;
            for (int i = 0; i < filez.length; i++) {
                f = filez[i];
                final String fName = f.getAbsolutePath();
                String[] temps = fName.split("-");
                // A last segment shorter than 8 characters holds no date, so that file is skipped.
                if (temps[temps.length-1].length() < 8)
                    continue;
                String date = temps[temps.length-1].substring(0,8);
                Log.e("BBBBC","last date is " + date + " " + get90Days());

                if(date.compareTo(get90Days())<0){
                    LogUtils.e("TEMPDELETE", "delete true");
                    f.delete();
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The cutoff is 91 days before now, formatted as yyyyMMdd. A file dated exactly on the cutoff
     * is kept, because only strictly earlier dates are deleted.
     */
    private String get90Days(){
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.DAY_OF_YEAR, -91);
        return df.format(cal.getTime());
    }

    @Override
    protected void onPostExecute(String result) {
    }

}
