/*
 * Maps one function ID to a deferred-batch check on the PAX Positive card service.
 */
package me.torvilix.epos.function.funcs;

import android.view.View;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.hardware.paxpositive.CreditCardService4PaxPositive;

public class PaxCheckBatchFunction extends AbstractBaseFunction {
    @Override
    public void register(FunctionManager functionManager) {
        functionManager.registerFunction(new Integer(FunctionList.PAX_DEFFER_CHECK), this);
    }

    @Override
    public void execute(Button data, View v) {
        // Each press calls postCheckDeffer(true) on the service singleton, and that service does
        // the rest of the work.
        CreditCardService4PaxPositive.getInstance().postCheckDeffer(true);
    }
}
