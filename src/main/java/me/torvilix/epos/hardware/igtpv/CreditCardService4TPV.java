/*
 * Runs card payments on an external card terminal through a Retrofit HTTP API (TPVAPI), covering
 * sales, refunds, recovery of a lost result, reports and printing. Public entry points only queue
 * string commands such as "CMD_SALE:12.5" on a bounded queue. A single worker thread takes the
 * commands in order and calls the matching _post method. Each _post method first initialises the
 * terminal session if the shared static inited flag is still false, then cancels the tracked
 * apiCall and runs one blocking call. An approved sale or verify becomes an OrderTender on the UI
 * thread through finishSale and setOT, and lastFailedID marks a post that has not yet finished.
 * Lines collected in timings during each command are flushed to the log afterwards.
 */
package me.torvilix.epos.hardware.igtpv;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.internal.MDButton;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.R;
import me.torvilix.epos.SplitInputUtils;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.Version;
import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.db.SaveOrderTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.ICreditCardService;
import me.torvilix.epos.hardware.igtpv.data.InitResponse;
import me.torvilix.epos.hardware.igtpv.data.Refund;
import me.torvilix.epos.hardware.igtpv.data.Sale;
import me.torvilix.epos.hardware.igtpv.data.SaleResponse;
import me.torvilix.epos.hardware.igtpv.data.Ticket;
import me.torvilix.epos.hardware.igtpv.data.User;
import me.torvilix.epos.hardware.igtpv.data.report.ReportRoot;
import me.torvilix.epos.hardware.newcastles.NCSUtils;
import me.torvilix.epos.hardware.printing.TPVTicket;
import me.torvilix.epos.ui.LocaleManager;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.PaymentFinishOrderUIUpdateEvent;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Used as a singleton through getInstance. The constructor starts the worker thread, so any
 * instance built directly owns its own queue and worker.
 */
public class CreditCardService4TPV  implements ICreditCardService {

    /**
     * ff holds a full timestamp and is used for ticket log file names and one timing line. ft
     * holds only the time of day and prefixes the other timing lines.
     */
    private static final DateFormat ff = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    private static final DateFormat ft = new SimpleDateFormat("HHmmssSSS");
    /**
     * Folder on external storage where logTicket writes one file per verified sale. init creates
     * it.
     */
    private static final String WORKING_FOLDER = Environment.getExternalStorageDirectory() + "/cardticket/";
    /**
     * Formats with two decimals and a leading minus for negatives. For example, 12.5 gives "12.50"
     * and -3 gives "-3.00".
     */
    public static DecimalFormat DF = new DecimalFormat("###0.00;-###0.00");
    private static CreditCardService4TPV instance = null;
    /**
     * When true, card receipts are printed by asking the terminal to reprint its last ticket
     * instead of going through HardwareManager, and the processing dialog uses smaller fonts.
     */
    public static boolean isLocal = false;
    /**
     * Shared by all instances. It is set only when the terminal's init call returns result code
     * 1000. Nothing here sets it back, so every command retries init until the first success.
     */
    private static boolean inited = false;
    MDButton cancelButton;
    MDButton okButton;
    MDButton parkButton;

    /**
     * Text size for the dialog's action buttons. setupSalesDialog resets it to 15, or to 10 when
     * isLocal is set.
     */
    int button_font_size = 15;


    ExecutorService mExecutorService;
    private Media media;
    /**
     * Amount of the current post, computed by setPostTotal. A negative value means a refund.
     * Verification and setOT read the field when they run, not the value baked into the queued
     * command.
     */
    private double postTotal = 0;
    private Future job = null;
    MaterialDialog dialog = null;
    /**
     * Id of the order whose post has not yet finished. A non-zero value makes the next postSale
     * offer verify, new post or cancel instead of posting at once.
     */
    private long lastFailedID = 0;
    private TPVAPI mApi  = null;
    /**
     * The one call being tracked. Each _post method cancels it and replaces it before starting its
     * own request, so only the most recent call can be cancelled.
     */
    private Call<String> apiCall  = null;
    /**
     * Appended by the worker during a command. logTiming and the finally block of _postVerify join
     * these lines into one log entry and then clear the list.
     */
    List<String> timings = new ArrayList<>();
    /**
     * Holds at most 100 commands. postJob drops new commands when the queue is full instead of
     * blocking the caller.
     */
    private BlockingQueue<String> queue = new ArrayBlockingQueue<>(100);

