/*
 * Drives a card terminal for card sales, refunds and terminal reports through EserviceApi, as one
 * shared instance. init reads the terminal address and, once per process, starts a worker thread
 * that builds serviceAPI and then loops in tcpTxComm, plus a one-second timer thread for the
 * dialog countdown. UI calls such as confirmPostSale and postXZ turn requests into strings like
 * "SALE:920" or "REPORT:ZBAL", put them on txQueues and show a progress dialog. Terminal callbacks
 * update or close that shared dialog and, on success, add a tender to the order and save it.
 */
package me.torvilix.epos.hardware.evo;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.internal.MDButton;
import com.litesuits.common.utils.VibrateUtil;
import com.tapadoo.alerter.Alerter;

import valteria.api.PrintoutHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.R;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.SplitInputUtils;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.db.SaveOrderTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.CompleteListener;
import me.torvilix.epos.hardware.ICreditCardService;
import me.torvilix.epos.hardware.alipay.CreditCardService4AliPayPlus;
import me.torvilix.epos.hardware.evo.service.EserviceApi;
import me.torvilix.epos.hardware.evo.service.EserviceApiCallbacksInterface;
import me.torvilix.epos.hardware.evo.service.EserviceApiResult;
import me.torvilix.epos.hardware.evo.service.EserviceApiSettings;
import me.torvilix.epos.hardware.printing.PrintMode;
import me.torvilix.epos.hardware.printing.ToPrint;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.BaseActivity;
import me.torvilix.epos.ui.activity.PaymentFinishOrderUIUpdateEvent;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

public class CreditCardService4EVOLane implements ICreditCardService, EserviceApiCallbacksInterface, CompleteListener {
    public static String TAG = "EVOEVOEVO";
    public static String TAG2 = "EOVEOV";
    public static boolean NEED_LOG = true;
    /**
     * Holds pending terminal jobs as strings; the worker in tcpTxComm blocks on take(). Capacity
     * is 1000, so add throws IllegalStateException once that many jobs are waiting.
     * confirmPostSale clears it before queuing a sale, dropping anything not yet taken.
     */
    public static BlockingQueue<String> txQueues = new ArrayBlockingQueue<>(1000);

    /**
     * Set by the first init call; while it is non-null, later init calls start neither the worker
     * nor the timer thread.
     */
    public static Thread txThread = null;

    public int stage = 0;
    /**
     * Terminal host and port; init overwrites them from the CREDITCARDIP setting before the worker
     * reads them in initService.
     */
    public String IP = "127.0.0.1";
    public int PORT = 1234;
    private static CreditCardService4EVOLane instance = null;

    /**
     * Rate last passed to confirmPostSale; getPostTotal applies it only when above 1e-11, so 0
     * means the total is sent unconverted.
     */
    public double exchangeRate = 0d;
    public Order order = null;
    public boolean useElavon = false;

    /**
     * The action buttons of the current dialog; each setup method fetches them again from the new
     * dialog, releaseLeak sets them to null, and updateMsg checks okButton for null before use.
     */
    MDButton cancelButton;
    MDButton okButton;
    MDButton parkButton;
    /**
     * Amount of the current sale after exchange conversion, signed: positive for a sale, negative
     * for a refund. setupXZDialog resets it to 0 so status updates for reports show no total line,
     * and finishSale records a tender only when it is non-zero.
     */
    public double ordtotal = 0;

    /**
     * Two decimals with an explicit minus sign for negatives, e.g. 12.5 formats as "12.50" and
     * -5.5 as "-5.50".
     */
    public static DecimalFormat DF = new DecimalFormat("###0.00;-###0.00");

    /**
     * When true, confirmPostSale also starts an Alipay+ payment for positive totals; the
     * constructor sets it to false.
     */
    public static boolean ENABLE_ALIPAYPLUS = true;

    /**
     * In-memory trace of queued jobs, serviceAPI calls and library log callbacks; it grows until
     * logTicket writes it to a file and clears it.
     */
    private List<String> logs = new ArrayList<>();
    /**
     * While this is true, checkCardNotWorking reports the terminal as busy.
     */
    public AtomicBoolean isCardWorking = new AtomicBoolean(false);

    /**
     * The one dialog shown at a time; every setup method dismisses the previous one before
     * building a new one, and updateTime, updateMsg and the callbacks all act on whatever it
     * currently holds.
     */
    MaterialDialog dialog = null;

