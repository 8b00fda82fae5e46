package me.torvilix.epos.service.db;

/**
 * The jobs DBService runs; the comment names the input and the result.
 */
public enum DBServiceType {
	/** Long staffID: that employee's open order without a table, or null. */
	GET_HOLD_ORDER,
	/** no input: the next order id. */
	NEW_ORDER_ID,
	/** Pair of employees and the time sheet type: clock rows. */
	UPDATE_EMPLOYEE_TS,
	/** Triple of function id, name and amount: a function log row. */
	UPDATE_FUNCTION_LOG,
	/** Orderitem: the item row, returns its id. */
	UPDATE_ORDERITEM_TO_DB,
	/** TransferItems: items moved to another order. */
	UPDATE_ORDERITEM_TRANSFER,
	/** Triple of order id, a name and the new table id: the order moves table. */
	UPDATE_ORDER_CHANGE_TABLE_NO_TO_DB,
	/** Order: only the order row, returns its id. */
	UPDATE_ORDER_ONLY_TO_DB,
	/** Triple of order id, status and terminal id. */
	UPDATE_ORDER_STATUS_TO_DB,
	/** Triple of order, employee and close: the order with all its rows, returns its id. */
	UPDATE_ORDER_TO_DB,
	/** As UPDATE_ORDER_TO_DB, matched against the rows already stored. */
	UPDATE_ORDER_TO_DB_SERVER_CHECK,
	/** StockQty: the stock count of an item. */
	UPDATE_STOCK_QTY,
	/** SystemLog: a log row. */
	UPDATE_SYSTEM_LOG
}