    /**
     * Command prefixes that the worker matches with startsWith. Arguments follow after colons.
     */
    String CMD_SALE = "CMD_SALE";
    String CMD_REFUND = "CMD_REFUND";
    String CMD_VERIFY = "CMD_VERIFY";
    String CMD_LAST_TICKET = "CMD_LASTTICKET";
    String CMD_REPORT = "CMD_REPORT";
    String CMD_PRINTING = "CMD_PRINTING";
    /**
     * The current worker. startQueue(true) interrupts it and replaces it.
     */
    Thread thread = null;
    /**
     * Starts the worker that runs queued commands in order. With needRestart the running worker is
     * interrupted first, so a worker still blocked in a terminal call is replaced before the verify
     * command is queued.
     */
    private void startQueue(boolean needRestart){
        try {
            if ( thread!=null && needRestart ){
                thread.interrupt();
            }
            // A new worker is created on every call, including the first call from the constructor
            // with needRestart false.
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String cmd = null;
                    try {
                        // The loop ends only on an exception outside the per-command handlers.
                        // This includes the InterruptedException thrown by take after startQueue
                        // interrupts the worker.
                        while (true) {
                            try {
                                // Blocks until a command arrives.
                                cmd = queue.take();
                                timings.add(ft.format(new java.util.Date()) +  " CMD " + cmd);
                                if (cmd.startsWith(CMD_SALE)) {
                                    try {
                                        // For example, "CMD_SALE:12.5" splits into ["CMD_SALE",
                                        // "12.5"], so total is 12.5. A positive total sends
                                        // _postSale down the sale branch, where the empty
                                        // transaction id is not used.
                                        double total = Double.parseDouble(cmd.split(":")[1]);
                                        timings.add(ft.format(new java.util.Date()) +  " POST SALE " + total );
                                        _postSale(total, "");
                                    } catch (Exception e) {
                                        try {
                                            timings.add(ft.format(new java.util.Date()) + " SALE Error " + e.toString());
                                        } catch (Exception e1) {
                                            // The worker stops only if logging the error itself
                                            // throws.
                                            break;
                                        }
                                    }
                                } else if (cmd.startsWith(CMD_REFUND)) {
                                    try {
                                        double total = Double.parseDouble(cmd.split(":")[1]);
                                        // For example, "CMD_REFUND:-7.5:123456" gives total -7.5
                                        // and txID "123456". The negative total makes _postSale
                                        // take the refund branch. An empty id, as in
                                        // "CMD_REFUND:-7.5:", loses its trailing empty field in
                                        // split, so index 2 throws and "Refund Failed!" is shown.
                                        String txID = cmd.split(":")[2];
                                        timings.add(ft.format(new java.util.Date()) +  "POST REFUND " + total + " " + txID);
                                        _postSale(total, txID);
                                    } catch (Exception e) {
                                        showError("Refund Failed!");
                                    }

                                } else if (cmd.startsWith(CMD_VERIFY)) {

                                    timings.add(ft.format(new java.util.Date()) +  "POST VERIFY ");
                                    _postVerify();

                                } else if (cmd.startsWith(CMD_LAST_TICKET)) {

                                    _postLastTicket();

                                } else if (cmd.startsWith(CMD_REPORT)) {
                                    int ind = cmd.indexOf(":");
                                    // A report or print command with no colon carries no argument
                                    // and is skipped. An index of 0 cannot occur because the
                                    // command starts with a prefix.
                                    if ( ind <= 0 ) continue;
                                    // Only the first colon is used, so an argument that contains
                                    // colons stays whole. For example, CMD_PRINTING:{"a":1} passes
                                    // {"a":1}.
                                    _postReport(cmd.substring(ind+1));
                                } else if (cmd.startsWith(CMD_PRINTING)) {
                                    int ind = cmd.indexOf(":");
                                    if ( ind <= 0 ) continue;
                                    _postPrinting(cmd.substring(ind+1));
                                }
                            } catch (Exception e) {
                                break;
                            }
                        }
                    } finally {
                        // Flushes under "TPV-CMD" whatever timing lines remain when the worker
                        // exits.
                        logTiming("CMD");
                    }
                }
            });
            thread.start();
        } catch (Exception e){

        }
    }
    /**
     * Builds the API client before starting the worker, because the worker's commands call mApi.
     */
    public CreditCardService4TPV(){
        mApi = TPVApiHelper.getInstance().createService(TPVAPI.class);
        startQueue(false);
    }
    /**
     * Runs on the UI thread and hides the progress indicator first. If the processing dialog is
     * open, the message replaces its text and the negative button becomes Close. Otherwise the
     * message goes to UIManager.alertUI with 5000.
     */
    private void showError(final String _error){
        UIManager.runUI(new Runnable() {
            @Override
            public void run() {
                if ( ePOSApplication.currentActivity!=null){
                    UIManager.hideProgressNew();
                }
                if ( dialog!=null && dialog.isShowing()){
                    dialog.setContent(_error);
                    configCloseButton();
                }else{
                    UIManager.alertUI(_error, 5000);
                }
            }
        });
    }

    /**
     * Runs on the worker thread. It initialises the session if needed, then posts a sale for a
     * positive total or a refund for zero or a negative total. The response is accepted only for
     * the current order. The finally block always flushes the timings under "TPV-SALE".
     */
    private void _postSale(double total, String txID){
        try {
            timings.add(ft.format(new java.util.Date()) + " start " + total + " txID " + txID);
            if ( !inited ){
                if ( apiCall!=null){
                    apiCall.cancel();
                    apiCall = null;
                }
                timings.add(ft.format(new java.util.Date()) + " api call ");
                apiCall = mApi.init(JSON.toJSONString(new User()));
                Response<String> ret = apiCall.execute();
                try {
                    InitResponse resp = JSON.parseObject(ret.body(), InitResponse.class);
                    // Init reports success as 1000, unlike payment responses, which use 0. On any
                    // other code the message is shown, inited stays false and the method skips the
                    // payment.
                    if (resp.getResultCode() != 1000){
                        showError(resp.getResultMessage());
                    }else{
                        inited = true;
                    }
                } catch (Exception e) {
                    showError("Init Failed!");
                }
            }
            if ( inited ) {
                if ( apiCall!=null){
                    apiCall.cancel();
                    apiCall = null;
                }
                // Refunds send the absolute amount. For example, -7.5 is sent as BeeScale's value
                // of 7.5 together with the typed transaction id.
                if (total > 0)
                {
                    Sale sale = new Sale();
                    // The order id comes from the current order when the command runs, not when it
                    // was queued.
                    sale.orderId = ""+getCurrentOrder().id;
                    sale.amount = BeeScale.getValue(total);
                    String input = JSON.toJSONString(sale);
                    timings.add(ft.format(new java.util.Date()) + " SALE request " + input);
                    apiCall = mApi.payment(input);
                }
                else
                {
                    Refund refund = new Refund();
                    refund.orderId = ""+getCurrentOrder().id;
                    refund.amount = Math.abs(BeeScale.getValue(total));
                    refund.transactionId = txID;
                    String input = JSON.toJSONString(refund);
                    timings.add(ft.format(new java.util.Date()) + " refund request " + input);
                    apiCall = mApi.refund(input);
                }

                Response<String> ret = apiCall.execute();
                try {
                    timings.add(ft.format(new java.util.Date()) + " sale response " + ret.body());
                    SaleResponse resp = JSON.parseObject(ret.body(), SaleResponse.class);
                    Order o = ePOSApplication.getCurrentOrder();
                    // Approval needs result code 0, a ticket, and ticket status "0". The returned
                    // orderId must also equal the current order's id, so a response that belongs
                    // to another order is never recorded.
                    if (resp.getResultCode() == 0 && resp.getTicket()!=null && resp.getTicket().getStatus().equalsIgnoreCase("0")) {
                        if (resp.orderId.equalsIgnoreCase(""+o.id)) {
                            timings.add(ft.format(new java.util.Date()) + " sale success " + o.id);
                            // finishSale only schedules work on the UI thread, so the tender may
                            // be added after the print and receipt steps below have started.
                            finishSale(ret.body(), resp.getTicket());
                            if ( NCSUtils.isTPVPrinter()) {
                                // printOrder queues a print command behind the current one, so the
                                // order prints after this sale finishes.
                                printOrder(o);
                            }
                            if (ePOSApplication.PRINT_CARD_RECIEPT){
                                // The local receipt call runs directly on this worker thread
                                // rather than being queued.
                                if ( isLocal ) {
                                    _postLastTicket();
                                }else{
                                    HardwareManager.getHM(ePOSApplication.context).addJob(TPVTicket.getToPrint(resp));
                                }
                            }
                        }else{
                            showError("Order ID not matched!");
                        }
                    } else {
                        showError(resp.getResultMessage());
                        timings.add(ft.format(new java.util.Date()) + " sale failed " + resp.getResultMessage());
                    }
                } catch (Exception e) {
                    showError("Payment Failed!");
                    timings.add(ft.format(new java.util.Date()) + " sale success " + e.toString());
                }
            }
        } catch (Exception e) {
            showError("Payment Failed!");
            timings.add(ft.format(new java.util.Date()) + " sale error " + e.toString());
        } finally {
            logTiming("SALE");
        }
    }

    /**
     * Joins the collected lines with newlines, clears the list, and writes the text under the tag
     * "TPV-" plus the given name.
     */
    private void logTiming(String _file) {
        String allTimeStr = "";
        for ( int i = 0 ; i < timings.size(); i ++ ){
            allTimeStr += timings.get(i)+"\n";
        }
        timings.clear();
        LogUtils.r10log("TPV-"+_file, allTimeStr);
    }

    /**
     * Converts the order to the terminal's print JSON with OrderPrinter and queues it. A
     * conversion error is only logged, and nothing is queued.
     */
    public void printOrder(Order order){
        try{
            String json = OrderPrinter.getPrintData(order);
            Log.e("TPVTPV", "print order json " + json);
            postJob(CMD_PRINTING + ":" + json);
        }catch (Exception e){
            Log.e("TPVTPV", "print order error " + e.getMessage());
        }

    }
    /**
     * The value is queued as-is as the print payload.
     */
    public void printReport(String value){
        postJob(CMD_PRINTING + ":" + value);
    }

    /**
     * Runs on the worker thread. "XBAL" in any letter case requests details, and any other command
     * requests a closure. The parsed ReportRoot is handed to HardwareManager as a print job.
     * Failures before parsing are only logged, with no message to the user.
     */
    private void _postReport(String command){
        try{
            if ( !inited ){
                if ( apiCall!=null){
                    apiCall.cancel();
                    apiCall = null;
                }
                apiCall = mApi.init(JSON.toJSONString(new User()));
                Response<String> ret = apiCall.execute();
                try {
                    InitResponse resp = JSON.parseObject(ret.body(), InitResponse.class);
                    if (resp.getResultCode() != 1000){
                        showError(resp.getResultMessage());
                    }else{
                        inited = true;
                    }
                } catch (Exception e) {
                    showError("Init Failed!");
                }
            }
            if ( inited ) {
                if ( apiCall!=null){
                    apiCall.cancel();
                    apiCall = null;
                }
                Log.e("TPV", "checking " + command);
                if ( command.equalsIgnoreCase("XBAL")){
                    apiCall = mApi.details();
                }else{
                    apiCall = mApi.closure();
                }
                Response<String> rt = apiCall.execute();
                try{
                    Log.e("TPV", command + " " + rt.body());
                    ReportRoot r = JSON.parseObject(rt.body(), ReportRoot.class);
                    HardwareManager.getHM(ePOSApplication.context).addJob(r);
                }catch (Exception e){
                    Log.e("TPV", "report root error " + e.getMessage());
                    showError("Report Failed!");
                }
            }

        }catch(Exception e){
            Log.e("TPV", "report root error " + e.getMessage());
        }
    }

    /**
     * Compares the ticket amount string with the absolute posted total in cents. For example, 7.5
     * or -7.5 gives "750", and 0.29 gives round(28.999…) = 29, so "29". The strings must match
     * exactly, so "7.50" would not match "750". The order ids are compared as strings.
     */
    private boolean isTxMatched(String txTicketInfo , double _postTotal, String returnedOrderID, long orderID){
        String sourcePrice = "" + Math.abs(Math.round(_postTotal * 100));
        LogUtils.r10log("TPV-verify-compare", "posted " + _postTotal + ":" + returnedOrderID + " return " + txTicketInfo + " :" + orderID);
        return txTicketInfo.equalsIgnoreCase(sourcePrice) && returnedOrderID.equalsIgnoreCase(""+orderID);
    }

    /**
     * Drops the command when the queue is full, so put never blocks the calling thread, which is
     * often the UI thread.
     */
    private void postJob(String cmd){
        try{
            if ( queue.remainingCapacity()<=0) return;
           queue.put(cmd);
        }catch (Exception e){
            //ignored
        }
    }
    /**
     * Recovers the result of a post whose outcome was lost. It cancels whatever is running on the
     * terminal, then asks for the last transaction. If that transaction is approved and matches
     * postTotal and the current order, it is recorded like a sale and also written to a ticket log
     * file.
     */
    private void _postVerify() {
        timings.add(ft.format(new java.util.Date()) +  " Start Verify" );
        try {
            if ( !inited ){
                timings.add(ft.format(new java.util.Date()) + " init api");
                if ( apiCall!=null){
                    apiCall.cancel();
                    apiCall = null;
                }
                apiCall = mApi.init(JSON.toJSONString(new User()));
                Response<String> ret = apiCall.execute();
                try {
                    InitResponse resp = JSON.parseObject(ret.body(), InitResponse.class);
                    if (resp.getResultCode() != 1000){
                        showError(resp.getResultMessage());
                    }else{
                        inited = true;
                    }
                } catch (Exception e) {
                    showError("Init Failed!");
                    timings.add(ft.format(new java.util.Date()) + " init error " + e.toString());
                }
                timings.add(ft.format(new java.util.Date()) + " init complete");
            }
            // If init did not succeed, the method returns here, but the finally block still
            // flushes the timings.
            if ( !inited ) return;


            timings.add(ft.format(new java.util.Date()) + " cancel previous api");
            try {
                if ( apiCall!=null){
                    apiCall.cancel();
                    apiCall = null;
                }
            } catch (Exception e){
                timings.add(ft.format(new java.util.Date()) + " cancel previous api error " + e.toString());
            }
            timings.add(ft.format(new java.util.Date()) + " cancel previous api complete");


            // The result of the cancel request is ignored, and its errors are swallowed, so the
            // last-transaction query always runs.
            try {
                apiCall = mApi.cancel();
                Response<String> ret = apiCall.execute();
                timings.add(ft.format(new java.util.Date()) + " cancel first " + ret.body());
            } catch (Exception e){
            }

            try {
                apiCall = mApi.last();
                timings.add(ft.format(new java.util.Date()) + " before call last api");
                Response<String> ret = apiCall.execute();
                timings.add(ft.format(new java.util.Date()) + " last api result " + ret.body());
                SaleResponse resp = JSON.parseObject(ret.body(), SaleResponse.class);
                Order order = ePOSApplication.getCurrentOrder();
                // Hides the progress indicator shown by the verify buttons before any outcome is
                // reported.
                UIManager.hideProgressInUI();
                if (resp != null
                        && resp.getResultCode() == 0
                        && resp.getTicket()!=null
                        && resp.getTicket().getStatus().equalsIgnoreCase("0")) {

                    // The comparison uses the postTotal field, which is the amount of the latest
                    // postSale on this instance.
                    if (isTxMatched(resp.getTicket().getAmount(), postTotal, resp.orderId , order.id )) {
                        timings.add(ft.format(new java.util.Date()) + "verify ok" );
                        finishSale(ret.body(), resp.getTicket());
                        logTicket(order, JSON.toJSONString(resp));
                        timings.add(ft.format(new java.util.Date()) + " finish sale");
                        if (ePOSApplication.PRINT_CARD_RECIEPT){
                            if ( isLocal ) {
                                _postLastTicket();
                            }else{
                                HardwareManager.getHM(ePOSApplication.context).addJob(TPVTicket.getToPrint(resp));
                            }
                        }
                    } else {
                        showError("Payment not gone through Please try again!");
                        timings.add(ft.format(new java.util.Date()) + "info not matched detected   " );
                    }
                } else {
                    showError("Please try verify again!");
                    timings.add(ft.format(new java.util.Date()) + "invalid result" );
                }
            } catch (Exception e ){
                showError("Verification Failed, Network Connection Issue!");
                timings.add(ft.format(new java.util.Date()) +  " unexpected  " + e.toString() );
            }
        } catch (Exception e ){
            showError("Verification Failed!");
            timings.add(ff.format(new java.util.Date()) +  " unexpected " + e.toString() );
        } finally {
            // Flushes the timings the same way logTiming does, but under the tag "TPV-verify".
            String allTimeStr = "";
            for ( int i = 0 ; i < timings.size(); i ++ ){
                allTimeStr += timings.get(i)+"\n";
            }
            timings.clear();
            LogUtils.r10log("TPV-verify", allTimeStr);
        }
    }

    /**
     * Sends the JSON print payload unchanged and only logs the response. Exceptions are shown
     * through UIManager.alertUI with 10000 and false.
     */
    private void _postPrinting(String json){
        try{
            if ( !inited ){
                if ( apiCall!=null){
                    apiCall.cancel();
                    apiCall = null;
                }
                apiCall = mApi.init(JSON.toJSONString(new User()));
                Response<String> ret = apiCall.execute();
                try {
                    InitResponse resp = JSON.parseObject(ret.body(), InitResponse.class);
                    if (resp.getResultCode() != 1000){
                        showError(resp.getResultMessage());
                    }else{
                        inited = true;
                    }
                } catch (Exception e) {
                    showError("Init Failed!");
                }
            }
            if ( inited ) {
                if ( apiCall!=null){
                    apiCall.cancel();
                    apiCall = null;
                }
                Log.e("TPVTPV", "printing input " + json);
                apiCall = mApi.print(json);
                Response<String> ret = apiCall.execute();
                Log.e("TPVTPV", "printing result " + ret.body());
            }
        }catch (Exception e ){
            UIManager.alertUI(e.getMessage(),10000, false);
        }
    }
    /**
     * Asks the terminal to reprint its last ticket. The response is ignored and errors are
     * swallowed. It runs both from the queue and directly from the sale and verify paths on the
     * worker thread.
     */
    private void _postLastTicket(){
        try{
            if ( !inited ){
                if ( apiCall!=null){
                    apiCall.cancel();
                    apiCall = null;
                }
                apiCall = mApi.init(JSON.toJSONString(new User()));
                Response<String> ret = apiCall.execute();
                try {
                    InitResponse resp = JSON.parseObject(ret.body(), InitResponse.class);
                    if (resp.getResultCode() != 1000){
                        showError(resp.getResultMessage());
                    }else{
                        inited = true;
                    }
                } catch (Exception e) {
                    showError("Init Failed!");
                }
            }
            if ( inited ) {
                if ( apiCall!=null){
                    apiCall.cancel();
                    apiCall = null;
                }
                apiCall = mApi.lastPrint();
                apiCall.execute();
            }
        }catch (Exception e ){
        }
    }


    /**
     * Opens the processing dialog, then queues the refund with the current negative postTotal and
     * the typed id. For example, -7.5 and 123456 give "CMD_REFUND:-7.5:123456".
     */
    private void continueRefund(String txID){
        setupSalesDialog(ePOSApplication.currentActivity);
        postJob(CMD_REFUND + ":" + postTotal + ":" + txID);
    }
    /**
     * Needs the current activity to be a ScreenShowActivity, because of the cast. The input
     * accepts only numeric characters. OK continues the refund, and Cancel clears lastFailedID so
     * that the next postSale posts again instead of offering verify.
     */
    private void showInputTXIDDialog() {
        final ScreenShowActivity mainContext = ((ScreenShowActivity)ePOSApplication.currentActivity);
        final EditText taskEditText = new EditText(mainContext);
        taskEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        taskEditText.setTextSize(30);
        FrameLayout container = new FrameLayout(mainContext);
        FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 50;
        params.rightMargin = 200;
        taskEditText.setLayoutParams(params);
        container.addView(taskEditText);

        FrameLayout titleView = new FrameLayout(mainContext);
        FrameLayout.LayoutParams titleParams = new  FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = 50;
        titleParams.leftMargin = 50;
        TextView titleTextView = new TextView(mainContext);
        titleTextView.setTextSize(30);
        titleTextView.setText("Input transaction ID to refund");
        titleTextView.setLayoutParams(titleParams);
        titleView.addView(titleTextView);

        final AlertDialog dialog = new AlertDialog.Builder(mainContext)
                .setCustomTitle(titleView)
                .setView(container)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            continueRefund( taskEditText.getText().toString() );
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        lastFailedID = 0;
                    }
                })
                .create();
        // ADJUST_RESIZE resizes the dialog window when the soft keyboard opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // AlertDialog buttons exist only once the dialog is shown, so their text size is set in
        // the show listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(30);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(30);
            }
        });
        dialog.show();
    }


    /**
     * Turns the dialog's negative button into Verify. The click handler sleeps 500 ms on the
     * thread that handles the click before queuing the verify command.
     */
    private void configVerifyButton(){
        if ( dialog!=null ) {
            cancelButton = dialog.getActionButton(DialogAction.NEGATIVE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setTextSize(button_font_size);
            cancelButton.setText("Verify");
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        UIManager.showProgressInUI();
                        startQueue(true);
                        Thread.sleep(500);
                        postJob(CMD_VERIFY);
                    }catch (Exception e){

                    }
                }
            });
        }
    }
    /**
     * INVISIBLE hides the button but keeps its space in the layout.
     */
    private void disableVerify(){
        if ( dialog!=null ) {
            cancelButton = dialog.getActionButton(DialogAction.NEGATIVE);
            cancelButton.setVisibility(View.INVISIBLE);
            cancelButton.setTextSize(button_font_size);
        }
    }
    /**
     * Relabels the negative button as a localized Close. The new listener only dismisses the
     * dialog and replaces any Verify listener.
     */
    private void configCloseButton(){
        if ( dialog!=null ) {
            cancelButton = dialog.getActionButton(DialogAction.NEGATIVE);
            cancelButton.setTextSize(button_font_size);
            cancelButton.setText(LocaleManager.getLocaleString(me.torvilix.epos.R.string.lbl_close));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }
    /**
     * Builds the processing dialog that shows the postTotal amount, so postTotal must be set
     * first. The dialog cannot be cancelled and does not close itself. The positive and neutral
     * buttons are hidden, leaving Close as the only action. It is stored in the dialog field, so
     * showError writes into it and finishSale dismisses it.
     */
    public void setupSalesDialog(Context context) {
        String content =  LocaleManager.getLocaleString(me.torvilix.epos.R.string.lbl_prcessing) + "\n";
        int font_size = 30;
        content = "\n    " + StringUtil.centerAdjust(content , font_size) +  "\n" +
                StringUtil.centerAdjust(LocaleManager.getLocaleString(me.torvilix.epos.R.string.rpt_total) + " :  "
                        + ePOSApplication.currency.getDF().format(BeeScale.getValue(postTotal)), font_size) + "\n";
        button_font_size = 15;
        if ( isLocal ){
            button_font_size = 10;
            font_size = 20;
        }
        try {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                    .title("")
                    .content(content)
                    .theme(Theme.LIGHT)
                    .autoDismiss(false)
                    .positiveText("")
                    .neutralText("Park")
                    .negativeText("CANCEL")
                    .cancelable(false);

            dialog = builder.build();


            okButton = dialog.getActionButton(DialogAction.POSITIVE);
            okButton.setVisibility(View.INVISIBLE);
            okButton.setTextSize(button_font_size);


            parkButton = dialog.getActionButton(DialogAction.NEUTRAL);
            parkButton.setVisibility(View.INVISIBLE);
            parkButton.setTextSize(button_font_size);
            configCloseButton();


            TextView msgView = dialog.getTitleView();
            msgView.setGravity(Gravity.RIGHT);
            msgView.setTextSize(font_size - 5);

            TextView contentView = dialog.getContentView();
            contentView.setGravity(Gravity.CENTER);
            contentView.setTypeface(null, Typeface.BOLD);
            contentView.setTextSize(font_size);
            dialog.show();

        }catch (Exception e){

        }
    }

    /**
     * Shown while a post is unfinished. Verify queues CMD_VERIFY behind a progress indicator. New
     * post clears lastFailedID and calls postSale, which then posts normally. Cancel only
     * dismisses, so lastFailedID stays set and the next postSale asks again.
     */
    public void choosePost(final double exchange, final Activity _context){
        Html.fromHtml("<h2 style=\"border:black;\">"+LocaleManager.getLocaleString(R.string.msg_verifyif)+"</h2>");
        Html.fromHtml("<h2 style=\"border:black;\">"+LocaleManager.getLocaleString(R.string.msg_postnew)+"</h2>");
        Html.fromHtml("<h2 style=\"border:black;\">"+LocaleManager.getLocaleString(R.string.msg_cancel)+"</h2>");
        View promoView = ePOSApplication.currentActivity.getLayoutInflater().inflate(R.layout.dialog_multiple_button, null);
        // Replaces the dialog field. After Verify dismisses this dialog, showError finds it no
        // longer showing and falls back to an alert.
        dialog = new MaterialDialog.Builder(_context).customView(promoView, false).build();
        Button btn = (Button) promoView.findViewById(R.id.btnVerify);
        btn.setText(LocaleManager.getLocaleString(R.string.msg_verifyif));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                UIManager.showProgressInUI();
                postJob(CMD_VERIFY);
            }
        });

        btn = (Button) promoView.findViewById(R.id.btnNew);
        btn.setText(LocaleManager.getLocaleString(R.string.msg_postnew));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                lastFailedID = 0;
                postSale(exchange, _context);
            }
        });

        btn = (Button) promoView.findViewById(R.id.btnCancel);
        btn.setText(LocaleManager.getLocaleString(R.string.msg_cancel));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }



    /**
     * A negative total first prompts for the transaction id to refund. Only a non-negative total
     * posts straight away.
     */
    @Override
    public void postSale(final double exchange, final Activity _context) {
        Order order = getCurrentOrder();
        if ( lastFailedID != 0 ){
            choosePost(exchange, _context);
        } else {
            postTotal = 0;
            setPostTotal(exchange);
            // Set before posting and cleared only by finishSale, "post new" or cancelling the
            // refund id prompt, so a crash or timeout leaves it marking an unfinished post.
            lastFailedID = order.id;
            if ( postTotal < 0 ){
                showInputTXIDDialog();
            }else {
                setupSalesDialog(ePOSApplication.currentActivity);
                postJob(CMD_SALE + ":" + postTotal);
            }
        }
    }

    /**
     * Reads the typed amount from ePOSApplication.qty. With a decimal currency, "1250" becomes
     * 12.50; with zero decimals it stays 1250. An unparseable value gives 0. A zero result or one
     * above the order balance is replaced by the balance, or by the remaining split amount for
     * split payments. A negative entry such as "-500" gives -5.0, which is kept and later leads to
     * a refund.
     */
    private void setPostTotal(double exchange) {
        Order order = getCurrentOrder();
        postTotal = 0;
        try {
            if (ePOSApplication.currency.getDecimal() == 0) {
                postTotal = Double.parseDouble(ePOSApplication.qty);
            } else {
                postTotal = Double.parseDouble(ePOSApplication.qty) / 100;
            }
        } catch (Exception e) {
            postTotal = 0;
        }
        if (postTotal == 0 || postTotal > order.calcBalance()) {
            if (order.getStatusBit(Order.STATUS_SPLIT_PAY)) {
                postTotal = SplitInputUtils.getRemainBalance();
            } else {
                postTotal = order.calcBalance();
            }
        }
        // The threshold treats a zero or negative exchange rate as no conversion. For example, a
        // balance of 10 with exchange 1.2 posts BeeScale's value of 12.0.
        if ( exchange > 0.00000000001 ){
            postTotal = BeeScale.getValue( postTotal * exchange);
        }

    }


    /**
     * Runs on the UI thread. It clears lastFailedID, dismisses the processing dialog and adds the
     * tender. A balance that reaches zero saves the order through SaveOrderTask. Otherwise an
     * event is posted to refresh the payment screen.
     */
    private void finishSale(final String _msg, final Ticket ticket) {

        UIManager.runUI(new Runnable() {
            @Override
            public void run() {
                lastFailedID = 0;
                Order order = getCurrentOrder();
                if ( CreditCardService4TPV.this.dialog!=null ){
                    CreditCardService4TPV.this.dialog.dismiss();
                    CreditCardService4TPV.this.dialog = null;
                }
                setOT(_msg, ticket, postTotal);
                if (order.isZeroBalance()){
                    new SaveOrderTask(order, ePOSApplication.employee, true).execute();
                }else{
                    EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
                }
            }
        });
    }

    /**
     * media must be set through init or setMedia before this runs. The tender total is BeeScale's
     * value of the posted amount, which is negative for refunds. sn combines the ticket's id,
     * authorization code, terminal id and card number, for example "TXID:1 AUTH:2 TID:3 PAN:4".
     */
    private void setOT(String _msg, Ticket ticket ,double _postTotal) {
        Order order = getCurrentOrder();
        OrderTender ot = new OrderTender();

        ot.payID = media.recordID;
        ot.reportGroup = media.TotalsMediaID;
        ot.name = media.Name;
        ot.isTender = true;
        ot.orderTime = new Date();
        ot.termID = ePOSApplication.termID;
        ot.order = order;
        if (order.orderTenders == null)
            order.orderTenders = new ArrayList<OrderTender>();

        ot.total = BeeScale.getValue(_postTotal);

        // The tender is added before response and sn are filled. It is the same object, so the
        // order sees those fields.
        order.orderTenders.add(ot);

        ot.response = _msg;
        ot.sn = "TXID:" + ticket.getId() + " AUTH:" + ticket.getAuthorization() + " TID:" + ticket.getTerminalId() + " PAN:" + ticket.getCardNumber();
        ot.vendor = "TPV";
        // Employee details are filled inside a try, so if they cannot be read the tender stays on
        // the order with those fields unset.
        try {
            ot.employee_id = ePOSApplication.employee.recordID;
            ot.employee_name = ePOSApplication.employee.FirstName + " " + ePOSApplication.employee.LastName;
            ot.orderTime = new Date();
            ot.vendor = "TPV";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the single instance on first call. That also starts its worker thread.
     */
    public static CreditCardService4TPV getInstance() {
        if (instance == null)
            instance = new CreditCardService4TPV();

        return instance;
    }

    /**
     * "LASTTICKET", in any letter case, queues a reprint of the last ticket. Any other command is
     * queued as a report, where "XBAL" requests details and anything else requests a closure.
     */
    @Override
    public void postXZ(String command, Activity _activity) {
        Log.e("TPV", "postxz " + command);
        if ( command.equalsIgnoreCase("LASTTICKET")){
            postJob(CMD_LAST_TICKET);
        }else{
            postJob(CMD_REPORT+ ":" + command );
        }

    }



    @Override
    public void setBGMode(boolean e) {

    }

    @Override
    public void disconnect() {

    }

    @Override
    public void postVoid(OrderTender ot) {

    }

    @Override
    public void postRefund(OrderTender ot) {

    }

    /**
     * mkdir creates only the last folder level, and its result is not checked.
     */
    @Override
    public void init(Media m) {
        media = m;
        File f = new File(WORKING_FOLDER);
        if (!f.exists()) {
            f.mkdir();
        }
    }

    @Override
    public void forceCheck() {

    }

    @Override
    public void postState() {


    }

    /**
     * The file name combines site, store, terminal, order id, version and a millisecond timestamp.
     * DateFormat.format accepts the long from currentTimeMillis as a Number. A write error is only
     * printed.
     */
    public void logTicket(Order order, String msg) {
        try {
            String fileLoc = WORKING_FOLDER + "sales-" + ePOSApplication.WBO_SITE_NAME + "-" + ePOSApplication.WBO_STORE_NUMBER + "-" + ePOSApplication.termID + "-" +
                    order.id + "-" + Version.getVersion() + "-" + ff.format(System.currentTimeMillis()) + ".txt";
            FileWriter writer = new FileWriter(fileLoc);
            writer.append(msg + "\n");
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMedia(Media m) {
        media = m;
    }

    @Override
    public Media getMedia() {
        return media;
    }

    /**
     * Always the application's current order. Each path that needs the order reads it again at the
     * moment it runs.
     */
    @Override
    public Order getCurrentOrder() {
        return ePOSApplication.getCurrentOrder();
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
    public void updateBtns(String PRMode, String LRR) {

    }
}