    /**
     * Print flags read once in the constructor from the EVOINV, EVOMERC and EVOCUST settings;
     * finishSale uses them to queue a store invoice and to ask the terminal for customer and
     * merchant tickets.
     */
    private boolean printInvoice = false;
    private boolean printCustomer = false;
    private boolean printMercahnt = false;
    /**
     * Null until the worker's initService creates it, which is why confirmPostSale checks it
     * before reading needRetry.
     */
    private EserviceApi serviceAPI;

    public static CreditCardService4EVOLane getInstance() {
        if (instance == null) {
            instance = new CreditCardService4EVOLane(ePOSApplication.context);
        }
        return instance;
    }



    /**
     * Creates the working folder (one level only, via mkdir) that logTicket writes into, and reads
     * the print flags; settings changed later take effect only in a new instance.
     */
    public CreditCardService4EVOLane(Context context) {
        this.mContext = context;
        File afile = new File(WORKING_FOLDER);
        if (!afile.exists()) afile.mkdir();
        ENABLE_ALIPAYPLUS = false;
        printInvoice = SettingUtils.getInstance().getSetting("EVOINV", false);
        printMercahnt = SettingUtils.getInstance().getSetting("EVOMERC", false);
        printCustomer = SettingUtils.getInstance().getSetting("EVOCUST", false);

    }

    /**
     * Payment method being charged; its Name becomes the order remark and its ids fill the tender
     * in finishSale, so it must be set by init or setMedia before a sale.
     */
    private Media media;

    @Override
    public Media getMedia() {
        return media;
    }

    @Override
    public void setMedia(Media media) {
        this.media = media;
    }

