/*
 * Holds a list of code details, their expiry time and the payment method type.
 */
package me.torvilix.epos.hardware.alipay.pay.response;

import java.util.ArrayList;
import java.util.Date;

public class OrderCodeForm {
	public ArrayList<CodeDetail> codeDetails;
	public Date expireTime;
	public String paymentMethodType;
}
