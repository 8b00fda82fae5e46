/*
 * Holds the requested payment currency and amount value as strings.
 */
package me.torvilix.epos.hardware.alipay.pay.request;

public class PaymentAmount {
	public String currency;
	public String value;
}
