package me.torvilix.epos.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Print job for the stock status: the quantity of each item (StockStatusReport); PrintStockStatusHandler
 * prints it.
 */
public class StockStatusHolder {
    public List<StockQty> items = new ArrayList<>();
}
