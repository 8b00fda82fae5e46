/*
 * Wraps the app's default SharedPreferences in a lazily created singleton that offers typed
 * setters and getters with defaults. All writes use apply(). The stored menu version under
 * MENULASTTS is what the menu sync compares against the server. getAll returns the stored entries
 * without the identity keys.
 */
package me.torvilix.epos;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingUtils {
    public static final String KEY_MENU_LAST_VERSION = "MENULASTTS";
    SharedPreferences prefs;
    private static SettingUtils settingUtilsInstance;
    private SettingUtils(){
        prefs =
            PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context);
    }

    public static SettingUtils getInstance(){
        if(settingUtilsInstance == null){
            settingUtilsInstance =
                new SettingUtils();
        }
        return settingUtilsInstance;
    }

    public void putSetting(String key, String val){
        prefs.edit().putString(key, val).apply();
    }

    public void putSetting(String key, boolean val){
        prefs.edit().putBoolean(key, val).apply();
    }

    public void putSetting(String key, Long val){
        prefs.edit().putLong(key, val).apply();
    }

    /**
     * Returns an empty string when the key is absent.
     */
    public String getSetting(String key){
        return prefs.getString(key, "");
    }


    public String getMenuVersion(){
        return prefs.getString(KEY_MENU_LAST_VERSION,"");
    }
    public void setMenuVersion(String val){
        putSetting(KEY_MENU_LAST_VERSION,val);
    }

    public Map<String, ?> getAll() {
        Map<String, ?> map =
                    PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context).getAll();

        List<String> keyList = new ArrayList<String>(map.keySet());
        for(int i=0;i<keyList.size();i++){
            String key = keyList.get(i);
            if(key.endsWith("@ID")){
                map.remove(key);
            }
        }
        map.remove("TERMID");
        map.remove("TID");
        return map;
    }

    public String getSetting(String key, String defaultVal){
        return prefs.getString(key, defaultVal);
    }

    /**
     * Reads a string and parses it, so stored "42" gives 42. A value stored as a long makes
     * getString throw ClassCastException and is read with getLong. An unparseable string, or a
     * null default ("null"), yields the default or 0.
     */
    public long getSetting(String key, Long defaultVal){
        long val_l = defaultVal != null ? defaultVal : 0;
        try{
            String val = prefs.getString(key, ""+defaultVal);
            val_l = Long.parseLong(val);
        }catch(ClassCastException e){
            val_l = prefs.getLong(key, val_l);
        }catch(Exception e){}
        return val_l;
    }

    public boolean getSetting(String key, boolean defaultVal){
        return prefs.getBoolean(key, defaultVal);
    }
}
