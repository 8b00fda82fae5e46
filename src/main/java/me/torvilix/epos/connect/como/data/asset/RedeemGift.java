/*
 * Same shape as RedeemCode: a Redeemable with one constructor-set code string.
 */
package me.torvilix.epos.connect.como.data.asset;

public class RedeemGift implements Redeemable{
	public RedeemGift(String c) {
		code = c ;
	}
	public String code ;

}
