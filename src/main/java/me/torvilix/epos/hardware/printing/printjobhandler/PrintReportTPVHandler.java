/*
 * Prints a TPV ReportRoot as a short TERMINAL REPORT slip: result code, message and print time.
 */
package me.torvilix.epos.hardware.printing.printjobhandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.torvilix.epos.hardware.igtpv.data.report.ReportRoot;

/**
 * Prints the result of a TPV terminal report (details or closure).
 */
public class PrintReportTPVHandler extends AbstractPrintHandler {
    public static DateFormat DF = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    @Override
    public void handle(Object o) {
        ReportRoot r = (ReportRoot) o;
        List<String> lines = new ArrayList<>();
        lines.add("Result: " + r.resultCode);
        // A null message becomes an empty line instead of the text "null".
        lines.add(r.resultMessage == null ? "" : r.resultMessage);
        // The time shown is the print time, not one taken from the report.
        lines.add(DF.format(new Date()));
        PrintReportHandler.print("TERMINAL REPORT", lines);
    }
}
