/*
 * Prints each StockQty of a StockStatusHolder as one line under STOCK STATUS, via
 * PrintReportHandler.print.
 */
package me.torvilix.epos.hardware.printing.printjobhandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.StringUtil;
import me.torvilix.epos.data.StockQty;
import me.torvilix.epos.data.StockStatusHolder;

/**
 * Prints the stock status (StockStatusReport): each item with its quantity.
 */
public class PrintStockStatusHandler extends AbstractPrintHandler {
    /**
     * Up to three decimals with trailing zeros dropped: 2.0 prints as 2, 0.1234 as 0.123.
     */
    private static final DecimalFormat QF = new DecimalFormat("###0.###");

    @Override
    public void handle(Object o) {
        StockStatusHolder h = (StockStatusHolder) o;
        List<String> lines = new ArrayList<>();
        for (StockQty q : h.items) {
            // 38 columns of name and a 10-column right-aligned quantity make a 48-column line.
            lines.add(StringUtil.leftAdjust(q.itemName, 38) + StringUtil.rightAdjust(QF.format(q.itemQty), 10));
        }
        PrintReportHandler.print("STOCK STATUS", lines);
    }
}
