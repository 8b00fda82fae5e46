/*
 * Same shape as CancelPaymentRequestRoot: confirmation preset to empty, Purchase null until set.
 */
package me.torvilix.epos.connect.como.data.submit;

import me.torvilix.epos.connect.como.data.Purchase;

public class CancelPurchaseRequestRoot {
	public CancelPurchaseRequestRoot() {
		confirmation = "" ;
	}
	public String confirmation ;
	public Purchase purchase ;

}
