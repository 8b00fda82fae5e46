/*
 * Entry type for Purchase.items, with int quantity, gross and net amounts, department fields and
 * string tags; tags start null.
 */
package me.torvilix.epos.connect.como.data.asset;

import java.util.ArrayList;

public class Item {
	public String lineId ;
	public String code ;
	public int quantity ;
	public int grossAmount ;
	public String name ;
	public String departmentCode ;
	public String departmentName ;
	public ArrayList<String> tags ;
	public int netAmount;
}
