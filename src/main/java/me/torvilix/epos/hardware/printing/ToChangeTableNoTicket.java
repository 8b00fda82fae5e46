package me.torvilix.epos.hardware.printing;

/**
 * Print job for a slip telling that an order moved from one table to another;
 * PrintTableNoChangeHandler prints it.
 */
public class ToChangeTableNoTicket {
    public Long orderID;
    public String oldTable;
    public String newTable;

    public static ToChangeTableNoTicket getToPrint(Long orderID, String oldTable, String newTable) {
        ToChangeTableNoTicket t = new ToChangeTableNoTicket();
        t.orderID = orderID;
        t.oldTable = oldTable;
        t.newTable = newTable;
        return t;
    }
}
