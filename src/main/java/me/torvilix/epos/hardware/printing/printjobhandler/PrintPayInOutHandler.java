/*
 * Prints a PayInOut, or any other object as a CashDeclare, as one amount line plus terminal and
 * time. Amounts use the app currency's format, and the slip goes through PrintReportHandler.print.
 */
package me.torvilix.epos.hardware.printing.printjobhandler;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.torvilix.epos.StringUtil;
import me.torvilix.epos.data.CashDeclare;
import me.torvilix.epos.data.PayInOut;
import me.torvilix.epos.ePOSApplication;

/**
 * Prints the slip of a pay-in/out or of a cash declare: media name and amount, terminal and time.
 */
public class PrintPayInOutHandler extends AbstractPrintHandler {
    public static DateFormat DF = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    @Override
    public void handle(Object o) {
        DecimalFormat df = ePOSApplication.currency.getDF();
        List<String> lines = new ArrayList<>();
        // Every object that is not a PayInOut is handled as a CashDeclare.
        if (o instanceof PayInOut) {
            PayInOut p = (PayInOut) o;
            // 32 columns of name plus 16 of right-aligned amount make the 48-column line the other
            // report handlers use.
            lines.add(StringUtil.leftAdjust(p.name, 32) + StringUtil.rightAdjust(df.format(p.total), 16));
            lines.add("Terminal: " + p.termID + "  Employee: " + p.employeeID);
            // A pay-in/out prints its own time when set, otherwise the current time.
            lines.add(DF.format(p.ordertime != null ? p.ordertime : new Date()));
            PrintReportHandler.print("PAY IN/OUT", lines);
        } else {
            CashDeclare c = (CashDeclare) o;
            lines.add(StringUtil.leftAdjust(c.name, 32) + StringUtil.rightAdjust(df.format(c.total), 16));
            // The app's termID and the current time are used here, since this branch reads neither
            // from the CashDeclare.
            lines.add("Terminal: " + ePOSApplication.termID);
            lines.add(DF.format(new Date()));
            PrintReportHandler.print("CASH DECLARE", lines);
        }
    }
}
