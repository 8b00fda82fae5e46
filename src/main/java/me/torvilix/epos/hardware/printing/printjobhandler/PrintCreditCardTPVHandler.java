/*
 * Builds a CARD RECEIPT slip from the TPVTicket's SaleResponse and prints it through
 * PrintReportHandler.print.
 */
package me.torvilix.epos.hardware.printing.printjobhandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.torvilix.epos.hardware.igtpv.data.SaleResponse;
import me.torvilix.epos.hardware.igtpv.data.Ticket;
import me.torvilix.epos.hardware.printing.TPVTicket;

/**
 * Prints the TPV terminal's card slip from its sale response and ticket.
 */
public class PrintCreditCardTPVHandler extends AbstractPrintHandler {
    public static DateFormat DF = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    @Override
    public void handle(Object o) {
        SaleResponse r = ((TPVTicket) o).response;
        List<String> lines = new ArrayList<>();
        lines.add("Order: " + r.orderId);
        Ticket t = r.getTicket();
        // With no ticket, only the order, the result message and the time are printed.
        if (t != null) {
            lines.add("Card: " + t.getCardNumber());
            lines.add("Terminal: " + t.getTerminalId());
            lines.add("Ticket: " + t.getId());
            lines.add("Auth: " + t.getAuthorization());
            lines.add("Amount: " + t.getAmount());
            lines.add("Status: " + t.getStatus());
        }
        // A null message prints as an empty line, not the text "null", so the slip keeps the same
        // line layout.
        lines.add(r.getResultMessage() == null ? "" : r.getResultMessage());
        // The time is when the slip prints, not when the sale ran.
        lines.add(DF.format(new Date()));
        PrintReportHandler.print("CARD RECEIPT", lines);
    }
}
