/*
 * Same shape as CreditBalance: a Balance plus a usedByPayment flag.
 */
package me.torvilix.epos.connect.como.data.member;

public class PointsBalance{
	public Balance balance ;
	public boolean usedByPayment ;
}
