package me.torvilix.epos.hardware.printing;

/**
 * Print job for an NCS X/Z batch report; result is the terminal's reply JSON, rendered by
 * NCSReportHandler.
 */
public class NCSBatchReport {
    public String result;

    public static NCSBatchReport getToPrint(String result){
        NCSBatchReport report = new NCSBatchReport();
        report.result = result;
        return report;
    }
}
