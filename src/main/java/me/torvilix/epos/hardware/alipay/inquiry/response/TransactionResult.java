/*
 * Holds the code, message and status for one transaction's outcome.
 */
package me.torvilix.epos.hardware.alipay.inquiry.response;

public class TransactionResult {
 public String resultCode;
 public String resultMessage;
 public String resultStatus;
}
