package me.torvilix.epos.function.funcs;

import android.view.View;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.hardware.CreditcardManager;

/**
 * The card terminal's report buttons (X, Z, end of day, reprint of the last ticket, recheck,
 * transaction detail, timeout): CreditcardManager.post maps the id to the terminal command.
 */
public class CreditCardReportFunction extends AbstractBaseFunction {

	@Override
	public void register(FunctionManager fm) {
		for (int id : new int[]{FunctionList.CREDITCARD_X, FunctionList.CREDITCARD_Z, FunctionList.CREDITCARD_REPRINT,
				FunctionList.CREDITCARD_EOD_BANKING, FunctionList.CREDITCARD_DUPLIC, FunctionList.CREDITCARD_BREAK_TIMEOUT,
				FunctionList.CASTLE_TX_DETAIL})
			fm.registerFunction(id, this);
	}

	@Override
	public void execute(Button b, View v) {
		CreditcardManager.getCM().post(b.itemLink, ePOSApplication.currentActivity);
	}
}
