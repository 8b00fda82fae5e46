/*
 * Pairs a transactionId with a deviceId, and both start null.
 */
package me.torvilix.epos.hardware.comercia.data;

public class TxRequest {
	public String transactionId;
	public String deviceId;
}
