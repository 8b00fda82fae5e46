/*
 * Holds a confirmation that the constructor sets to empty, plus a Purchase left null until
 * assigned.
 */
package me.torvilix.epos.connect.como.data.submit;

import me.torvilix.epos.connect.como.data.Purchase;

public class CancelPaymentRequestRoot {
	public CancelPaymentRequestRoot() {
		confirmation = "" ;
	}
	public String confirmation ;
	public Purchase purchase ;

}
