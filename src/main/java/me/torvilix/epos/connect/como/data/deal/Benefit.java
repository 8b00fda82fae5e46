/*
 * Benefit entry: type, code, an int sum and a list of ExtendedData giving per-item discount
 * detail.
 */
package me.torvilix.epos.connect.como.data.deal;

import java.util.ArrayList;

public class Benefit {
	public String type ;
	public String code ;
	public int sum ;
	public ArrayList<ExtendedData> extendedData ;
}
