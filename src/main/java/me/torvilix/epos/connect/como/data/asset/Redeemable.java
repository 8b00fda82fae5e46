/*
 * Empty marker interface implemented by RedeemAsset, RedeemCode, RedeemGift, SubmitDeal and
 * SubmitRedeemAsset.
 */
package me.torvilix.epos.connect.como.data.asset;

public interface Redeemable {
	
}
