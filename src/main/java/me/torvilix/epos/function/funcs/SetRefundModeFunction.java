package me.torvilix.epos.function.funcs;

import android.view.View;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;

/**
 * Refund mode (2303, reasons 2311-2320): items added from now on are refund lines. OrderManager
 * reads mode 100, stores REFUND_FUNCTION on the line's serviceRound and the approver from instance.
 */
public class SetRefundModeFunction extends AbstractBaseFunction {

	public static int REFUND_FUNCTION;
	public static SetRefundModeFunction instance;

	@Override
	public void register(FunctionManager fm) {
		fm.registerFunction(FunctionList.REFUND_MODE, this);
		for (int i = FunctionList.REFUND_MODE_REASON_START; i <= FunctionList.REFUND_MODE_REASON_END; i++)
			fm.registerFunction(i, this);
		SetRefundModeFunction.instance = this;
	}

	@Override
	public void execute(Button button, View view) {
		REFUND_FUNCTION = button.itemLink;
		ePOSApplication.getCurrentOrder().is_refund = true; // OrderManager adds the line negative
		ePOSApplication.mode = 100;
	}
}
