/*
 * Top of a report: its from and to strings plus its summary sections.
 */
package me.torvilix.epos.hardware.evopax.domain.report;

import java.util.ArrayList;

public class ReportRoot {
    public String from;
    public String to;
    public ArrayList<Summary> summaries;
}
