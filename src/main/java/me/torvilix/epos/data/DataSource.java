/*
 * Loads each menu table into static maps keyed by record id, with PLUs also keyed by barcode, and
 * answers every lookup from those maps without touching the database. Until reset() has run, every
 * map is empty, so each getter returns null or an empty list. The getters read the maps without
 * locking while reset() builds fresh ones and swaps them in. At load time, screens get their
 * button lists attached and PLUs take their major group from their department.
 */
package me.torvilix.epos.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.torvilix.epos.area.AreaManager;
import me.torvilix.epos.promotion.PromotionManager;
import me.torvilix.epos.db.DAO;

/**
 * In-memory cache over the menu database. reset() (re)loads it after each menu import; inited
 * tells whether a load has finished (login waits for it). GST and QST are the taxes with record
 * ids 1 and 2.
 */
public class DataSource {
    private static final String TAG = "DataSource";

    /**
     * Set true at the end of the first reset() and never cleared, so it stays true while a later
     * reload runs.
     */
    public static boolean inited = false;
    /**
     * Null when the tax table has no row with that id.
     */
    public static Tax GST = null;
    public static Tax QST = null;

    private static Map<Long, PLU> items = new HashMap<Long, PLU>();
    private static Map<String, PLU> barcodes = new HashMap<String, PLU>();
    private static Map<Long, Employee> users = new HashMap<Long, Employee>();
    private static Map<Long, Department> departments = new HashMap<Long, Department>();
    private static Map<Long, MajorGroup> majorGroups = new HashMap<Long, MajorGroup>();
    private static Map<Long, Tax> taxes = new HashMap<Long, Tax>();
    private static Map<Long, Discount> discounts = new HashMap<Long, Discount>();
    private static Map<Long, Media> medias = new HashMap<Long, Media>();
    private static Map<Long, Screen> screens = new HashMap<Long, Screen>();

    /**
     * Reloads every cached table from the menu database. A table that fails to load stays empty.
     */
    public static synchronized void reset() {
        // Each table is built in a local map and assigned to its field only after every load is
        // done, so a lookup during a reload sees the old map, never a half-filled one.
        Map<Long, PLU> items = new HashMap<Long, PLU>();
        Map<String, PLU> barcodes = new HashMap<String, PLU>();
        for (PLU p : DataSource.<PLU>load(PLU.class)) {
            items.put(p.id, p);
            // Blank or null barcodes are skipped; when two PLUs share a barcode, the one iterated
            // later wins.
            if (p.barCode != null && p.barCode.length() > 0) barcodes.put(p.barCode, p);
        }
        Map<Long, Employee> users = new HashMap<Long, Employee>();
        for (Employee e : DataSource.<Employee>load(Employee.class)) users.put(e.recordID, e);
        Map<Long, Department> departments = new HashMap<Long, Department>();
        for (Department d : DataSource.<Department>load(Department.class)) departments.put(d.id, d);
        // PLU.majorGroup is neither in the CSV nor stored: it is the group of the item's department
        for (PLU p : items.values()) {
            Department d = departments.get(p.department);
            // A PLU whose department is unknown or has no group keeps whatever majorGroup value it
            // already had.
            if (d != null && d.majorGroup != null) p.majorGroup = d.majorGroup;
        }
        Map<Long, MajorGroup> majorGroups = new HashMap<Long, MajorGroup>();
        for (MajorGroup m : DataSource.<MajorGroup>load(MajorGroup.class)) majorGroups.put(m.id, m);
        Map<Long, Tax> taxes = new HashMap<Long, Tax>();
        for (Tax t : DataSource.<Tax>load(Tax.class)) taxes.put(t.recordID, t);
        Map<Long, Discount> discounts = new HashMap<Long, Discount>();
        for (Discount d : DataSource.<Discount>load(Discount.class)) discounts.put(d.recordID, d);
        Map<Long, Media> medias = new HashMap<Long, Media>();
        for (Media m : DataSource.<Media>load(Media.class)) medias.put(m.recordID, m);
        Map<Long, Screen> screens = new HashMap<Long, Screen>();
        for (Screen s : DataSource.<Screen>load(Screen.class)) {
            try {
                // Buttons are matched by their recordid column against the screen's recordID; a
                // failed query leaves an empty list, so buttons is never null on a screen loaded
                // here.
                s.buttons = DAO.getInstance().getDao(Button.class).queryForEq("recordid", s.recordID);
            } catch (Exception e) {
                s.buttons = new ArrayList<Button>();
            }
            screens.put(s.recordID, s);
        }
        DataSource.items = items;
        DataSource.barcodes = barcodes;
        DataSource.users = users;
        DataSource.departments = departments;
        DataSource.majorGroups = majorGroups;
        DataSource.taxes = taxes;
        DataSource.discounts = discounts;
        DataSource.medias = medias;
        DataSource.screens = screens;
        // Read from the new map, so a tax row dropped from the menu makes these null after the
        // reload.
        GST = taxes.get(1L);
        QST = taxes.get(2L);
        AreaManager.getInstance().init(); // the service areas are Config rows of the menu
        PromotionManager.getInstance().load(); // so are the promotion rules
        // Set after the area and promotion loads, so a caller that sees true after the first load
        // also has those loaded.
        inited = true;
    }

