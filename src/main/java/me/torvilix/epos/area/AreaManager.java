/*
 * Keeps service areas, each a set of key/value settings read from config rows, and applies one
 * area to the running app. init reads the feature switch and default area from settings, then
 * builds areaMap from config rows whose value1 is "area". setArea or setDefault_area then copies
 * the chosen area's settings into print flags, the current order, tax and price level, and stores
 * the area in AreaConfig.currentArea. checkUpdateOrder later reads that current area to stop an
 * order that lacks a required tab name or table.
 */
package me.torvilix.epos.area;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import me.torvilix.epos.data.Config;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Discount;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.Tax;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.funcs.OpenNewBarTabFunction;
import me.torvilix.epos.hardware.printing.PrintConfig;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.BaseActivity;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.utils.SettingsUtils;

public class AreaManager {
    /**
     * Overwritten by init from the ORDERTYPECONTROL setting; while false, init loads no areas and
     * setArea only clears the current area.
     */
    public static boolean ENABLE = true;

    String TAG="AAM";
    private static AreaManager instance;
    /**
     * Area ID from the SCREENAREA setting; a non-numeric value becomes 0, and setDefault_area
     * ignores 0 or less.
     */
    private static int default_area;
    public static AreaManager getInstance() {
        if(instance == null)
            instance = new AreaManager();
        return instance;
    }

    /**
     * Area ID to Area, filled by loadArea; lookups for IDs that were never loaded return null.
     */
    private HashMap<Integer, Area> areaMap = new HashMap<>();

    /**
     * Loads areas only when ORDERTYPECONTROL is on. Any exception is logged and ends loading, leaving whatever
     * was loaded before it. areaMap is never cleared, so calling this again merges rows over
     * existing keys.
     */
    public void init() {
        try {
            ENABLE = SettingsUtils.getValue("ORDERTYPECONTROL", false);
            try{
                default_area = Integer.parseInt(SettingsUtils.getString("SCREENAREA", "0"));
            }catch(Exception e){
                default_area = 0;
            }
            if (ENABLE) {
                List<Config> configs = DAO.getInstance().getDao(Config.class).queryForAll();
                // Only IDs 1 to 20 are loaded, each by a full pass over the config list, so a row
                // whose value2 is "21" is never read.
                for (int i = 1; i <= 20; i++) {
                    loadArea(i, configs);
                }
            }
        }catch(Exception e){
            Log.e(TAG, "Area loading failed", e);
        }
    }

    /**
     * Applies the stored default area without refreshing the screen; init must run first, because
     * default_area starts at 0.
     */
    public void setDefault_area(){
        if(default_area>0) {
            setArea(default_area, false);
        }
    }

    private void loadArea(int i, List<Config> configs) {
        for(int j=0;j<configs.size();j++) {
            Config cfg = configs.get(j);
            if(cfg==null) continue;
            // Rows need value1 to value3; value4 may be null and is stored as it is.
            if(cfg.value1==null || cfg.value2 == null || cfg.value3 == null) continue;
            // value2 is compared as text, so "05" does not match area 5.
            if (cfg.value1.equals("area") && cfg.value2.equals("" + i)) {
                Area area;
                if (areaMap.containsKey(i)) {
                    area = areaMap.get(i);
                } else {
                    area = new Area(i);
                    areaMap.put(i, area);
                }
                // Rows with a null value3 are skipped above.
                if(cfg.value3.equalsIgnoreCase("price_level"))
                    Log.e(TAG, "set Area " + area.ID + " " + cfg.value3 + ":" + cfg.value4);
                // value3 is the setting key, and a later row with the same key replaces an earlier
                // one; keys keep their case here, while setArea matches them ignoring case.
                area.configs.put(cfg.value3, cfg.value4);
            }
        }
    }

    /**
     * Returns null for an ID not in areaMap, and logs the map size on each call.
     */
    public Area getArea(int i) {
        Log.e("HKHK", "total area size " + areaMap.size());
        if(areaMap.containsKey(i))
            return areaMap.get(i);
        else
            return null;
    }

    /**
     * Same as setArea(i, true), so the screen's order view is refreshed afterwards.
     */
    public void setArea(int i) {
        setArea(i, true);
    }

