/*
 * Static helpers for the POS app: pixel conversion, parsing of URL query strings, XML and JSON,
 * root detection, and restarting the app. The query and XML parsers catch their own errors and
 * return partial or empty results instead of throwing. restart2 uses root detection to choose
 * between an AlarmManager relaunch of LoginActivity and a su shell that force-stops and restarts
 * the package.
 */
package me.torvilix.epos;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlFactory;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import me.torvilix.epos.data.Response;
import me.torvilix.epos.ui.activity.LoginActivity;
import me.torvilix.epos.utils.LogUtils;
import me.torvilix.epos.utils.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static String TAG = "UTILS";
    /**
     * Multiplies by the system display density and truncates. For example, 10 dp at density 1.5
     * gives 15, and 3 dp at 1.5 gives 4.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    private static int screenWidth = 0;
    private static int screenHeight = 0;

    public static Context getApp(){
        return ePOSApplication.context;
    }

    /**
     * Keys and values are UTF-8 URL-decoded and kept in input order, and a repeated key keeps its
     * last value. A parameter without "=" throws inside the loop, which is logged and ends
     * parsing, so only the pairs before it are returned: "a=1&b&c=2" yields only a=1.
     */
    public static Map<String, String> splitUrlToMap(String query) {
        Map<String,String> result = new LinkedHashMap<String,String>();
        try {
            for (String param : query.split("&")) {
                int pos =  param.indexOf("=");
                String key = URLDecoder.decode(param.substring(0, pos), "UTF-8");
                String value = URLDecoder.decode(param.substring(pos + 1), "UTF-8");

                result.put(key, value);
            }
        }catch(Exception e){
            Log.e("KKALI","parse ali " + e.getMessage());
        }
        return result;
    }

    /**
     * Returns the value of the first parameter whose key is "price" in any case, so
     * "a=1&PRICE=12.5" gives 12.5. Returns 0 when there is no such key or parsing throws.
     */
    public static double getPriceFromURL(String query){

        try {
            for (String param : query.split("&")) {
                int pos = param.indexOf("=");
                String key = URLDecoder.decode(param.substring(0, pos), "UTF-8");
                String value = URLDecoder.decode(param.substring(pos + 1), "UTF-8");

                if ( "price".equalsIgnoreCase(key))
                return Double.valueOf(value).doubleValue();

            }
        }catch(Exception e){
            Log.e("KKALI","parse ali " + e.getMessage());
        }
        return 0f;
    }

    /**
     * Built once on first use and then reused. If construction throws it stays null, and the next
     * call tries again.
     */
    private static XmlMapper xmlMapper = null;
    public static Response getResponseFromXML(String xml){
        Response list = new Response();
        if(xmlMapper == null){
            try {
                com.fasterxml.aalto.stax.InputFactoryImpl f = new com.fasterxml.aalto.stax.InputFactoryImpl();
                XmlFactory xmlFactory = new XmlFactory(f, new com.fasterxml.aalto.stax.OutputFactoryImpl());
                JacksonXmlModule module = new JacksonXmlModule();
                // Turning off the default wrapper lets repeated XML elements map straight onto
                // list fields without an enclosing element.
                module.setDefaultUseWrapper(false);

                xmlMapper = new XmlMapper(xmlFactory, module);
            }catch(Exception e){
                if(e.getMessage()!=null) {
                    LogUtils.e(TAG, e.getMessage());
                }
            }
        }
        if(xmlMapper!=null) {
            // A parse error is swallowed and leaves the empty Response created above as the
            // result.
            try {
                list = xmlMapper.readValue(xml, Response.class);
            } catch (Exception e) {
            }
        }
        return list;
    }



    /**
     * Searches keys case-insensitively in this object and, through recursion, in nested objects
     * but not arrays. It returns "" for a null object or when nothing matches. A direct match
     * returns as soon as iteration reaches it. Otherwise each nested search overwrites finalValue,
     * so the result comes from the last nested object visited in HashMap order.
     */
    public static String recurseKeys(JSONObject jObj, String findKey) throws JSONException {
        String finalValue = "";
        if (jObj == null) {
            return "";
        }

        Iterator<String> keysItr = jObj.keys();
        Map<String, String> map = new HashMap<>();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            // getString coerces every value to text, so keys with values of any JSON type are
            // copied. The map serves only to fix the set of keys iterated below.
            map.put(key, jObj.getString(key));
        }

        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();

            if(key.equalsIgnoreCase(findKey)){
                return jObj.getString(key);
            }

            Object value = jObj.get(key);

            if (value instanceof JSONObject) {
                finalValue = recurseKeys((JSONObject) value, findKey);
            }
        }
        return finalValue;
    }

    public static String getPackageName(){
        return ePOSApplication.context.getPackageName();
    }

    /**
     * Reports root only when an su binary exists in /system/bin or /system/xbin and its listing
     * shows the owner execute position set.
     */
    public static boolean isRoot() {
        if (new File("/system/bin/su").exists() && isExecutable("/system/bin/su")) {
            return true;
        }

        if (new File("/system/xbin/su").exists() && isExecutable("/system/xbin/su")) {
            return true;
        }

        return false;
    }

    private static boolean isExecutable(String filePath) {
        Process p = null;

        try {
            p = Runtime.getRuntime().exec("ls -l " + filePath);
            // General permissions formatting is --rwxrwxrwx
            // with user, group, all, followed by separate character devices
            // as such, we're looking for an 's' in the user's area.
            // see 'man ls' for more details
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String str = in.readLine();

            Log.i(TAG, String.valueOf(str));

            // In a listing such as "-rwsr-xr-x", index 0 is the file type and index 3 is the
            // owner's execute position, where 's' means setuid together with execute.
            if (str != null && str.length() >= 4) {
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x')
                    // user has rwx priveleges over the file
                    return true;
            }
        } catch (IOException e) {
            e.printStackTrace();

        }finally{
            // Destroying the ls process in finally releases it whether or not reading succeeded.
            if (p != null)
                p.destroy();
        }

        return false;
    }

    /**
     * Schedules LoginActivity through AlarmManager and then exits the process, so the app comes
     * back with fresh state. Nothing happens when there is no current activity.
     */
    public static void restart() {
        try {
            if (ePOSApplication.currentActivity != null) {
                Intent mStartActivity = new Intent(ePOSApplication.context, LoginActivity.class);
                int mPendingIntentId = 123456;
                // FLAG_CANCEL_CURRENT replaces any pending intent with the same request code, so a
                // repeated restart does not reuse an earlier one.
                PendingIntent mPendingIntent = PendingIntent.getActivity(ePOSApplication.currentActivity, mPendingIntentId, mStartActivity,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) ePOSApplication.context.getSystemService(Context.ALARM_SERVICE);
                // A trigger time of 0 is already in the past, so the alarm fires as soon as it is
                // set.
                mgr.set(AlarmManager.RTC, 0, mPendingIntent);
                ePOSApplication.currentActivity.finishAffinity();
                // The status bar is shown again here because the process ends on the next line.
                StatusBarUtil.setHideStatusBar(false);
                System.exit(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Without root, it relaunches LoginActivity through an alarm set 100 ms ahead, as restart
     * does. With root, it sends am force-stop and am start commands to a su shell and waits for
     * that shell to finish.
     */
    public static void restart2(){
        if(!isRoot()) {
            try {
                if (ePOSApplication.currentActivity != null) {
                    Intent mStartActivity = new Intent(ePOSApplication.context, LoginActivity.class);
                    int mPendingIntentId = 123456;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(ePOSApplication.currentActivity, mPendingIntentId, mStartActivity,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager) ePOSApplication.context.getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                    ePOSApplication.currentActivity.finishAffinity();
                    System.exit(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            String packageName = getPackageName();
            try {
                Process process = Runtime.getRuntime().exec("su");

                DataOutputStream os = new DataOutputStream(process.getOutputStream());
                os.writeBytes("am force-stop " + packageName + "\n");
                os.writeBytes("am start -n " + packageName + "/me.torvilix.epos.ui.activity.LoginActivity\n");

                os.writeBytes("exit\n");
                os.flush();
                try {
                    // Waiting keeps this call from returning before the shell has run its
                    // commands; an interrupt is ignored.
                    process.waitFor();
                    process.exitValue();
                } catch (InterruptedException ignored) {

                }
            } catch (Exception e) {
                   Log.e("HKHK","a7 error " + e.getMessage());
                }
        }
    }
}
