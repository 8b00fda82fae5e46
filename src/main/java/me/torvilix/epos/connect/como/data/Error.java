/*
 * Code and message string pair; ErrorResponseRoot and PaymentResponseRoot each keep a list of
 * these.
 */
package me.torvilix.epos.connect.como.data;

public class Error {
	public String code ;
	public String message ;
}
