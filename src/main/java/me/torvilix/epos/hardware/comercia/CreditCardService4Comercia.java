/*
 * Takes card payments and refunds through a payment terminal reached over an HTTP API, and records
 * each result as a tender on the current order. postSale works out the amount, opens a modal
 * progress dialog and calls postToTerminal. postToTerminal starts two background jobs: one counts
 * down 120 seconds in the dialog title, and the other creates a terminal transaction and posts a
 * sale or a refund. processResult turns the terminal's JSON reply into a tender through
 * finishSale, which queues receipts and then either saves the order or asks the UI to refresh. The
 * threads share the SALE_PROCESSING flag, lastTXID and the dialog; cancelTransaction clears the
 * flag, interrupts the running call and posts a cancel request.
 */
package me.torvilix.epos.hardware.comercia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.internal.MDButton;
import com.alibaba.fastjson.JSON;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.LogManager;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.SplitInputUtils;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Discount;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.db.SaveOrderTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.HtmlPrint;
import me.torvilix.epos.hardware.ICreditCardService;
import me.torvilix.epos.hardware.comercia.data.CancelRequest;
import me.torvilix.epos.hardware.comercia.data.FinishSaleEvent;
import me.torvilix.epos.hardware.comercia.data.OtherData;
import me.torvilix.epos.hardware.comercia.data.RefundRequest;
import me.torvilix.epos.hardware.comercia.data.SaleRequest;
import me.torvilix.epos.hardware.comercia.data.SaleResponse;
import me.torvilix.epos.hardware.comercia.data.TransactionData;
import me.torvilix.epos.hardware.comercia.data.TransactionID;
import me.torvilix.epos.hardware.comercia.print.TicketHtmlPrint;
import me.torvilix.epos.hardware.printing.NCSTicket;
import me.torvilix.epos.hardware.printing.PrintMode;
import me.torvilix.epos.hardware.printing.ToPrint;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.PaymentFinishOrderUIUpdateEvent;
import me.torvilix.epos.utils.BitUtils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * Used as a process-wide singleton through getInstance, so the fields below hold the state of the
 * one payment in progress and carry lastTXID over to the next postSale call.
 */
public class CreditCardService4Comercia implements ICreditCardService {
    private final String TAG = "COMERCIA";
    private static CreditCardService4Comercia instance = null;
    private static final DateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    /**
     * Folder under external storage where logManager writes each request log; it is built once,
     * when the class loads.
     */
    private static final String WORKING_FOLDER =  Environment.getExternalStorageDirectory() + "/COMERCIA/";

    private static boolean SHOW_MC = false;

    private Media media;
    /**
     * Creates the instance on the first call and returns the same object afterwards; the
     * constructor runs at that point and reads the settings once.
     */
    public static CreditCardService4Comercia getInstance(){
        if(instance==null)
            instance = new CreditCardService4Comercia();
        return instance;
    }
    /**
     * Created by setupSalesDialog, updated by the countdown job through UIManager.runUI, and set
     * back to null by dismissDialog on the UI thread.
     */
    MaterialDialog dialog = null;
    private final boolean DEBUG = false;
    /**
     * Amount in currency units from setPostTotal. A value above zero takes the sale path, and zero
     * or below takes the refund path.
     */
    private double postTotal = 0;
    MDButton cancelButton;
    MDButton okButton;
    MDButton parkButton;

    @Override
    public void setBGMode(boolean open) {

    }

    private ComerciaAPI mApi = null;

    private final boolean LOG_ENABLE = false;


    private boolean printInvoice = false;
    private boolean printCustomer = false;
    private boolean printMercahnt = false;
    private Call<String> mPayCall = null;
    private String serviceID = "";
    /**
     * Future of the job that is currently talking to the terminal; cancelTransaction interrupts it
     * and replaces it with the cancel job.
     */
    private Future paymentFuture = null;
    private long lastFailedID = 0L;
    private boolean VERIFY_RETRIED = false;
    private final DateFormat DF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    public LogManager logManager = new LogManager(WORKING_FOLDER);
    /**
     * Terminal transaction id, stored right after createTransaction succeeds and cleared in
     * processResult, so a non-empty value means an attempt got an id but has no processed result.
     */
    private String lastTXID = "";
    private Future job = null;
    /**
     * Mode values passed to setupSalesDialog and postToTerminal; MODE_GETTX is chosen only while
     * lastTXID is non-empty.
     */
    private int MODE_SALE = 0;
    private int MODE_GETTX = 1;
    /**
     * True from postToTerminal until the worker finishes or cancelTransaction runs; it keeps the
     * countdown loop going and tells _postToSale whether a failure should be shown to the user.
     */
    private AtomicBoolean SALE_PROCESSING = new AtomicBoolean(false);
    private Discount discount;

