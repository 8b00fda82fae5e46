package me.torvilix.epos.data;

import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;

/**
 * Type of PriceLevelManager's plth field; the login screen shows its info line.
 */
public class PriceLevelTableHandler {

    /** The price level in force with its name in the menu's price level table, for the login screen's info line. */
    public static String getPLInfo() {
        String info = "Price Level " + ePOSApplication.PRICE_LEVEL;
        try {
            PriceLevel pl = (PriceLevel) DAO.getInstance().getDao(PriceLevel.class).queryForId((long) ePOSApplication.PRICE_LEVEL);
            if (pl != null && pl.Name != null) {
                info += " " + pl.Name;
            }
        } catch (Exception e) {
            // the table not loaded yet: the level alone
        }
        return info;
    }
}
