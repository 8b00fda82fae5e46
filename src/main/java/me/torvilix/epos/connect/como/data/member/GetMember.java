/*
 * Pairs any Customer, given at construction, with a Purchase that stays null unless set.
 */
package me.torvilix.epos.connect.como.data.member;

import me.torvilix.epos.connect.como.data.Customer;
import me.torvilix.epos.connect.como.data.Purchase;

public class GetMember {
	public GetMember(Customer c) {
		customer = c ;
	}
	
	public Customer customer ;
	public Purchase purchase ;

}
