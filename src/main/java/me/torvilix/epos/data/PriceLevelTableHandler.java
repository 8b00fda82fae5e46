package me.torvilix.epos.data;

import me.torvilix.epos.ePOSApplication;

/**
 * Type of PriceLevelManager's plth field; the login screen shows its info line.
 */
public class PriceLevelTableHandler {

    /** The price level in force, for the login screen's info line. */
    public static String getPLInfo() {
        return "Price Level " + ePOSApplication.PRICE_LEVEL;
    }
}
