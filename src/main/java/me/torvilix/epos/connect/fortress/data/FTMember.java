/*
 * Holds one member's account number, balance, media ID and member ID.
 */
package me.torvilix.epos.connect.fortress.data;

public class FTMember {

    public String acn;//Account Number
    public int balance;
    public String mediaID;
    public String memberID;

}
