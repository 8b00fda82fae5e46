/*
 * Prints a TABLE CHANGE slip from a ToChangeTableNoTicket: order id, old and new table and the
 * print time, through PrintReportHandler.print.
 */
package me.torvilix.epos.hardware.printing.printjobhandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.torvilix.epos.hardware.printing.ToChangeTableNoTicket;

/**
 * Prints the slip telling that an order moved from one table to another.
 */
public class PrintTableNoChangeHandler extends AbstractPrintHandler {
    public static DateFormat DF = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    @Override
    public void handle(Object o) {
        ToChangeTableNoTicket t = (ToChangeTableNoTicket) o;
        List<String> lines = new ArrayList<>();
        lines.add("Order: " + t.orderID);
        lines.add("From table: " + t.oldTable);
        // The padding makes "To table:   " as long as "From table: ", so both table values start
        // in the same column.
        lines.add("To table:   " + t.newTable);
        lines.add(DF.format(new Date()));
        PrintReportHandler.print("TABLE CHANGE", lines);
    }
}
