package me.torvilix.epos.hardware;

/**
 * EventBus event: the cash drawer opened for an order has been closed again. MediaTypeFunction
 * then dismisses the change dialog of that order, which saves it closed.
 */
public class DrawerCloseEvent {
	private Long orderID;

	public DrawerCloseEvent(Long orderID) {
		this.orderID = orderID;
	}

	public Long getOrderID() {
		return orderID;
	}
}
