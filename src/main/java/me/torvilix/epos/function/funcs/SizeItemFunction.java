package me.torvilix.epos.function.funcs;

import android.view.View;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;

/**
 * Size keys 8101-8109 (FunctionList SIZE_1111 ... SIZE_9999): the next PLU is looked up with the
 * size's prefix, e.g. 8103 makes item 12 into item 333312. PLUTypeFunction clears it after use.
 */
public class SizeItemFunction extends AbstractBaseFunction {

	public static String PREFIX = "";

	@Override
	public void register(FunctionManager fm) {
		for (int i = FunctionList.SIZE_1111; i <= FunctionList.SIZE_9999; i++)
			fm.registerFunction(i, this);
	}

	@Override
	public void execute(Button button, View view) {
		String d = "" + (button.itemLink - 8100);
		PREFIX = d + d + d + d;
	}
}
