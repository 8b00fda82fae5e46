/*
 * Holds a quote's id, its currency pair and its price as strings, with start and expiry times as
 * dates.
 */
package me.torvilix.epos.hardware.alipay.inquiry.response;

import java.util.Date;

public class SettlementQuote {
 public String quoteCurrencyPair;
 public Date quoteExpiryTime;
 public String quoteId;
 public String quotePrice;
 public Date quoteStartTime;
}
