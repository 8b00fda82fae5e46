/*
 * Customer implementation whose constructor stores the given string unchanged in phoneNumber.
 */
package me.torvilix.epos.connect.como.data;

public class CustomerPhone implements Customer{
	public String phoneNumber ;

	public CustomerPhone(String hp) {
		phoneNumber = hp ;
	}
}
