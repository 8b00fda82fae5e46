/*
 * Public instance strings holding hex prefixes; TAG_INTERMEDIATE is a regex matching 04FF, then
 * four decimal digits, then 03.
 */
package me.torvilix.epos.hardware.evode;

public class TAG {
    public String TAG_INTERMEDIATE = "04FF\\d\\d\\d\\d03";
    public String TAG_INTERMEDIATE_START = "04FF";

    public String TAG_STATUS_START = "040F";
}
