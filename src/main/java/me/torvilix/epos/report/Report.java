package me.torvilix.epos.report;

import java.util.HashMap;
import java.util.List;

import me.torvilix.epos.ui.activity.MultipleItem;

/**
 * A report: genReport(filters) builds its rows for the filters ("DATE" gives from/to), drawReport
 * turns the rows into printer lines.
 */
public interface Report {
	String getName();

	List<MultipleItem> genReport();

	List<MultipleItem> genReport(HashMap<String, ReportFilter> filters);

	List<MultipleItem> getReport();

	List<String> drawReport();

	List<String> drawReport(List<MultipleItem> data);

	String getTimeWhere();

	String getWaiterSQL(String colName);
}
