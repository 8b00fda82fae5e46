package me.torvilix.epos.event;

import me.torvilix.epos.data.Order;

/**
 * Posted when an order has been closed and saved; loyalty and voucher links act on it.
 */
public class OrderCloseEvent {
	private final Order order;

	public OrderCloseEvent(Order order) {
		this.order = order;
	}

	public Order getOrder() {
		return order;
	}
}
