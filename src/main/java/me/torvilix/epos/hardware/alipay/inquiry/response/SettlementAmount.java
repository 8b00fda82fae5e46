/*
 * Holds a settlement currency and amount value, both as plain strings.
 */
package me.torvilix.epos.hardware.alipay.inquiry.response;

public class SettlementAmount {
 public String currency;
 public String value;
}
