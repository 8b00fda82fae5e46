/*
 * Names the payment method type as a single string.
 */
package me.torvilix.epos.hardware.alipay.pay.request;

public class PaymentMethod {
	public String paymentMethodType;
}
