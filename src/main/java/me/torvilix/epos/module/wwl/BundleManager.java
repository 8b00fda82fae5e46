package me.torvilix.epos.module.wwl;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.Orderitem;

/**
 * Token tickets (WWL mode): every sold unit of a top-level item is one token ticket, and an item
 * named "BUNDLE..." stands for the items it bundles, each of those units being a ticket. The
 * bundles come with the back office export as /sdcard/wbo/out/bundle.csv, one line per bundled
 * item: bundle name, item name, quantity per bundle.
 */
public class BundleManager {
    private static final String TAG = "BUNDLE";
    public static String BUNDLE_FILE = "/sdcard/wbo/out/bundle.csv";

    private static BundleManager instance;
    private HashMap<String, List<Orderitem>> bundles;

    public static synchronized BundleManager getInstance() {
        if (instance == null) {
            instance = new BundleManager();
        }
        return instance;
    }

    private synchronized HashMap<String, List<Orderitem>> getBundles() {
        if (bundles == null) {
            bundles = new HashMap<>();
            File f = new File(BUNDLE_FILE);
            if (f.exists()) {
                try (BufferedReader r = new BufferedReader(new FileReader(f))) {
                    String line;
                    while ((line = r.readLine()) != null) {
                        String[] p = line.split(",");
                        if (p.length < 3) {
                            continue;
                        }
                        Orderitem oi = new Orderitem();
                        oi.name = p[1].trim();
                        try {
                            oi.qty = Double.parseDouble(p[2].trim());
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        String key = p[0].trim().toUpperCase();
                        if (!bundles.containsKey(key)) {
                            bundles.put(key, new ArrayList<Orderitem>());
                        }
                        bundles.get(key).add(oi);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "bundle file error " + e.getMessage());
                }
            }
        }
        return bundles;
    }

    /** The items of qty bundles of this name, each with its quantity for all of them. */
    public List<Orderitem> getOIs(String name, int qty) {
        List<Orderitem> out = new ArrayList<>();
        List<Orderitem> items = getBundles().get(name.trim().toUpperCase());
        if (items == null) {
            return out;
        }
        for (Orderitem b : items) {
            Orderitem oi = new Orderitem();
            oi.name = b.name;
            oi.qty = b.qty * qty;
            out.add(oi);
        }
        return out;
    }

    /** Modifier lines (and lines without a level) and voided lines get no ticket. */
    public boolean isNotToken(Orderitem oi) {
        return oi.modifierLevel == null || oi.modifierLevel != 0 || (oi.isVoided != null && oi.isVoided);
    }

    /** The number of token tickets of the order, counted as WWLTicketHandler prints them. */
    public int getTokenCounts(Order order) {
        int cnt = 0;
        for (Orderitem oi : order.orderitems) {
            if (isNotToken(oi)) {
                continue;
            }
            if (oi.name.toUpperCase().startsWith("BUNDLE")) {
                for (Orderitem b : getOIs(oi.name, (int) oi.qty)) {
                    cnt += (int) Math.ceil(b.qty);
                }
            } else if (!isNotToken(oi)) {
                cnt += (int) Math.ceil(oi.qty);
            }
        }
        return cnt;
    }
}
