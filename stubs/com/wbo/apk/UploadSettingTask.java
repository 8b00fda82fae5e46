// Stand-in for com.wbo.apk.UploadSettingTask (the maker's update library, not served by Maven Central).
package com.wbo.apk;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.ePOSApplication;

/**
 * Uploads this till's settings (the shared preferences as JSON) to the back office of the
 * configured site, as the file "name.json" through the same collect API as the sales files.
 */
public class UploadSettingTask extends AsyncTask<Void, Void, Boolean> {
    private String wbourl = ".backoffice.example/api/pos/collect?store=";
    private Context context;
    private String name;
    String lineEnd = "\r\n";
    String twoHyphens = "--";
    String boundary = "*****";

    public UploadSettingTask(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    private String getURL(String api) {
        return "https://" + ePOSApplication.WBO_SITE_NAME + api + ePOSApplication.WBO_STORE_NUMBER + "&ts=" + System.currentTimeMillis() + ePOSApplication.appendKey();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        HttpsURLConnection connection = null;
        try {
            byte[] settings = JSON.toJSONString(SettingUtils.getInstance().getAll()).getBytes("UTF-8");
            connection = (HttpsURLConnection) new URL(getURL(wbourl)).openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + name + ".json\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.write(settings);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            outputStream.close();
            int code = connection.getResponseCode();
            Log.e("UPLOADSETTING", name + " response " + code);
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            Log.e("UPLOADSETTING", "upload error " + e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        Toast.makeText(context, success ? "Setting Uploaded" : "Upload Setting Failed", Toast.LENGTH_LONG).show();
    }
}
