package me.torvilix.epos.hardware.ingenico.data;

import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.Order;

/**
 * State of one card sale: what was posted (order, amount, ID) and what came back.
 */
public class CreditCardData {
    public Order order;
    public Employee employee;
    public double postTotal;
    public String postID;
    public CreditCardResult responseResult = new CreditCardResult();
    public CreditCardResult ticketResult = new CreditCardResult();
    public CreditCardReceipt rec = new CreditCardReceipt();
}
