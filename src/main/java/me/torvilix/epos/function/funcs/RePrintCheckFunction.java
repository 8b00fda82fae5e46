/*
 * Reprints the last finished order, or a gift check, and runs only while the current check is
 * empty. When ePOSApplication.lastOrder is cached and isFiskalTrust is off, it prints that object
 * directly on the detected printer family. Otherwise it hands the job to RecallPrintLastOrderTask.
 * Among the direct printer paths, only the generic ToPrint path receives the gift flag.
 */
package me.torvilix.epos.function.funcs;

import android.view.View;

import com.litesuits.common.utils.VibrateUtil;
import com.tapadoo.alerter.Alerter;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.R;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.db.RecallPrintLastOrderTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.hardware.CreditcardManager;
import me.torvilix.epos.hardware.clover.CloverUtils;
import me.torvilix.epos.hardware.clover.CreditCardService4CloverNative;
import me.torvilix.epos.hardware.igtpv.CreditCardService4TPV;
import me.torvilix.epos.hardware.newcastles.NCSUtils;
import me.torvilix.epos.hardware.paxpositive.CreditCardService4PaxPositive;
import me.torvilix.epos.hardware.printing.CloverTicket;
import me.torvilix.epos.hardware.printing.NCSTicket;
import me.torvilix.epos.hardware.printing.PAXTicket;
import me.torvilix.epos.hardware.printing.PrintMode;
import me.torvilix.epos.hardware.printing.ToPrint;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.utils.BitUtils;

public class RePrintCheckFunction extends AbstractBaseFunction {

    @Override
    public void register(FunctionManager fm) {
        // Code 8902 (PRINT_GIFT_CHECK) marks the reprint as a gift check. That flag is passed to
        // RecallPrintLastOrderTask and ToPrint.
        fm.registerFunction(FunctionList.RE_PRINT_CHECK, this);
        // This raw code runs the same non-gift path as RE_PRINT_CHECK, because isGift is true only
        // when itemLink equals PRINT_GIFT_CHECK.
        fm.registerFunction(332, this);
        fm.registerFunction(FunctionList.PRINT_GIFT_CHECK, this);
    }

    @Override
    public void execute(Button button, View view) {
        try {
            ScreenShowActivity sa = (ScreenShowActivity) ePOSApplication.currentActivity;
            boolean isGift = (button.itemLink == FunctionList.PRINT_GIFT_CHECK) ? true : false;
            // A non-empty current check blocks the reprint with a red Alerter banner and a
            // vibration.
            if (!ePOSApplication.getCurrentOrder().isEmpty()) {
                Alerter.create(sa)
                        .setTitle("Check Is Not Empty!")
                        .setBackgroundColorRes(R.color.material_red_600)
                        .setIcon(R.drawable.ic_error_white_24dp)
                        .show();
                VibrateUtil.vibrate(400);
                return;
            }
            // With fiscal mode on, the task path is always taken, even when lastOrder is cached.
            if (ePOSApplication.lastOrder == null || ePOSApplication.isFiskalTrust) {
                new RecallPrintLastOrderTask(sa, isGift).execute();
                return;
            }

            Order lastOrder = ePOSApplication.lastOrder;
            // The flag is set on the shared cached object, so it stays set for later uses of
            // lastOrder.
            lastOrder.isReprint = true;

            // This order differs from PrintCheckFunction: TPV is tested before NCS, and the PAX
            // branch also initialises the PaxPositive card service when none is current.
            if (CloverUtils.isCLOVERPrinter()) {
                if (CreditcardManager.getCM().currentCS == null)
                    CreditCardService4CloverNative.getInstance().init(null);
                HardwareManager.getHM(ePOSApplication.context).addJob(CloverTicket.getToPrint(lastOrder));
            } else if(NCSUtils.isTPVPrinter()) {
                if (CreditcardManager.getCM().currentCS == null)
                    CreditCardService4TPV.getInstance().init(null);
                CreditCardService4TPV.getInstance().printOrder(lastOrder);
            } else if (NCSUtils.isNCSPrinter()) {
                long mode = BitUtils.setBit(0, NCSTicket.MODE_INVOICE);
                HardwareManager.getHM(ePOSApplication.context).addJob(NCSTicket.getToPrint(lastOrder, mode, -1));
            } else if (NCSUtils.isPAXPrinter()) {
                if (CreditcardManager.getCM().currentCS == null)
                    CreditCardService4PaxPositive.getInstance().init(null);
                long mode = BitUtils.setBit(0, NCSTicket.MODE_INVOICE);
                HardwareManager.getHM(ePOSApplication.context).addJob(PAXTicket.getToPrint(lastOrder, mode, -1));
            } else {
                // Only this generic branch passes isGift; Clover, TPV, NCS and PAX print a normal
                // invoice even for a gift request.
                HardwareManager
                        .getHM(sa)
                        .addJob(ToPrint.getToPrint(lastOrder, PrintMode.PRINT_INVOICE, isGift));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
