/*
 * Top level of the member package: a status string plus one Membership.
 */
package me.torvilix.epos.connect.como.data.member;

public class Root {
	public String status ;
	public Membership membership ;
}
