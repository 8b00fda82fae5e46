/*
 * Combines phone customers, one Purchase and a list typed as Redeemable, so codes, gifts, asset
 * keys and submit entries can be mixed.
 */
package me.torvilix.epos.connect.como.data.asset;

import java.util.ArrayList;

import me.torvilix.epos.connect.como.data.CustomerPhone;
import me.torvilix.epos.connect.como.data.Purchase;

public class Root {
	public ArrayList<CustomerPhone> customers ;
	public Purchase purchase ;
	public ArrayList<Redeemable> redeemAssets ;
}
