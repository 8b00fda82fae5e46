/*
 * Prints an order on a card terminal's printer. handle renders the order HTML, built with the
 * ticket's split, to a bitmap. It sends the bitmap to the EVOPAX service when the card vendor
 * matches that name ignoring case, and to the PaxPositive service otherwise.
 */
package me.torvilix.epos.hardware.printing.printjobhandler;

import android.graphics.Bitmap;
import android.util.Log;

import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.evopax.CreditCardService4EVOPAX;
import me.torvilix.epos.hardware.newcastles.NCSHtmlHandler;
import me.torvilix.epos.hardware.paxpositive.CreditCardService4PaxPositive;
import me.torvilix.epos.hardware.printing.PAXTicket;

public class PAXTicketHandler extends ToPrintSTDHandler{
    public PAXTicketHandler(){}
    @Override
    public void handle(Object o) {
        Log.e("NCS","Print order");
        PAXTicket ticket = (PAXTicket)o;
        NCSHtmlHandler handler= NCSHtmlHandler.getPH();
        Bitmap bm = handler.getPrintBM(handler.getHtmlPrint(ticket.order, ticket.split));
        if("EVOPAX".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)) {
            // The second argument is 10 for EVOPAX and 5 for PaxPositive.
            CreditCardService4EVOPAX.getInstance().print(bm, 10);
        }else{
            CreditCardService4PaxPositive.getInstance().print(bm, 5);
        }
        // The bitmap is recycled only after print returns.
        if(bm!=null){
            bm.recycle();
        }
    }
}
