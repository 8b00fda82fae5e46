/*
 * Payment entry pairing a type, an int amount and details with an optional PaymentCard; Purchase
 * lists these.
 */
package me.torvilix.epos.connect.como.data;

public class MeanOfPayment {
	public String type ;
	public int amount ;
	public PaymentCard paymentCard ;
	public String details ;
}
