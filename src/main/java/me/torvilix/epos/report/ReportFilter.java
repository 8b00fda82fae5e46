package me.torvilix.epos.report;

/**
 * One filter of a report run; the "DATE" filter holds the period as two dates.
 */
public class ReportFilter {
	public Object from;
	public Object to;

	public ReportFilter(Object from, Object to) {
		this.from = from;
		this.to = to;
	}
}
