package me.torvilix.epos.report;

/**
 * A report line with name, quantity, total and share, all as printed text.
 */
public class NameQtyTotalLabel {
	public String name;
	public String qty;
	public String total;
	public String percent;

	public NameQtyTotalLabel() {
	}

	public NameQtyTotalLabel(String name, String qty, String total) {
		this.name = name;
		this.qty = qty;
		this.total = total;
	}

	public NameQtyTotalLabel(String name, String qty, String total, String percent) {
		this.name = name;
		this.qty = qty;
		this.total = total;
		this.percent = percent;
	}
}
