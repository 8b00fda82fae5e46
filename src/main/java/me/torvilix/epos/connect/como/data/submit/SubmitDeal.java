/*
 * Redeemable pairing a key with an int appliedAmount; same shape as SubmitRedeemAsset.
 */
package me.torvilix.epos.connect.como.data.submit;

import me.torvilix.epos.connect.como.data.asset.Redeemable;

public class SubmitDeal implements Redeemable{
	public String key ;
	public int appliedAmount ;

}
