/*
 * Till registration fields, all strings; UniqID is text here, unlike BalanceRequest's long.
 */
package me.torvilix.epos.connect.fortress.data;

public class RegisterTillRequest {
    public String TillIdentifier;
    public String TillCategory;
    public String TillDescription;
    public String TillSubCategory;
    public String UniqID;
}
