/*
 * Sale reply holding identifiers, nested AdditionalData, an integer amount with currency code, and
 * integer status and result.
 */
package me.torvilix.epos.hardware.comercia.data;

public class SaleResponse {
	public String deviceId;
	public String transactionId;
	public String transactionNumber;
	public AdditionalData additionalData;


	public int amount;
	public String currencyCode;
	public int status;
	public int result;

	public String transactionType;
	public String paymentApp;
}
