package me.torvilix.epos.ui.event;

/**
 * A page of closed orders has been loaded into recallOrders. idx -1 is a fresh search and then
 * totalRecord holds the number of pages.
 */
public class ClosedOrderFound {
	public int idx;
	public Long totalRecord;

	public ClosedOrderFound(int idx, Long totalRecord) {
		this.idx = idx;
		this.totalRecord = totalRecord;
	}
}
