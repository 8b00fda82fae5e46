/*
 * Wraps a list of EcrPrintoutLine objects, passed to its constructor, in a public field.
 */
package me.torvilix.epos.report;

import valteria.api.EcrPrintoutLine;

import java.util.List;

public class EVOPrintFormat {

	public List<EcrPrintoutLine> datas;
	public EVOPrintFormat(List<EcrPrintoutLine> datas){
		this.datas = datas;
	}
}
