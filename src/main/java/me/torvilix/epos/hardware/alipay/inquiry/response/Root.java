/*
 * Top-level object of an inquiry reply. It ties together identifiers, the amount objects, two
 * outcome objects, a settlement quote and a list of transactions.
 */
package me.torvilix.epos.hardware.alipay.inquiry.response;

import java.util.ArrayList;
import java.util.Date;

public class Root {
	public String acquirerId;
	public String customerId;
	public String mppPaymentId;
	public PaymentAmount paymentAmount;
	public String paymentId;
	public String paymentRequestId;
	public PaymentResult paymentResult;
	public Date paymentTime;
	public String pspId;
	public Result result;
	public SettlementAmount settlementAmount;
	public SettlementQuote settlementQuote;
	/**
	 * Stays null unless it is set; otherwise it may hold any number of transactions.
	 */
	public ArrayList<Transaction> transactions;
	public String walletBrandName;
}
