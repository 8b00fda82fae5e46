package me.torvilix.epos.hardware.igtpv.data.report;

/**
 * A terminal report (details or closure) as the terminal returns it; it is handed to the
 * printer queue as a print job.
 */
public class ReportRoot {
    public int resultCode;
    public String resultMessage;
}
