package me.torvilix.epos.stock;

/**
 * A stock change a client till sends to the server ("STOCK_SET"): the item, the quantity, and
 * whether the quantity replaces the count on hand (forceQty) or is added to it.
 */
public class StockUpdate {
    public long itemid;
    public double qty;
    public boolean forceQty;

    public StockUpdate() {
    }

    public StockUpdate(long itemid, double qty, boolean forceQty) {
        this.itemid = itemid;
        this.qty = qty;
        this.forceQty = forceQty;
    }
}
