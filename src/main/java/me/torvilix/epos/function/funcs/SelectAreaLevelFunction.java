/*
 * Switches the active area for buttons in the area-config id range. The button's itemLink is
 * mapped to an area id relative to the range start, and an alert is shown when AreaManager has no
 * such area.
 */
package me.torvilix.epos.function.funcs;

import android.view.View;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.area.AreaManager;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.ui.UIManager;

public class SelectAreaLevelFunction extends AbstractBaseFunction{
	@Override
	public void register(FunctionManager fm) {
		for(int i = FunctionList.AREA_CONFIG_START; i<=FunctionList.AREA_CONFIG_END; i++){
			fm.registerFunction( new Integer(i), this);
		}
	}

	@Override
	public void execute(Button button, View view) {
		// The first id in the range maps to area 1; for example, itemLink AREA_CONFIG_START + 2
		// gives area 3.
		int areaId  = button.itemLink - FunctionList.AREA_CONFIG_START + 1;
		if(AreaManager.getInstance().getArea(areaId)==null) UIManager.alert("Area not defined!");
		else AreaManager.getInstance().setArea(areaId);
	}
	
}
