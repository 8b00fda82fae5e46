package me.torvilix.epos.hardware.printing;

import me.torvilix.epos.data.Order;

/**
 * Print job for an order's receipt on the Clover device printer; CloverTicketHandler prints it.
 */
public class CloverTicket {
    public Order order;

    public static CloverTicket getToPrint(Order order) {
        CloverTicket ct = new CloverTicket();
        ct.order = order;
        return ct;
    }
}
