/*
 * Wraps a single transactionId string, which is null until assigned.
 */
package me.torvilix.epos.hardware.comercia.data;

public class TransactionID {
	public String transactionId;
}
