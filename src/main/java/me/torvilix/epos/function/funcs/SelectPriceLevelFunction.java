/*
 * Sets the global price level from the buttons registered for the eight select-price-level ids,
 * saves it to default shared preferences under PRICELEVEL and refreshes the order display.
 */
package me.torvilix.epos.function.funcs;

import android.preference.PreferenceManager;
import android.view.View;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.ui.UIManager;

public class SelectPriceLevelFunction extends AbstractBaseFunction{
	
	@Override
	public void register(FunctionManager fm) {
		for(int i = FunctionList.SELECT_PRICE_LEVEL_1; i<=FunctionList.SELECT_PRICE_LEVEL_8; i++){
			fm.registerFunction( new Integer(i), this);
		}
	}

	@Override
	public void execute(Button button, View view) {
		// The level is itemLink minus 3000, so itemLink 3004 gives level 4. It is assigned before
		// the preference write, so both hold the same value.
		ePOSApplication.PRICE_LEVEL = button.itemLink - 3000;
		PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context).
				edit().putInt("PRICELEVEL", ePOSApplication.PRICE_LEVEL).apply();
		UIManager.updateOrder();
	}

}
