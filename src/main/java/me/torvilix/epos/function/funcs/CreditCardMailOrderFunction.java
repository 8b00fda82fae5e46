/*
 * Turns on the mail-order payment mode in CreditCardCmd, then hands the stored cardButton to the
 * current screen's onButtonClick handler as if it had been clicked.
 */
package me.torvilix.epos.function.funcs;

import android.view.View;
import android.widget.Button;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.hardware.ingenico.handler.CreditCardCmd;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

public class CreditCardMailOrderFunction extends AbstractBaseFunction {
    /**
     * While this is null, execute only turns the mail-order flag on.
     */
    public static Button cardButton;

	public void register(FunctionManager fm) {
		fm.registerFunction(new Integer(FunctionList.CREDITCARD_MAIL_ORDER), this);
	}


	public void execute(me.torvilix.epos.data.Button b, View target) {
	    // The cast requires the current activity to be a ScreenShowActivity. A ClassCastException,
	    // or any other exception, is swallowed, and the mail-order flag stays set.
	    try{
            CreditCardCmd.PAYMENT_MODE_MAIL_ORDER.set(true);
            if(cardButton != null) {
                ((ScreenShowActivity) ePOSApplication.currentActivity).getSob().onButtonClick(cardButton); // buttons answer touches only
            }
        }catch (Exception e){
	    }

	}

}
