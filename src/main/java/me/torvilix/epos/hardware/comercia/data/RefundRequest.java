/*
 * Refund payload with a whole-number amount, a payment app and two transaction identifiers.
 */
package me.torvilix.epos.hardware.comercia.data;

public class RefundRequest {
	public int amount;
	public String paymentApp;
	public String transactionNumber;
	public String transactionId;
}
