package me.torvilix.epos.report;

import java.util.List;

import me.torvilix.epos.ui.activity.MultipleItem;

/**
 * Print job for report rows; PrintReportHKHandler prints it. The given list is kept, not copied.
 */
public class ReportFormat {

	public List<MultipleItem> datas;
	public ReportFormat(List<MultipleItem> datas){
		this.datas = datas;
	}
}
