package me.torvilix.epos.ui.event;

import me.torvilix.epos.data.Order;

/**
 * A closed order has been loaded in full.
 */
public class ClosedOrderRecalled {
	public Order order;

	public ClosedOrderRecalled(Order order) {
		this.order = order;
	}
}
