package me.torvilix.epos.function.funcs;

import android.view.View;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;

/**
 * Exchange item (2300, reasons 2351-2360): the next item added is an exchange line. OrderManager
 * reads mode 10, stores EXCHANGE_ID on the line's serviceRound and the approver from instance.
 */
public class ExchangeitemFunction extends AbstractBaseFunction {

	public static int EXCHANGE_ID;
	public static ExchangeitemFunction instance;

	@Override
	public void register(FunctionManager fm) {
		fm.registerFunction(FunctionList.EXCHANGE_ITEM, this);
		for (int i = FunctionList.EXCHANGE_ITEM_START; i <= FunctionList.EXCHANGE_ITEM_END; i++)
			fm.registerFunction(i, this);
		ExchangeitemFunction.instance = this;
	}

	@Override
	public void execute(Button button, View view) {
		EXCHANGE_ID = button.itemLink;
		ePOSApplication.getCurrentOrder().is_refund = true; // OrderManager adds the line negative
		ePOSApplication.mode = 10;
	}
}
