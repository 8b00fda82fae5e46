/*
 * Status string plus a list of Error entries; the list is null until assigned.
 */
package me.torvilix.epos.connect.como.data;

import java.util.ArrayList;

public class ErrorResponseRoot {
	public ArrayList<Error> errors ;
	public String status ;
}
