/*
 * Keeps the order, cashier and total of the card job in progress between postSale and the status
 * broadcast, so that handleResultIntent can build the tender when the payment app reports back.
 * init must run before a sale, because it sets the media the tender is built from and registers
 * the receiver. postXZ clears the order, so a report's result only shows its message. An accepted
 * sale result adds one OrderTender, clears the order and saves it with SaveOrderTask, so a
 * repeated broadcast finds no order and adds nothing.
 */
package me.torvilix.epos.hardware.evopax;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.db.SaveOrderTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.paxpositive.CreditCardService4PaxPositive;
import me.torvilix.epos.hardware.BaseCardService;
import me.torvilix.epos.hardware.evopax.domain.ActionType;
import me.torvilix.epos.hardware.evopax.domain.Constants;
import me.torvilix.epos.hardware.evopax.domain.TargetApplication;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.PaymentFinishOrderUIUpdateEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Card payments through the EVO payments app on the same device: each job is an intent to that
 * app, and its result comes back as the TRANSACTION_STATUS broadcast, which
 * TransactionStatusReceiver hands to handleResultIntent.
 */
public class CreditCardService4EVOPAX extends BaseCardService {

    public static DateFormat DAYF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private static CreditCardService4EVOPAX instance;

    /**
     * Null until connect runs; this guards against registering a second receiver.
     */
    private TransactionStatusReceiver receiver;
    private Employee employee;
    /**
     * The signed total of the last sale request, where a negative value means a return;
     * getLastTotal reports it.
     */
    private double ordtotal;
    private String lastMsg = "";
    /**
     * The slip number from the last accepted result that carried one; LASTTICKET asks for a copy
     * of it, and it is empty before any such result.
     */
    private String lastSlip = "";

    public static CreditCardService4EVOPAX getInstance() {
        if (instance == null) {
            instance = new CreditCardService4EVOPAX();
        }
        return instance;
    }

    /**
     * Registers the receiver for the payment app's status broadcasts, once.
     */
    public void connect() {
        if (receiver == null) {
            receiver = new TransactionStatusReceiver();
            // exported: the status comes from the payment app (targetSdk 34 needs the flag)
            ContextCompat.registerReceiver(ePOSApplication.context, receiver,
                    new IntentFilter(Constants.ACTION_TRANSACTION_STATUS), ContextCompat.RECEIVER_EXPORTED);
        }
    }

    /**
     * Prints the bitmap on the PAX terminal's own printer (its device layer, as PAX Positive
     * prints), then feeds the paper by feed dot lines.
     */
    public void print(Bitmap bitmap, int feed) {
        CreditCardService4PaxPositive.getInstance().print(bitmap, feed);
    }

    @Override
    public void init(Media media) {
        this.media = media;
        // connect registers only once, so calling init again for another media does not add a
        // receiver.
        connect();
    }

    @Override
    public void postSale(double exchange, Activity activity) {
        employee = ePOSApplication.employee;
        order = ePOSApplication.getCurrentOrder();
        ordtotal = getPostTotal(exchange);
        // Totals within 1e-6 of zero count as zero, which absorbs double rounding; the payment
        // screen is still told to finish so it does not wait for a result.
        if (Math.abs(ordtotal) <= 1e-6) {
            UIManager.alertUI("Zero Payment Not Allowed!", 3000);
            EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
            return;
        }
        Bundle extras = new Bundle();
        extras.putString(Constants.TRANSACTION_AMOUNT_KEY, "" + minorUnits(ordtotal));
        extras.putString(Constants.REFERENCE_ID_KEY, "" + order.id);
        // The sign picks the action: a negative total asks the payment app for a return, and any
        // other total asks for a purchase.
        perform(activity, ordtotal < 0 ? ActionType.TR_RETURN : ActionType.TR_PURCHASE, extras);
    }

    @Override
    public void postXZ(String command, Activity activity) {
        // With no order, handleResultIntent treats the report's result as message-only rather than
        // as a sale.
        order = null;
        Bundle extras = new Bundle();
        if ("XBAL".equalsIgnoreCase(command)) {
            // XBAL is the report with its reset extra set to "0"; ZBAL and EOD both run a
            // reconciliation.
            extras.putString(Constants.REPORT_RESET_KEY, "0");
            perform(activity, ActionType.TR_REPORT, extras);
        } else if ("ZBAL".equalsIgnoreCase(command) || "EOD".equalsIgnoreCase(command)) {
            perform(activity, ActionType.TR_RECON, extras);
        } else if ("LASTTICKET".equalsIgnoreCase(command)) {
            // This is empty until an accepted result has carried a slip number.
            extras.putString(Constants.SLIP_NUMBER_KEY, lastSlip);
            perform(activity, ActionType.TR_TICKET_COPY, extras);
        } else if ("CHECKTICKET".equalsIgnoreCase(command)) {
            perform(activity, ActionType.TR_TICKET_COPY_EOD, extras);
        } else {
            // Unknown commands only show this alert, and nothing is sent to the payment app.
            UIManager.alertUI("Not Supported", 3000);
        }
    }

