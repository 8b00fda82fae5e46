/*
 * One parsed entry: its tag string, length, decoded text, and a type of T or A set by handleText.
 */
package me.torvilix.epos.hardware.evode.tlv;

public class TLVTag {
    public String tagType = "";

    public String tag = "";

    public int length = 0;

    public String text = "";


}
