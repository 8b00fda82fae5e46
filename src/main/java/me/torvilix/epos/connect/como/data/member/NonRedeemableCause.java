/*
 * Code and message pair used by the member Asset; a separate type from the deal package one.
 */
package me.torvilix.epos.connect.como.data.member;

public class NonRedeemableCause {
	public String code ;
	public String message ;

}
