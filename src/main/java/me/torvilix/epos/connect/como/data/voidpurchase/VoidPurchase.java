package me.torvilix.epos.connect.como.data.voidpurchase;

/**
 * The purchase to void, named by the transaction id it was submitted under. totalAmount is in cents.
 */
public class VoidPurchase {
	public String openTime;
	public String transactionId;
	public int totalAmount;
}
