/*
 * Redeemable key with an int appliedAmount, listed by SubmitPurchaseRequestRoot.
 */
package me.torvilix.epos.connect.como.data.submit;

import me.torvilix.epos.connect.como.data.asset.Redeemable;

public class SubmitRedeemAsset implements Redeemable{
	
	public String key ;
	public int appliedAmount ;

}
