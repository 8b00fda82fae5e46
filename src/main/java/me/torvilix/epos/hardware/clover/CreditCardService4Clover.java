/*
 * Drives a USB-attached card terminal through the remote connector SDK for card sales, manual
 * refunds, last-payment lookups and settlement reports, and writes the outcome back onto the
 * current order. Callers queue a request string onto inQueues; one worker thread sends the
 * matching SDK call, and the listener registered in connect receives the terminal's answers on SDK
 * threads. Those answers are posted to the main looper, where they update the single shared
 * progress dialog and then either stamp and save the paid order or drop its last tender. Most
 * state lives in public fields shared by the worker, the listener and the UI: the order, ordtotal,
 * txn, authCode, the dialog and several AtomicBoolean flags. init must run before any sale so that
 * the worker and the welcome-screen executor exist, and connect must reach onDeviceReady before
 * postSale will send anything.
 */
package me.torvilix.epos.hardware.clover;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.internal.MDButton;
import com.calvotro.remote.Challenge;
import com.calvotro.remote.client.CloverConnector;
import com.calvotro.remote.client.CloverDeviceConfiguration;
import com.calvotro.remote.client.DefaultCloverConnectorListener;
import com.calvotro.remote.client.ICloverConnector;
import com.calvotro.remote.client.ICloverConnectorListener;
import com.calvotro.remote.client.MerchantInfo;
import com.calvotro.remote.client.USBCloverDeviceConfiguration;
import com.calvotro.remote.client.messages.CloverDeviceEvent;
import com.calvotro.remote.client.messages.ConfirmPaymentRequest;
import com.calvotro.remote.client.messages.ManualRefundRequest;
import com.calvotro.remote.client.messages.ManualRefundResponse;
import com.calvotro.remote.client.messages.PrintManualRefundDeclineReceiptMessage;
import com.calvotro.remote.client.messages.PrintManualRefundReceiptMessage;
import com.calvotro.remote.client.messages.PrintPaymentDeclineReceiptMessage;
import com.calvotro.remote.client.messages.PrintPaymentReceiptMessage;
import com.calvotro.remote.client.messages.RetrievePaymentRequest;
import com.calvotro.remote.client.messages.RetrievePaymentResponse;
import com.calvotro.remote.client.messages.SaleRequest;
import com.calvotro.remote.client.messages.SaleResponse;
import com.litesuits.common.utils.VibrateUtil;
import com.tapadoo.alerter.Alerter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.R;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.db.SaveOrderTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.ICreditCardService;
import me.torvilix.epos.hardware.printing.PrintMode;
import me.torvilix.epos.hardware.printing.ToPrint;
import me.torvilix.epos.service.db.IDType;
import me.torvilix.epos.service.db.SPIDUtils;
import me.torvilix.epos.ui.activity.PaymentFinishOrderUIUpdateEvent;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Card-terminal implementation of ICreditCardService; every member works on shared instance fields
 * plus the static connector, so one instance serves the whole app.
 */
public class CreditCardService4Clover  implements ICreditCardService {
    private static final String HEXES = "0123456789ABCDEF";
    private static final String TAG = "CLOVERCARD";
    private static final String APP_ID = "com.cloverconnector.java.simple.sample:2.0.0";
    public static final int TOTAL_HANDSHAKE_FAILED_RETRY = 20;

    /**
     * Lazily created by getInstance; the constructor stays public, so other instances can still be
     * built, though they all share the static cloverConnector.
     */
    public static CreditCardService4Clover instance;
    /**
     * Formats amounts with at least one integer digit and exactly two decimals, with a leading
     * minus for negatives; 8.5 becomes "8.50" and -3 becomes "-3.00".
     */
    public static DecimalFormat DF = new DecimalFormat("###0.00;-###0.00");

    /**
     * Last activity event the terminal reported; the main-thread runnable in onDeviceActivityStart
     * reads this field when it runs, so it shows the newest event.
     */
    public CloverDeviceEvent deviceEvent;
    MDButton cancelButton;

    /**
     * Builds the instance on first use with the application context. Later calls return that same
     * object whatever context was passed before.
     */
    public static CreditCardService4Clover getInstance(){
        if(instance==null){
            instance = new CreditCardService4Clover(ePOSApplication.context);
        }
        return instance;
    }
    private Context mContext;
    public CreditCardService4Clover(Context context){
        mContext = context;
    }

    /**
     * Requests for the worker thread started in init; it blocks on take(). Capacity is 1000, and
     * add() throws IllegalStateException when the queue is full. The other three queues are only
     * cleared in the shown code.
     */
    public BlockingQueue<String> inQueues = new ArrayBlockingQueue<String>(1000);
    public BlockingQueue<String> outQueues = new ArrayBlockingQueue<String>(1000);
    public BlockingQueue<String> txQueues = new ArrayBlockingQueue<String>(1000);
    public BlockingQueue<String> stateQueues = new ArrayBlockingQueue<String>(1000);

    /**
     * lastMsg and lastTotal hold the outcome for callers that are not watching the dialog
     * (background mode or another screen); the handle* methods set them to "CANCELED"/"FAILED" and
     * a "Total: ..." line, and finishSale resets them after a fully paid order.
     */
    public String lastMsg = "";

