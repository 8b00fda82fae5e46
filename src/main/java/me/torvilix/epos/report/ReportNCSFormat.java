package me.torvilix.epos.report;

import java.util.List;

import me.torvilix.epos.ui.activity.MultipleItem;

/**
 * Report rows to print on the NCS terminal's printer; the given list is kept, not copied.
 */
public class ReportNCSFormat {

	public List<MultipleItem> datas;
	public ReportNCSFormat(List<MultipleItem> datas){
		this.datas = datas;
	}
}
