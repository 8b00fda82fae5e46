/*
 * Member profile: ids, names, contacts, birthday, permission flags, dates, status, consent, credit
 * and points balances and a list of Asset.
 */
package me.torvilix.epos.connect.como.data.member;

import java.util.ArrayList;
import java.util.Date;

public class Membership {
	public String comoMemberId ;
	public String commonExtId ;
	public String firstName ;
	public String lastName ;
	public String email ;
	public String phoneNumber ;
	/**
	 * Stored as a string, while birthdayMonth is a separate int; nothing here keeps the two
	 * consistent.
	 */
	public String birthday ;
    public int birthdayMonth ;
    public boolean allowEmail ;
    public boolean allowSMS ;
	public boolean pushNotificationEnabled ;
	public boolean locationEnabled ;
	public Date createdOn ;
	public String status ;
	public CreditBalance creditBalance ;
	public PointsBalance pointsBalance ;
	public String consent ;
	public boolean mobileAppUsed ;
    public Date mobileAppUsedLastDate ;
	public ArrayList<Asset> assets ;
}
