/*
 * Top-level payment reply: acquirer and payment ids, code form, amount and result.
 */
package me.torvilix.epos.hardware.alipay.pay.response;

public class Root {
 public String acquirerId;
 public OrderCodeForm orderCodeForm;
 public PaymentAmount paymentAmount;
 public String paymentId;
 public Result result;
}
