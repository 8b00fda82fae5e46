/*
 * Print job holding an order, a mode value and a split index; PrintJobManager dispatches it to
 * PAXTicketHandler.
 */
package me.torvilix.epos.hardware.printing;

import me.torvilix.epos.data.Order;

public class PAXTicket {
    public static int MODE_INVOICE = 2;
    public static int MODE_MERCHANT = 3;
    public static int MODE_CUSTOMER = 4;

    public long mode = 0;

    public Order order;
    /**
     * Defaults to -1 when a ticket is built without getToPrint.
     */
    public int split = -1;

    public static PAXTicket getToPrint(Order order, long mode, int split){
        PAXTicket pprint = new PAXTicket();
        pprint.order = order;

        pprint.mode= mode;
        pprint.split = split;
        return pprint;
    }
}