    /**
     * Any DAO exception is logged and turned into an empty list, which lets the rest of the reload
     * go on.
     */
    private static <T> List<T> load(Class<T> c) {
        try {
            return DAO.getInstance().getDao(c).queryForAll();
        } catch (Exception e) {
            Log.e(TAG, "load " + c.getSimpleName() + " failed " + e.getMessage());
            return new ArrayList<T>();
        }
    }

    public static PLU getItem(Long id) {
        return items.get(id);
    }

    /** Looks a PLU up by its barcode. */
    public static PLU getItem(String barcode) {
        return barcodes.get(barcode);
    }

    /** PLUs whose description contains the text (any case) or whose code starts with it. */
    public static List<PLU> getItemName(String search) {
        List<PLU> out = new ArrayList<PLU>();
        // Only the description is compared lowercased; the id prefix test uses the search as
        // typed. With "12", item 120 matches by id and "Coke 12oz" by text; an empty search
        // matches every PLU; results follow HashMap order.
        String s = search.toLowerCase();
        for (PLU p : items.values()) {
            if ((p.itemDesc != null && p.itemDesc.toLowerCase().contains(s))
                    || String.valueOf(p.id).startsWith(search)) {
                out.add(p);
            }
        }
        return out;
    }

    public static Employee getUserByID(Long id) {
        return users.get(id);
    }

    public static Employee getUserByLoginCode(String code) {
        // Linear scan; if two employees share a login code, which one is returned depends on map
        // iteration order.
        for (Employee e : users.values()) {
            if (String.valueOf(e.LoginCode).equals(code)) return e;
        }
        return null;
    }

    public static Employee getUserByCardNumber(String card) {
        for (Employee e : users.values()) {
            // Employees with a null or empty card number never match, even when the card string is
            // empty.
            if (e.CardNumber != null && e.CardNumber.length() > 0 && e.CardNumber.equals(card)) return e;
        }
        return null;
    }

    public static Department getDepartment(long id) {
        return departments.get(id);
    }

    /** The taxes whose TaxTable flag (1-8) is set on the department. */
    public static List<Tax> getDepartmentTaxes(long deptId) {
        List<Tax> out = new ArrayList<Tax>();
        Department d = departments.get(deptId);
        if (d == null) return out;
        // Flag i pairs with tax record id i+1: TaxTable1 and TaxTable3 set yield taxes 1 and 3 in
        // that order; a set flag whose tax row is missing is skipped.
        Boolean[] flags = new Boolean[]{d.TaxTable1, d.TaxTable2, d.TaxTable3, d.TaxTable4,
                d.TaxTable5, d.TaxTable6, d.TaxTable7, d.TaxTable8};
        for (int i = 0; i < flags.length; i++) {
            Tax t = taxes.get((long) (i + 1));
            if (flags[i] != null && flags[i] && t != null) out.add(t);
        }
        return out;
    }

    public static MajorGroup getMajorGroup(long id) {
        return majorGroups.get(id);
    }

    public static Discount getDiscount(Long id) {
        return discounts.get(id);
    }

    public static Media getMedia(Long id) {
        return medias.get(id);
    }

    /**
     * Returns the live map, not a copy; the next reset() replaces it, so a held reference keeps
     * the old medias.
     */
    public static Map<Long, Media> getAllMedias() {
        return medias;
    }

    public static Screen getScreen(long id) {
        return screens.get(id);
    }

    /**
     * Writes into the current map only; the next reset() rebuilds screens from the database and
     * drops this entry.
     */
    public static void putScreen(long id, Screen s) {
        screens.put(id, s);
    }
}
