/*
 * Holds a merchant's city and region as plain strings.
 */
package me.torvilix.epos.hardware.alipay.pay.request;

public class MerchantAddress {
	public String city;
	public String region;
}