    public String lastMsgWithSeconds = "";
    public String lastTotal = "";

    public int stage = 0;
    public int TIMEOUT_COUNT = 60;
    public AtomicBoolean needCheckState = new AtomicBoolean(false);
    public AtomicBoolean deviceReady = new AtomicBoolean(false);
    /**
     * When true, the handle* methods record lastMsg/lastTotal instead of rewriting the dialog,
     * finishSale leaves the dialog open, and markFailed does nothing.
     */
    public AtomicBoolean isBGMode = new AtomicBoolean(false);
    public AtomicBoolean stateMode = new AtomicBoolean(false);
    public AtomicBoolean globalCardProcceed = new AtomicBoolean(false);
    public AtomicBoolean isUpdatingBtn = new AtomicBoolean(false);
    /**
     * Selects the worker's sale/refund branch; confirmPostSale sets it true and postXZ sets it
     * false. It also decides whether a worker exception is shown to the user.
     */
    public AtomicBoolean salesMode = new AtomicBoolean(false);

    public boolean cancelNow = false;
    public boolean firstStageCancel = false;
    private Media media;
    private Employee employee;


    public Thread commportThread = null;
    public Thread resultThread = null;
    public Thread txThread = null;

    private boolean is350;
    private String port;


    public boolean needSign = false;
    /**
     * Amount to charge by card in major units: the order's last tender total, converted by
     * exchangeRate when a rate is given. buildSalesRequest turns it into cents.
     */
    public double ordtotal ;

    public double exchangeRate=0;
    /**
     * Static, so disconnect and connect on any instance replace the one connector every instance
     * uses. It is null between disconnect and the next connect.
     */
    private static ICloverConnector cloverConnector;
    private ICloverConnectorListener listener = null;

    private int COLOR_PROCESSING = Color.rgb(211, 107, 32);
    private int COLOR_RECALLABLE = Color.RED;

    public String mode = "350";
    public String authCode = "";
    public String slipNumber = "";
    public String cardCompany = "";
    public String ttid = "";
    public String ticket_authcode = "";
    public String ticket_table_23 = "";
    public String ticket_total = "";
    public boolean ticket_void = false;

    public String cashback = "";
    public String cardtotal = "";
    /**
     * External ID of the most recent sale request, assigned inside buildSalesRequest; the
     * retrieve-payment path sends it to look that sale up again.
     */
    public String txn = "";
    public Order order = null;

    public boolean useElavon=false;

    public String ELAVON_IP= "";
    public int ELAVON_GET_STATE_PORT = 5189;
    public int ELAVON_TX_PORT = 5188;
    public int ELAVON_SETTLEMENT_PORT =5191;
    private ExecutorService executorService;


    @Override
    public void setMedia(Media media) {
        this.media = media;
    }

