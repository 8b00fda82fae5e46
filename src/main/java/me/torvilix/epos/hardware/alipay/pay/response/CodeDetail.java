/*
 * Holds one code value with its value type and display type.
 */
package me.torvilix.epos.hardware.alipay.pay.response;

public class CodeDetail {
	public String codeValue;
	public String codeValueType;
	public String displayType;
}
