/*
 * Holds a transaction's currency and amount value as plain strings.
 */
package me.torvilix.epos.hardware.alipay.inquiry.response;

public class TransactionAmount {
 public String currency;
 public String value;
}
