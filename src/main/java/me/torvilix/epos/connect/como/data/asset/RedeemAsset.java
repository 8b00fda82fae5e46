/*
 * Redeemable holding one key string that the constructor stores unchanged.
 */
package me.torvilix.epos.connect.como.data.asset;

public class RedeemAsset implements Redeemable{
	public RedeemAsset(String k) {
		key = k ;
	}
	public String key ;
}
