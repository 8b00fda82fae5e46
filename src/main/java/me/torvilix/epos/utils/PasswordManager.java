package me.torvilix.epos.utils;

import android.preference.PreferenceManager;

import me.torvilix.epos.ePOSApplication;

/**
 * The manager password that guards resetting the sales: the site's setting RESET_PASSWORD. While
 * it is not set there is no password, and no typed text matches.
 */
public class PasswordManager {

	public static String getResetPW() {
		String pw = PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context)
				.getString("RESET_PASSWORD", "");
		return pw.isEmpty() ? null : pw;
	}
}
