package me.torvilix.epos.report;

/**
 * A report asked of the server (REPORT_XZ): X (read only) or Z (end of day), for one terminal, or
 * for all when termID is null.
 */
public class ReportType {
	public static final String X = "X";
	public static final String Z = "Z";

	public String type = X;
	public Integer termID;

	public ReportType() {
	}

	public ReportType(String type, Integer termID) {
		this.type = type;
		this.termID = termID;
	}
}