    @Override
    public void init(Media m) {
        this.media = m;
        PreferenceManager.getDefaultSharedPreferences(mContext);

        String terminalAddress = SettingUtils.getInstance().getSetting("CREDITCARDIP", "127.0.0.1:3000");

        String[] ar = terminalAddress.split(":");
        if (ar.length >= 2) {
            this.IP = ar[0];
            try {
                this.PORT = Integer.parseInt(ar[1]);
            } catch (Exception ex) {
            }
        }else{
            this.IP = ar[0];
            this.PORT = 3000;
        }
        // initService catches its own errors, so the worker still reaches tcpTxComm after the
        // two-second wait; if serviceAPI was not created, each job taken there throws and is only
        // logged.
        if (txThread == null) {
            txThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    CreditCardService4EVOLane.this.initService();
                                    Thread.sleep(2000);
                                    CreditCardService4EVOLane.this.tcpTxComm();
                                } catch (Exception ex) {

                                }
                            }
                        }
            );

            txThread.start();

            //UI updates
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(1000);
                            updateTime();
                        } catch (Exception ex) {

                        }
                    }
                }
            }).start();
        }

    }

    /**
     * Copies each entry at the root of the app assets into /sdcard/wbo, overwriting files of the
     * same name, then points PrintoutHandler at that folder and loads EN.LNG. A failed listing
     * leaves the array empty so nothing is copied; a failed copy is only printed and the next
     * entry is tried.
     */
    private void initLanguageFile() {
        AssetManager assetManager = ePOSApplication.context.getAssets();

        String[] files = new String[0];
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (String filename : files) {
            try (InputStream in = assetManager.open(filename);
                 OutputStream out = new FileOutputStream(new File("/sdcard/wbo", filename))) {

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        PrintoutHandler.setLanguageFilesDefaultPath("/sdcard/wbo");
        PrintoutHandler.setupDictionaryFromFile("EN.LNG");

    }


    /**
     * Connection parameters built in initService: terminal IP and port, cash register id "1",
     * language file EN.LNG and this object as the callback receiver.
     */
    private EserviceApiSettings eserviceApiSettings;

    /**
     * The steps run in order: connect, configure the terminal, configure printouts, read terminal
     * information, then copy the language files. An exception skips every step after it. Until
     * serviceAPI is set, confirmPostSale queues the sale, which the worker takes after start-up.
     */
    private void initService() {
        try {
            eserviceApiSettings = new EserviceApiSettings(IP, PORT, "1", "EN.LNG", this);
            serviceAPI = new EserviceApi(eserviceApiSettings.getEserviceApiCallbacksInterface());
            serviceAPI.connectToTerminal(eserviceApiSettings.getIpAddress(), eserviceApiSettings.getIpPort());
            serviceAPI.initializeTerminalSettings(eserviceApiSettings.getCashRegisterId());
            serviceAPI.initializePrintoutSettings("/sdcard/wbo", eserviceApiSettings.getLanguageFileName());
            serviceAPI.performTerminalInformationRead();

            initLanguageFile();
        } catch (Exception ex) {
            Log.e(TAG, "evo service started error " + ex.getMessage());
        }

    }

    @Override
    public void postSale(double exchangeRate, Activity a) {
        confirmPostSale(exchangeRate, a);
    }

    /**
     * Needs media set and a current order; any exception, such as from a null media, is logged and
     * no job is queued.
     */
    public void confirmPostSale(double exchangeRate, Activity a) {
        try {
            employee = ePOSApplication.employee;
            order = ePOSApplication.getCurrentOrder();
            order.remark = media.Name;
            this.exchangeRate = exchangeRate;
            ordtotal = getPostTotal(exchangeRate);

            // A total within 1e-6 of zero is rejected: the device vibrates, an alert shows if an
            // activity is current, and the payment screen is told to refresh without anything
            // being queued.
            if (Math.abs(ordtotal) <= 1e-6) {
                VibrateUtil.vibrate(400);
                BaseActivity ba = ePOSApplication.currentActivity;
                if (ba != null)
                    Alerter.create(ba)
                            .setTitle("Zero Payment Not Allowed!")
                            .setBackgroundColorRes(R.color.material_red_600)
                            .setIcon(R.drawable.ic_error_white_24dp)
                            .show();

                EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
                return;
            }

            // Drops any job still waiting so the sale is the next thing the worker takes.
            txQueues.clear();

            // Converts to minor units by rounding to the nearest cent, after the exchange rate has
            // already been applied. For example, 9.20 * 100 evaluates to 919.9999999999999, which
            // becomes 920. The sign is dropped here and carried by the
            // command name instead: -5.50 becomes "REFUND:550".
            int amt = (int) Math.round(ordtotal * 100);
            if (amt < 0) amt = -amt;

            // An amount of exactly 0 cannot reach here; e.g. an ordtotal of 12.00 gives
            // "SALE:1200".
            String command = ordtotal > 0 ? "SALE" : "REFUND";

            String addsaleCmd = command + ":" + amt;
            Log.e(TAG, "adding job " + addsaleCmd);

            if (ENABLE_ALIPAYPLUS && ordtotal > 0) {
                CreditCardService4AliPayPlus.getInstance().init(this.media);
                CreditCardService4AliPayPlus.getInstance().postSaleFromCreditCard(ordtotal);
            }

            // When the last sale left needRetry set, the job is not queued yet: the verify dialog
            // queues it only when RETRY is pressed, and tcpTxComm passes needRetry through to
            // performSale.
            if (serviceAPI != null && serviceAPI.needRetry) {
                setupVerifyDialog(a, addsaleCmd);
            } else {
                txQueues.add(addsaleCmd);
                setupSalesDialog(a);
            }
        } catch (Exception ex) {
            LogUtils.e(TAG, ex.toString());
        }
    }

    /**
     * Shows a non-cancelable dialog with only RETRY visible; pressing it queues cmd and closes the
     * dialog. COUNT_DOWN is not reset here, so the timer continues from its current value.
     */
    public void setupVerifyDialog(Context context, String cmd) {
        if (dialog != null) {
            releaseLeak();
            if (dialog != null) dialog.dismiss();
            dialog = null;
        }
        String dialogMessage = "\n" + "    " +
                StringUtil.centerAdjust("Result of transaction is unknown " + "\n", 50) + "\n" +
                StringUtil.centerAdjust("Please check connection and then press RETRY ", 50);

        dialog = new MaterialDialog.Builder(context)
                .title("10" )
                .content(dialogMessage)
                .theme(Theme.LIGHT)
                .autoDismiss(false)
                .positiveText("RETRY")
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        txQueues.add(cmd);
                        dialog.dismiss();
                    }
                })
                .build();
        okButton = dialog.getActionButton(DialogAction.POSITIVE);
        okButton.setVisibility(View.VISIBLE);
        okButton.setTextSize(15);

        parkButton = dialog.getActionButton(DialogAction.NEUTRAL);
        parkButton.setVisibility(View.INVISIBLE);
        parkButton.setTextSize(15);

        cancelButton = dialog.getActionButton(DialogAction.NEGATIVE);
        cancelButton.setVisibility(View.INVISIBLE);
        cancelButton.setTextSize(15);

        //set position
        dialog.getTitleView().setGravity(Gravity.RIGHT);
        dialog.getTitleView().setTextSize(15);

        dialog.getContentView().setGravity(Gravity.CENTER);
        dialog.getContentView().setTypeface(null, Typeface.BOLD);
        dialog.getContentView().setTextSize(20);
        dialog.show();
    }

    /**
     * Prefixes the text with PRINT@ and queues it; a full queue throws, which is caught and
     * logged.
     */
    public void print(String cmd) {
        try {
            cmd = "PRINT@" + cmd;
            txQueues.add(cmd);
        } catch (Exception ex) {
            LogUtils.e(TAG, ex.toString());
        }
    }


    /**
     * Returns true when the terminal is free; when isCardWorking is set it vibrates, shows an
     * alert on the current activity and returns false.
     */
    public boolean checkCardNotWorking() {
        if (isCardWorking.get()) {
            VibrateUtil.vibrate(400);
            BaseActivity ba = ePOSApplication.currentActivity;
            if (ba != null)
                Alerter.create(ba)
                        .setTitle("Card Terminal Is Not Ready Yet!")
                        .setBackgroundColorRes(R.color.material_red_600)
                        .setIcon(R.drawable.ic_error_white_24dp)
                        .show();

            return false;
        }
        return true;
    }

    private boolean isOrderScreen() {
        if (ePOSApplication.currentActivity instanceof ScreenShowActivity) {
            return true;
        }
        return false;
    }

    /**
     * Closes the dialog only when the current activity is a ScreenShowActivity; elsewhere the
     * dialog stays up. The refresh event is posted in both cases.
     */
    public void dismissDialog() {

        if (isOrderScreen()) {
            try {
                releaseLeak();
                if (this.dialog != null) this.dialog.dismiss();
                dialog = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
    }

    /**
     * Sets the three button fields to null so they no longer hold the dialog's views; the local
     * lookups have no other effect.
     */
    private void releaseLeak() {
        try {
            if (dialog != null) {
                View button = dialog.getActionButton(DialogAction.NEGATIVE);
                cancelButton = null;
                button = null;

                button = dialog.getActionButton(DialogAction.POSITIVE);
                okButton = null;
                button = null;

                button = dialog.getActionButton(DialogAction.NEUTRAL);
                parkButton = null;
                button = null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the processing dialog showing the total and restarts the 120-second countdown that
     * updateTime shows in the title; CLOSE only dismisses, and Park is hidden.
     */
    public void setupSalesDialog(Context context) {
        if (dialog != null) {
            releaseLeak();
            if (dialog != null)
                dialog.dismiss();
            dialog = null;
        }

        String dialogMessage = "\n" + "    " +
                StringUtil.centerAdjust("Processing ....\n", 30) + "\n" +
                StringUtil.centerAdjust("        Total :    " + DF.format(ordtotal), 30);
        dialog = new MaterialDialog.Builder(context)
                .title("10")
                .content(dialogMessage)
                .theme(Theme.LIGHT)
                .autoDismiss(false)
                .positiveText("CLOSE")
                .neutralText("Park")
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();
        COUNT_DOWN = 120;
        okButton = dialog.getActionButton(DialogAction.POSITIVE);
        okButton.setVisibility(View.VISIBLE);
        okButton.setTextSize(15);

        parkButton = dialog.getActionButton(DialogAction.NEUTRAL);
        parkButton.setVisibility(View.INVISIBLE);
        parkButton.setTextSize(15);

        cancelButton = dialog.getActionButton(DialogAction.NEGATIVE);
        cancelButton.setVisibility(View.INVISIBLE);
        cancelButton.setTextSize(15);


        //set position
        dialog.getTitleView().setGravity(Gravity.RIGHT);
        dialog.getTitleView().setTextSize(15);

        dialog.getContentView().setGravity(Gravity.CENTER);
        dialog.getContentView().setTypeface(null, Typeface.BOLD);
        dialog.getContentView().setTextSize(20);
        dialog.show();
    }

    /**
     * Reads the keyed amount from ePOSApplication.qty: with a decimal currency "1250" is 12.50,
     * with zero decimals it is 1250. An unparsable value leaves 0.
     */
    private double getPostTotal(double exchangeRate) {
        double postTotal = 0;
        try {
            if (ePOSApplication.currency.getDecimal() == 0) {
                postTotal = Double.parseDouble(ePOSApplication.qty);
            } else {
                postTotal = Double.parseDouble(ePOSApplication.qty) / 100;
            }

        } catch (Exception ex) {
        }

        // Zero, or more than is owed, falls back to the balance: e.g. 50.00 keyed against a
        // balance of 30.00 charges 30.00, or the remaining split amount when the order is in split
        // pay.
        if (postTotal == 0 || postTotal > order.getBalance()) {
            if (order.getStatusBit(Order.STATUS_SPLIT_PAY)) {
                postTotal = SplitInputUtils.getRemainBalance();
            } else {
                postTotal = order.getBalance();
            }
        }

        // Rates at or below 1e-11, including 0, mean no conversion; otherwise the converted amount
        // goes through BeeScale.getValue.
        if (exchangeRate > 1e-11) {
            return BeeScale.getValue(postTotal * exchangeRate);
        }
        return postTotal;
    }

    @Override
    public void postVoid(OrderTender tender) {

    }

    @Override
    public void postRefund(OrderTender tender) {

    }

    @Override
    public void postState() {

    }

    @Override
    public void disconnect() {

    }

    @Override
    public void forceCheck() {

    }

    @Override
    public String getLastMsg() {
        return null;
    }

    @Override
    public String getLastTotal() {
        return null;
    }

    @Override
    public String getStringFromUser(String question) {
        return null;
    }

    @Override
    public boolean getBooleanFromUser(String question) {
        return false;
    }

    @Override
    public boolean getCancelRequest() {
        return false;
    }


    public void addTotal(double i) {
    }

    /**
     * Queues "REPORT:" plus the action, e.g. "REPORT:ZBAL", before the dialog is built, so the
     * worker may start on it while the dialog is still being set up.
     */
    @Override
    public void postXZ(String action, Activity a) {
        txQueues.add("REPORT:" + action);
        setupXZDialog(action, a);
    }

    @Override
    public void allowCancelRequest(boolean allow) {

    }

    @Override
    public void printLine(int lineIndex, String line) {

    }

    @Override
    public void setBGMode(boolean bgmode) {

    }

    @Override
    public void updateBtns(String pos, String neg) {
    }

    @Override
    public void logDebug(String msg) {

        addLog("DEBUG:\n" + msg);
    }

    @Override
    public Order getCurrentOrder() {
        return order;
    }

    /**
     * Closes the dialog and, once the order is fully paid, queues an invoice print when receipts
     * are on and no fiscal device is configured, then saves the order as finished; a remaining
     * balance only refreshes the payment screen.
     */
    @Override
    public void success(String msg) {
        if (dialog != null) dialog.dismiss();

        Order o = ePOSApplication.getCurrentOrder();
        if (o.isZeroBalance()) {
            Log.e("TESTCARD", "reciept on " + ePOSApplication.recieptOn);
            if (ePOSApplication.recieptOn) {
                if (!ePOSApplication.hasFiscal && !ePOSApplication.isFiskalTrust) {
                    HardwareManager
                            .getHM(ePOSApplication.context)
                            .addJob(ToPrint.getToPrint(o, PrintMode.PRINT_INVOICE));
                }
            }
            SaveOrderTask st = new SaveOrderTask(o, ePOSApplication.employee, true);
            st.execute();
        } else {
            EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
        }
    }

    @Override
    public void failed(String msg) {

    }


    /**
     * General result from the terminal library: closes the dialog (subject to dismissDialog's
     * activity check) and shows the message for five seconds, passing true on success.
     */
    @Override
    public void onResult(EserviceApiResult evoResult) {
        Log.e(TAG, " on evo result is " + evoResult.getResult() + " " + evoResult.getResultMessage());
        String msg = evoResult.getResultMessage();
        dismissDialog();
        if (evoResult.getResult()) {
            UIManager.alertUI(msg, 5000, true);
        } else {
            UIManager.alertUI(msg, 5000);
        }
    }

    /**
     * On success, reads the transaction result, clears needRetry so the next sale is queued
     * directly, and records the payment through finishSale with "OK". On failure the message is
     * shown and needRetry is left as the library set it.
     */
    @Override
    public void onSaleResult(EserviceApiResult evoResult) {
        if (evoResult.getResult()) {
            serviceAPI.getTerminal().readTransactionResult();
            serviceAPI.needRetry = false;
            finishSale("", "OK");
        } else {
            String msg = evoResult.getResultMessage();
            dismissDialog();
            UIManager.alertUI(msg, 5000);
        }
    }

    /**
     * Each status text replaces the dialog body and hides its CLOSE button.
     */
    @Override
    public void onTerminalStatusChange(String newStatus) {
        Log.e("HKHK", "terminal statrus is " + newStatus);
        updateMsg(newStatus, false);
    }

    /**
     * Report dialog: sets ordtotal to 0 so status updates omit the total, and maps known actions
     * to a message, e.g. "ZBAL" to "Processing Z Report..."; other actions are shown as given.
     * COUNT_DOWN is not reset.
     */
    public void setupXZDialog(String action, Context context) {
        ordtotal = 0;

        if (dialog != null && dialog.isShowing()) {
            if (dialog == null) return;
            releaseLeak();
            dialog.dismiss();
            dialog = null;
        }
        String dialogMessage = action;
        if (action.equalsIgnoreCase("XBAL")) {
            dialogMessage = "\nProcessing X Report...\n";
        } else if (action.equalsIgnoreCase("ZBAL")) {
            dialogMessage = "\nProcessing Z Report...\n";
        } else if (action.equalsIgnoreCase("EOD")) {
            dialogMessage = "\nProcessing EOD Report...\n";
        } else if (action.equalsIgnoreCase("TICKET")) {
            dialogMessage = "\nProcessing Reprint...\n";
        }
        dialog = new MaterialDialog.Builder(context)
                .title("")
                .content(dialogMessage)
                .theme(Theme.LIGHT)
                .autoDismiss(false)
                .positiveText("CLOSE")
                .neutralText("")
                .negativeText("CLOSE")
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(final MaterialDialog dialog) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                })
                .cancelable(false).build();
        okButton = dialog.getActionButton(DialogAction.POSITIVE);
        okButton.setVisibility(View.VISIBLE);
        okButton.setTextSize(15);


        cancelButton = dialog.getActionButton(DialogAction.NEGATIVE);
        cancelButton.setVisibility(View.INVISIBLE);
        cancelButton.setTextSize(15);

        //set position
        dialog.getTitleView().setTextSize(20);
        dialog.getTitleView().setGravity(Gravity.RIGHT);
        dialog.getContentView().setGravity(Gravity.CENTER);
        dialog.getContentView().setTypeface(null, Typeface.BOLD);
        dialog.getContentView().setTextSize(20);
        dialog.show();
    }


    private boolean isXZ(String cmd) {
        if (cmd.equalsIgnoreCase("XBAL") || cmd.equalsIgnoreCase("ZBAL") || cmd.equalsIgnoreCase("EOD")) {
            return true;
        }
        return false;
    }

    /**
     * Checks CMD rather than cmd; tcpTxComm sets CMD to "SALE" for both sale and refund jobs. With
     * "OK" it clears the keyed amount, adds a tender for ordtotal to the order, saves it and runs
     * the configured prints; any other msg is only shown as an alert.
     */
    public void finishSale(String cmd, String msg) {

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (msg.equalsIgnoreCase("OK") && (CMD.startsWith("SALE") || CMD.startsWith("REFUND"))) {
            ePOSApplication.resetQty(ePOSApplication.currentActivity);
            // The tender total is the converted, signed amount, so a refund adds a negative
            // tender; its sn carries the terminal auth code and ePOSApplication.TID.
            if (ordtotal != 0) {
                OrderTender t = new OrderTender();
                t.payID = media.recordID;
                t.reportGroup = media.TotalsMediaID;
                t.name = media.Name;
                t.isTender = true;
                t.orderTime = new Date();
                t.termID = ePOSApplication.termID;
                t.order = order;
                if (t.order.orderTenders == null) {
                    t.order.orderTenders = new ArrayList<>();
                }
                t.total = BeeScale.getValue(ordtotal);
                t.order.orderTenders.add(t);
                t.response = msg;
                t.sn = "AUTH:" + serviceAPI.getAuth() + " TID:" + ePOSApplication.TID;

                try {
                    t.employee_id = ePOSApplication.employee.recordID;
                    t.employee_name = ePOSApplication.employee.FirstName + " " + ePOSApplication.employee.LastName;
                    t.orderTime = new Date();
                    t.vendor = "EVOLANE";
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The third argument is whether the order is now fully paid; the refresh event below
            // is posted only when a balance remains.
            SaveOrderTask st = new SaveOrderTask(order, employee, order.isZeroBalance());
            st.execute();
            Log.e("HKHK", "eVO finish sale " + printInvoice + " " + printCustomer+" "+printMercahnt);
            if (printInvoice) HardwareManager
                    .getHM(ePOSApplication.context)
                    .addJob(ToPrint.getToPrint(order, PrintMode.PRINT_INVOICE));
            // Ticket printing goes through the terminal library with the customer and merchant
            // flags, while the invoice above goes to the store printer.
            if(printCustomer||printMercahnt){
                this.serviceAPI.printTickets(false, printCustomer, printMercahnt);
            }

            if (!order.isZeroBalance()) {
                EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
            }

        } else {
            UIManager.alertUI(msg, 5000);
        }
    }

    /**
     * Folder for ticket logs under external storage, i.e. the external storage root followed by
     * evo3000/.
     */
    private static final String WORKING_FOLDER = Environment.getExternalStorageDirectory() + "/evo3000/";
    private Context mContext;
    private Employee employee;
    /**
     * Seconds left before the dialog times out; setupSalesDialog resets it to 120, and updateTime
     * decrements it on the UI thread.
     */
    private int COUNT_DOWN = 120;

    /**
     * Writes every collected log line to a new file named from site, store number, terminal id and
     * the current time in milliseconds, then clears the list. On failure the error is printed and
     * the lines are kept for the next call.
     */
    public void logTicket() {
        String now = "" + System.currentTimeMillis();
        try {
            this.order = ePOSApplication.getCurrentOrder();
            String path = WORKING_FOLDER + "evo-lane3000-" + ePOSApplication.WBO_SITE_NAME + "-" +
                    ePOSApplication.WBO_STORE_NUMBER + "-" + ePOSApplication.termID + "-" + now + ".log";
            FileWriter fw = new FileWriter(path);
            for (int i = 0; i < logs.size(); i++) {
                fw.append(logs.get(i) + "\n");
            }
            logs.clear();
            fw.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Substring tests on the upper-cased job: "REPORT:zbal" and "REPORT:EOD" both count as Z.
     */
    private boolean isZ(String s) {
        if (s.toUpperCase().contains("ZBAL") || s.toUpperCase().contains("EOD")) {
            return true;
        }
        return false;
    }

    private boolean isReprint(String s) {
        if (s.toUpperCase().contains("REPRINT") || s.toUpperCase().contains("LASTTICKET")) {
            return true;
        }
        return false;
    }

    /**
     * Any job containing TX counts as a transaction detail request; tcpTxComm tests this before
     * reprint and Z, so it wins when several match.
     */
    private boolean isTXDetail(String s) {
        if (s.toUpperCase().contains("TX")) {
            return true;
        }
        return false;
    }


    /**
     * Runs forever on the worker thread, blocking on take() and handling one job at a time, so a
     * job starts only after the previous serviceAPI calls return. Any exception, including one
     * from a null serviceAPI or order, is logged and the loop moves on to the next job.
     */
    public void tcpTxComm() {
        while (true) {
            try {
                String tmp = txQueues.take();
                Log.e(TAG, "getting job " + tmp);

                if (tmp.startsWith("BATCH")) {
                    this.CMD = "BATCH";
                    addLog(tmp);
                    addLog("serviceAPI.performHandleBatch()");
                    serviceAPI.performHandleBatch();
                } else if (tmp.startsWith("REPORT")) {
                    this.CMD = "X";
                    String title = "PED " + (isZ(tmp) ? "Z" : "X") + " Report";
                    addLog(tmp);
                    if (this.isTXDetail(tmp)) {
                        addLog(tmp);
                        addLog("serviceAPI.print");
                        serviceAPI.initReport("Summary");
                        serviceAPI.printCardSetX();
                        serviceAPI.printReport();
                    } else if (this.isReprint(tmp)) {
                        addLog(tmp);
                        addLog("serviceAPI.print");
                        serviceAPI.printTickets(false, true, false);
                    } else if (this.isZ(tmp)) {
                        serviceAPI.performReconciliation();
                        serviceAPI.performHandleBatch();
                        serviceAPI.resetXReport();
                        addLog("serviceAPI.performReconciliation()");
                        addLog(" serviceAPI.performHandleBatch()");
                        addLog(" serviceAPI.resetXReport()");
                    } else {
                        serviceAPI.initReport(title);
                        serviceAPI.printCardSetX();
                        serviceAPI.printX();
                        serviceAPI.printReport();
                        addLog("serviceAPI.initReport(title)");
                        addLog("serviceAPI.printCardSetX()");
                        addLog("serviceAPI.printX()");
                        addLog("serviceAPI.printReport()");

                        this.dismissDialog();
                    }

                } else if (tmp.startsWith("SALE") || tmp.startsWith("REFUND")) {
                    this.CMD = "SALE";
                    Long orderID = order.id;
                    addLog(tmp);
                    addLog("serviceAPI.performSale");
                    // Sends the minor-unit amount after the colon, e.g. "SALE:920" sends "920",
                    // with the order id as an int, the retry flag, and whether it is a refund.
                    serviceAPI.performSale(order.id.intValue(), tmp.split(":")[1], serviceAPI.needRetry, tmp.startsWith("REFUND"));
                }
            } catch (Exception ex) {
                Log.e(TAG, "send data error " + ex.getMessage());
            }
        }
    }


    /**
     * Appends to the in-memory log that logTicket writes out; both the worker thread and library
     * callbacks add lines here.
     */
    public void addLog(String s) {
        this.logs.add(s);
    }

    @Override
    public void logBus(String msg) {
        addLog("BUS:\n" + msg);
    }


    @Override
    public void logComm(String msg) {
        addLog("COMM:\n" + msg);
    }

    @Override
    public void logDev(String msg) {
        addLog("DEV:\n" + msg);
    }

    /**
     * Acts only while a dialog is showing; the decrement and checks are posted to the UI thread.
     * At zero it tries dismissDialog, which closes only on the order screen, then closes any
     * dialog still present and shows a Timeout alert.
     */
    private void updateTime() {
        if (this.dialog != null && this.dialog.isShowing()) {
            UIManager.runUI(new Runnable() {
                @Override
                public void run() {
                    COUNT_DOWN--;
                    if (dialog != null) {
                        dialog.setTitle("Timeout: " + COUNT_DOWN);
                    }
                    if (COUNT_DOWN <= 0) {
                        dismissDialog();
                        if (dialog != null) {
                            releaseLeak();
                            dialog.dismiss();
                            dialog = null;
                        }
                        UIManager.alertUI("Timeout", 5000);
                    }
                }
            });
        }
    }

    /**
     * Replaces the dialog body with msg centred to 60 columns, adding the total line when ordtotal
     * is non-zero; CLOSE is shown only when _showClose is true. The null check is repeated inside
     * because the dialog can be cleared before the posted runnable runs.
     */
    private void updateMsg(String msg, boolean _showClose) {

        if (dialog != null) {
            UIManager.runUI(new Runnable() {
                @Override
                public void run() {
                    String dialogMessage = "\n" + "    " +
                            StringUtil.centerAdjust(msg + "\n", 60) + "\n";
                    if (dialog != null) {
                        if (okButton != null) {
                            okButton.setVisibility(_showClose ? View.VISIBLE : View.INVISIBLE);
                        }

                        if (ordtotal != 0) {
                            dialogMessage = dialogMessage + "\n" +
                                    StringUtil.centerAdjust("        Total :    " + DF.format(ordtotal), 60);
                        }
                        dialog.setContent(dialogMessage);
                    }
                }
            });
        }
    }


    /**
     * Kind of job the worker last took: "BATCH", "X" for any report, or "SALE" for sales and
     * refunds; finishSale requires it to start with SALE or REFUND.
     */
    private String CMD = "";


    private void resetLastPaymentResult() {

    }

}
