/*
 * Registered for the CASTLE_SAF_SEND button; each press only calls postSAFSend on the
 * CreditCardService4NewCastles singleton, which does all the work.
 */
package me.torvilix.epos.function.funcs;

import android.view.View;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.hardware.newcastles.CreditCardService4NewCastles;

public class VerifoneSendSAFFunction extends AbstractBaseFunction{
    @Override
    public void register(FunctionManager fm) {
        fm.registerFunction(FunctionList.CASTLE_SAF_SEND,this);
    }

    @Override
    public void execute(Button button, View view) {
        CreditCardService4NewCastles.getInstance().postSAFSend();
    }
}
