/*
 * Stores the quantity left for one item as a row keyed by itemID, so each item has at most one
 * row.
 */
package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Sales row of "stockqty": the quantity left of a tracked item.
 */
@DatabaseTable(tableName = "stockqty")
public class StockQty implements Serializable {
    @DatabaseField(id = true)
    public Long itemID;
    @DatabaseField
    public String itemName;
    @DatabaseField
    public double itemQty;

    /**
     * No-argument constructor for the database layer to build rows from.
     */
    public StockQty() {
    }

    /**
     * Leaves itemName null; callers that need the name set it themselves.
     */
    public StockQty(Long itemID, double itemQty) {
        this.itemID = itemID;
        this.itemQty = itemQty;
    }
}