    /**
     * Builds an explicit intent to the EVO payments app's class. The type's constant fields go in
     * before the caller's extras, so a caller extra with the same key overrides them. A failure to
     * start the app only sets and shows lastMsg.
     */
    private void perform(Activity activity, ActionType type, Bundle extras) {
        TargetApplication app = TargetApplication.EVO_PAYMENTS_APP;
        Intent intent = new Intent(Constants.ACTION_PERFORM_TRANSACTION);
        intent.setClassName(app.getPackageName(), app.getClassName());
        intent.putExtra(Constants.TRANSACTION_TYPE_KEY, type.getId());
        if (type.getConstantFields() != null) {
            intent.putExtras(type.getConstantFields()); // the copy type of a ticket copy
        }
        intent.putExtras(extras);
        try {
            activity.startActivity(intent);
        } catch (Exception ex) {
            lastMsg = "Payment app not found";
            UIManager.alertUI(lastMsg, 5000);
        }
    }

    /**
     * A result for a sale adds the card tender and saves the order; a refused, cancelled or
     * unconnected result is shown to the cashier. Report results only show their outcome.
     */
    public void handleResultIntent(Intent intent) {
        // The observer sees each result, refusals included, before this method decides anything.
        TransactionStatusObserver.getInstance().handleIntent(intent);
        String result = intent.getStringExtra(Constants.TRANSACTION_RESULT_KEY);
        // A null result also takes this path, because equals on the constant returns false.
        if (!Constants.TRANSACTION_RESULT_OK.equals(result)) {
            lastMsg = getResultText(result, intent.getStringExtra(Constants.ERROR_MESSAGE_KEY));
            UIManager.alertUI(lastMsg, 5000);
            return;
        }
        lastMsg = Constants.TRANSACTION_ACCEPTED_TEXT;
        // The previous slip number is kept when this result carries none.
        if (intent.getStringExtra(Constants.SLIP_NUMBER_KEY) != null) {
            lastSlip = intent.getStringExtra(Constants.SLIP_NUMBER_KEY);
        }
        // No order means the result belongs to a report or arrived after the sale was already
        // recorded, so only the message is shown.
        if (order == null) {
            UIManager.alertUI(lastMsg, 3000);
            return;
        }
        ePOSApplication.resetQty(ePOSApplication.currentActivity);
        OrderTender t = new OrderTender();
        t.payID = media.recordID;
        t.reportGroup = media.TotalsMediaID;
        t.name = media.Name;
        t.isTender = true;
        t.orderTime = new Date();
        t.termID = ePOSApplication.termID;
        t.order = order;
        if (order.orderTenders == null) {
            order.orderTenders = new ArrayList<>();
        }
        t.total = BeeScale.getValue(ordtotal);
        order.orderTenders.add(t);
        // The whole result bundle is kept on the tender as key=value; pairs.
        t.response = toText(intent.getExtras());
        // For example "AUTH:0042 TID:T1"; a missing extra shows as the text null.
        t.sn = "AUTH:" + intent.getStringExtra(Constants.AUTHORIZATION_CODE_KEY)
                + " TID:" + intent.getStringExtra(Constants.TERMINAL_ID_KEY);
        t.vendor = "EVOPAX";
        if (employee != null) {
            t.employee_id = employee.recordID;
            t.employee_name = employee.FirstName + " " + employee.LastName;
        }
        // The order is cleared before saving, so a duplicate broadcast finds no order and cannot
        // add a second tender.
        Order saved = order;
        order = null;
        new SaveOrderTask(saved, employee, saved.isZeroBalance()).execute();
        // The finish event is posted only when the order still has a balance after this tender.
        if (!saved.isZeroBalance()) {
            EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
        }
    }

    /**
     * A non-empty error message from the payment app wins. Otherwise the result code picks a fixed
     * text, and unknown or null codes fall back to the refused text.
     */
    private static String getResultText(String result, String error) {
        if (error != null && error.length() > 0) return error;
        if (Constants.TRANSACTION_RESULT_REFUSED.equals(result)) return Constants.TRANSACTION_REFUSED_TEXT;
        if (Constants.TRANSACTION_RESULT_CANCELLED.equals(result)) return Constants.TRANSACTION_CANCELLED_TEXT;
        if (Constants.TRANSACTION_RESULT_NO_CONNECTION.equals(result)) return Constants.TRANSACTION_NO_CONNECTION_TEXT;
        return Constants.TRANSACTION_REFUSED_TEXT;
    }

    /**
     * Flattens each extra in the bundle's key order, for example "a=1;b=x;". A null bundle gives
     * an empty string.
     */
    private static String toText(Bundle b) {
        StringBuilder sb = new StringBuilder();
        if (b != null) {
            for (String key : b.keySet()) {
                sb.append(key).append('=').append(b.get(key)).append(';');
            }
        }
        return sb.toString();
    }

    @Override
    public String getLastMsg() {
        return lastMsg;
    }

    @Override
    public String getLastTotal() {
        // The text of the last sale's signed total, for example "-12.5" for a return, or "0.0"
        // before any sale.
        return "" + ordtotal;
    }
}
