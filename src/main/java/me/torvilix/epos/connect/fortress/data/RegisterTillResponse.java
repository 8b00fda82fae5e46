/*
 * tillPosID is a string here, while BalanceRequest sends POSID as an int.
 */
package me.torvilix.epos.connect.fortress.data;

public class RegisterTillResponse {
    public String tillPosID;
}
