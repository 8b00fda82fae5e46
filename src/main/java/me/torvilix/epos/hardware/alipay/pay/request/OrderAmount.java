/*
 * Holds an order's currency and amount value as plain strings.
 */
package me.torvilix.epos.hardware.alipay.pay.request;

public class OrderAmount {
	public String currency;
	public String value;
}
