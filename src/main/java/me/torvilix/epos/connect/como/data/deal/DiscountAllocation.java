/*
 * Pair of int unitDiscount and quantity, listed inside ExtendedData.
 */
package me.torvilix.epos.connect.como.data.deal;

public class DiscountAllocation {
	public int unitDiscount ;
	public int quantity ;
}