    @Override
    public void init(Media media) {
        LogUtils.e(TAG,"init inqueues " +media.Name);
        this.media = media;
        // worker thread that sends queued requests to the terminal
        commportThread = new Thread(new Runnable() {
            @Override
            public void run() {
                    // Never exits; each failure is caught per message, so one bad request does not
                    // stop later ones.
                    while(true){
                        try{
                            // The text of a sale message (ordtotal as a string) is never parsed.
                            // Only the two ticket keywords are compared, and the sale itself is
                            // built from the current order and the ordtotal field.
                            String msg = inQueues.take();
                            LogUtils.e(TAG,"inqueue "+msg);


                            // "LASTTICKET" and the verify's "CHECKTICKET" ask the terminal for the last
                            // sale's payment (external ID txn). Only a queued sale goes to the
                            // sale/refund branch below.
                            if("LASTTICKET".equalsIgnoreCase(msg) || "CHECKTICKET".equalsIgnoreCase(msg)){
                                RetrievePaymentRequest request = new RetrievePaymentRequest(txn);
                                cloverConnector.retrievePayment(request);

                            }else if(salesMode.get()) {
                                // Re-reads the app's current order at send time and overwrites the
                                // field, so the listener callbacks and finishSale work on the
                                // order that was actually charged.
                                order =  ePOSApplication.getCurrentOrder();

                                cloverConnector.showWelcomeScreen();
                                // The sign of the whole order total picks the call. A positive
                                // total charges ordtotal as a sale; a zero or negative total sends
                                // a manual refund for the whole order total. For example, a total
                                // of -4.25 refunds 425 cents.
                                if(order.getTotal(false)>0.0d) {
                                    SaleRequest req = buildSalesRequest(order);
                                    cloverConnector.sale(req);
                                }else {
                                    ManualRefundRequest refundRequest = buildRefund(order);
                                    cloverConnector.manualRefund(refundRequest);
                                }
                            }

                            LogUtils.e(TAG,"finished send sale");


                        }catch (Exception e){
                            LogUtils.e(TAG,"went wrong "+e.getMessage());
                            // Only a failure during a sale is shown to the user. It is posted to
                            // the main looper because updateOrderScreen touches views and the
                            // current Activity.
                            if(salesMode.get()){
                                final String reason = "Card Payment Failed: " + e.getMessage();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateOrderScreen(reason);
                                    }
                                });
                            }
                        }
                    }
            }
        });
        commportThread.start();
        // Created after the worker starts. showWelcomeScreenLater submits to this executor, so the
        // sale and refund success callbacks depend on init having completed.
        executorService = Executors.newSingleThreadExecutor();


    }


    @Override
    public void disconnect(){
        if(cloverConnector!=null){
            cloverConnector.showWelcomeScreen();
            deviceReady.set(false);

            cloverConnector.removeCloverConnectorListener(listener);
            cloverConnector.dispose();
            cloverConnector = null;
        }
    }


    @Override
    public Media getMedia() {
        return media;
    }

    /**
     * Null-tolerant update of the shared dialog's text; callbacks that arrive after the dialog was
     * dismissed and set to null are silently ignored.
     */
    private void setContent(MaterialDialog dialog, String s) {
        if ((dialog != null) && (s != null))
            dialog.setContent(s);
    }


    /**
     * Always tears down any existing connector first, then builds a new USB connector and listener
     * and starts the connection. deviceReady turns true only later, when onDeviceReady fires. Any
     * exception is only logged.
     */
    public void connect(){
        Log.e(TAG,"trying connect");
        try{
            // After this the static connector is null, so the block below always builds a fresh
            // connector unless disconnect itself threw.
            disconnect();

            if(cloverConnector==null){
                Log.e(TAG,"start connect clover");
                cloverConnector = new CloverConnector(getUSBConfiguration());
                // The callbacks run on SDK threads. Every UI change is posted to the main looper,
                // and the fields they set (authCode, deviceEvent) are read there.
                listener = new DefaultCloverConnectorListener(cloverConnector) {
                    // Clearing deviceReady here makes the next postSale warn the user and call
                    // connect instead of queuing a sale.
                    @Override
                    public void onDeviceDisconnected() {
                        Log.e(TAG,"device disconnected");
                        cloverConnector.showWelcomeScreen();
                        deviceReady.set(false);
                    }

                    @Override
                    public void onDeviceConnected() {
                        Log.e(TAG,"device connected");
                        cloverConnector.showWelcomeScreen();
                    }

                    // The only place deviceReady becomes true; onDeviceConnected alone is not
                    // enough for postSale to proceed.
                    @Override
                    public void onDeviceReady(MerchantInfo merchantInfo) {
                        Log.e(TAG,"ready");
                        deviceReady.set(true);
                        cloverConnector.showWelcomeScreen();
                    }

                    @Override
                    public void onPrintManualRefundReceipt(PrintManualRefundReceiptMessage printRequest) {

                        super.onPrintManualRefundReceipt(printRequest);
                        Log.e(TAG,printRequest.toString());
                    }

                    @Override
                    public void onPrintManualRefundDeclineReceipt(PrintManualRefundDeclineReceiptMessage printRequestMessage) {

                        LogUtils.e(TAG,printRequestMessage.toString());
                    }

                        @Override
                    public void onPrintPaymentReceipt(PrintPaymentReceiptMessage printRequestMessage) {
                        super.onPrintPaymentReceipt(printRequestMessage);
                        LogUtils.e(TAG,printRequestMessage.toString());

                    }

                    @Override
                    public void onPrintPaymentDeclineReceipt(PrintPaymentDeclineReceiptMessage printRequestMessage) {
                        super.onPrintPaymentDeclineReceipt(printRequestMessage);
                        LogUtils.e(TAG,printRequestMessage.toString());

                    }

                    // Mirrors each terminal prompt into the open dialog so the cashier sees what
                    // the customer is asked; exceptions from the UI update are printed and
                    // ignored.
                    @Override
                    public void onDeviceActivityStart(CloverDeviceEvent deviceEvent) {
                        CreditCardService4Clover.this.deviceEvent= deviceEvent;
                        LogUtils.e(TAG,"device event"+CreditCardService4Clover.this.deviceEvent.getMessage() +" "+CreditCardService4Clover.this.deviceEvent.getEventState().toString());


                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String msg = "\n" + CreditCardService4Clover.this.deviceEvent.getMessage()  + "\n";
                                    setContent(dialog, msg);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    // Answer to a LASTTICKET/CHECKTICKET lookup: shows the found payment's auth
                    // code, or the failure reason, in the dialog. The order is not changed.
                    @Override
                    public void onRetrievePaymentResponse(final RetrievePaymentResponse response) {
                        super.onRetrievePaymentResponse(response);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                setContent(dialog, "\n" + (response.isSuccess() ? "Last Ticket AC:"
                                        + response.getPayment().getCardTransaction().getAuthCode() : response.getReason()) + "\n");
                            }
                        });

                    }

                    // Challenges are only logged; sale requests set automatic acceptance of
                    // payment confirmations in buildSalesRequest.
                    @Override
                    public void onConfirmPaymentRequest(ConfirmPaymentRequest request) {
                        Challenge[] challenges = request.getChallenges();
                        for (int i = 0; i < challenges.length; i++) {
                            LogUtils.e(TAG,"challenge is "+challenges[i].message);
                        }
                    }

                    // Refund outcome. On success, authCode is taken from the credit's card
                    // transaction and finishSale records it on the order. On failure, the reason
                    // is shown and the last tender is rolled back through updateOrderScreen.
                    @Override
                    public void onManualRefundResponse(final ManualRefundResponse response) {
                        if(response.isSuccess()){
                            // Scheduled before the main-thread work; it resets the terminal's
                            // screen two seconds later on the executor, independent of the order
                            // update.
                            showWelcomeScreenLater();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    authCode = response.getCredit().getCardTransaction().getAuthCode();
                                    finishSale();
                                }
                            });
                        }else{
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    String msg = response.getReason();
                                    updateOrderScreen(msg);
                                }
                            });
                        }


                    }

                    // Sale outcome, handled the same way as a refund, except that the auth code
                    // comes from the payment's card transaction.
                    @Override
                    public void onSaleResponse(final SaleResponse response) {
                        LogUtils.e(TAG,"respnse "+response.isSuccess()+" " +response.getMessage());
                        if(response.isSuccess()){
                            try{
                                showWelcomeScreenLater();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                    authCode = response.getPayment().getCardTransaction().getAuthCode();
                                        finishSale();
                                    }
                                });
                                LogUtils.e(TAG, "close putted " + outQueues.size());

                            }catch (Exception e){
                                LogUtils.e(TAG,e.getMessage());
                            }
                        }else{
                            LogUtils.e(TAG," reason "+response.getReason());
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    String resp = response.getReason();
                                    updateOrderScreen(resp);
                                }
                            });
                        }
                    }
                };
                // Registered before initializeConnection, so the connection callbacks above reach
                // this listener.
                cloverConnector.addCloverConnectorListener(listener);

                cloverConnector.initializeConnection();
                Log.e(TAG,"finish connect");
            }

        }catch(Exception e){
                Log.e(TAG,e.getMessage());

        }
    }

    /**
     * Runs on the single-thread executor from init, so the two-second wait never blocks the main
     * or worker thread. Successive calls run one after another.
     */
    private void showWelcomeScreenLater() {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try{
                    Thread.sleep(2000);
                    cloverConnector.showWelcomeScreen();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Failure path: closes the dialog, vibrates, shows a red alert for ten seconds, reopens the
     * order, drops the tender that was being paid and refreshes the order screen. If the current
     * Activity is not a ScreenShowActivity, the cast throws and is caught after the order has
     * already been changed.
     */
    private void updateOrderScreen(String msg) {
        try {
            dismissDialog();

            VibrateUtil.vibrate(400);

            Alerter.create(ePOSApplication.currentActivity)
                    .setTitle(msg)
                    .setBackgroundColorRes(R.color.material_red_600)
                    .setIcon(R.drawable.ic_error_white_24dp)
                    .setDuration(10000)
                    .show();
            // Reopening the order together with clearLastTender lets the cashier retry or choose
            // another payment for the same balance.
            order.isClosed = false;
            order.clearLastTender();
            ((ScreenShowActivity)ePOSApplication.currentActivity).updateOrder();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a refund for the whole order's negative total, using the 12-character order ID as the
     * external ID. The refund does not update txn.
     */
    private ManualRefundRequest buildRefund(Order order) {
        // Negating turns the negative order total into a positive cent amount: a total of -4.25
        // gives 425.0, which then goes through BeeScale.getValue and a cast to long.
        long amount = (long)BeeScale.getValue(order.getTotal(false) * -100.0);

        ManualRefundRequest manualRefundRequest = new ManualRefundRequest(amount, ""+getIDForCard());
        manualRefundRequest.setDisableReceiptSelection(true);
        manualRefundRequest.setDisablePrinting(false);

        return  manualRefundRequest;
    }

    private SaleRequest buildSalesRequest(Order order) {
        // Charges only the last tender, converted at the exchange rate, which is the part being paid
        // by card, not the whole order. A last tender of 8.50 sends 850.
        long amount = (long)BeeScale.getValue(ordtotal * 100.0);

        // The assignment inside the argument records this sale's external ID in txn, which a later
        // LASTTICKET/CHECKTICKET uses to fetch the payment.
        SaleRequest saleRequest = new SaleRequest(amount, txn = ""+getIDForCard());
        // bitmask of allowed card entry methods
        saleRequest.setCardEntryMethods(36623);
        // Lets the customer choose a receipt on the terminal only when the app's
        // PRINT_CARD_RECIEPT setting is on.
        if(ePOSApplication.PRINT_CARD_RECIEPT){
            saleRequest.setDisableReceiptSelection(false);
        }else{
            saleRequest.setDisableReceiptSelection(true);
        }
        // Payment confirmations and signatures are accepted automatically, so no cashier input is
        // needed mid-sale, which suits a dialog whose buttons are all hidden. Duplicate checking
        // and cashback are turned off.
        saleRequest.setAutoAcceptPaymentConfirmations(true);
        saleRequest.setDisableDuplicateChecking(true);
        saleRequest.setAutoAcceptSignature(true);
        saleRequest.setDisableCashback(true);
        saleRequest.setDisablePrinting(false);
        return  saleRequest;
    }

    /**
     * Builds a USB device configuration from the application context and the fixed APP_ID, so each
     * connect rebuilds the same configuration.
     */
    public static CloverDeviceConfiguration getUSBConfiguration() {
        return  new USBCloverDeviceConfiguration(ePOSApplication.context, APP_ID);
    }

    /**
     * Unless in background mode, strips the unpaid tender and parks the order as a bar tab named
     * "CHK:" followed by the 12-character card ID, so it can be found and verified later.
     */
    public void markFailed(){
        try{
            if(order!=null&&!isBGMode.get()){
                order.clearLastTender();
                order.tabName = "CHK:"+getIDForCard();
                order.orderType = new Long(Order.BAR_TAB_TYPE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void addTotal(double total) {

    }

    @Override
    public void forceCheck() {

    }

    @Override
    public void updateBtns(String total, String mode) {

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


    /**
     * Queues a report, reprint or ticket-check request and opens the report dialog. salesMode is
     * cleared, so the worker treats the message as a ticket lookup or skips it rather than
     * charging a sale.
     */
    @Override
    public void postXZ(String msg, final Activity context){

        // "TO" only clears globalCardProcceed; nothing is queued and no dialog opens.
        if("TO".equalsIgnoreCase(msg)){
            globalCardProcceed.set(false);
            return;
        }

        // Returns early, after showing a busy alert, when isCardWorking is set.
        if(!checkCardNotWorking()){
            return;
        }
        salesMode.set(false);

        employee = ePOSApplication.employee;
        isBGMode.set(false);

        // inQueues is not cleared here, unlike in confirmPostSale, so earlier pending requests are
        // still sent before this one.
        outQueues.clear();
        txQueues.clear();
        inQueues.add(msg);

        salesMode.set(false);
        stateMode.set(false);
        setupXZDialog(msg, context);
    }

    /**
     * Entry point for a card payment. If the terminal is not ready, the tender is dropped, the
     * user is alerted and a reconnect starts, but nothing is queued and the caller has to post
     * again later.
     */
    @Override
    public void postSale(final double exchange, final Activity context){
        LogUtils.e(TAG,"ccc post saels");
        if(!deviceReady.get()) {
            ePOSApplication.getCurrentOrder().clearLastTender();
            VibrateUtil.vibrate(400);
            Alerter.create(ePOSApplication.currentActivity)
                    .setTitle("Card Terminal Not Connected, Try Again Later!")
                    .setBackgroundColorRes(R.color.material_red_600)
                    .setIcon(R.drawable.ic_error_white_24dp)
                    .show();

            connect();
            return;
        }

        confirmPostSale(exchange,context);
    }

    /**
     * Recovery menu: index 0 rolls back the tender and queues a CHECKTICKET lookup of txn, index 1
     * starts a new charge, and any other selection only rolls back the tender.
     */
    public void choosePost(final double exchange, final Activity context){
        final Spanned[] items = new Spanned[]{
                Html.fromHtml("<big><big><big><big><b>Verify if payment go through</b><big></big></big></big>"),
                Html.fromHtml("<big><big><big><big><b>Post New Payment</b></big><big></big></big>"),
                Html.fromHtml("<big><big><big><big><b>Cancel</b><big></big></big></big>")
        };
        MaterialDialog dialog= new MaterialDialog.Builder(context).items(items).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence cs) {
                materialDialog.dismiss();
                if(i==0){
                    order.clearLastTender();
                    postXZ("CHECKTICKET",context);
                }else if (i==1){
                    confirmPostSale(exchange,context);
                }else {
                    order.clearLastTender();
                }

            }
        }).build();

        dialog.show();

    }
    /**
     * Prepares and queues a sale: captures the order, employee and card amount, rejects a zero
     * amount, clears every queue so that only this request is pending, and opens the processing
     * dialog. Any exception is swallowed, leaving whatever fields were already set.
     */
    public void confirmPostSale(double exchange, final Activity context) {
        try{
            lastMsg = "";
            lastMsgWithSeconds = "";
            salesMode.set(true);

            employee = ePOSApplication.employee;
            isBGMode.set(false);

            order = ePOSApplication.getCurrentOrder();
            order.remark = media.Name;
            this.exchangeRate = exchange;
            ordtotal = order.getLastTenderTotal();
            Log.e("TESTCARD","getting "+ordtotal);
            // A rate of zero or below (under 1e-11) means no conversion. For example, a last
            // tender of 10.00 at rate 1.2 becomes 12.00 after BeeScale.getValue.
            if(exchange> 0.00000000001d){
                ordtotal = BeeScale.getValue(ordtotal*exchange);
            }

            // An exact comparison with zero; a last tender of 0.0 is refused, the tender is
            // removed and the payment screen is told to refresh.
            if(ordtotal==0){

                order.clearLastTender();
                VibrateUtil.vibrate(400);

                Alerter.create(ePOSApplication.currentActivity)
                        .setTitle("Zero Payment Not Allowed!")
                        .setBackgroundColorRes(R.color.material_red_600)
                        .setIcon(R.drawable.ic_error_white_24dp)
                        .show();
                EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
                return;
            }

            verifySignature.set(false);
            needCheckState.set(true);

            // Clearing before adding means a stale, unsent request can never be charged along with
            // this one.
            inQueues.clear();
            outQueues.clear();
            txQueues.clear();

            // Only wakes the worker; for example, 12.0 is queued as "12.0", but the worker reads
            // ordtotal again rather than parsing this text.
            inQueues.add(ordtotal+"");

            setupSalesDialog(context);

        }catch (Exception cE) {
        }

        return ;
    }


    /**
     * Returns true when the terminal is free (isCardWorking false), so the caller may continue;
     * otherwise it alerts "busy" and returns false.
     */
    public  boolean checkCardNotWorking(){
        if(!isCardWorking.get()){
            return true;
        }

            VibrateUtil.vibrate(400);

        Alerter.create(ePOSApplication.currentActivity)
                .setTitle("Card Terminal Is Busy Now!")
                .setBackgroundColorRes(R.color.material_red_600)
                .setIcon(R.drawable.ic_error_white_24dp)
                .show();
        return false;


    }


    /**
     * Dialog work and the foreground branches of the handle* methods run only when the current
     * Activity is the order screen.
     */
    private boolean isOrderScreen() {
        return ePOSApplication.currentActivity instanceof ScreenShowActivity;
    }

    /**
     * The single dialog shared by the sales and report flows; the setup methods replace it, and
     * setContent skips it when null.
     */
    MaterialDialog dialog=null;
    public AtomicBoolean verifySignature=new AtomicBoolean(false);

public String failMsg = "";
    public String returnStatus = "";
    public boolean verifyFailed = true;
    /**
     * Read only by checkCardNotWorking; while true, postXZ is refused.
     */
    public AtomicBoolean isCardWorking = new AtomicBoolean(false);

    MDButton okButton, parkButton;


    /**
     * Dismisses the dialog only on the order screen, but always posts
     * PaymentFinishOrderUIUpdateEvent so the payment UI refreshes whichever screen is showing.
     */
    public void dismissDialog(){
       if(isOrderScreen()){
           try{
               releaseLeak();
               if(dialog!=null)
                   dialog.dismiss();
               dialog=null;
           }catch (Exception e){
               e.printStackTrace();
           }
       }
        EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
    }




    /**
     * Looks up each action button and then clears the matching field, so the three button fields
     * are null afterwards; any setup method must be called again before a handle* method uses
     * them.
     */
    private void releaseLeak(){
        try {
            if(dialog!=null) {
                cancelButton = dialog.getActionButton(DialogAction.NEGATIVE);
                cancelButton = null;
                okButton = dialog.getActionButton(DialogAction.POSITIVE);
                okButton = null;
                parkButton = dialog.getActionButton(DialogAction.NEUTRAL);
                parkButton = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any existing dialog with a non-cancelable processing dialog that shows ordtotal
     * through DF, for example 12.5 as "12.50". It can only be closed from code, by finishSale or
     * dismissDialog.
     */
    public void setupSalesDialog(Context context){
        if(dialog!=null){
            releaseLeak();
            if(dialog!=null){
                dialog.dismiss();
            }
            dialog=null;
        }

        String message = "\n"+
                "    "+StringUtil.centerAdjust("Processing ....\n",30)+"\n"+
                StringUtil.centerAdjust("        Total :    "+DF.format(ordtotal),30);

        dialog  = new MaterialDialog.Builder(context)
                .title("")
                .content(message)
                .theme(Theme.LIGHT)
                .autoDismiss(false)
                .positiveText("")
                .neutralText("Park")
                .negativeText("CANCEL")
                .cancelable(false)
                .build();
        // All three buttons start hidden, so the cashier cannot cancel or park while the terminal
        // is processing; the handle* methods later reveal OK.
        okButton = dialog.getActionButton(DialogAction.POSITIVE);
        okButton.setVisibility(View.INVISIBLE);
        okButton.setTextSize(25);

        parkButton = dialog.getActionButton(DialogAction.NEUTRAL);
        parkButton.setVisibility(View.INVISIBLE);
        parkButton.setTextSize(25);

        cancelButton = dialog.getActionButton(DialogAction.NEGATIVE);
        cancelButton.setVisibility(View.INVISIBLE);
        cancelButton.setTextSize(25);

        dialog.getTitleView().setGravity(Gravity.RIGHT);
        dialog.getTitleView().setTextSize(25);

        dialog.getContentView().setGravity(Gravity.CENTER);
        dialog.getContentView().setTypeface(null, Typeface.BOLD);
        dialog.getContentView().setTextSize(40);
        dialog.show();
    }

    /**
     * Opens the report dialog for postXZ, with a visible CLOSE button and a hidden OK button that
     * handleXZDone reveals. An existing dialog is dismissed first only if it is currently showing.
     */
    public void setupXZDialog(String type, final Context context) {
        if (dialog != null && dialog.isShowing() && dialog != null) {
            releaseLeak();
            dialog.dismiss();
            dialog = null;
        }

        String message = type;
        // useElavon overrides every type. Otherwise XBAL, ZBAL, EOD and TICKET get a fixed text,
        // and any other type, such as CHECKTICKET, shows its raw text until a retrieve response
        // replaces it.
        if(useElavon){
            message = "\nPerforming Do Settlement ...\n";
        }else  if("XBAL".equalsIgnoreCase(type))
            message = "\nProcessing X Report...\n";
        else if("ZBAL".equalsIgnoreCase(type))
            message = "\nProcessing Z Report...\n";
        else if("EOD".equalsIgnoreCase(type))
            message = "\nProcessing EOD Report...\n";
        else if("TICKET".equalsIgnoreCase(type))
            message = "\nProcessing Reprint...\n";

        dialog = new MaterialDialog.Builder(context)
                .title("")
                .content(message)
                .theme(Theme.LIGHT)
                .autoDismiss(false)
                .positiveText("                  ")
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

                    // CLOSE clears globalCardProcceed and closes the dialog; a request already
                    // queued or sent is not withdrawn.
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        try {
                            Log.e("TESTCARD","putting cancel");
                            globalCardProcceed.set(false);
                            dialog.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .cancelable(false)
                .build();
        // The button fields are repointed at this dialog so that handleXZDone and the handle*
        // methods change its buttons.
        okButton = dialog.getActionButton(DialogAction.POSITIVE);
        okButton.setVisibility(View.INVISIBLE);
        okButton.setTextSize(25);
        cancelButton = dialog.getActionButton(DialogAction.NEGATIVE);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setTextSize(25);

        dialog.getTitleView().setTextSize(30);
        dialog.getTitleView().setGravity(Gravity.RIGHT);
        dialog.getContentView().setGravity(Gravity.CENTER);
        dialog.getContentView().setTypeface(null, Typeface.BOLD);
        dialog.getContentView().setTextSize(40);
        dialog.show();
    }


    /**
     * Success path on the main thread: closes the dialog, records the auth code on the tender, and
     * then either prints and saves a fully paid order or refreshes the UI so the remaining balance
     * can be paid.
     */
    public void finishSale(){
        // In background mode, or away from the order screen, the dialog is left as it is.
        if (isOrderScreen()&&!isBGMode.get()&&dialog!=null) {

            releaseLeak();

            dialog.dismiss();
            dialog = null;

        }


        if (cashback.length() != 0) {
            try {
                double cashbackD =   (Double.parseDouble(cashback) / 100);
                double cashbackTotal = BeeScale.getValue(cashbackD);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The normal case: the card tender already added by the payment screen gets its serial
        // text, for example authCode "123456" with an empty ttid gives "AC:123456 TID:".
        if (order.orderTenders.size() > 0) {
            OrderTender orderTender = order.getLastTender();

            if (authCode != null && (authCode.length() > 0)) {
                orderTender.sn = "AC:"+this.authCode+" TID:" + ttid;
            }
            // The slip number is appended to the tender's existing sn even when no auth code was
            // written above.
            if (slipNumber != null && (slipNumber.length() > 0)) {
                orderTender.sn = orderTender.sn + " SN:" + this.slipNumber;
            }

        } else {
            // With no tenders yet, a card tender is made from the current media for the whole
            // remaining balance, so the order can reach a zero balance.
            OrderTender orderTender = new OrderTender();
            orderTender.payID = media.recordID;
            orderTender.reportGroup= media.TotalsMediaID;
            orderTender.name = media.Name;
            orderTender.isTender=true;
            orderTender.orderTime = new Date();
            orderTender.termID = ePOSApplication.termID;
            orderTender.order = order;
            if(order.orderTenders==null){
                order.orderTenders=new ArrayList<>();
            }
            orderTender.total =  BeeScale.getValue(order.getBalance());
            orderTender.sn =  "AC:"+authCode+" TID:" + ttid;
            order.orderTenders.add(orderTender);
        }

        // Only a fully paid order is printed and saved; a partial card payment leaves the order
        // open.
        if(order.isZeroBalance()) {
            // The invoice goes to the print queue only when receipts are on and no fiscal printer
            // handles it.
            if(ePOSApplication.recieptOn&& !ePOSApplication.hasFiscal){
                HardwareManager.getHM(mContext).addJob(ToPrint.getToPrint(order, PrintMode.PRINT_INVOICE));
            }


            // Both branches save the order the same way.
            if (isBGMode.get()) {
                new SaveOrderTask(order, employee, true).execute();
            } else {
                new SaveOrderTask(order, employee, true).execute();
            }
            // Clears the background-mode outcome, so getLastTotal returns null and getLastMsg
            // returns an empty string after a completed sale.
            lastTotal = null;
            lastMsg = "";
        }else{
            // Balance still due: the payment screen is refreshed to collect the rest.
            EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
        }
    }

    /**
     * Switches the report dialog to its finished state. It needs the okButton and cancelButton set
     * by setupXZDialog; after releaseLeak they are null and this throws.
     */
    public void handleXZDone() {
        okButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);

        okButton.setText("OK");
        String message = "\n" + StringUtil.centerAdjust(
                "Do Settlement Done!", 30) + "\n\n";
        setContent(dialog,message);
    }

    /**
     * On the order screen in the foreground, the dialog becomes a "cancelled" notice with OK;
     * otherwise the outcome is left in lastMsg/lastTotal. The unpaid tender is dropped in both
     * cases.
     */
    public void handleCancel() {
        if (isOrderScreen()&&(!isBGMode.get())) {
            okButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            okButton.setText("OK");
            String message = "\n" + StringUtil.centerAdjust(
                    "Credit Card Payment Cancelled!", 30) + "\n\n";
            if(order!=null)
                order.clearLastTender();
            setContent(dialog,message);
        } else {
            if(order!=null)
                order.clearLastTender();
            // For example, currency symbol "$" and ordtotal 12.5 give "Total: $12.50".
            lastMsg = "CANCELED";
            lastTotal = "Total: "+ ePOSApplication.currency.getSymbol()+DF.format(ordtotal);
        }
    }

    /**
     * Same split as handleCancel, with returnStatus and an optional "Reason" line built from
     * failMsg; the reason is omitted when failMsg is empty.
     */
    public void handleFailed() {
        if (isOrderScreen()&&(!isBGMode.get())) {
            okButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            okButton.setText("OK");
            // returnStatus is inserted directly after the headline, and the reason line appears
            // only when failMsg has text.
            String message = "\n" + StringUtil.centerAdjust("Credit Card Payment Failed!", 30) + "\n"+returnStatus+(failMsg.length()>0 ? "\n Reason : " + failMsg +"\n":"")+"\n";
            if(order!=null)
                order.clearLastTender();
            setContent(dialog,message);
        } else {
            if(order!=null)
                order.clearLastTender();
            lastMsg = "FAILED";
            lastTotal = "Total: "+ ePOSApplication.currency.getSymbol()+DF.format(ordtotal);
        }
    }
    /**
     * Shows a timeout or communication message for the given code. Button and dialog fields are
     * null-checked here because this can run after they were cleared.
     */
    public void handleNoComm(String msg) {
        if (isOrderScreen()&&(!isBGMode.get())) {
            if(okButton!=null) {
                okButton.setVisibility(View.VISIBLE);
                okButton.setText("OK");
            }
            if(cancelButton!=null)
                cancelButton.setVisibility(View.INVISIBLE);

            // Known codes map to fixed texts; NOCOMM points the user to the "Verify if payment go
            // through" option of choosePost. Any other code yields an empty line.
            String message = "\n" + (
                    "NOCOMM".equalsIgnoreCase(msg) ? "Card Terminal Timeout\n\n Press CARD PAYMENT again and choose\n" +
                            "'Verify if payment go through'\n":
                            "INVALID".equalsIgnoreCase(msg)?"Card Terminal Respond Invalid Signal\n ":
                                    "CARDTIMEOUT".equalsIgnoreCase(msg)?"Present Card Timeout\n ":
                                            "ENTERCASHTIMEOUT".equalsIgnoreCase(msg)?"CashBack Entry Timeout\n ":""
            ) + "\n";
            if(order!=null)
                order.clearLastTender();
            if(dialog!=null)
                setContent(dialog,message);
        } else {
            order.clearLastTender();
            lastMsg = "CANCELED";
            lastTotal = "Total: "+ ePOSApplication.currency.getSymbol()+DF.format(ordtotal);
        }
    }

    /**
     * Reports that the terminal was busy, with the same foreground and background split as the
     * other handle* methods.
     */
    public void handleNoIdle() {
        if (isOrderScreen() &&(!isBGMode.get())) {
            if(okButton!=null) {
                okButton.setVisibility(View.VISIBLE);
                okButton.setText("OK");
            }
            if(cancelButton!=null)
                cancelButton.setVisibility(View.INVISIBLE);
            order.clearLastTender();
            String message = "\nCreditcard Terminal Not Idle\nPlease Retry Later\n";
            if(dialog!=null)
                setContent(dialog,message);
        } else {
            order.clearLastTender();
            lastMsg = "CANCELED";
            lastTotal = "Total: "+ ePOSApplication.currency.getSymbol()+DF.format(ordtotal);
        }
    }

    /**
     * External ID for the terminal, built from the current order's ID, or when the order has none,
     * from the stored ORDER counter plus one, the ID the next order would get. For example, ID
     * 4521 is passed as "4521" with width 12 and fill "0".
     */
    public String getIDForCard() {
        long orderID = 0;
        Order order = ePOSApplication.getCurrentOrder();
        if (order != null && order.id != null) {
            orderID = order.id;
        } else {
            // Reads the counter and adds one without storing it, so repeated calls before the
            // order is saved return the same ID.
            orderID = SPIDUtils.getInstance().getIDForTag(IDType.ORDER.getTag()) + 1;
        }

        return StringUtil.rightAdjust(orderID + "", 12, "0");
    }

    @Override
    public Order getCurrentOrder() {
        return order;
    }

    @Override
    public String getLastMsg() {
        return lastMsg;
    }

    @Override
    public String getLastTotal() {
        return lastTotal;
    }

    /**
     * Switches between the dialog flow and the lastMsg/lastTotal flow used by the handle* methods
     * and finishSale.
     */
    @Override
    public void setBGMode(boolean mode) {
        this.isBGMode.set(mode);
    }

    public void comm() {

    }
}
