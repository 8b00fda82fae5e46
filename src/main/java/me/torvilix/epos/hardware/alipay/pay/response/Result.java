/*
 * Holds the result code, message and status of a payment reply.
 */
package me.torvilix.epos.hardware.alipay.pay.response;

public class Result {
 public String resultCode;
 public String resultMessage;
 public String resultStatus;
}
