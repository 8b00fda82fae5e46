/*
 * Payment fields: an order id and an amount held as a double.
 */
package me.torvilix.epos.hardware.igtpv.data;

public class Sale {
    public String orderId;
    public double amount;
}
