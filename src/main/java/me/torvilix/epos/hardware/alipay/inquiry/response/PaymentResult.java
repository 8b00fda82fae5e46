/*
 * Holds the code, message and status reported for a payment outcome.
 */
package me.torvilix.epos.hardware.alipay.inquiry.response;

public class PaymentResult {
 public String resultCode;
 public String resultMessage;
 public String resultStatus;
}
