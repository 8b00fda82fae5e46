/*
 * Deal-side item with an action string; a separate type from the asset package Item.
 */
package me.torvilix.epos.connect.como.data.deal;

public class Item {
	public int quantity ;
	public String action ;
	public String code ;
	public int netAmount ;
	public String lineId ;
}
