package me.torvilix.epos.connect.fortress;

import me.torvilix.epos.SettingUtils;

/**
 * Picks the Fortress manager for this site from setting FORTRESSTYPE: "MFC", "EXPO", otherwise CN.
 */
public class FortressManagerSelector {

    private static String type() {
        return SettingUtils.getInstance().getSetting("FORTRESSTYPE", "CN").toUpperCase();
    }

    /**
     * Looks up the card; with setMember it is attached to the current order, with debitBalance the
     * order is then paid from the card balance.
     */
    public static void txBalance(String code, boolean setMember, boolean debitBalance) {
        String t = type();
        if ("MFC".equals(t)) {
            FortressManagerMFC.getInstance().txBalance(code, setMember, debitBalance);
        } else if ("EXPO".equals(t)) {
            FortressManagerExpo.getInstance().txBalance(code, setMember, debitBalance);
        } else {
            FortressManagerCN.getInstance().txBalance(code, setMember, debitBalance);
        }
    }

    /**
     * Pays the current order from the card balance (the "Fortress Payment" media). MFC has no debit,
     * so it only looks the card up.
     */
    public static void txBalance() {
        String t = type();
        if ("MFC".equals(t)) {
            me.torvilix.epos.function.funcs.FortressManagerFunction.fmf
                    .scanBarcode(me.torvilix.epos.ePOSApplication.currentActivity, true, false);
        } else if ("EXPO".equals(t)) {
            FortressManagerExpo.getInstance().debitBalance();
        } else {
            FortressManagerCN.getInstance().debitBalance();
        }
    }
}
