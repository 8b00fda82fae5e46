/*
 * Top level of the deal package: status, redeem assets, deals and an int totalDiscountsSum.
 */
package me.torvilix.epos.connect.como.data.deal;

import java.util.ArrayList;

public class Root {
	public String status ;
	public ArrayList<RedeemAsset> redeemAssets ;
	public ArrayList<Deal> deals ;
	public int totalDiscountsSum ;

}
