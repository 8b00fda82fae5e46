/*
 * Groups an order's environment, merchant, amount, description and reference id.
 */
package me.torvilix.epos.hardware.alipay.pay.request;

public class Order {
	public Env env;
	public Merchant merchant;
	public OrderAmount orderAmount;
	public String orderDescription;
	public String referenceOrderId;
}
