/*
 * Describes one transaction: its identifiers, status, type and time, with the amount and the
 * outcome held in their own objects.
 */
package me.torvilix.epos.hardware.alipay.inquiry.response;

import java.util.Date;

public class Transaction {
 public TransactionAmount transactionAmount;
 public String transactionId;
 public String transactionRequestId;
 public TransactionResult transactionResult;
 public String transactionStatus;
 public Date transactionTime;
 public String transactionType;
}
