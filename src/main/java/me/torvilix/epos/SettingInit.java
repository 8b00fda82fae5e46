/*
 * init only logs a fixed message and ignores the preferences it is given.
 */
package me.torvilix.epos;

import android.content.SharedPreferences;
import android.util.Log;

public class SettingInit {
    public static void init(SharedPreferences prefs){
        Log.e("FTRUST","init_type is GPPAXLIVE2");
    }
}
