/*
 * A Purchase with lists of SubmitDeal, phone customers and SubmitRedeemAsset; every list starts
 * null, and each takes only its own class, unlike the asset Root's Redeemable list.
 */
package me.torvilix.epos.connect.como.data.submit;

import java.util.ArrayList;

import me.torvilix.epos.connect.como.data.CustomerPhone;
import me.torvilix.epos.connect.como.data.Purchase;

public class SubmitPurchaseRequestRoot {
	public Purchase purchase ;
	public ArrayList<SubmitDeal> deals ;
	public ArrayList<CustomerPhone> customers ;
	public ArrayList<SubmitRedeemAsset> redeemAssets ;
}
