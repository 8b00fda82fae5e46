/*
 * Flips the TRAIN setting between true and false and then calls Utils.restart; the new value is
 * written before the restart call is made.
 */
package me.torvilix.epos.function.funcs;

import android.view.View;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.Utils;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;

public class ToggleTrainingModeFunction extends AbstractBaseFunction {
	@Override
	public void register(FunctionManager fm) {
		fm.registerFunction(FunctionList.TOGGLE_TRAINING_MODE, this);
	}
	@Override
	public void execute(Button button, View view) {
		boolean isTrain = SettingUtils.getInstance().getSetting("TRAIN", false);
		SettingUtils.getInstance().putSetting("TRAIN", !isTrain);
		Utils.restart();
	}
}
