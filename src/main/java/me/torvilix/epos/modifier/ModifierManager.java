package me.torvilix.epos.modifier;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.OrderManager;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.ModItem;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.ModDialog;

/**
 * The modifier step of an added line (HK mode): keeps the order and the line whose modifiers
 * are being chosen, which the modifier lists read through getCurrentState.
 */
public class ModifierManager {
    private static ModifierManager instance;
    private State currentState;
    private ModDialog dialog;

    /** While set, the order lines of the dialog can't be deleted. */
    public static boolean ADD_MODE = false;
    /** Prefix chosen on the PrefixAdapter (走轉多少加), put before the name of the next modifiers. */
    public static String prefix = "";

    public static ModifierManager getInstance() {
        if (instance == null)
            instance = new ModifierManager();
        return instance;
    }

    public static class State {
        public Order order;
        public Orderitem oi;

        public State(Order order, Orderitem oi) {
            this.order = order;
            this.oi = oi;
        }
    }

    public State getCurrentState() {
        return currentState;
    }

    /** The line whose modifiers the order screen's own panel (AutoModManager) is choosing. */
    public void setCurrentState(State state) {
        currentState = state;
    }

    /** Starts the modifier step for the line just added to the current order. */
    public void checkMods(Orderitem oi, boolean force) {
        currentState = new State(oi.order != null ? oi.order : ePOSApplication.getCurrentOrder(), oi);
        show(force);
    }

    /** Opens the modifier dialog for oi; without force only when the menu has modifier groups. */
    private void show(boolean force) {
        if (ePOSApplication.currentActivity == null)
            return;
        if (dialog != null && dialog.isShowing()) {
            dialog.refresh();
            return;
        }
        if (!force && ModDialog.loadMods().isEmpty())
            return;
        ADD_MODE = false;
        prefix = "";
        dialog = new ModDialog(ePOSApplication.currentActivity);
        dialog.show();
    }

    /** Adds the chosen modifier as a sub-line of the line being modified. */
    public void addItem(ModItem item) {
        PLU plu = DataSource.getItem(item.itemID);
        if (plu == null || currentState == null)
            return;
        Orderitem parent = currentState.oi;
        String name = prefix.isEmpty() ? null : prefix + plu.itemDesc;
        OrderManager.getInstance().addItem(currentState.order, plu, (long) parent.qty, "" + plu.id, null, name,
                parent.itemIndex);
        Orderitem oi = ePOSApplication.lastOI;
        if (oi != null && parent.itemIndex.equals(oi.parent_index))
            oi.modifierLevel = parent.modifierLevel + 1;
        UIManager.updateOrder();
        if (dialog != null)
            dialog.refresh();
    }

    /** How many sub-lines of the line being modified are this modifier item. */
    public int getCount(ModItem item) {
        int count = 0;
        if (currentState == null)
            return 0;
        for (Orderitem sub : currentState.oi.getSubitem(currentState.order.orderitems))
            if (sub.itemID != null && sub.itemID == item.itemID)
                count++;
        return count;
    }

    /** Shows the items of the chosen modifier group. */
    public void showModItem(List<ModItem> mods) {
        ModDialog.itemAdapter.setModItem(mods);
        ModDialog.itemAdapter.notifyDataSetChanged();
    }

    public void deleteOI(Orderitem oi) {
        OrderManager.getInstance().removeItem(oi);
        if (dialog != null)
            dialog.refresh();
    }

    /** Modifies a line of the list in turn: its own modifiers become the sub-lines. */
    public void checkTextMod(Orderitem oi) {
        currentState = new State(currentState != null ? currentState.order : ePOSApplication.getCurrentOrder(), oi);
        show(true);
    }

    /** The modifier level the dialog adds at: one below the line being modified. */
    public int getLevel() {
        if (currentState == null || currentState.oi.modifierLevel == null)
            return 1;
        return currentState.oi.modifierLevel.intValue() + 1;
    }

    /** The names of the given lines, one after another. */
    public String getTextMods(List<Orderitem> items) {
        StringBuilder sb = new StringBuilder();
        for (Orderitem oi : items) {
            if (sb.length() > 0)
                sb.append(" ");
            sb.append(oi.name);
        }
        return sb.toString();
    }

    /** The names of the sub-lines of oi. */
    public String getTextMods(Orderitem oi) {
        return getTextMods(oi.getSubitem());
    }

    /** The order's lines as a tree: each top-level line followed by its sub-lines, depth first. */
    public List<Orderitem> buildTree() {
        List<Orderitem> tree = new ArrayList<Orderitem>();
        if (currentState == null)
            return tree;
        List<Orderitem> items = currentState.order.orderitems;
        for (Orderitem oi : items)
            if (oi.modifierLevel != null && oi.modifierLevel == 0)
                addTree(tree, oi, items);
        return tree;
    }

    private void addTree(List<Orderitem> tree, Orderitem oi, List<Orderitem> items) {
        if (tree.contains(oi))
            return;
        tree.add(oi);
        for (Orderitem sub : oi.getSubitem(items))
            addTree(tree, sub, items);
    }

    public void dismissed() {
        dialog = null;
        ADD_MODE = false;
        prefix = "";
    }
}
