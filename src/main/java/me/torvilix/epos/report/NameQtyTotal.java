package me.torvilix.epos.report;

/**
 * One summed row of a report: quantity, gross total and net (without tax) of a group.
 */
public class NameQtyTotal {
	public String name;
	public double qty;
	public double total;
	public double net;

	public NameQtyTotal(String name, double qty, double total, double net) {
		this.name = name;
		this.qty = qty;
		this.total = total;
		this.net = net;
	}
}
