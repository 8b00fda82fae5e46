/*
 * Int amount with a customer and a Purchase; the field accepts only CustomerPhone, not other
 * Customer types.
 */
package me.torvilix.epos.connect.como.data.payment;

import me.torvilix.epos.connect.como.data.CustomerPhone;
import me.torvilix.epos.connect.como.data.Purchase;

public class PaymentRequestRoot {
	public int amount ;
	public CustomerPhone customer ;
	public Purchase purchase ;
}
