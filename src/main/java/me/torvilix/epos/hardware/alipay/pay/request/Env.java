/*
 * Holds a single user agent string for the request environment.
 */
package me.torvilix.epos.hardware.alipay.pay.request;

public class Env {
	public String userAgent;
}
