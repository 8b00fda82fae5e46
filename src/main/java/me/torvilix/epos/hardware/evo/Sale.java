/*
 * Wraps a Data payload, with dataType "sale" and an empty checksum by default.
 */
package me.torvilix.epos.hardware.evo;

public class Sale {
    public Data data;
    public String dataType = "sale";
    public String checksum = "";
}
