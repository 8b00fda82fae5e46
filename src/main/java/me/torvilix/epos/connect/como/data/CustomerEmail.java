/*
 * Customer implementation whose constructor stores the given string in email unchecked, so null
 * passes through.
 */
package me.torvilix.epos.connect.como.data;

public class CustomerEmail implements Customer {
	public String email ;

	public CustomerEmail(String c) {
		email = c ;
	}
}
