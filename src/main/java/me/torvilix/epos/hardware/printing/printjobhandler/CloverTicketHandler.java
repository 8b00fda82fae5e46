/*
 * Prints a CloverTicket's order on the Clover device through the Clover native card service, with
 * CloverPrint building the receipt HTML.
 */
package me.torvilix.epos.hardware.printing.printjobhandler;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.hardware.CloverPrint;
import me.torvilix.epos.hardware.CreditcardManager;
import me.torvilix.epos.hardware.clover.CreditCardService4CloverNative;
import me.torvilix.epos.hardware.printing.CloverTicket;

/**
 * Prints an order's receipt on the Clover device printer, as ToPrintSTDHandler does for Clover.
 */
public class CloverTicketHandler extends AbstractPrintHandler {
    @Override
    public void handle(Object o) {
        Order order = ((CloverTicket) o).order;
        // With no current card service, the Clover service is initialised first (with null), since
        // the print goes through it.
        if (CreditcardManager.getCM().currentCS == null) {
            CreditCardService4CloverNative.getInstance().init(null);
        }
        // The order id, turned into a String, is the second argument to getHtmlPrint.
        CreditCardService4CloverNative.getInstance().printHtml(CloverPrint.getInstance().getHtmlPrint(order, "" + order.id));
    }
}
