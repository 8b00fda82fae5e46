/*
 * Monetary and non-monetary int pair, wrapped by both CreditBalance and PointsBalance.
 */
package me.torvilix.epos.connect.como.data.member;

public class Balance {
	public int monetary ;
	public int nonMonetary ;
}
