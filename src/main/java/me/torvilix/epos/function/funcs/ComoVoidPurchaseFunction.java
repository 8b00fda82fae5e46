/*
 * Registers under the COMO_VOID_PURCHASE id and, when run, asks the ComoManager singleton to void
 * a purchase, ignoring the button and view it receives.
 */
package me.torvilix.epos.function.funcs;

import android.view.View;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.connect.como.ComoManager;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;

public class ComoVoidPurchaseFunction extends AbstractBaseFunction{

    public void register(FunctionManager fm) {
       fm.registerFunction(new Integer(FunctionList.COMO_VOID_PURCHASE), this);
    }

    public void execute(Button b, View target) {
        ComoManager.getInstance().voidPurchase();
    }

}
