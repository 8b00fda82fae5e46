/*
 * Holds a store's reference id, category code and name.
 */
package me.torvilix.epos.hardware.alipay.pay.request;

public class Store {
	public String referenceStoreId;
	public String storeMCC;
	public String storeName;
}
