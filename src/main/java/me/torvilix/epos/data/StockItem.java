/*
 * Stores one counted item as a row linked to its StockTake through the indexed stid column, with
 * the item's id, name and quantity.
 */
package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Sales row of "stockitem": one counted item of a StockTake.
 */
@DatabaseTable(tableName = "stockitem")
public class StockItem implements Serializable {
    @DatabaseField(id = true)
    public Long id;
    /**
     * Indexed stid column, so a stock take's items can be fetched by that column through the
     * index.
     */
    @DatabaseField(foreign = true, columnName = "stid", index = true)
    public StockTake stockTake;
    @DatabaseField
    public long itemID;
    @DatabaseField
    public String itemName;
    @DatabaseField
    public double itemQty;
}
