/*
 * Uploads a log string to a fixed host as a single multipart/form-data POST in the background. The
 * body holds one part named "file", whose file name combines site name, store number, upload time,
 * app version and the caller's file name. doInBackground returns "200" when the server answers
 * HTTP 200, and "500" for any other response code or any exception.
 */
package me.torvilix.epos.api;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.UUID;

import me.torvilix.epos.Version;
import me.torvilix.epos.ePOSApplication;

public class LogUpload extends AsyncTask<Object,String,String> {
    String HOST = "http://logs.example:8000/";
    Context context;
    Dialog dialog;
    String log;
    String fileName;
    /**
     * Formats the upload time down to the second, giving a 14-digit segment in the uploaded file
     * name.
     */
    SimpleDateFormat DF = new SimpleDateFormat("yyyyMMddHHmmss");
    public LogUpload(final Context context, final String log , final String fileName){
        this.context = context;

        this.fileName = fileName;
        this.log = log;
    }

    @Override
    protected String doInBackground(Object[] params) {
        String BOUNDARY = UUID.randomUUID().toString(); //邊界標識 隨機生成
        String PREFIX = "--";
        String LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data"; //內容類型
        HttpURLConnection conn = null;
        try {
            URL url = new URL(HOST);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(true); //允許輸出
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");

            conn.setRequestProperty("connection", "keep-alive");
            // The boundary announced in this header must match the delimiters written around the
            // part below, or the server cannot split the body.
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

            OutputStream out = conn.getOutputStream();
            DataOutputStream dos = new DataOutputStream(out);
            StringBuffer sb = new StringBuffer();
            sb.append(PREFIX);
            sb.append(BOUNDARY);
            sb.append(LINE_END);

            /**
             * 這裡重點注意：
             * name里面的值為服務器端需要key 只有這個key 才可以得到對應的檔
             * filename是檔的名字，包含後綴名的 比如:abc.png
             */

            sb.append("Content-Disposition: form-data; name=\"file\";" +
                    " filename=\"" + ePOSApplication.WBO_SITE_NAME+"-"+ePOSApplication.WBO_STORE_NUMBER + "-" + DF.format(System.currentTimeMillis())+"-" + Version.getVersion() + "-" + fileName + "\"" + LINE_END);
            sb.append("Content-Type: application/octet-stream; charset=" + "UTF-8" + LINE_END);
            sb.append(LINE_END);
            // For example, site "S1", store "12" and fileName "app.log" give a file name of
            // "S1-12-", then the 14-digit time, then "-V1483-app.log".
            dos.write(sb.toString().getBytes());
            byte[] bytes = log.getBytes();
            dos.write(bytes, 0, bytes.length);
            dos.write(LINE_END.getBytes());
            // The closing delimiter is the boundary with "--" on both sides. The CRLF written just
            // before it ends the part data.
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
            dos.write(end_data);
            dos.flush();
            dos.close();

            // Asking for the response code completes the request and waits for the server's reply,
            // within the 10-second read timeout.
            int res = conn.getResponseCode();
            Log.e("UPLOADC", HOST+" response code:" + res);
            if (res == 200) {
                return "200";
            }
        } catch (Exception e) {
            Log.e("UPLOADC", e.toString());
            return "500";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return "500";
    }
}
