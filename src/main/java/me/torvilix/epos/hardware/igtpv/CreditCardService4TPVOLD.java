/*
 * Runs card payments against a payment terminal's HTTP API, sending fastjson-encoded bodies
 * through Retrofit calls. postSale works out the amount from the keyed quantity or the order
 * balance, shows a processing dialog and queues a sale or refund on a single-thread executor; an
 * accepted reply is turned into an OrderTender on the current order by finishSale on the UI
 * thread. Each background step first sends an init call while the static inited flag is false, and
 * goes on only once a result code of 1000 sets it. While an earlier post is unconfirmed
 * (lastFailedID nonzero), the user is offered verify, which reads the terminal's last ticket and
 * accepts it only when amount and order id match. Reports, last-ticket reprints and order printing
 * use the same API, printing on its own thread with its own call field.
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
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import me.torvilix.epos.HardwareManager;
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
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.PaymentFinishOrderUIUpdateEvent;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class CreditCardService4TPVOLD implements ICreditCardService {

    /**
     * Gives a 17-digit stamp down to milliseconds; used both for the verify timing entries and for
     * ticket log file names.
     */
    private final static DateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    /**
     * Folder on external storage where logTicket writes one text file per verified sale; init
     * creates it, and mkdir only creates the last path level.
     */
    private final static String WORKING_FOLDER  = Environment.getExternalStorageDirectory() + "/cardticket/";
    /**
     * Always two decimals, with a leading minus for negatives, so 5 prints as "5.00" and -3.5 as
     * "-3.50".
     */
    public static DecimalFormat DF = new DecimalFormat("###0.00;-###0.00");

    /**
     * Created on the first getInstance call and returned to every later caller.
     */
    private static CreditCardService4TPVOLD instance = null;
    /**
     * When true, card receipts are reprinted by the terminal through _postLastTicket instead of
     * being queued on HardwareManager, and the sales dialog uses smaller fonts.
     */
    public static boolean isLocal = false;
    /**
     * Shared by every background path; once a 1000 init reply sets it, no path sends init again,
     * and nothing here sets it back to false.
     */
    private static boolean inited = false;
    private Media media;

    /**
     * Buttons of the sales dialog; the negative slot in cancelButton is reused as CANCEL, CLOSE or
     * Verify depending on which config method ran last.
     */
    MDButton okButton, cancelButton, parkButton;
    int button_font_size = 15;

    /**
     * Amount of the current post in currency units; a negative value means a refund. setPostTotal
     * sets it, and the dialog, verify matching and setOT read it.
     */
    private double postTotal = 0;

    /**
     * One worker thread, so sale, verify, report and last-ticket jobs run strictly one after
     * another in submission order.
     */
    ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private Future job = null;
    MaterialDialog dialog = null;
    /**
     * Order id of a post that has not yet been confirmed by finishSale; zero means nothing is
     * pending.
     */
    private long lastFailedID = 0;

    private TPVAPI mApi = null;
    /**
     * Holds the one executor terminal call in flight. Each step cancels it before starting the next, so a
     * new request replaces any call still running.
     */
    private Call<String> apiCall = null;
    /**
     * Call used by the printing thread, kept apart from apiCall.
     */
    private Call<String> printCall = null;

    /**
     * Transaction id typed by the user for a refund; it is sent as transactionId in the Refund
     * body.
     */
    private String txID;

    public CreditCardService4TPVOLD(){
        // The Retrofit service comes from the shared helper, so base address and converters are
        // set there.
        mApi = TPVApiHelper.getInstance().createService(TPVAPI.class);
    }

    /**
     * Step stamps collected during _postVerify and written to the log as one entry in its finally
     * block.
     */
    List<String> timings = new ArrayList<>();
    /**
     * Runs on the UI thread. If the sales dialog is showing, the error replaces its content and
     * the negative button becomes CLOSE; otherwise a 5-second alert is shown.
     */
    private void showError(final String _error){
        UIManager.runUI(new Runnable(){
            @Override
            public void run() {
                if (ePOSApplication.currentActivity!=null){
                     UIManager.hideProgressNew();
                }

                if (dialog!=null && dialog.isShowing()) {

                    dialog.setContent(_error);
                    configCloseButton();
                } else
                    UIManager.alertUI(_error, 5000);
            }
        });
    }

    /**
     * Runs on the executor. A positive total sends a Sale; zero or negative sends a Refund with
     * the absolute amount and txID. The reply is accepted only when resultCode is 0, a ticket is
     * present, its status is "0", and orderId equals the id of the order that is current when the
     * reply arrives.
     */
    private void _postSale(double total){

        job = mExecutorService.submit(new Runnable() {
         @Override
         public void run() {
         try {

            // If init fails, inited stays false, the payment step below is skipped and
            // lastFailedID stays set, so the next postSale offers verify.
            if (!inited) {
                   if (apiCall != null) {
                            apiCall.cancel();
                            apiCall = null;
                   }

                 apiCall = mApi.init(JSON.toJSONString(new User()));
                 Response response = apiCall.execute();
                 try {

                      InitResponse ir = JSON.parseObject((String) response.body(), InitResponse.class);
                            if (ir.getResultCode() != 1000) {
                             showError(ir.getResultMessage());
                            } else {
                                CreditCardService4TPVOLD.inited = true;
                        }

                      } catch (Exception error) {
                         showError("Init Failed!");
                      }
            }

            if (CreditCardService4TPVOLD.inited) {
                // Cancels any leftover call so apiCall holds only the request about to run.
                if (apiCall != null) {
                        apiCall.cancel();
                        apiCall = null;
                }

                if (total > 0.0) {
                    Sale s = new Sale();
                    // The order id goes out as text and comes back in the reply, where it is
                    // compared against the current order.
                    s.orderId = "" + getCurrentOrder().id;
                    s.amount = BeeScale.getValue(total);
                    apiCall = mApi.payment(JSON.toJSONString(s));
                } else {
                    Refund s = new Refund();
                    s.orderId = "" + getCurrentOrder().id;
                    s.amount = Math.abs(BeeScale.getValue(total));
                    s.transactionId = txID;
                    apiCall = mApi.refund(JSON.toJSONString(s));
                }
                Response response = apiCall.execute();
                try {
                    SaleResponse sr = JSON.parseObject((String) response.body(), SaleResponse.class);
                    Order currentOrder = ePOSApplication.getCurrentOrder();
                    if (sr.getResultCode() == 0 && sr.getTicket()!=null && sr.getTicket().getStatus().equalsIgnoreCase("0")) {
                        if (sr.orderId.equalsIgnoreCase("" + currentOrder.id)) {
                            finishSale((String) response.body(), sr.getTicket());
                            // The order itself is printed on the terminal's printer when NCSUtils
                            // reports a terminal printer.
                            if (NCSUtils.isTPVPrinter()){
                                printOrder(currentOrder);
                            }

                            if (ePOSApplication.PRINT_CARD_RECIEPT){
                                // _postLastTicket is queued on the same single-thread executor, so
                                // the reprint request runs only after this job ends.
                                if (isLocal) _postLastTicket(); else
                                    HardwareManager.getHM(ePOSApplication.context).addJob(TPVTicket.getToPrint(sr));
                             }

                        } else {
                            showError("Order ID not matched!");
                        }
                    } else {
                        showError(sr.getResultMessage());
                    }
                } catch (Exception e) {
                    showError("Payment Failed!");
                }

            }
        }catch (Exception e){
            showError("Payment Failed!");
        }
         }
        });
    }

    /**
     * Builds the order's print text with OrderPrinter and sends it to the terminal print endpoint
     * on a separate thread.
     */
    public void printOrder(Order order){
        String printData = OrderPrinter.getPrintData(order);
        Log.e("TPV", "send order " + printData);

        _postPrinting(printData);
    }

    public void printReport(String body){
        _postPrinting(body);
    }

    /**
     * "XBAL", in any letter case, asks for the terminal's detail report; any other value asks for
     * closure. The parsed ReportRoot is queued on HardwareManager, and errors outside the parse
     * step are only logged, with no message to the user.
     */
    private void _postReport(final String _xorz){

        mExecutorService.submit(new Runnable() {
        @Override
        public void run() {
        try {

             if (!inited) {

                 if (apiCall != null) {
                      apiCall.cancel();
                      apiCall = null;
                 }
                 apiCall = mApi.init(JSON.toJSONString(new User()));
                 Response response = apiCall.execute();

                 try {

                    InitResponse ir = JSON.parseObject((String) response.body(), InitResponse.class);
                    if (ir.getResultCode()!=1000) {
                        showError(ir.getResultMessage());
                    } else {
                        CreditCardService4TPVOLD.inited = true;
                    }

                 } catch (Exception error) {
                    showError("Init Failed!");
                 }
            }

        if (CreditCardService4TPVOLD.inited) {
            if (apiCall != null) {
                apiCall.cancel();
                apiCall = null;
            }
            Log.e("TPV", "checking " + _xorz);
            if (_xorz.equalsIgnoreCase("XBAL")){
                apiCall = mApi.details();
            } else {
                apiCall = mApi.closure();
            }

            Response response = apiCall.execute();

            try {
                Log.e("TPV", _xorz + " " + (String) response.body());
                ReportRoot rr  = JSON.parseObject((String) response.body(), ReportRoot.class);
                HardwareManager.getHM(ePOSApplication.context).addJob(rr);
            } catch (Exception error) {
                Log.e("TPV", "report root error "+error.getMessage());
                showError("Report Failed!");
            }

           }
          } catch (Exception error) {
            Log.e("TPV", "report root error "+error.getMessage());
          }
        }
        });
    }

    /**
     * ticketAmount is the amount on the terminal ticket in cents. postedTotal is the total in
     * currency units, compared by magnitude only. For example, 12.29 becomes "1229" and -5.00
     * becomes "500". The order ids must also match.
     */
    private boolean isTxMatched(String ticketAmount, double postedTotal, String orderID, long _currentID){

        // amount in cents, rounded so that binary fractions like 0.29 compare correctly
        String postedCents = "" + Math.abs(Math.round(100.0 * postedTotal));
        LogUtils.r10log("TPV-verify-compare", "posted " + postedTotal + ":" + orderID + " return " + ticketAmount + " :" + _currentID);
        // For example, ticket "500" with posted total -5.00 matches on amount, but order id "41"
        // against current id 42 still returns false.
        return (ticketAmount.equalsIgnoreCase(postedCents) && orderID.equalsIgnoreCase("" + _currentID));
    }

    /**
     * Asks the terminal for its last transaction and accepts it as this order's payment only when
     * isTxMatched agrees; on success it also writes the reply to a ticket file. Used after a post
     * whose reply never arrived.
     */
    private void _postVerify(){
        // Cleared here and again in finally, so each verify logs only its own steps.
        timings.clear();
        timings.add("Start  verify " + timeFormat.format(new Date()));
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
             try {

                 timings.add("Cancel Job complete " + timeFormat.format(new Date()));
                 if (!inited) {
                    timings.add("Init API start " + timeFormat.format(new Date()));
                    if (apiCall != null) {
                            apiCall.cancel();
                            apiCall = null;
                    }
                    apiCall = mApi.init(JSON.toJSONString(new User()));
                    Response response = apiCall.execute();
                    try {
                        InitResponse ir = JSON.parseObject((String) response.body(), InitResponse.class);
                        if (ir.getResultCode() != 1000) {
                                showError(ir.getResultMessage());
                        } else {
                                CreditCardService4TPVOLD.inited = true;
                        }
                    } catch (Exception error) {
                        showError("Init Failed!");
                        timings.add("Init API Error " + timeFormat.format(new Date()));
                    }
                    timings.add("Init API complete " + timeFormat.format(new Date()));
                 }

                 if (CreditCardService4TPVOLD.inited) {
                    timings.add("cancel all previous call start " + timeFormat.format(new Date()));
                    try {
                            if (apiCall!=null){
                                apiCall.cancel();
                                apiCall=null;
                            }
                        }catch (Exception e){
                            timings.add("cancel all previous call error " + timeFormat.format(new Date()) + " " + e.getMessage());
                        }
                        timings.add("cancel all previous complete " + timeFormat.format(new Date()));

                        try
                        {
                            apiCall = mApi.last();
                            timings.add("before call verify " + timeFormat.format(new Date()));
                            Response response = apiCall.execute();
                            timings.add("got verify result " + timeFormat.format(new Date()) +  " " +response.body());
                            SaleResponse sr = JSON.parseObject((String) response.body(), SaleResponse.class);
                            Order mCurrentorder = ePOSApplication.getCurrentOrder();
                            timings.add("hide progress called " + timeFormat.format(new Date()));
                            // Hides the progress shown by choosePost before the result is checked,
                            // so it closes on every reply that parses.
                            UIManager.hideProgressInUI();
                            if (sr!=null && sr.getResultCode() == 0 && sr.getTicket()!=null && sr.getTicket().getStatus().equalsIgnoreCase("0") ) {
                                // postTotal was recomputed by the postSale call that led here, so
                                // a ticket matches only if that total equals the amount the
                                // unconfirmed post sent.
                                if (isTxMatched(sr.getTicket().getAmount(), postTotal, sr.orderId, mCurrentorder.id)) {
                                    timings.add("veify success  " + timeFormat.format(new Date()));
                                    finishSale((String) response.body(), sr.getTicket());
                                    logTicket(mCurrentorder, JSON.toJSONString(sr));
                                    timings.add("finish sale  " + timeFormat.format(new Date()) + " " + JSON.toJSONString(sr));
                                    if (ePOSApplication.PRINT_CARD_RECIEPT){
                                            if (isLocal) _postLastTicket(); else
                                                HardwareManager.getHM(ePOSApplication.context).addJob(TPVTicket.getToPrint(sr));
                                    }
                                } else {
                                    showError("Payment not gone through Please try again!");
                                    timings.add("info not matched detected   " + timeFormat.format(new Date()));
                                }
                            } else {
                                showError("Please try verify again!");
                                timings.add("invalid sale response  " + timeFormat.format(new Date()));
                            }
                        } catch (Exception e) {
                            showError("Verification Failed!");
                            timings.add("Error unexpected  " + timeFormat.format(new Date()) + " " + e.toString());
                        }


                }
              } catch (Exception error) {
                    showError("Verification Failed!");
                    timings.add("Error unexpected  " + timeFormat.format(new Date()) + " " + error.toString());
                }finally {
                    String msg = "";
                    for (int i=0; i<timings.size(); i++) {
                        msg += timings.get(i) + "\n";
                    }
                    timings.clear();
                    LogUtils.r10log("TPV-verify", msg);
                }
            }
        });

    }

    /**
     * Starts a new thread for each print and uses printCall, so printing neither waits behind the
     * executor queue nor cancels the payment call in apiCall. The inited flag is still shared.
     * Errors appear as a 10-second alert with the exception message.
     */
    private void _postPrinting(final String _body) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    if (!inited) {
                        if (printCall != null) {
                            printCall.cancel();
                            printCall = null;
                        }

                        printCall = mApi.init(JSON.toJSONString(new User()));
                        Response response = printCall.execute();
                        try {
                            InitResponse ir = JSON.parseObject((String) response.body(), InitResponse.class);
                            if (ir.getResultCode() != 1000) {
                                showError(ir.getResultMessage());
                            } else {
                                CreditCardService4TPVOLD.inited = true;
                            }
                           } catch (Exception error) {
                                showError("Init Failed!");
                            }
                     }

                    if (CreditCardService4TPVOLD.inited) {
                        if (printCall != null) {
                            printCall.cancel();
                            printCall = null;
                        }
                        printCall = mApi.print(_body);
                        // The reply body is not read; only an exception reports failure.
                        printCall.execute();
                    }
                } catch (Exception e) {
                    UIManager.alertUI(e.getMessage(), 1000*10, false);
                }
            }
        });
        t.start();
    }

    /**
     * Asks the terminal to print its last ticket again; any failure is dropped without a message.
     */
    private void _postLastTicket() {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                 if (!inited) {
                     if (apiCall != null) {
                         apiCall.cancel();
                         apiCall = null;
                     }

                    apiCall = mApi.init(JSON.toJSONString(new User()));
                    Response response = apiCall.execute();
                    try {
                            InitResponse ir = JSON.parseObject((String) response.body(), InitResponse.class);
                            if (ir.getResultCode() != 1000) {
                                showError(ir.getResultMessage());
                            } else {
                                CreditCardService4TPVOLD.inited = true;
                            }
                            } catch (Exception error) {
                                showError("Init Failed!");
                            }
                        }

                        if (CreditCardService4TPVOLD.inited) {
                            if (apiCall != null) {
                                apiCall.cancel();
                                apiCall = null;
                        }
                        apiCall = mApi.lastPrint();
                        apiCall.execute();
                    }
                } catch (Exception e) {
                }
            }
        });

    }


    /**
     * Called from the refund dialog's OK; posts a refund of the negative postTotal using the typed
     * transaction id.
     */
    private void continueRefund(final String _txID){
        txID = _txID;
        setupSalesDialog(ePOSApplication.currentActivity);
        _postSale(postTotal);
    }

    /**
     * Asks for the transaction id of the payment to refund. Cancel closes it with txID empty, and
     * lastFailedID, already set by postSale, stays set, so the next postSale goes to choosePost.
     */
    private void showInputTXIDDialog(){

        // The current activity must be a ScreenShowActivity, or this cast throws.
        final ScreenShowActivity currentActivity = (ScreenShowActivity) ePOSApplication.currentActivity;

        txID="";
        final EditText taskEditText = new EditText(currentActivity);
        // Digit-only keyboard, since transaction ids are typed as numbers.
        taskEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        taskEditText.setTextSize(30);

        FrameLayout containerET = new FrameLayout(currentActivity);
        FrameLayout.LayoutParams params0 = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params0.leftMargin = 50;
        params0.rightMargin = 200;
        taskEditText.setLayoutParams(params0);

        containerET.addView(taskEditText);


        FrameLayout container = new FrameLayout(currentActivity);

        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.topMargin = 50;
        params1.leftMargin = 50;

        TextView myMessage = new TextView(currentActivity);
        myMessage.setTextSize(30);
        myMessage.setText("Input transaction ID to refund");
        myMessage.setLayoutParams(params1);

        container.addView(myMessage);

        AlertDialog dialog = new AlertDialog.Builder(currentActivity)
           .setCustomTitle(container)
           .setView(containerET)
           .setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                      txID = taskEditText.getText().toString();
                      continueRefund(txID);
                } catch (Exception e){
                 e.printStackTrace();
                }
            }
         })
           .setNegativeButton("Cancel", null)
           .create();

        // Makes the dialog shrink when the soft keyboard opens instead of being covered.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Button sizes are set once the dialog is shown, because AlertDialog creates its buttons
        // only then. Inside this listener, dialog is the local AlertDialog, not the field.
        dialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
              dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(30);
              dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(30);
            }
        });

        dialog.show();

    }

    /**
     * Turns the negative button into Verify, which runs _postVerify on the executor.
     */
    private void configVerifyButton(){
        if (dialog!=null) {
            cancelButton = dialog.getActionButton(DialogAction.NEGATIVE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setTextSize(button_font_size);
            cancelButton.setText("Verify");
            cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                   _postVerify();
                }
            });
        }
    }

    private void disableVerify(){
        if (dialog!=null) {
            cancelButton = dialog.getActionButton(DialogAction.NEGATIVE);
            cancelButton.setVisibility(View.INVISIBLE);
            cancelButton.setTextSize(button_font_size);
        }
    }

    /**
     * CLOSE only dismisses the dialog; lastFailedID is left as it is, so closing before a reply
     * leaves the order pending for verify.
     */
    private void configCloseButton(){
        if (dialog!=null) {
            cancelButton = dialog.getActionButton(DialogAction.NEGATIVE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setTextSize(button_font_size);
            cancelButton.setText("CLOSE");
            cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                   dialog.dismiss();
                }
            });
        }
    }

    /**
     * Character width used to center dialog lines; it is also the base text size for the dialog
     * content.
     */
    private final static int DIALOG_WIDTH = 30;
    /**
     * Shows the non-cancelable processing dialog with postTotal. autoDismiss is off, so only CLOSE
     * or finishSale closes it. Positive and Park are hidden, and CANCEL is replaced at once by
     * CLOSE. With isLocal, buttons use size 10 and content size 20, so the title is 15; otherwise
     * the title is 25. Any exception while building it is ignored.
     */
    public void setupSalesDialog(Context _context){
        String message = "\n" +
                "    " + StringUtil.centerAdjust("Processing ....\n", DIALOG_WIDTH)
                + "\n" + StringUtil.centerAdjust("Total :  " + ePOSApplication.currency.getDF().format(BeeScale.getValue(postTotal)), DIALOG_WIDTH) + "\n";


        int content_size = DIALOG_WIDTH;

        try {
            button_font_size = 15;
            if (isLocal) {
                button_font_size = 10;
                content_size = DIALOG_WIDTH - 10;
            }

            dialog = new MaterialDialog.Builder(_context)
                    .title("")
                    .content(message)
                    .theme(Theme.LIGHT)
                    .autoDismiss(false)
                    .positiveText("")
                    .neutralText("Park")
                    .negativeText("CANCEL")
                    .cancelable(false)
                    .build();

            okButton = dialog.getActionButton(DialogAction.POSITIVE);
            okButton.setVisibility(View.INVISIBLE);
            okButton.setTextSize(button_font_size);

            parkButton = dialog.getActionButton(DialogAction.NEUTRAL);
            parkButton.setVisibility(View.INVISIBLE);
            parkButton.setTextSize(button_font_size);

            configCloseButton();
            dialog.getTitleView().setGravity(Gravity.RIGHT);
            dialog.getTitleView().setTextSize(content_size - 5);
            dialog.getContentView().setGravity(Gravity.CENTER);
            dialog.getContentView().setTypeface(null, Typeface.BOLD);
            dialog.getContentView().setTextSize(content_size);

            dialog.show();
        }catch (Exception ne){

        }
    }
    /**
     * Offered when a post is unconfirmed. Item 0 shows progress and verifies; item 1 clears
     * lastFailedID and calls postSale again, which then takes the new-post branch; item 2 only
     * closes the list. The callback's dialog parameter shadows the field.
     */
    public void choosePost(final double _exchange, final Activity _context) {

        Spanned[] s = new Spanned[3];
        s[0] = Html.fromHtml("<big><big><big><big><b>Verify if payment go through</b><big></big></big></big>");
        s[1] = Html.fromHtml("<big><big><big><big><b>Post New Payment</b></big><big></big></big>");
        s[2] = Html.fromHtml("<big><big><big><big><b>Cancel</b><big></big></big></big>");

        dialog = new MaterialDialog.Builder(_context)
                .items(s)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        dialog.dismiss();
                        if (which == 0) {
                         //verify
                         UIManager.showProgressInUI();
                         _postVerify();
                        } else if (which ==1){
                         lastFailedID = 0; //new sales
                         postSale(_exchange, _context);
                        }
                    }
                })
                .build();
        dialog.show();
    }


    @Override
    public void postSale(final double _exchange, final Activity _context) {
        postTotal = 0;
        Order currentOrder = ePOSApplication.getCurrentOrder();
        setPostTotal(_exchange);

        if (lastFailedID!=0){
            choosePost(_exchange, _context);
        } else {
            // Set before posting, so a reply that never arrives leaves the order pending and the
            // next call offers verify.
            lastFailedID = currentOrder.id;
            if (postTotal < 0) {
                showInputTXIDDialog();
            } else {
                setupSalesDialog(ePOSApplication.currentActivity);
                _postSale(postTotal);
            }
        }

    }

    /**
     * Reads the keyed qty string: used as is for zero-decimal currencies, otherwise divided by
     * 100, so "1250" becomes 12.50; text that does not parse gives 0. Zero, or more than the
     * balance, is replaced by the remaining split balance or the order balance: with "5000" and a
     * balance of 30.00, 50.00 exceeds it, so 30.00 is posted.
     */
    private void setPostTotal(double _exchange){
        final Order currentOrder = ePOSApplication.getCurrentOrder();
        postTotal = 0 ;
        try {
            if (ePOSApplication.currency.getDecimal()==0){
                postTotal = Double.parseDouble(ePOSApplication.qty);
            } else {
                postTotal = Double.parseDouble(ePOSApplication.qty)/100.0;
            }
        }catch (Exception e){
            postTotal = 0;
        }

        if (postTotal==0  || postTotal>currentOrder.calcBalance()){

            if  (currentOrder.getStatusBit(Order.STATUS_SPLIT_PAY)){
                postTotal = SplitInputUtils.getRemainBalance();
            } else {
                postTotal = currentOrder.calcBalance();
            }
        }


        // Rates at or below this tiny threshold mean no conversion; otherwise the amount is
        // multiplied by the rate and passed through BeeScale.getValue.
        if (_exchange>0.00000000001){
            postTotal = BeeScale.getValue(postTotal * _exchange);
        }
    }

    /**
     * On the UI thread, clears the pending id, closes the dialog and adds the tender. It then
     * saves the order if the balance is now zero, or otherwise posts an event so the payment
     * screen refreshes.
     */
    private void finishSale(final String response, final Ticket ticket) {
        UIManager.runUI(new Runnable() {
            @Override
            public void run() {
                lastFailedID = 0;
                final Order currentOrder = ePOSApplication.getCurrentOrder();
                if (dialog!=null){
                    dialog.dismiss();
                    dialog = null;
                }

                setOT(response, ticket, postTotal);

                if (currentOrder.isZeroBalance()) {
                    SaveOrderTask t = new SaveOrderTask(currentOrder, ePOSApplication.employee, true);
                    t.execute();
                }  else {
                    EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
                }
            }
        });
    }

    /**
     * Builds the card tender from media, so init or setMedia must have been called before a reply
     * is accepted. The tender is added to the order before the employee fields are filled.
     */
    private void setOT(String _response, Ticket _ticket, double _total) {
        final Order currentOrder = ePOSApplication.getCurrentOrder();
        OrderTender ot = new OrderTender();
        ot.payID = media.recordID;
        ot.reportGroup = media.TotalsMediaID;
        ot.name = media.Name;
        ot.isTender = true;
        ot.orderTime = new Date();
        ot.termID = ePOSApplication.termID;
        ot.order = currentOrder;
        if (currentOrder.orderTenders == null) {
            currentOrder.orderTenders = new ArrayList<>();
        }
        ot.total = BeeScale.getValue(_total);
        currentOrder.orderTenders.add(ot);
        ot.response = _response;
        // Puts the ticket's transaction id, authorization, terminal id and card number, as the
        // terminal returned them, into one reference string.
        ot.sn = " TXID:" + _ticket.getId() + "AUTH:" + _ticket.getAuthorization()+ " TID:" + _ticket.getTerminalId() + " PAN:" + _ticket.getCardNumber();
        ot.vendor = "TPV";
        // Kept in a try so a missing employee leaves the tender, already added to the order,
        // without employee details.
        try {
            ot.employee_id = ePOSApplication.employee.recordID;
            ot.employee_name = ePOSApplication.employee.FirstName + " " + ePOSApplication.employee.LastName;
            ot.orderTime = new Date();
            ot.vendor = "TPV";
        } catch (Exception e) {
             e.printStackTrace();
        }
    }

    public static CreditCardService4TPVOLD getInstance(){
        if (instance==null)
            instance = new CreditCardService4TPVOLD();
        return instance;
    }

    public void postState(){

    }


    /**
     * "LASTTICKET", in any letter case, reprints the terminal's last ticket; any other value goes
     * to _postReport.
     */
    public void postXZ(String _xorz, Activity _context) {
        Log.e("TPV", "postxz "+_xorz);
        if (_xorz.equalsIgnoreCase("LASTTICKET")) {
            _postLastTicket();
        } else {
            _postReport(_xorz);
        }
    }

    public void disconnect() {

    }

    public void forceCheck(){

    }

    public void setBGMode(boolean on_off){

    }

    public void updateBtns(String _text, String _name){

    }

    public String getLastMsg() {
        return null;
    }

    public String getLastTotal() {
        return null;
    }

    /**
     * Stores the tender media used by setOT and makes sure the ticket log folder exists.
     */
    @Override
    public void init(Media _media) {
        media = _media;

        File f = new File(WORKING_FOLDER);
        if (!f.exists()) {
            f.mkdir();
        }
    }

    /**
     * Writes one file per call, named by site, store, terminal, order id, app version and a
     * millisecond stamp, holding the reply JSON on one line. The writer is closed in finally, and
     * failures are only printed.
     */
    public void logTicket(Order order, String _received) {
        try {
              String printname = WORKING_FOLDER + "sales-" + ePOSApplication.WBO_SITE_NAME + "-" + ePOSApplication.WBO_STORE_NUMBER + "-" + ePOSApplication.termID + "-" + order.id + "-" + Version.getVersion() + "-" + timeFormat.format(System.currentTimeMillis()) + ".txt";
              FileWriter writer = new FileWriter(printname);
              try {
                  writer.append(_received + "\n");
              } finally {
                  writer.close();
              }
        } catch (Exception e) {
              e.printStackTrace();
        }
    }

    @Override
    public void setMedia(Media media) {
        this.media=media;
    }

    @Override
    public Media getMedia() {
        return media;
    }

    @Override
    public void postVoid(final OrderTender ot){

    }



    @Override
    public void postRefund(final OrderTender ot){

    }

    @Override
    public Order getCurrentOrder() {
        return ePOSApplication.getCurrentOrder();
    }

}
