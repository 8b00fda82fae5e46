package me.torvilix.epos.socketio.data;

import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.Order;

/**
 * An order to save on the server (ORDER_UPDATE): the order, the employee saving it, and whether
 * it is being closed.
 */
public class UpdateOrderInfo {
    public Order order;
    public Employee employee;
    public boolean close;
}
