/*
 * Handles the broadcasts a card-payment app sends back to the till. For a transaction result, it
 * unpacks and logs the extras and converts amounts from minor units. An approved, non-zero sale
 * may update the stored terminal id, and then a FinishSaleEvent goes either to MasterActivity or
 * onto the EventBus. Declined, zero-amount or response-less results are logged as error tickets.
 * For a batch response, it stores the deferred-authorisation totals in ePOSApplication. It then
 * shows a one-shot upload dialog if SHOW_DEFFER_DIALOG was set beforehand, or else just refreshes
 * the status button.
 */
package me.torvilix.epos.hardware.paxpositive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brivaro.libpositive.PosIntegrate;

import me.torvilix.epos.LogManager;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.utils.SettingsUtils;

import org.greenrobot.eventbus.EventBus;

public class PaxPositiveReceiver extends BroadcastReceiver {

    /**
     * Action name that processResult checks to recognise batch-information broadcasts carrying
     * deferred-authorisation totals.
     */
    public final static String TRANS_IN_BATCH_RESPONSE_EVENT = "com.brivaro.TRANS_IN_BATCH_RESPONSE_EVENT";
    /**
     * Assigned only when the intent carries ReceiverResultType, so without that extra it keeps any
     * value an earlier intent left on this instance, or stays null.
     */
    String resultType;
    /**
     * Shared, optional log sink; most writes below check it for null first.
     */
    public static LogManager logManager;
    /**
     * One-shot request flag: other code sets it before asking for batch info, and the batch branch
     * clears it as soon as it shows the dialog.
     */
    public static boolean SHOW_DEFFER_DIALOG=false;
    private final String HISTORY_REPORTS = "History Reports";
    private final String REPORTS = "Reports";
    private static final String TAG="PAXPAXPAX";
    /**
     * Evaluated once when the class is initialised, so a later change to the GPPAXMC setting is
     * not seen unless this field is reassigned.
     */
    public static boolean DISPLAY_MASTERCARD_VIDEO = SettingUtils.getInstance().getSetting("GPPAXMC",false);
    /**
     * Every exception from processing is caught and logged here, so a malformed broadcast never
     * propagates out of the receiver.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            Log.e(TAG, "received event " + intent.getAction());
            processResult(context, intent);
        }catch(Exception e){
            Log.e(TAG, "on receive error " + e.getMessage());
        }
    }

    private void processResult(final Context context, Intent intent) throws Exception {
        Log.e(TAG, "processResult " + intent.getAction());
        // The TRANSACTION_STATUS and REC_TOTALS actions are matched below but deliberately do
        // nothing.
        if ("com.brivaro.TRANSACTION_RESULT".equals(intent.getAction())) {
            if (intent.hasExtra("ReceiverResultType")) {
                resultType = intent.getStringExtra("ReceiverResultType");
            }
            // Results typed Reports or History Reports are ignored entirely, and so is a null
            // result type; unpackResult must also return non-null before anything is processed.
            if(resultType == null || !resultType.equals(REPORTS)){
                if(resultType == null || !resultType.equals(HISTORY_REPORTS)){
                    if(resultType!=null && PosIntegrate.unpackResult(context,intent)!=null) {
                        try {
                            if (logManager != null) {
                                // The full extras are logged before any decision, so even declined
                                // or empty results leave a trace.
                                logManager.add(new String[]{CreditCardService4PaxPositive.getJson(intent.getExtras())});
                            }
                        } catch (Exception e) {}
                        final boolean transResponse = intent.getBooleanExtra("TransResponse", false);
                        // Falls back to UNKNOWN so the error ticket names built below never
                        // contain null.
                        final String transactionType = intent.getStringExtra("TransType")==null?"UNKNOWN":intent.getStringExtra("TransType");

                        // When TransResponse is false or absent, control skips to the Transaction
                        // not found logging after this block.
                        if (transResponse) {
                            boolean approved = intent.getBooleanExtra("Approved",false);
                            double amount = 0.00;
                            try{
                                // Amount arrives in minor units, e.g. 1250 becomes 12.50 before
                                // BeeScale.getValue; any failure leaves 0.00, which then counts as
                                // not processed.
                                amount = BeeScale.getValue((intent.getLongExtra("Amount",0))/100.00);
                                if (logManager != null) logManager.add(new String[]{"LONG AMT " + amount});
                            }catch(Exception ee){
                                amount = 0.00;
                            }
                            double discount = 0.00;
                            try{
                                // Discount is converted the same way and then negated, e.g. 200
                                // becomes 2.00 and then -2.00.
                                discount = BeeScale.getValue((intent.getLongExtra("Discount",0))/100.00) * -1.0;
                                if (logManager != null) logManager.add(new String[]{"DISCOUNT " + discount});
                            }catch(Exception ee){
                                discount = 0.00;
                            }
                            // An approved result with a zero amount is treated like a decline.
                            if (approved == true && amount!=0.00) {
                                try {
                                    String json = CreditCardService4PaxPositive.getJson(intent.getExtras());
                                    if (logManager != null) logManager.add(new String[]{json});
                                    String newIssueTid = intent.getStringExtra("Tid");
                                    // The terminal id is adopted only when it differs, ignoring
                                    // case, from the current ePOSApplication.TID.
                                    if(newIssueTid != null && !ePOSApplication.TID.equalsIgnoreCase(newIssueTid)) {
                                        try {
                                            // TID and the saved setting are written before
                                            // parsing, so a non-numeric id still updates them even
                                            // though the parse failure leaves termID and BASE_ID
                                            // unchanged.
                                            ePOSApplication.TID = newIssueTid;
                                            SettingsUtils.setValue("TID", newIssueTid);
                                            ePOSApplication.termID = Integer.parseInt(newIssueTid);
                                            // The id is followed by enough zeros to make 14
                                            // digits, e.g. Tid 12345678 (8 chars) gives 6 zeros
                                            // and BASE_ID 12345678000000.
                                            ePOSApplication.BASE_ID = Long.valueOf(newIssueTid+ StringUtil.leftAdjust("0", 14-newIssueTid.length(), "0"));
                                        } catch(Exception ee){}
                                    }

                                    // The event carries the raw Tid extra, the JSON already
                                    // logged, and the signed discount.
                                    FinishSaleEvent finishSaleEvent = new FinishSaleEvent(
                                                intent.getStringExtra("AuthCode")
                                                ,intent.getStringExtra("Tid")
                                                ,intent.getStringExtra("PAN")
                                                 ,json
                                                ,amount
                                            ,discount
                                            ,intent.getStringExtra("Scheme")
                                            ,intent.getStringExtra("cardToken")
                                            ,intent.getStringExtra("UTI")
                                            ,intent.getStringExtra("TransType")
                                            );
                                    // The Mastercard path needs both the setting and "MASTER"
                                    // anywhere in the extras JSON, case-insensitively; the event
                                    // is then handed over through MasterActivity's static field
                                    // instead of being posted.
                                    if(DISPLAY_MASTERCARD_VIDEO && json.toUpperCase().contains("MASTER")) {
                                        MasterActivity.finishSaleEvent = finishSaleEvent;
                                        UIManager.startActivity(MasterActivity.class);
                                    }else  EventBus.getDefault().post(finishSaleEvent);

                                    // Returning here skips the Transaction not found logging
                                    // below.
                                    return;
                                }catch (Exception ee) {
                                    logManager.add(new String[]{"Exception " + ee.getMessage()});
                                    try {
                                        if (logManager != null) {
                                            logManager.add(new String[]{ee.getMessage()});
                                            logManager.logTicket(transactionType + "-ERROR");
                                        }
                                    } catch (Exception iee) {}
                                    return;
                                }
                            } else {
                                // Declines and zero amounts show an alert and log an error ticket,
                                // but post no event.
                                UIManager.alertUI(" Payment not processed! ", 5000);
                                try {
                                    if (logManager != null) {
                                        logManager.add(new String[]{"Payment not processed!"});
                                        logManager.logTicket(transactionType + "-ERROR");
                                    }
                                } catch (Exception e) {}
                                return;
                            }

                        }
                            // Reached only when the result had no TransResponse.
                            Log.i(TAG, "Transaction not found");
                            try {
                                if (logManager != null) {
                                    logManager.add(new String[]{"Transaction not found!"});
                                    logManager.logTicket(transactionType + "-ERROR");
                                }
                            } catch (Exception e) {}

                    }
                }
            }

        } else if ("com.brivaro.TRANSACTION_STATUS".equals(intent.getAction())) {

        } else if ("com.brivaro.REC_TOTALS".equals(intent.getAction())) {

        } else if (TRANS_IN_BATCH_RESPONSE_EVENT.equals(intent.getAction())) {
            // Every batch field defaults to 0 when its extra is missing.
            int deferredCount = intent.getIntExtra("DeferredAuthCount",0);
            // Same minor-unit conversion as the sale amount, e.g. 3000 becomes 30.00.
            double deferredAmt = BeeScale.getValue((intent.getLongExtra("DeferredAuthAmount",0))/100.00);
            int totalTransInBatch = intent.getIntExtra("TransInBatch",0);
            Log.e(TAG, "Deferred Auth Count " + deferredCount);
            // With no deferred authorisations, both display strings are cleared rather than set to
            // zero.
            if(deferredCount>0) {
                ePOSApplication.PAX_DEFFER_COUNT = ""+deferredCount;
                // Formatted with the currency's DecimalFormat; the dialog below shows the raw
                // double instead.
                ePOSApplication.PAX_DEFFER_AMOUNT = ePOSApplication.currency.getDF().format(deferredAmt);
            } else {
                ePOSApplication.PAX_DEFFER_COUNT = "";
                ePOSApplication.PAX_DEFFER_AMOUNT = "";
            }

            // The dialog is shown only once per request, because the flag is cleared before it is
            // displayed.
            if (SHOW_DEFFER_DIALOG) {
                SHOW_DEFFER_DIALOG = false;
                String msg = "Deferred Auth Count     "+StringUtil.rightAdjust(""+deferredCount,12)
                        +"\nDeferred Auth Amount    "+ StringUtil.rightAdjust(""+deferredAmt,10)
                        +"\nTransactions in Batch    "+StringUtil.rightAdjust(""+totalTransInBatch,12)+"\n";
                UIManager.showMessageInUI(ePOSApplication.currentActivity,"Batch Information", msg,
                        "Press to upload sales", new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // The button press refreshes the status button and then starts the
                                // sales upload.
                                DeferrButtonUpdator.updateStatusButton();
                                CreditCardService4PaxPositive.getInstance().postSubmitSales();
                            }
                        }
                );
            }else DeferrButtonUpdator.updateStatusButton();

        }
    }

    private void updateConfig(String eventData)  {
    }

}
