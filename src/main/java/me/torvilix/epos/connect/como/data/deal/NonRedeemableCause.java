/*
 * Code and message pair; same shape as the member package NonRedeemableCause but a distinct type.
 */
package me.torvilix.epos.connect.como.data.deal;

public class NonRedeemableCause {
	public String code ;
	public String message ;
}
