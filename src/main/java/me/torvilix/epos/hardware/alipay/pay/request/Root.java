/*
 * Top-level body of a payment request. It holds the order, amount, payment factors, method,
 * notification URL, request id and settlement strategy.
 */
package me.torvilix.epos.hardware.alipay.pay.request;

public class Root {
	public Order order;
	public PaymentAmount paymentAmount;
	public PaymentFactor paymentFactor;
	public PaymentMethod paymentMethod;
	public String  paymentNotifyUrl;
	public String  paymentRequestId;
	public SettlementStrategy settlementStrategy;
}
