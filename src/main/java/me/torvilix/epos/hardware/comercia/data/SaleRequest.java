/*
 * Sale payload with a whole-number amount, payment app, transaction id and OtherData.
 */
package me.torvilix.epos.hardware.comercia.data;

public class SaleRequest {
	public int amount;
	public String paymentApp;
	public String transactionId;
	public OtherData otherData;
}
