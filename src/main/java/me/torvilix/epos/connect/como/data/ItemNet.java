/*
 * Line holder with defaults: lineId "1", and discount and netAmount both zero as whole ints.
 */
package me.torvilix.epos.connect.como.data;

public class ItemNet {
	public int discount = 0 ;
	public String lineId = "1" ;
	public int netAmount = 0 ;
}
