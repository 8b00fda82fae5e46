/*
 * Customer implementation whose constructor stores the given string unchanged in appClientId.
 */
package me.torvilix.epos.connect.como.data;

public class CustomerQR implements Customer{
	public String appClientId ;

	public CustomerQR(String id) {
		appClientId = id ;
	}
}
