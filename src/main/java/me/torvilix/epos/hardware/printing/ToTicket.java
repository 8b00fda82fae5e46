package me.torvilix.epos.hardware.printing;

import me.torvilix.epos.data.Order;

/**
 * Print job for an order's token tickets (WWL mode); WWLTicketHandler prints it.
 */
public class ToTicket {
    public Order order;

    public static ToTicket getToPrint(Order order) {
        ToTicket tt = new ToTicket();
        tt.order = order;
        return tt;
    }
}
