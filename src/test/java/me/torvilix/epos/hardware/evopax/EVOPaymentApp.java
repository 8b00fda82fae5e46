package me.torvilix.epos.hardware.evopax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.evopax.domain.ActionType;
import me.torvilix.epos.hardware.evopax.domain.Constants;

/**
 * Stand-in for the EVO payment app of the device (not in this host): it takes the transaction
 * intent the till starts and answers with the TRANSACTION_STATUS broadcast the real app sends,
 * approving the amount it was sent unless that amount (minor units) is the one set to decline.
 */
public class EVOPaymentApp {
    public String decline;
    public final List<Intent> requests = new ArrayList<>();
    private int slip = 100;

    /** Answers the intents started for the payment app; whether n were answered so far. */
    public boolean answers(int n) {
        while (answer()) ;
        return requests.size() >= n;
    }

    private boolean answer() {
        Application app = RuntimeEnvironment.getApplication();
        Intent in = shadowOf(ePOSApplication.currentActivity).getNextStartedActivity(); // the till's screen starts it
        if (in == null) return false;
        if (!Constants.ACTION_PERFORM_TRANSACTION.equals(in.getAction())
                || !"com.evopayments.payiso".equals(in.getComponent().getPackageName())) return true;
        requests.add(in);
        int type = in.getIntExtra(Constants.TRANSACTION_TYPE_KEY, 0);
        String amount = in.getStringExtra(Constants.TRANSACTION_AMOUNT_KEY);
        Intent out = new Intent(Constants.ACTION_TRANSACTION_STATUS);
        out.putExtra(Constants.TRANSACTION_TYPE_KEY, ActionType.getActionName(type));
        if (amount != null && amount.equals(decline)) {
            out.putExtra(Constants.TRANSACTION_RESULT_KEY, Constants.TRANSACTION_RESULT_REFUSED);
            out.putExtra(Constants.ERROR_MESSAGE_KEY, "Card declined by issuer");
        } else {
            out.putExtra(Constants.TRANSACTION_RESULT_KEY, Constants.TRANSACTION_RESULT_OK);
            out.putExtra(Constants.TERMINAL_ID_KEY, "EVO00042");
            if (amount != null) { // a transaction gets its slip
                out.putExtra(Constants.SLIP_NUMBER_KEY, "" + ++slip);
                out.putExtra(Constants.TRANSACTION_AMOUNT_RESULT_KEY, amount);
                out.putExtra(Constants.AUTHORIZATION_CODE_KEY, String.format("%06d", (slip * 7919 + amount.length()) % 1000000));
                out.putExtra(Constants.MASKED_CARD_NUMBER_KEY, "************4242");
            }
        }
        app.sendBroadcast(out);
        return true;
    }
}
