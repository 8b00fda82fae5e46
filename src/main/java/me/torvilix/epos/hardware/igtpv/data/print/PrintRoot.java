package me.torvilix.epos.hardware.igtpv.data.print;

import java.util.List;

/**
 * A print job for the terminal's printer, sent as JSON to device/printer.
 */
public class PrintRoot {
    public boolean advancePaper;
    public String typeFace;
    public int letterSpacing;
    public int grayLevel;
    public List<Row> rows;
}
