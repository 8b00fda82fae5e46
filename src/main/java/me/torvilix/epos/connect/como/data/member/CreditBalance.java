/*
 * Wraps a Balance with a usedByPayment flag; PointsBalance has the identical shape.
 */
package me.torvilix.epos.connect.como.data.member;

public class CreditBalance {
	public Balance balance ;
	public boolean usedByPayment ;
}
