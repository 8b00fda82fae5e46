package me.torvilix.epos.data;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sales row of "stocktake": one stock count with its counted items.
 */
@DatabaseTable(tableName = "stocktake")
public class StockTake implements Serializable {
    @DatabaseField(id = true)
    public Long id;
    @DatabaseField
    public String typename;
    @DatabaseField
    public Date recordTime;
    @ForeignCollectionField(eager = true)
    public ForeignCollection<StockItem> items;

    /** The counted items; new ones before the take is saved. */
    public List<StockItem> stockItems = new ArrayList<StockItem>();

    public List<StockItem> getStockItems() {
        if (items != null && stockItems.isEmpty()) {
            stockItems.addAll(items);
        }
        return stockItems;
    }
}
