/*
 * Static helpers for the NCS card integration. The printer checks compare the LP1 setting against
 * fixed names, ignoring case. Other checks read boolean settings with fallbacks, and getReqID
 * turns the shared REQID counter into the eight-digit request id that the Cmd builders stamp on
 * each request.
 */
package me.torvilix.epos.hardware.newcastles;

import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.service.db.IDType;
import me.torvilix.epos.service.db.SPIDUtils;

public class NCSUtils {
    public static boolean isPAXPrinter(){
        return SettingUtils.getInstance().getSetting("LP1").equalsIgnoreCase("PAX");
    }

    public static boolean isGPPAXPrinter(){
        return SettingUtils.getInstance().getSetting("LP1").equalsIgnoreCase("GPPAX");
    }

    public static boolean isNCSPrinter(){
        return SettingUtils.getInstance().getSetting("LP1").equalsIgnoreCase("NCS");
    }

    public static boolean isTPVPrinter(){
        return SettingUtils.getInstance().getSetting("LP1").equalsIgnoreCase("TPV");
    }

    // Last 8 digits of the next request id
    public static String getReqID(){
        // For example, 1234567890123 gives "67890123" and 12 gives "00000012".
        String id ="0000000"+SPIDUtils.getInstance().nextIDForTag(IDType.REQID);
        // The seven-zero prefix guarantees at least eight characters for any non-empty id, so the
        // substring start is never negative.
        return id.substring(id.length()-8,id.length());
    }

    /**
     * Putting the literal first means a null CARD_VENDOR gives false and does not throw.
     */
    public static boolean isNCS(){
        return "NCS".equalsIgnoreCase(ePOSApplication.CARD_VENDOR);
    }

    /**
     * Passes true as the fallback value for NCSSAFREPORT.
     */
    public static boolean needReportPending(){
        return  SettingUtils.getInstance().getSetting("NCSSAFREPORT", true);
    }

    /**
     * Passes false as the fallback value for NCSTIDPREFIX.
     */
    public static boolean tidPrefix(){
        return  SettingUtils.getInstance().getSetting("NCSTIDPREFIX", false);
    }

    public static boolean isVerifone(){
        return  true;
    }
}
