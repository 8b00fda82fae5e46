/*
 * Describes the merchant: name, category code, reference id, address and store.
 */
package me.torvilix.epos.hardware.alipay.pay.request;

public class Merchant {
	public MerchantAddress merchantAddress;
	public String merchantMCC;
	public String merchantName;
	public String referenceMerchantId;
	public Store store;
}
