/*
 * Runs the NewCastles SAF report in full or summary form. One handler is registered under two
 * function IDs.
 */
package me.torvilix.epos.function.funcs;

import android.view.View;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.hardware.newcastles.CreditCardService4NewCastles;
import me.torvilix.epos.hardware.newcastles.data.saf.SAFReportManager;

public class NCSSAFReportFunction extends AbstractBaseFunction{
    @Override
    public void register(FunctionManager functionManager) {
        functionManager.registerFunction(new Integer(FunctionList.CASTLE_SAF_REPORT), this);
        functionManager.registerFunction(new Integer(FunctionList.CASTLE_SAF_REPORT_SUMMARY), this);
    }

    @Override
    public void execute(Button data, View v) {
        // The static summary flag is set from the pressed button's itemLink before postSAF runs,
        // so the report uses the mode of this press. The full-report ID leaves it false.
        SAFReportManager.SUMMARY_MODE = data.itemLink == FunctionList.CASTLE_SAF_REPORT_SUMMARY;
        CreditCardService4NewCastles.getInstance().postSAF();
    }
}
