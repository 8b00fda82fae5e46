/*
 * Holds a result code, message and status, all kept as plain strings.
 */
package me.torvilix.epos.hardware.alipay.inquiry.response;

public class Result {
	public String resultCode;
	public String resultMessage;
	public String resultStatus;
}
