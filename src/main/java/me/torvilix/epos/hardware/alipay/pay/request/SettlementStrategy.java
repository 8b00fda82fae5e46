/*
 * Holds only the currency in which settlement is requested.
 */
package me.torvilix.epos.hardware.alipay.pay.request;

public class SettlementStrategy {
	public String settlementCurrency;
}
