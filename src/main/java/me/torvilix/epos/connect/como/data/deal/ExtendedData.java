/*
 * Discount detail that points to one deal package Item and lists its DiscountAllocation entries.
 */
package me.torvilix.epos.connect.como.data.deal;

import java.util.ArrayList;

public class ExtendedData {
	public int discount ;
	public int discountedQuantity ;
	public Item item ;
	public ArrayList<DiscountAllocation> discountAllocation ;

}
