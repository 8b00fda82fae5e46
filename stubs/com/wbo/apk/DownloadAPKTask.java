// Stand-in for com.wbo.apk.DownloadAPKTask (the maker's update library, not served by Maven Central).
package com.wbo.apk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.ePOSApplication;

/**
 * Downloads the app's newest APK from the back office of the configured site into /sdcard/wbo
 * and hands it to the package installer. The APK name is the UPDATEAPKNAME setting unless one is
 * given; silent downloads show no progress dialog.
 */
public class DownloadAPKTask extends AsyncTask<Void, Integer, File> {
    private String wbourl = ".backoffice.example/api/pos/apk?name=";
    private String WORKING_FOLDER = Environment.getExternalStorageDirectory() + "/wbo";
    private Context context;
    private String apkName;
    private boolean silent;
    MaterialDialog dialog;

    public DownloadAPKTask(Context context, String apkName, boolean silent) {
        this.context = context;
        this.apkName = apkName != null ? apkName : SettingUtils.getInstance().getSetting("UPDATEAPKNAME");
        this.silent = silent;
    }

    private String getURL() {
        return "https://" + ePOSApplication.WBO_SITE_NAME + wbourl + apkName + "&store=" + ePOSApplication.WBO_STORE_NUMBER + ePOSApplication.appendKey();
    }

    @Override
    protected void onPreExecute() {
        if (!silent) {
            dialog = new MaterialDialog.Builder(context)
                    .title("Downloading " + apkName)
                    .content("")
                    .theme(Theme.DARK)
                    .progress(false, 100)
                    .show();
        }
    }

    @Override
    protected File doInBackground(Void... voids) {
        HttpsURLConnection conn = null;
        try {
            new File(WORKING_FOLDER).mkdirs();
            File apk = new File(WORKING_FOLDER, apkName);
            conn = (HttpsURLConnection) new URL(getURL()).openConnection();
            conn.setUseCaches(false);
            conn.connect();
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return null;
            }
            int length = conn.getContentLength();
            InputStream in = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(apk);
            byte[] buffer = new byte[4096];
            long total = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
                total += count;
                if (length > 0) {
                    publishProgress((int) (total * 100 / length));
                }
            }
            in.close();
            fos.close();
            return apk.length() > 0 ? apk : null;
        } catch (Exception e) {
            Log.e("DOWNLOADAPK", "download error " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (dialog != null) {
            dialog.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(File apk) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (apk == null) {
            Toast.makeText(context, "Download " + apkName + " Failed", Toast.LENGTH_LONG).show();
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".apkprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
