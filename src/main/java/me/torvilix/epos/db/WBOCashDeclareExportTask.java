/*
 * Exports the items of one cash declaration as CSV rows into a new file in an upload folder on
 * external storage, working on a background thread. doInBackground creates the folder if needed
 * and builds the whole text in memory. It then writes the text to a file named by getFullFilePath
 * and, only after that write succeeds, adds an empty string to ePOSApplication.exportJobs.
 * onPostExecute receives the result and either finishes the calling activity or shows a failure
 * toast.
 */
package me.torvilix.epos.db;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import me.torvilix.epos.data.MediaDeclare;
import me.torvilix.epos.data.MediaDeclareItem;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.activity.BaseActivity;

public class WBOCashDeclareExportTask extends AsyncTask<Void, Integer, Boolean> {
    private BaseActivity context;
    /**
     * The trailing slash lets getFullFilePath append the file name directly.
     */
    private String WORKING_FOLDER = Environment.getExternalStorageDirectory() + "/wboupload/";
    MediaDeclare mediaDeclare;
    public WBOCashDeclareExportTask(BaseActivity context, MediaDeclare mediaDeclare) {
        this.context = context;
        this.mediaDeclare = mediaDeclare;
    }

    @Override
    protected void onPreExecute() {

    }
    /**
     * Both formats are applied to the same recordTime, so every row of one export carries the same
     * date column and the same time column.
     */
    DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
    DateFormat hf = new SimpleDateFormat("HH:mm:ss");
    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            File file=new File(WORKING_FOLDER);
            if(!file.exists()){
                file.mkdir();
            }
            String fullFilePath=getFullFilePath();
            StringBuffer csv = new StringBuffer();
            for(int i=0;i<mediaDeclare.getItems().size();i++){
                MediaDeclareItem mi = mediaDeclare.getItems().get(i);
                // Row layout is the fixed tag, item id, pay id, name, total, date, time, terminal
                // id and employee id, with a comma before the newline.
                csv.append("CASH_DECLARE,"+mi.id+","+mi.payID+","+mi.name+","+mi.total+","+df.format(mediaDeclare.recordTime)+","+hf.format(mediaDeclare.recordTime)+","+ePOSApplication.termID+","+mediaDeclare.employeeID+",\n");
            }
            // The file is opened only after the text is built, so a failure while building leaves
            // no file behind.
            FileWriter fw = new FileWriter(fullFilePath);
            try {
                fw.append(csv.toString());
                fw.close();
            } catch (Exception e) {
                // If the write fails, the writer is closed and the partial file is deleted. The
                // exception is then rethrown, so the outer catch logs it and the task returns
                // false.
                try {
                    fw.close();
                } catch (Exception ignored) {
                }
                new File(fullFilePath).delete();
                throw e;
            }
            // This step is reached only after the file is written and closed.
            ePOSApplication.exportJobs.put("");
            return true;
        } catch (Exception e) {
            Log.e("WBOCashDeclareExport", "Cash declare export failed", e);
        }
        return false;
    }

    @Override
    protected void onProgressUpdate(Integer... integers) {

    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Closes the activity only when the export succeeded.
        if (success != null && success) {
            context.finish();
        } else {
            Toast.makeText(context, "Cash declare export failed", Toast.LENGTH_LONG).show();
        }


    }

    public String getFullFilePath() {

        // For example, site "abc", store "001" and terminal "2" give WORKING_FOLDER +
        // "CASHDECLARE-abc-001-2-<millis>.csv". The millisecond value separates exports made at
        // different moments.
        return WORKING_FOLDER+"CASHDECLARE-"+ePOSApplication.WBO_SITE_NAME+"-"+ePOSApplication.WBO_STORE_NUMBER+"-"+ePOSApplication.termID+"-"+System.currentTimeMillis()+".csv";
    }

}
