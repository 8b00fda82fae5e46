/*
 * Method string with an int amount; PaymentResponseRoot keeps a list of these.
 */
package me.torvilix.epos.connect.como.data;

public class Payment {
	public String paymentMethod ;
	public int amount ;

}
