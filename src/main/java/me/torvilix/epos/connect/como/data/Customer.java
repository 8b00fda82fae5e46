/*
 * Empty marker interface; CustomerEmail, CustomerPhone and CustomerQR implement it, and GetMember
 * stores one.
 */
package me.torvilix.epos.connect.como.data;

public interface Customer {
	
}
