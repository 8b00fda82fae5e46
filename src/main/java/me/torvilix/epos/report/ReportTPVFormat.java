package me.torvilix.epos.report;

import java.util.List;

import me.torvilix.epos.ui.activity.MultipleItem;

/**
 * Print job for report rows; PrintEODReportTPVHtmlHandler prints it. The given list is kept, not copied.
 */
public class ReportTPVFormat {

	public List<MultipleItem> datas;
	public ReportTPVFormat(List<MultipleItem> datas){
		this.datas = datas;
	}
}
