package me.torvilix.epos.service.db;

/**
 * The id counters kept by SPIDUtils; the tag names the counter's row in the ID table.
 */
public enum IDType {
	ORDER,
	ORDER_ITEM,
	ORDER_PAY,
	ORDER_TAX,
	ORDER_TICKET,
	ORDER_VOID,
	CALLNO,
	EMPLOYEE_TS,
	MENU,
	REQID,
	Z;

	public String getTag() {
		return name();
	}
}
