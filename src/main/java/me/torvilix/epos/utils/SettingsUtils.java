/*
 * Static helpers that read and write the app's default shared preferences through the application
 * context. Numbers are stored as strings and parsed when read.
 */
package me.torvilix.epos.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import me.torvilix.epos.ePOSApplication;

public class SettingsUtils {
	
	/**
	 * Returns "" when the key is absent.
	 */
	public static String getValue(String key) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context);
	    return sharedPref.getString(key, "" );
	}

	public static String getString(String key, String defaultValue) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context);
		return sharedPref.getString(key, defaultValue);
	}

	/**
	 * The default is turned into a string before lookup, so a missing key with default 5 yields 5.
	 * A stored value that does not parse, such as "abc", yields 0 and not the default, and so does
	 * a default outside the int range.
	 */
	public static int getValue(String key, long defaultValue) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context);
	    try {
	    	return Integer.parseInt(sharedPref.getString(key, defaultValue + ""));
	    }catch (Exception e) {
			return 0;
		}
	}
	
	public static boolean getValue(String key, boolean defaultValue) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context);
	    return sharedPref.getBoolean(key, defaultValue);
	}
	
	/**
	 * apply() writes in the background, but later reads in the same process already see the new
	 * value.
	 */
	public static void setValue(String key, String v) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context);
		sharedPref.edit().putString(key, v).apply();
	}

	public static void setValue(String key, boolean v) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context);
	    sharedPref.edit().putBoolean(key, v).apply();
	}
	
	
}
