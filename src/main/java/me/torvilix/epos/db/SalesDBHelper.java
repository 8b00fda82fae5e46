package me.torvilix.epos.db;

import me.torvilix.epos.ePOSApplication;

/**
 * The open helper of the sales database (/sdcard/wellpos-sales.db), for the database editor of the
 * back office settings.
 */
public class SalesDBHelper extends DatabaseHelper {

	public SalesDBHelper() {
		super(ePOSApplication.context, MODE_SALE);
	}
}
