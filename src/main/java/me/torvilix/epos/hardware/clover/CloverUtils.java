package me.torvilix.epos.hardware.clover;

import me.torvilix.epos.SettingUtils;

public class CloverUtils {

    /**
     * Receipts go to the Clover device's printer when the LP1 setting names it, ignoring case.
     */
    public static boolean isCLOVERPrinter() {
        return SettingUtils.getInstance().getSetting("LP1").equalsIgnoreCase("CLOVER");
    }
}
