/*
 * Mutable sale payload holding an amount, with detail "Y" and an empty ecrRef by default.
 */
package me.torvilix.epos.hardware.evo;

public class Data {
    public String amt;
    public String detail = "Y";
    public String ecrRef = "";
}
