package me.torvilix.epos.function.funcs;

/**
 * Recall check types: OrderManager.getAllOrders lists every open order for RECALL_ALL_TYPE, and
 * only open bar tabs for the bar-tab type (ePOSApplication.BARTAB_TYPE, 0 by default).
 */
public class RecallCheckFunction {

	public static final int RECALL_ALL_TYPE = 1;
}
