/*
 * Refund fields: the same as Sale's, plus a transactionId.
 */
package me.torvilix.epos.hardware.igtpv.data;

public class Refund {
    public String orderId;
    public double amount;
    public String transactionId;
}
