package me.torvilix.epos.promotion;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import me.torvilix.epos.data.Config;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ui.UIManager;

/**
 * Runs the promotion rules over the current order after an item is added or before a check is
 * printed. The rules are the menu's Config rows "promotion", value2 the rule's sort, value3 its
 * field (handler: the handler class in this package; department or item: what it matches; qty;
 * plu: the promotion's own PLU), value4 the value. HAVE_PROMOTION is on when the menu has rules.
 * With AUTO_PRINT_PROMOTION (setting AUTOPRINTPROMOTION) the rules run only when the check is
 * printed.
 */
public class PromotionManager {
    private static final String TAG = "PROMO";
    private static PromotionManager instance;

    public boolean HAVE_PROMOTION = false;
    public boolean AUTO_PRINT_PROMOTION = false;
    public boolean PRINT_PROMOTION_RETAIL = false;

    private TreeMap<Integer, Promotion> rules = new TreeMap<Integer, Promotion>();
    private TreeMap<Integer, BasePromotionHandler> handlers = new TreeMap<Integer, BasePromotionHandler>();

    public static PromotionManager getInstance() {
        if (instance == null)
            instance = new PromotionManager();
        return instance;
    }

    /** Reads the rules from the menu; a row that cannot be read is skipped, a rule without a handler dropped. */
    public void load() {
        TreeMap<Integer, Promotion> rules = new TreeMap<Integer, Promotion>();
        TreeMap<Integer, BasePromotionHandler> handlers = new TreeMap<Integer, BasePromotionHandler>();
        List<Config> rows = new ArrayList<Config>();
        try {
            rows = DAO.getInstance().getDao(Config.class).queryForEq("value1", "promotion");
        } catch (Exception e) {
            Log.e(TAG, "load error " + e.getMessage());
        }
        for (Config c : rows) {
            try {
                int sort = Integer.parseInt(c.value2.trim());
                Promotion p = rules.get(sort);
                if (p == null) {
                    p = new Promotion();
                    p.sort = sort;
                    rules.put(sort, p);
                }
                String v = c.value4.trim();
                if ("handler".equalsIgnoreCase(c.value3)) {
                    handlers.put(sort, (BasePromotionHandler) Class.forName(
                            PromotionManager.class.getPackage().getName() + "." + v).newInstance());
                } else if ("department".equalsIgnoreCase(c.value3)) {
                    p.departmentID = Long.parseLong(v);
                } else if ("item".equalsIgnoreCase(c.value3)) {
                    p.departmentID = Long.parseLong(v);
                    p.isMenuitem = true;
                } else if ("qty".equalsIgnoreCase(c.value3)) {
                    p.qty = Integer.parseInt(v);
                } else if ("plu".equalsIgnoreCase(c.value3)) {
                    p.itemID = Long.parseLong(v);
                }
            } catch (Exception e) {
                Log.e(TAG, "promotion row " + c.id + " skipped " + e.getMessage());
            }
        }
        rules.keySet().retainAll(handlers.keySet());
        this.rules = rules;
        this.handlers = handlers;
        HAVE_PROMOTION = !rules.isEmpty();
    }

    public void checkPromotion() {
        checkPromotion(false);
    }

    /** Applies each rule, in sort order, as often as the order's unclaimed lines qualify. */
    public void checkPromotion(boolean print) {
        if (!HAVE_PROMOTION || (AUTO_PRINT_PROMOTION && !print))
            return;
        boolean applied = false;
        for (Map.Entry<Integer, Promotion> r : rules.entrySet()) {
            BasePromotionHandler h = handlers.get(r.getKey());
            while (h.hasPromotion(r.getValue())) {
                List<Orderitem> pois = new ArrayList<Orderitem>();
                h.setPromotion(r.getValue(), pois);
                if (pois.isEmpty())
                    break;
                h.postProcess(pois, r.getValue());
                applied = true;
            }
        }
        if (applied)
            UIManager.updateOrder();
    }
}
