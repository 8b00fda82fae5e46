/*
 * Status and confirmation with a list of MemberNote, where PurchaseResponse has one string.
 */
package me.torvilix.epos.connect.como.data.submit;

import java.util.ArrayList;

public class SubmitPurchaseResponseRoot {
	public String status ;
	public ArrayList<MemberNote> memberNotes ;
	public String confirmation ;

}
