package me.torvilix.epos.hardware.printing.printjobhandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.ingenico.CreditCardService4Ingenico;
import me.torvilix.epos.hardware.ingenico.data.CreditCardReceipt;

/**
 * Ingenico card slips: a cancelled transaction, or the card receipt in the copies print_which
 * asks for (customer, or customer and merchant), with the terminal's receipt lines.
 */
public class PrintCreditCardHandler extends AbstractPrintHandler {
    public static DateFormat DF = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    @Override
    public void handle(Object o) {
        List<String> lines = new ArrayList<>();
        lines.add("TID: " + CreditCardService4Ingenico.TTID);
        lines.add("Terminal: " + ePOSApplication.termID);
        lines.add(DF.format(new Date()));
        if (!(o instanceof CreditCardReceipt)) {
            PrintReportHandler.print("CARD TRANSACTION CANCELLED", lines);
            return;
        }
        lines.addAll(((CreditCardReceipt) o).lines);
        PrintReportHandler.print("CARD RECEIPT - CUSTOMER COPY", lines);
        if (((CreditCardReceipt) o).print_which == CreditCardReceipt.PRINT_BOTH) {
            PrintReportHandler.print("CARD RECEIPT - MERCHANT COPY", lines);
        }
    }
}
