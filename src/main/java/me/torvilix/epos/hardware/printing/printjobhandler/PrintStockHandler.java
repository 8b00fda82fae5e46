/*
 * Prints a Stock record as a STOCK slip with its id, time and approver through
 * PrintReportHandler.print.
 */
package me.torvilix.epos.hardware.printing.printjobhandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.data.Stock;

/**
 * Prints the slip of a stock movement: its number, time and who approved it.
 */
public class PrintStockHandler extends AbstractPrintHandler {
    public static DateFormat DF = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    @Override
    public void handle(Object o) {
        Stock s = (Stock) o;
        List<String> lines = new ArrayList<>();
        lines.add("Stock No: " + s.id);
        // The time line is left out when recordTime is null, so the slip then has two lines.
        if (s.recordTime != null) lines.add("Time: " + DF.format(s.recordTime));
        lines.add("Approved by: " + s.approvedByName);
        PrintReportHandler.print("STOCK", lines);
    }
}
