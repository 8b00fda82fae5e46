/*
 * Purchase record reused by the member, payment, submit, cancel and asset roots: int totals, ids,
 * open time, employee, items and means of payment.
 */
package me.torvilix.epos.connect.como.data;

import java.util.ArrayList;

import me.torvilix.epos.connect.como.data.asset.Item;

public class Purchase {
	public int totalAmount ;
	public int totalGeneralDiscount ;
	public String transactionId ;
	public String relatedTransactionId ;
	public String openTime;
	public String orderType = "DINEIN" ;
	public String employee ;
	/**
	 * Holds the asset package's Item, not the deal package's Item of the same name.
	 */
	public ArrayList<Item> items;
	public ArrayList<MeanOfPayment> meansOfPayment;
}
