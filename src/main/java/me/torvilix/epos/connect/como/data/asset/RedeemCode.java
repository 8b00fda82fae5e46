/*
 * Redeemable holding one code string that the constructor stores unchanged.
 */
package me.torvilix.epos.connect.como.data.asset;

public class RedeemCode implements Redeemable {
	public RedeemCode(String c) {
		code = c ;
	}
	public String code ;
}
