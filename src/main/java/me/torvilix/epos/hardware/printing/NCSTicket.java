package me.torvilix.epos.hardware.printing;

import me.torvilix.epos.data.Order;

/**
 * Print job for an order on the NCS terminal's printer; mode holds BitUtils bits (invoice,
 * merchant copy, customer copy), split the split index or -1.
 */
public class NCSTicket {
    public static int MODE_INVOICE = 2;
    public static int MODE_MERCHANT = 3;
    public static int MODE_CUSTOMER = 4;

    public long mode = 0;

    public Order order;
    public int split = -1;

    public static NCSTicket getToPrint(Order order, long mode, int split){
        NCSTicket ticket = new NCSTicket();
        ticket.order = order;

        ticket.mode= mode;
        ticket.split = split;
        return ticket;
    }
}
