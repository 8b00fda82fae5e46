/*
 * Holds a currency and an amount value, both kept as plain strings.
 */
package me.torvilix.epos.hardware.alipay.inquiry.response;

public class PaymentAmount {
 public String currency;
 public String value;
}
