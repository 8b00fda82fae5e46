package me.torvilix.epos.utils;

import android.content.res.Configuration;

import me.torvilix.epos.ePOSApplication;

/**
 * Device kind: a large or extra large screen counts as a tablet.
 */
public class UID {

	public static boolean isTablet() {
		int size = ePOSApplication.context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
