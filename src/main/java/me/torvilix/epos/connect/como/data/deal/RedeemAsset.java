/*
 * Unlike the asset RedeemAsset, not a Redeemable; carries benefits plus a redeemable flag and its
 * cause.
 */
package me.torvilix.epos.connect.como.data.deal;

import java.util.ArrayList;

public class RedeemAsset {
	public String key ;
	public String code ;
	public String name ;
	public ArrayList<Benefit> benefits;
	public boolean redeemable ;
	public NonRedeemableCause nonRedeemableCause ;

}
