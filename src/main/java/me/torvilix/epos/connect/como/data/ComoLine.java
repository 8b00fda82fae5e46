/*
 * Plain holder whose fields all start set: tag to a fixed string, name empty, discID 0 and total
 * 0.0.
 */
package me.torvilix.epos.connect.como.data;

public class ComoLine {
	public String tag = "COMO" ;
	public String name = "";
	public int discID = 0 ;
	public double total = 0.0 ;
}
