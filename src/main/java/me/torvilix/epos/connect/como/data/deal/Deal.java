/*
 * Keyed, named deal carrying a list of Benefit entries; the deal package Root lists these.
 */
package me.torvilix.epos.connect.como.data.deal;

import java.util.ArrayList;

public class Deal {
	public String key ;
	public String name ;
	public ArrayList<Benefit> benefits ;
}
