/*
 * Carries only a paymentApp string, which is null until assigned.
 */
package me.torvilix.epos.hardware.comercia.data;

public class CancelRequest {
	public String paymentApp;	
}
