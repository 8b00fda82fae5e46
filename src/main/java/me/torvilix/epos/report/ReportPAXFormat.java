/*
 * Wraps a list of MultipleItem report rows, passed to its constructor, in a public field.
 */
package me.torvilix.epos.report;

import java.util.List;

import me.torvilix.epos.ui.activity.MultipleItem;

public class ReportPAXFormat {

	public List<MultipleItem> datas;
	public ReportPAXFormat(List<MultipleItem> datas){
		this.datas = datas;
	}
}
