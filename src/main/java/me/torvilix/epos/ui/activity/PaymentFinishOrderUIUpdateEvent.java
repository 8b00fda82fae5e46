/*
 * Declares an empty class with no fields, constructors or methods.
 */
package me.torvilix.epos.ui.activity;

public class PaymentFinishOrderUIUpdateEvent {
	
}
