package me.torvilix.epos;

import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.utils.BitUtils;

/**
 * Split pay: the current order's amount after the split (Order.getSplitAmt) is paid in
 * splitinput equal shares. The last share takes whatever is left, so rounding never leaves a cent.
 */
public class SplitInputUtils {

	public static double getRemainBalance() {
		Order order = ePOSApplication.getCurrentOrder();
		double balance = order.getBalance();
		if (order.splitinput <= 0)
			return balance;
		int paid = 0;
		for (OrderTender tender : order.orderTenders) {
			if (!BitUtils.getBit(tender.type, OrderTender.TYPE_BEFORE_SPLIT))
				paid++;
		}
		if (paid >= order.splitinput - 1)
			return balance;
		return Math.min(BeeScale.getValue(order.getSplitAmt() / order.splitinput), balance);
	}
}
