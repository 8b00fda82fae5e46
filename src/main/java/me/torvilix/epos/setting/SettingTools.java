/*
 * Pulls preferences and menu data from another till on the local network and writes them into this
 * device's default SharedPreferences. showLoadSettingUI asks for the last two parts of the other
 * till's IPv4 address and builds the full address from this device's first two parts. It remembers
 * the entries, then fetches settings, the menu, or both through KtorClient and
 * SyncFromMenuServerManager. Settings arrive as JSON in savePrefs, are flattened to top-level
 * scalar values and are copied key by key. Each value keeps its type where SharedPreferences
 * supports it.
 */
package me.torvilix.epos.setting;

import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.torvilix.epos.R;
import me.torvilix.epos.SyncFromMenuServerManager;
import me.torvilix.epos.Utils;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ktor.KtorClient;
import me.torvilix.epos.utils.NetworkUtils;
import me.torvilix.epos.utils.SettingsUtils;

public class SettingTools {
    public static SettingTools instance;
    /**
     * Preference keys for the two typed address parts and the full address; the stored parts
     * prefill the dialog next time.
     */
    String KEY_IP1 = "SERVERSECTION1";
    String KEY_IP2 = "SERVERSECTION2";
    String KEY_IP_FULL = "SERVERSECCTIONFULL";
    String ACTION_STATUS = "status";
    String ACTION_MENU_VERSION = "menu_version";
    String MENU_SERVER_IP = "";
    String MENU_TIME_STAMP = "";

    public static SettingTools getInstance() {
        if(instance == null) {
            instance = new SettingTools();
        }
        return instance;
    }

    /**
     * Each entry is written with the editor method that matches its runtime type, and BigDecimal,
     * Float and Double are narrowed to float. Any other type is skipped. A null value throws
     * inside the per-entry try, so only that entry is lost.
     */
    public void copySharedPreference(Map<String, ?> prefsMap) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context).edit();
        for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            try {
                Object object = entry.getValue();
                String key = entry.getKey();
                Log.e("HKHK", "key " + key +" " +object.getClass().toString()+" "+object.toString());
                if(object instanceof Boolean) {
                    editor.putBoolean(key, Boolean.valueOf(object.toString()));
                }else if(object instanceof String) {
                    editor.putString(key, object.toString());
                }else if(object instanceof Integer) {
                    editor.putInt(key, new Integer(object.toString()));
                }else if(object instanceof Long) {
                    editor.putLong(key, (Long) object);
                }else if(object instanceof BigDecimal || object instanceof Float || object instanceof Double) {
                    editor.putFloat(key, ((Number) object).floatValue());
                }
            }catch(Exception e) {
                Log.e("HKHK", "copy error "+e.getMessage());
            }

        }

        // commit writes all entries together and synchronously, so callers see the new values as
        // soon as this returns.
        editor.commit();

    }

    public void showLoadSettingUI() {
        MaterialDialog dialog = new MaterialDialog.Builder(ePOSApplication.currentActivity)
                .theme(Theme.LIGHT)
                .title("Load Setting From Neteworked Till")
                .negativeText("Cancel")
                .customView(R.layout.view_input_ip_term, true)
                .build();
        TextView prefix =  dialog.getCustomView().findViewById(R.id.prefix);
        // Shows the fixed first two address parts, e.g. "192.168." for a device at 192.168.1.20.
        prefix.setText("Get Setting From IP "+getPrefix());
        // Prefills the two editable parts with the values saved by the last setServerIP call.
        loadFromPref(dialog);
        dialog.getCustomView().findViewById(R.id.btnAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Each button saves the typed address before acting, so it is remembered even when
               // the load fails.
               loadAll(setServerIP(dialog));
            }
        });

        dialog.getCustomView().findViewById(R.id.btnMenuOnly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyncFromMenuServerManager.getInstance().startLoadMenu(setServerIP(dialog));
            }
        });

        dialog.getCustomView().findViewById(R.id.btnSettingOnly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSettingOnly(setServerIP(dialog));
            }
        });
        dialog.show();
    }

    private String setServerIP(MaterialDialog dialog) {
        EditText ip1 = dialog.getCustomView().findViewById(R.id.ip1);
        EditText ip2 = dialog.getCustomView().findViewById(R.id.ip2);
        String ip = getPrefix() + ip1.getText().toString()+"."+ip2.getText().toString();
        SettingsUtils.setValue(KEY_IP1, ip1.getText().toString());
        SettingsUtils.setValue(KEY_IP2, ip2.getText().toString());
        SettingsUtils.setValue(KEY_IP_FULL, ip);
        return ip;
    }



    private void loadFromPref(MaterialDialog dialog) {
        EditText ip1 = dialog.getCustomView().findViewById(R.id.ip1);
        EditText ip2 = dialog.getCustomView().findViewById(R.id.ip2);
        ip1.setText(SettingsUtils.getString(KEY_IP1, ""));
        ip2.setText(SettingsUtils.getString(KEY_IP2, ""));
    }

    /**
     * Keeps only top-level non-container values; toList is the recursive counterpart for arrays.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for(String key : object.keySet()) {
            Object value = object.get(key);
            if(value instanceof com.alibaba.fastjson.JSONArray || value instanceof com.alibaba.fastjson.JSONObject) {
                // nested values are not copied
            }else {
                map.put(key, value);
            }
        }
        return map;
    }

    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for(int i = 0; i < array.size(); i++) {
            Object value = array.get(i);
            // Nested arrays become lists recursively, while nested objects go through toMap and so
            // lose their own containers.
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * A parse failure is logged and the restart is skipped; otherwise Utils.restart runs after the
     * commit when restart is true.
     */
    public void savePrefs(String s, boolean restart) {
        try {
            JSONObject jo = JSON.parseObject(s, JSONObject.class);
            Map<String, Object> map = toMap(jo);
            Log.e("KKTOR", "total keys "+map.size());
            copySharedPreference(map);
            if(restart) {
                Utils.restart();
            }
        }catch(Exception e) {
            Log.e("KKTOR", "error "+e.getMessage());

        }

    }

    private void loadSettingOnly(String ip) {
        try {
            // Settings are fetched from port 8282 of the other till; this path passes true where
            // loadAll passes false.
            KtorClient.INSTANCE.updatePrefs(ip+":8282", true);
        }catch(Exception e) {
            Log.e("KKTOR", "get key error "+e.getMessage());

        }

    }
    private void loadAll(String ip) {
        try {
            KtorClient.INSTANCE.updatePrefs(ip+":8282", false);
            // The menu load starts right after updatePrefs returns and is given the address
            // without a port.
            SyncFromMenuServerManager.getInstance().startLoadMenu(ip);
        }catch(Exception e) {
            Log.e("KKTOR", "get key error "+e.getMessage());

        }
    }
    private String getPrefix() {
        String ip = NetworkUtils.getIPAddress(true);
        Log.e("HKHK", "get Prefix "+ip);
        int p1 = ip.indexOf(".");
        int p2 = ip.indexOf(".", p1+1);
        Log.e("HKHK", "idx "+p1 +":" + p2);
        return ip.substring(0, p2+1);
    }
}