    /**
     * Two threads, so the cancel request can start while the interrupted payment call is still
     * winding down on the other thread.
     */
    ExecutorService mExecutorService = Executors.newFixedThreadPool(2);
    ExecutorService mExecutorServiceTiming = Executors.newFixedThreadPool(1);
    /**
     * The print flags and SHOW_MC default to true when their settings are absent; the discount is
     * loaded by a fixed record id.
     */
    public CreditCardService4Comercia(){
        mApi = ComerciaApiHelper.getInstance().createService(ComerciaAPI.class);
        printInvoice = SettingUtils.getInstance().getSetting("COMERCIAINV",true);
        printCustomer =  SettingUtils.getInstance().getSetting("COMERCIACUST",true);
        SHOW_MC =  SettingUtils.getInstance().getSetting("PMSHOWMC",true);
        discount = DataSource.getDiscount(4001L);
    }

    @Override
    public void postState() {

    }

    @Override
    public void postVoid(OrderTender tender) {

    }



    @Override
    public void postRefund(OrderTender tender) {

    }

    @Override
    public void updateBtns(String lastLeft, String lastRight) {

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
    public void postSale(double ratio, Activity act) {
        postTotal = 0;
        setPostTotal(ratio);
        // lastTXID is set as soon as the terminal creates a transaction and cleared when a result
        // arrives, so any unfinished attempt leads here.
        if(lastTXID.length()>0) {
            try {
                setupSalesDialog(ePOSApplication.currentActivity, MODE_GETTX);
            }catch(Exception e){
                Log.e(TAG, "getTX error " + e.getMessage());
            }
            postToTerminal(postTotal, lastTXID, MODE_GETTX);
            return;
        }
        // A positive amount starts a sale at once, and the dialog shows that total.
        if(postTotal>0) {
            setupSalesDialog(ePOSApplication.currentActivity, MODE_SALE);
            postToTerminal(postTotal, null, MODE_SALE);
            return;
        }

        // Zero or a negative amount is a refund: the operator types the original transaction
        // number, which _postToSale sends as RefundRequest.transactionNumber.
        UIManager.showInputTextDialog(UIManager.getActivity(), "Input Transaction Number", "", new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String _txNumber = ((EditText)v).getText().toString();
                setupSalesDialog(ePOSApplication.currentActivity, MODE_SALE);
                postToTerminal(postTotal, _txNumber, MODE_SALE);
            }
        });

    }

    /**
     * Builds an OrderTender from the terminal reply and adds it to the current order; any
     * exception while building it is only logged, and the printing and saving steps below still
     * run.
     */
    private void finishSale(FinishSaleEvent fse) {
        Order order = ePOSApplication.getCurrentOrder();
        try {

            // The terminal reports a positive amount, so on a refund order (negative balance) the
            // sign is flipped; a reply of 1250 gives amt 12.5, then -12.5.
            if(order.getBalance()<0)
                fse.amt = fse.amt*-1;

            OrderTender payment = new OrderTender();
            payment.payID = media.recordID;
            payment.reportGroup = media.TotalsMediaID;
            payment.name = fse.name;
            payment.isTender = true;
            payment.orderTime = new Date();
            payment.termID = ePOSApplication.termID;
            payment.order = order;
            if(payment.order.orderTenders ==null)
                payment.order.orderTenders = new ArrayList<>();

            payment.total = fse.amt;
            order.orderTenders.add(payment);

            // Keeps the authorisation code, terminal id, masked card and transaction number in one
            // text field for later lookup.
            payment.sn = "AC:" + fse.authCode + " TID:" + fse.tid + "  PAN:" + fse.pan + " TXN:" + fse.txNumber;
            payment.vendor = TAG;
            payment.response = fse.response;
        }catch(Exception e){
            Log.e("HKHK","finishsale error " + e.getMessage());
        }
        // The customer slip is built as HTML from the order, which now includes the tender added
        // above.
        if(printCustomer) {
            HardwareManager.getHM(ePOSApplication.context).addJob(new HtmlPrint(TicketHtmlPrint.getInstance().getHtml(order)));
        }

        // A fully paid order is saved as complete; otherwise a balance remains and the payment
        // screen is told to refresh so another tender can be taken.
        if(order.isZeroBalance()) {
            if(printInvoice && ePOSApplication.recieptOn) {
                long mode = 0L;
                BitUtils.setBit(mode, NCSTicket.MODE_INVOICE);
                if(order.getStatusBit(Order.STATUS_SPLIT_PAY)){
                    int count = order.orderTenders.size();
                    HardwareManager.getHM(ePOSApplication.context).addJob(ToPrint.getToPrint(order,PrintMode.PRINT_INVOICE,false));
                }else {
                    HardwareManager.getHM(ePOSApplication.context).addJob(ToPrint.getToPrint(order,PrintMode.PRINT_INVOICE,false));
                }
            }

            new SaveOrderTask(order,ePOSApplication.employee,true).execute();
        }else {
            if(printInvoice && ePOSApplication.recieptOn) {
                long mode = 0L;
                BitUtils.setBit(mode, NCSTicket.MODE_INVOICE);
                if(order.getStatusBit(Order.STATUS_SPLIT_PAY)){
                    int count = order.orderTenders.size();
                    HardwareManager.getHM(ePOSApplication.context).addJob(ToPrint.getToPrint(order,PrintMode.PRINT_INVOICE,false));
                }else {
                    HardwareManager.getHM(ePOSApplication.context).addJob(ToPrint.getToPrint(order,PrintMode.PRINT_INVOICE,false));
                }
            }

            EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
        }
    }

    @Override
    public Media getMedia() {
        return media;
    }

    /**
     * Called from the dialog's CANCEL button and from the countdown job when it times out. The
     * dialog is always dismissed, but a cancel request is only sent while a payment job is still
     * running.
     */
    public void cancelTransaction(){
        dismissDialog();
        if(paymentFuture !=null && !paymentFuture.isDone() && SALE_PROCESSING.get()) {
            // The flag is cleared before the interrupt, so _postToSale's catch block shows no
            // alert and the countdown loop stops.
            SALE_PROCESSING.set(false);
            paymentFuture.cancel(true);
            paymentFuture = mExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        _postToCancel();
                    }catch(Exception e){

                    }
                }
            });
        }
    }

    private void updateTiming(){

    }
    private void killTimeout(){

    }

    /**
     * The flag is set before either job is submitted; otherwise the countdown loop could see false
     * and exit at once.
     */
    public void postToTerminal(double _total, String _txNumber, int mode){
        SALE_PROCESSING.set(true);
        // count down in the dialog title, cancel the transaction when it runs out
        mExecutorServiceTiming.submit(new Runnable() {
            @Override
            public void run() {
                int countDown = 120;
                // One loop pass per second, so the title shows 120, 119 and so on down to 1; the
                // loop stops early when the worker clears the flag.
                while(SALE_PROCESSING.get() && countDown > 0) {
                    try {
                        final int finalCOUNT_DOWN = countDown;
                        UIManager.runUI(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (dialog != null) {
                                        dialog.getTitleView().setText(""+finalCOUNT_DOWN);
                                    }
                                }catch (Exception e){
                                    Log.e(TAG,"error " + e.getMessage());
                                }
                            }
                        });
                        Thread.sleep(1*1000);
                        countDown--;
                    }catch(Exception e){
                        Log.e(TAG,"timing error " + e.getMessage());
                    }
                }
                // A cancel is sent only when the whole 120 seconds ran out and no result has
                // cleared the flag.
                if(SALE_PROCESSING.get()){
                    if(countDown <= 0){
                        cancelTransaction();
                    }
                }
            }
        });
        // The mode chooses between looking up the earlier transaction and a new sale or refund;
        // exceptions that escape are only printed.
        paymentFuture = mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mode == MODE_GETTX)
                        _postToGetTX();
                    else
                        _postToSale(_total, _txNumber);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends a cancel request that names only the payment app and ignores the reply; the log is
     * written under "cancel" even when the call fails.
     */
    private void _postToCancel(){
        try {
            logManager.start();
            logManager.add(new String[]{
                    "Post canel"
            });
            CancelRequest request = new CancelRequest();
            request.paymentApp = "comercia";
            String _data = JSON.toJSONString(request);
            logManager.add(new String[]{
                    "cancel " + _data
            });
            Call<String> cancel = mApi.cancelTransaction(_data);
            cancel.execute();


        }catch(Exception e){
            String msg = "error " + e.getMessage();
            logManager.add(new String[]{
                    msg
            });
        }finally {
            logManager.logTicket("cancel");
        }
    }

    /**
     * Makes two calls in order: createTransaction returns the transaction id, and the sale or
     * refund request must carry that id.
     */
    private void _postToSale(double _total, String _txNumber) {

        logManager.start();
        logManager.add(new String[]{
                "Post sale " + _total + " " + _txNumber
        });
        Order order = ePOSApplication.getCurrentOrder();
        try {
            String _data = "";
            Call<String> resultCall = mApi.createTransaction();
            String resultBody = resultCall.execute().body();
            logManager.add(new String[]{
                    "create transaction " + resultBody
            });

            TransactionID tid = JSON.parseObject(resultBody, TransactionID.class);
            // Stored before the payment call, so if that call fails or is interrupted, the next
            // postSale takes the lookup path for this id.
            lastTXID = tid.transactionId;
            if(_total>0) {
                SaleRequest sr = new SaleRequest();
                // Sent in hundredths: _total times 100 goes through BeeScale.getValue, is cast to
                // int and made non-negative, so a refund amount is sent positive too.
                sr.amount = Math.abs((int) BeeScale.getValue(_total*100));
                sr.paymentApp = "comercia";
                sr.transactionId = tid.transactionId;
                sr.otherData = new OtherData();
                _data = JSON.toJSONString(sr);
                Log.e(TAG, "posting " + _data + " total " + _total);
                logManager.add(new String[]{
                        "payment " + _data
                });
                resultCall = mApi.payment(_data);
            }else{
                RefundRequest rr = new RefundRequest();
                rr.amount = Math.abs((int) BeeScale.getValue(_total*100));
                rr.paymentApp = "comercia";
                rr.transactionId = tid.transactionId;
                rr.transactionNumber = _txNumber;
                _data = JSON.toJSONString(rr);
                Log.e(TAG, "posting " + _data + " total " + postTotal);
                logManager.add(new String[]{
                        "refund " + _data
                });
                resultCall = mApi.refund(_data);
            }
            // Blocks until the terminal answers; an interrupt from cancelTransaction or a network
            // error ends up in the catch block below.
            String result = resultCall.execute().body();
            Log.e(TAG,"result " + result);
            logManager.add(new String[]{
                    "result " + result
            });
            processResult(result);
        }catch (Exception e) {
            Log.e(TAG, "sale error " + e.getMessage());
            logManager.add(new String[]{
                    "Post sale FAILED " + e.getMessage()
            });
            dismissDialog();
            // A cancel comes from cancelTransaction, which has already cleared the flag and
            // dismissed the dialog, so no alert is shown for it.
            if(SALE_PROCESSING.get() && !(e instanceof InterruptedException))
                UIManager.alertUI(e.getMessage(),5000);
        }finally {
            // Always cleared here, so the countdown loop ends whether the sale succeeded, failed
            // or was cancelled.
            SALE_PROCESSING.set(false);
            logManager.logTicket((_total >0 )?"sale":"refund");
        }
    }

    /**
     * Writes the stored lastTXID as a JSON request to the log; the finally block clears the flag
     * and closes the dialog in every case.
     */
    private void _postToGetTX(){
        logManager.start();
        logManager.add(new String[]{
                "Post get TX " + lastTXID
        });
        try {
            String _data = "";
            TransactionID txID = new TransactionID();
            txID.transactionId = lastTXID;
            _data = JSON.toJSONString(txID);
            logManager.add(new String[]{
                    "gettx", _data
            });
            String result = "";


            Log.e(TAG,"result is " + result);
            logManager.add(new String[]{
                    "result" , result
            });
        }catch(Exception e){
            Log.e(TAG, "getTX error " + e.getMessage());
            logManager.add(new String[]{
                    "Post getTX error \n" + e.getMessage()
            });
            UIManager.alertUI(e.getMessage(),5000);
        }finally {
            SALE_PROCESSING.set(false);
            dismissDialog();
            logManager.logTicket("gettx");
        }

    }

    /**
     * Posts the stored lastTXID to getTransaction and writes the reply body to the log; as in
     * _postToGetTX, the finally block ends the processing state and closes the dialog.
     */
    private void _postToGetTX2(){
        logManager.start();
        logManager.add(new String[]{
                "Post get TX " + lastTXID
        });
        try {
            String _data = "";
            TransactionID txID = new TransactionID();
            txID.transactionId = lastTXID;
            _data = JSON.toJSONString(txID);
            logManager.add(new String[]{
                    "gettx", _data
            });
            String result = "";
            Call<String> _call = mApi.getTransaction(_data);
            result = _call.execute().body();
            logManager.add(new String[]{
                    "result" , result
            });

        }catch(Exception e){
            Log.e(TAG, "getTX error " + e.getMessage());
            logManager.add(new String[]{
                    "Post getTX error \n" + e.getMessage()
            });
            UIManager.alertUI(e.getMessage(),5000);
        }finally {
            SALE_PROCESSING.set(false);
            dismissDialog();
            logManager.logTicket("gettx");
        }

    }

    /**
     * A non-empty transactionNumber counts as success. A null number or missing additionalData
     * throws, and the exception is logged and shown as an alert.
     */
    private void processResult(String result){
        try {
            dismissDialog();
            SaleResponse resp = JSON.parseObject(result, SaleResponse.class);

            String txNumber = resp.transactionNumber;

            Log.e(TAG, "txNumber " + txNumber);
            if (txNumber.length() > 0) {
                TransactionData txData = resp.additionalData.transactionData;
                // Converts the terminal's hundredths back to currency units, so 1234 becomes 12.34
                // before finishSale uses it.
                double _total = BeeScale.getValue((resp.amount * 1.0) / 100);
                // Cleared once the terminal answers, so the next postSale starts a fresh transaction.
                lastTXID = "";
                // Passes, in order, the authorisation number, terminal id, card, the full reply as
                // JSON, the amount, the card type and the transaction number.
                FinishSaleEvent fe = new FinishSaleEvent(txData.authorizationNumber, txData.terminal,
                        txData.card, JSON.toJSONString(resp), _total, txData.cardType, resp.transactionNumber);
                finishSale(fe);
            } else {
                lastTXID = ""; // the terminal answered: declined, nothing left to look up
                UIManager.alertUI("Transaction Failed", 5000);
            }
        }catch(Exception e){
            Log.e(TAG,"process error " + e.getMessage());
            lastTXID = "";
            UIManager.alertUI("process error " + e.getMessage() + "\n" + result, 5000);
        }
    }

    /**
     * A plain substring test that needs exactly one space after the colon, so a compact
     * "Result":"Failure" does not match.
     */
    private boolean isFailed(String json){
        if(json.contains("\"Result\": \"Failure\""))
            return true;
        return false;
    }

    /**
     * True if "InProgress" appears anywhere in the text, whether as a key or as a value.
     */
    private boolean isInProgress(String json){
        if(json.contains("InProgress"))
            return true;
        return false;
    }

    /**
     * ePOSApplication.qty holds the amount keyed on the pad as text; for a currency with decimals
     * "1250" becomes 12.50, and text that cannot be parsed counts as 0.
     */
    private void setPostTotal(double ratio) {
        Order Ord = ePOSApplication.getCurrentOrder();


        postTotal = 0;
        try {
            if(ePOSApplication.currency.getDecimal()==0) {
                postTotal = Double.parseDouble(ePOSApplication.qty);
            }else{
                postTotal = Double.parseDouble(ePOSApplication.qty) / 100;
            }
        }catch(Exception e){
            postTotal = 0;
        }
        // With no keyed amount, or one above the balance, the full balance is used instead; a
        // keyed 50 on a balance of 30 becomes 30. Split-pay orders use the remaining split
        // balance.
        if(postTotal==0 || postTotal >Ord.calcBalance()){
            if(Ord.getStatusBit(Order.STATUS_SPLIT_PAY)){
                postTotal = SplitInputUtils.getRemainBalance();
            }else{
                postTotal = Ord.calcBalance();
            }
        }

        // A ratio of zero (or one at most 1e-11) leaves the amount as it is; otherwise a ratio of
        // 0.5 on 30 gives 15.
        if(ratio>1e-11){
            postTotal =BeeScale.getValue(postTotal*ratio);
        }

    }




    /**
     * Builds and shows a dialog the user cannot dismiss; it is created and shown in place, so
     * callers invoke it on the UI thread. Only CANCEL is visible, and the blank title is later
     * filled in by the countdown.
     */
    public void setupSalesDialog(Context context, int mode){
        String msg = "";
        if(mode == MODE_SALE){
            msg = "\n    " + StringUtil.centerAdjust("Processing ....\n", 30) +
                    "\n" + StringUtil.centerAdjust("Total :  " + ePOSApplication.currency.getDF().format(BeeScale.getValue(postTotal)), 30) + "\n";
        }else if(mode == MODE_GETTX){
            msg = "\n    " + StringUtil.centerAdjust("Getting Transaction...\n", 30) + "\n";
        }



        dialog = new MaterialDialog.Builder(context)
                .title("")
                .content(msg)
                .theme(Theme.LIGHT)
                .autoDismiss(false)
                .positiveText("")
                .neutralText("Park")
                .negativeText("CANCEL")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNeutral(MaterialDialog d) {
                        d.dismiss();
                    }

                    @Override
                    public void onPositive(MaterialDialog d) {
                        d.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog d) {
                        cancelTransaction();
                    }
                })
                .cancelable(false)
                .build();
        okButton = dialog.getActionButton(DialogAction.POSITIVE);
        okButton.setVisibility(View.INVISIBLE);
        okButton.setTextSize(15);
        parkButton = dialog.getActionButton(DialogAction.NEUTRAL);
        parkButton.setVisibility(View.INVISIBLE);
        parkButton.setTextSize(15);
        cancelButton = dialog.getActionButton(DialogAction.NEGATIVE);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setTextSize(15);

        cancelButton.setText("CANCEL");
        dialog.getTitleView().setGravity(Gravity.RIGHT);
        dialog.getTitleView().setTextSize(25);
        dialog.getContentView().setGravity(Gravity.CENTER);
        dialog.getContentView().setTypeface(null, Typeface.BOLD);
        dialog.getContentView().setTextSize(30);
        dialog.show();
        Log.e(TAG,"should show");
    }

    /**
     * Posted to the UI thread so worker threads can call it. The null check makes repeated calls
     * harmless, for example when cancelTransaction and _postToSale's catch block both run.
     */
    private void dismissDialog(){
        try {
            UIManager.runUI(new Runnable() {
                @Override
                public void run() {

                    if (dialog != null) {
                        okButton = null;
                        parkButton = null;
                        cancelButton = null;
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });
        }catch(Exception e){

        }

    }


    /**
     * Only LASTTICKET, in any letter case, does something: it starts the task that prints the last
     * order again. Any other command is just logged.
     */
    @Override
    public void postXZ(String cmd, Activity activity){
        Log.e(TAG,"post " + cmd);
        if(cmd.equalsIgnoreCase("LASTTICKET")){
            new ComerciaRecallPrintLastOrderTask().execute();
        }
    }

    /**
     * A null argument keeps the current media, while setMedia below replaces it even with null.
     */
    @Override
    public void init(Media media) {
        if(media!=null)
            this.media = media;

    }



    @Override
    public void setMedia(Media media) {
        this.media = media;
    }

    /**
     * Returns the application-wide current order, the same one that finishSale adds tenders to.
     */
    @Override
    public Order getCurrentOrder() {
        return ePOSApplication.getCurrentOrder();
    }






}
