/*
 * Holds an order id, acquirer code and nested TransactionData, all public and mutable.
 */
package me.torvilix.epos.hardware.comercia.data;

public class AdditionalData {
	public String orderId;
	public String acquirerCode;
	public TransactionData transactionData;
}
