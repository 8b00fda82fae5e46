/*
 * Monetary and non-monetary int pair held by PaymentResponseRoot; same shape as member Balance.
 */
package me.torvilix.epos.connect.como.data;

public class UpdatedBalance {
	public int monetary ;
	public int nonMonetary ;
}
