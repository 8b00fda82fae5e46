package me.torvilix.epos.report;

/**
 * A report line with a name and one value, as printed text.
 */
public class NameTotalLabel {
	public String name;
	public String total;

	public NameTotalLabel() {
	}

	public NameTotalLabel(String name, String total) {
		this.name = name;
		this.total = total;
	}
}
