package me.torvilix.epos.report;

import java.util.List;

import me.torvilix.epos.ui.activity.MultipleItem;

/**
 * Print job for report rows; PrintReportFlexHandler prints it. The given list is kept, not copied.
 */
public class ReportFlexFormat {

	public List<MultipleItem> datas;
	public ReportFlexFormat(List<MultipleItem> datas){
		this.datas = datas;
	}
}
