/*
 * Shows the processing dialog for a card or X/Z job and the choice of what to do with an order
 * already sent to the terminal. The processing dialog lives in one field, and it is created,
 * replaced and dismissed only inside runnables passed to UIManager.runUI. Both processing variants
 * go through showProcessing, which dismisses any earlier dialog before building the next one, so
 * at most one dialog is tracked. The CANCEL button tells the service first (postCancel) and only
 * then closes the dialog.
 */
package me.torvilix.epos.hardware.ingenico.handler;

import android.app.Activity;
import android.text.Html;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import me.torvilix.epos.StringUtil;
import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.ingenico.CreditCardService4Ingenico;
import me.torvilix.epos.ui.UIManager;

/**
 * Dialogs of the Ingenico service: the processing dialog of a sale or X/Z job, and the choice
 * offered when the order was already sent to the terminal.
 */
public class CreditCardUI {

    private final CreditCardService4Ingenico service;
    /**
     * The current processing dialog, or null once closed; the choosePost dialog is never stored
     * here.
     */
    private MaterialDialog dialog = null;

    public CreditCardUI(CreditCardService4Ingenico service) {
        this.service = service;
    }

    /**
     * Dismisses the dialog and clears the field, so a second call, or a call when nothing is
     * shown, does nothing.
     */
    public void closeDialog() {
        UIManager.runUI(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }

    /**
     * Shows the amount being posted; CANCEL, unless hidden, aborts the job on the terminal.
     */
    public void setupSalesDialog(final boolean hideCancel) {
        // Two lines, each centred in 30 columns: the "Processing" line, then postTotal passed
        // through BeeScale.getValue and formatted with the currency's DecimalFormat.
        String text = "\n    " + StringUtil.centerAdjust("Processing ....\n", 30) + "\n";
        text += StringUtil.centerAdjust("Total :  " + ePOSApplication.currency.getDF()
                .format(BeeScale.getValue(service.creditCardData.postTotal)), 30) + "\n";
        showProcessing(text, hideCancel);
    }

    public void setupXZDialog(String cmd) {
        // Same layout as the sales dialog but with no total, and CANCEL is always offered.
        showProcessing("\n    " + StringUtil.centerAdjust("Processing " + cmd + " ....\n", 30) + "\n", false);
    }

    private void showProcessing(final String text, final boolean hideCancel) {
        UIManager.runUI(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    // The old dialog is dismissed here and the field is overwritten below, so
                    // repeated calls replace the dialog instead of stacking it.
                    dialog.dismiss();
                }
                MaterialDialog.Builder b = new MaterialDialog.Builder(ePOSApplication.currentActivity)
                        .content(text)
                        .theme(Theme.LIGHT)
                        .autoDismiss(false)
                        .cancelable(false);
                if (!hideCancel) {
                    b.negativeText("CANCEL")
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog d, com.afollestad.materialdialogs.DialogAction which) {
                                    // The service is told of the abort before the dialog goes
                                    // away.
                                    service.postCancel();
                                    closeDialog();
                                }
                            });
                }
                dialog = b.build();
                dialog.show();
            }
        });
    }

    /**
     * The order was already sent to the terminal: verify that payment, post a new one, or cancel.
     */
    public void choosePost(final double exchange, final Activity activity) {
        final CharSequence[] items = new CharSequence[]{
                Html.fromHtml("<big><big><b>Verify if payment go through</b></big></big>"),
                Html.fromHtml("<big><big><b>Post New Payment</b></big></big>"),
                Html.fromHtml("<big><big><b>Cancel</b></big></big>")
        };
        new MaterialDialog.Builder(activity)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog d, View view, int i, CharSequence s) {
                        d.dismiss();
                        // Index 0 verifies the earlier payment and index 1 posts again with the
                        // same exchange; index 2 (Cancel) only dismisses.
                        if (i == 0) {
                            service.postVerify();
                        } else if (i == 1) {
                            service.confirmPostSale(exchange);
                        }
                    }
                })
                .build()
                .show();
    }
}
