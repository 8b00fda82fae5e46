/*
 * Two token strings, referenced from MeanOfPayment through its paymentCard field.
 */
package me.torvilix.epos.connect.como.data;

public class PaymentCard {
	public String token ;
	public String identificationToken ;
}
