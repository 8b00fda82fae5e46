/*
 * Holds a scenario value and two flag values, all typed as strings.
 */
package me.torvilix.epos.hardware.alipay.pay.request;

public class PaymentFactor {
	public String  inStorePaymentScenario;
	public String  isCashierPayment;
	public String  isInStorePayment;
}
