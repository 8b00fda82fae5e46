/*
 * Member-held asset with key, template key, status, texts, image, validity dates, untyped tags,
 * int price and redeemability details.
 */
package me.torvilix.epos.connect.como.data.member;

import java.util.ArrayList;
import java.util.Date;

public class Asset {
	
	public String key ;
	public String templateKey ; 
	public String status ;
	public String name;
	public String description;
	public String image ;
	public Date validFrom ;
	public Date validUntil ;
	public ArrayList<Object> tags ;
	public int price ;
	public boolean redeemable ;
	public NonRedeemableCause nonRedeemableCause ;
	
	/**
	 * Returns description as it is, including null when it was never set.
	 */
	public String toString() {
		return description ;
	}
}
