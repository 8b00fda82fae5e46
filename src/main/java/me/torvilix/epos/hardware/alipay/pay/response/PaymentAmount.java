/*
 * Holds the returned payment currency and amount value as strings.
 */
package me.torvilix.epos.hardware.alipay.pay.response;

public class PaymentAmount {
	public String currency;
	public String value;
}
