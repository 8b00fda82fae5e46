package me.torvilix.epos.function.funcs;

import android.content.Intent;
import android.view.View;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.ui.activity.SearchActivity;

/**
 * Product search (FunctionList.PRODUCT_SEARCH, 2030): opens SearchActivity in item mode; the item
 * tapped there is added to the current order.
 */
public class ProductSearchFunction extends AbstractBaseFunction {

	@Override
	public void register(FunctionManager fm) {
		fm.registerFunction(FunctionList.PRODUCT_SEARCH, this);
	}

	@Override
	public void execute(Button button, View view) {
		ePOSApplication.currentActivity.startActivity(
				new Intent(ePOSApplication.currentActivity, SearchActivity.class));
	}
}
