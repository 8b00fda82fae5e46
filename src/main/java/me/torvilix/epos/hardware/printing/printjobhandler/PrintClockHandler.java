/*
 * Turns an EmployeeTS record into a titled slip and passes it to PrintReportHandler.print, which
 * writes it as ESC/POS text on LP1.
 */
package me.torvilix.epos.hardware.printing.printjobhandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.data.EmployeeTS;

/**
 * Prints the clock-in/out slip of a time sheet record: the kind of record, the employee, the
 * terminal and the time.
 */
public class PrintClockHandler extends AbstractPrintHandler {
    /**
     * Day first and a 24-hour clock, down to minutes; seconds are not printed.
     */
    public static DateFormat DF = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    @Override
    public void handle(Object o) {
        EmployeeTS ts = (EmployeeTS) o;
        String title;
        switch (ts.type) {
            case EmployeeTS.CLOCK_IN: title = "CLOCK IN"; break;
            case EmployeeTS.CLOCK_OUT: title = "CLOCK OUT"; break;
            case EmployeeTS.BREAK_TIME: title = "BREAK"; break;
            case EmployeeTS.BREAK_BACK: title = "BACK FROM BREAK"; break;
            // Any type other than the four clock kinds prints as LOGIN.
            default: title = "LOGIN"; break;
        }
        List<String> lines = new ArrayList<>();
        // Name and id share a line, as "Employee: <name> (<id>)".
        lines.add("Employee: " + ts.name + " (" + ts.employeeID + ")");
        lines.add("Terminal: " + ts.termID);
        lines.add("Time: " + DF.format(ts.recordTime));
        PrintReportHandler.print(title, lines);
    }
}
