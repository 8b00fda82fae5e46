/*
 * Event object carrying one OrderFinancial, exposed only through getOrderFinancial.
 */
package me.torvilix.epos.event;

import me.torvilix.epos.data.OrderFinancial;

public class DiscountVoidEvent {
	
	private OrderFinancial of;
	public DiscountVoidEvent(OrderFinancial of) {
		this.of = of;
	}
	public OrderFinancial getOrderFinancial() {
		return of;
	}
	

}
