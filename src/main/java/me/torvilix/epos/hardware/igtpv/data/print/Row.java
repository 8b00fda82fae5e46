package me.torvilix.epos.hardware.igtpv.data.print;

/**
 * One row of a terminal print job: TEXT (text, optional rightText) or IMAGE (base64 image).
 */
public class Row {
    public String type;
    public String text;
    public String rightText;
    public String align;
    public String image;
    public int fontSize;
    public boolean isBold;
    public boolean isUnderline;
}