    public void setArea(int i, boolean showscreen) {
        // With the feature off, the current area is cleared and neither the order nor any setting
        // is touched.
        if(!ENABLE) {
            AreaConfig.currentArea = null;
            return;
        }
        Area ar = areaMap.get(i);
        // An unknown ID shows a message and leaves the current area and the order as they were.
        if (ar == null){
            UIManager.showMessage("Area " + i + " Not Found!", true, true);
            return;
        }
        AreaConfig.currentArea = ar;
        Order o = ePOSApplication.getCurrentOrder();
        // The current order is stamped with the area ID before the area's settings are applied.
        o.areaID = ar.ID;
        Set<String> s = ar.configs.keySet();
        for (String c : s) {
            String v = ar.configs.get(c);
//////////////////////////////////////////////////// PRINTING //////////////////////////////////////////////////////////
            if(c.equalsIgnoreCase("print_guest_number")) {
                // Only a value of "1", in any case, turns the flag on; any other value turns it
                // off.
                PrintConfig.PRINT_GUEST_NUMBER = v.equalsIgnoreCase("1");
            }

            if(c.equalsIgnoreCase("add_customer_info")) {

            }

            if(c.equalsIgnoreCase("name")) {
                UIManager.showMessage("Service Area Set To "+v, false, false);
            }
            if(c.equalsIgnoreCase("print_user_name")) {
                // Same "1" rule as the guest number flag.
                PrintConfig.PRINT_USER_NAME = v.equalsIgnoreCase("1");
            }

            if(c.equalsIgnoreCase("printer_id")) {
            }

            if(c.equalsIgnoreCase("fo_id")) {
            }

            if(c.equalsIgnoreCase("print_check_number")) {
                PrintConfig.PRINT_CHECK_NUMBER = v.equalsIgnoreCase("1");
            }

            if(c.equalsIgnoreCase("print_table_number")) {
                PrintConfig.PRINT_TABLE_NUMBER = v.equalsIgnoreCase("1");
            }

            //////////////// ORDER RELATED TO AREA ////////////////////////
            if(c.equalsIgnoreCase("gratuity")) {
                // v is read as a discount ID, and if parsing or the lookup fails, dis stays null.
                // Example: "12" naming a discount whose ServiceCharge is true adds it to the
                // order, while "abc" or a plain discount removes any service charge.
                Discount dis = null;
                try {
                    dis = DataSource.getDiscount(Long.parseLong(v));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(dis!=null && dis.ServiceCharge!=null &&  dis.ServiceCharge) {
                    o.addSC4Area(dis);
                }else {
                    o.removeSC();
                }
            }

            if(c.equalsIgnoreCase("tax_id")) {
                int tax_id = 1;
                // Only the first comma-separated value counts: "3,5" gives tax ID 3, and an
                // unparsable first value falls back to ID 1.
                String a[] = v.split(",");
                try {
                    tax_id =Integer.parseInt(a[0]);
                }catch (Exception e){
                }
                // If the lookup or reading Rate throws, tax stays 0, so vat is set to 0.
                double tax = 0;
                try {
                    ePOSApplication.tax = (Tax) DAO.getInstance().getDao(Tax.class).queryForId(tax_id);
                    tax = ePOSApplication.tax.Rate;
                }catch(Exception ee) {
                }
                ePOSApplication.vat = tax;
            }

            if(c.equalsIgnoreCase("price_level")) {
                try {
                    // Only the last character is read as the level: "level3" gives 3 and "12"
                    // gives 2. An empty value or a non-digit last character throws and leaves
                    // PRICE_LEVEL unchanged.
                    ePOSApplication.PRICE_LEVEL = Integer.parseInt(v.substring(v.length()-1, v.length()));
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(c.equalsIgnoreCase("floating_clerk_mode")) {
            }

            if(c.equalsIgnoreCase("take_away_mode")) {

            }

            if(c.equalsIgnoreCase("force_customer_info")) {

            }

            if(c.equalsIgnoreCase("print_tax_breakdown")) {

            }

            if(c.equalsIgnoreCase("print_detailed_tax_info")) {

            }

            if(c.equalsIgnoreCase("delivery_mode")) {

            }

            if(c.equalsIgnoreCase("force_bar_tab_entry")) {

            }

            if(c.equalsIgnoreCase("print_customer_info")) {

            }

            if(c.equalsIgnoreCase("print_voids")) {

            }

            if(c.equalsIgnoreCase("use_table_mode")) {
            }

            if(c.equalsIgnoreCase("retail_mode")) {
            }

            if(c.equalsIgnoreCase("store_id")) {

            }

            if(c.equalsIgnoreCase("auto_order_mode")) {
            }

            if(c.equalsIgnoreCase("print_bar_tab_name")) {
            }

            if(c.equalsIgnoreCase("force_table_entry")) {
            }

            if(c.equalsIgnoreCase("print_date")) {

            }

        }
        // The refresh only happens when the current activity is a ScreenShowActivity.
        if(showscreen) {
            BaseActivity bb = ePOSApplication.currentActivity;
            if (bb instanceof ScreenShowActivity)
                ((ScreenShowActivity) bb).updateOrder();
        }
    }

    /**
     * Reads an area's price level with the same last-character rule as setArea but changes no
     * global state; returns -1 for an unknown area, a missing key or an unparsable value.
     */
    public int getPriceLevel(int i) {
        Area ar = areaMap.get(i);
        if(ar==null) return -1;

        Set<String> s = ar.configs.keySet();
        for (String c : s) {
            String v = ar.configs.get(c);
            if(c.equalsIgnoreCase("price_level")) {
                try {
                    return Integer.parseInt(v.substring(v.length()-1, v.length()));
                }catch (Exception e) {
                }
            }
        }
        return -1;
    }

    /**
     * Returns false, after prompting, when the current area requires a bar tab name or a table
     * number that the current order lacks; with no current area it returns true. The current
     * activity must be a ScreenShowActivity, or the cast throws.
     */
    public boolean checkUpdateOrder() {
        ScreenShowActivity a = (ScreenShowActivity) ePOSApplication.currentActivity;
        Order o = ePOSApplication.getCurrentOrder();
        if(AreaConfig.currentArea!=null) {
            if (((AreaConfig.currentArea.getBoolean("force_bar_tab_entry")))) {
                if(o.tabName==null || o.tabName.length()==0){
                    a.showMessage("Please Put it to Tab First!", true, true);
                    OpenNewBarTabFunction.showInputBarTabTextDialog();
                    return false;
                }
            }

            // Reached only when the tab check passed, so an order missing both a tab and a table
            // gets only the tab prompt.
            if ((AreaConfig.currentArea.getBoolean("force_table_entry"))) {
                if(o.tableID==null || o.tableID.length()==0){
                    UIManager.alert("You must select a Table Number", 5000);
                    a.showScreen(ePOSApplication.TABLE_SCREEN_ID_ORIGINAL);
                    return false;
                }
            }
        }
        return true;
    }
}
