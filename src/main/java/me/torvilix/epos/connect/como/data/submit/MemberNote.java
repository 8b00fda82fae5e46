/*
 * Type and content string pair; SubmitPurchaseResponseRoot keeps a list of these.
 */
package me.torvilix.epos.connect.como.data.submit;

public class MemberNote {
	public String type ;
	public String content ;

}
