/*
 * Turns on kiosk mode when its function button is pressed, by saving the KKMODE setting as true
 * and restarting through Utils.restart.
 */
package me.torvilix.epos.function.funcs;

import android.view.View;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.Utils;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;

public class KioskEnableFunction extends AbstractBaseFunction {

    @Override
    public void register(FunctionManager fm) {
        fm.registerFunction(new Integer(FunctionList.ENABLE_KIOSK_MODE), this);
    }

    @Override
    public void execute(Button bInfo, View v) {
        try {
            // Any exception from saving or restarting is swallowed, so a failure shows no alert.
            SettingUtils.getInstance().putSetting("KKMODE", true);

            Utils.restart();
        } catch (Exception e) {
        }
    }

}
