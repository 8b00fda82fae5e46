/*
 * Runs card payments and terminal requests over HTTP for the current order, posting work from the
 * UI and running the blocking network calls on one background worker. postSale works out the
 * amount, opens a processing dialog and adds a text command to a bounded queue. The worker thread
 * takes each command and sends it to the matching _post method, which makes a synchronous Retrofit
 * call and reports problems through showError. A sale's final result comes back as a KPayEvent on
 * the main thread: onEvent records the tender, then saves the order or refreshes the payment
 * screen. The methods share the dialog, postTotal, the cached signRoot, the static inited flag,
 * the in-flight apiCall and the timings trace, and setOT reads media, so init or setMedia has to
 * run before a result arrives.
 */
package me.torvilix.epos.hardware.kpay;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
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
import com.litesuits.common.assist.Base64;

import java.io.File;
import java.io.FileWriter;
import java.security.PrivateKey;
import java.security.Signature;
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
import me.torvilix.epos.SettingUtils;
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
import me.torvilix.epos.hardware.igtpv.OrderPrinter;
import me.torvilix.epos.hardware.igtpv.data.InitResponse;
import me.torvilix.epos.hardware.igtpv.data.Ticket;
import me.torvilix.epos.hardware.igtpv.data.User;
import me.torvilix.epos.hardware.igtpv.data.report.ReportRoot;
import me.torvilix.epos.hardware.kpay.sale.SaleRequest;
import me.torvilix.epos.hardware.kpay.sale.SaleResponse;
import me.torvilix.epos.hardware.kpay.sign.Sign;
import me.torvilix.epos.hardware.kpay.sign.SignRoot;
import me.torvilix.epos.hardware.printing.TPVTicket;
import me.torvilix.epos.ui.LocaleManager;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.PaymentFinishOrderUIUpdateEvent;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * getInstance keeps one shared instance, and the constructor both subscribes it to EventBus and
 * starts the worker, so building a second instance would add another subscriber and another
 * worker.
 */
public class CreditCardService4KPay implements ICreditCardService {

    /**
     * Millisecond timestamp used in ticket log file names and in one timing entry, so two files
     * written in the same millisecond for the same order share a name.
     */
    private static final DateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    /**
     * Time-of-day prefix with milliseconds for every entry in timings, used to see how long each
     * step of a request took.
     */
    private static final DateFormat timeFormat = new SimpleDateFormat("HHmmssSSS");
    /**
     * Folder on external storage for ticket logs; init creates it and logTicket writes into it.
     */
    private static final String WORKING_FOLDER =
            Environment.getExternalStorageDirectory() + "/cardticket/";

    /**
     * The pattern has a positive and a negative part, both with two decimals and no grouping, so
     * -3.5 formats as "-3.50" and 1234.5 as "1234.50".
     */
    public static DecimalFormat DF = new DecimalFormat("###0.00;-###0.00");
    /**
     * Created lazily by getInstance.
     */
    private static CreditCardService4KPay instance = null;
    /**
     * Picks smaller dialog fonts in setupSalesDialog and, after a verified sale, chooses between
     * asking the terminal to reprint its last ticket and queuing a print job built from the
     * response.
     */
    public static boolean isLocal = false;
    /**
     * Static and shared by every init-gated method: once a sign call (code 10000) or an init call
     * (result code 1000) succeeds, the others skip their own init request.
     */
    private static boolean inited = false;
    MDButton cancelButton;
    MDButton okButton;
    MDButton parkButton;
    ExecutorService mExecutorService;
    /**
     * Read once, when the instance is built. It goes into every string that is signed and is sent
     * with each sale request.
     */
    String key = SettingUtils.getInstance().getSetting("KPAYAPIKEY", ""); // the deployer's API key

    /**
     * Reset by setupSalesDialog and reused whenever the negative button is reconfigured later, so
     * the relabelled button keeps the dialog's font size.
     */
    int button_font_size = 15;
    /**
     * Cached sign response; a code of 10000 means signed, and its data carries the appPrivateKey
     * used to sign sale requests.
     */
    private SignRoot signRoot = null;
    private Media media;
    /**
     * Amount of the current request in currency units; a negative value sends postSale down the
     * refund path.
     */
    private double postTotal = 0;
    private Future job = null;
    /**
     * The processing dialog; showError writes into it while it is showing and falls back to a
     * timed alert otherwise.
     */
    MaterialDialog dialog = null;
    private long lastFailedID = 0;
    private KPAYAPI mApi = null;
    /**
     * The one request in flight. Each method cancels it before starting a new one, because a
     * Retrofit Call can be executed only once and a fresh Call is created for each request.
     */
    private Call<String> apiCall = null;
    /**
     * Timestamped trace lines added as commands run; logTiming writes them out and empties the
     * list.
     */
    List<String> timings = new ArrayList<String>();
    /**
     * Holds at most 100 commands; postJob drops a command when the queue is full instead of
     * blocking.
     */
    private BlockingQueue<String> queue = new ArrayBlockingQueue<String>(100);
    /**
     * Command prefixes. Arguments follow after colons, as in "CMD_SALE:12.5" or
     * "CMD_REFUND:-12.5:4711", and the worker dispatches on startsWith.
     */
    String CMD_SALE = "CMD_SALE", CMD_REFUND = "CMD_REFUND", CMD_VERIFY = "CMD_VERIFY",
            CMD_LAST_TICKET = "CMD_LASTTICKET";
    String CMD_REPORT = "CMD_REPORT", CMD_PRINTING = "CMD_PRINTING";
    Thread thread = null;

    /**
     * Builds the Retrofit service, registers for KPayEvent delivery and starts the worker without
     * forcing, because no earlier thread exists yet.
     */
    public CreditCardService4KPay() {
        mApi = KPAYApiHelper.getInstance().createService(KPAYAPI.class);
        EventBus.getDefault().register(this);
        startQueue(false);
    }

    /**
     * Runs on the main thread. payResult 2 counts as success; any other value, or any parse or
     * order exception, ends in a "Sale Failed!" message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KPayEvent event) {
        try {
            Log.e("KPAY", event.json);
            // The processing dialog is dismissed whatever the result, so a later showError finds
            // it not showing and uses a timed alert instead.
            if (dialog != null) {
                dialog.dismiss();
            }
            SaleResponse sale = JSON.parseObject(event.json, SaleResponse.class);
            if(sale.payResult==2){
                String authCode = getAuthCode(sale);
                Order o = ePOSApplication.getCurrentOrder();
                // The tender is added before the balance check, so a payment that covers the rest
                // makes isZeroBalance true and the order is saved.
                setOT(authCode, getTotal(sale.payAmount));
                // Fully paid orders are saved; partly paid ones only refresh the payment screen so
                // the remaining balance can be tendered.
                if (o.isZeroBalance()) {
                    new SaveOrderTask(o, ePOSApplication.employee, true).execute();
                } else {
                    EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
                }
            } else {
                showError("Sale Failed! " + sale.reason);
            }

        }catch(Exception e){
            Log.e("KPAY", "payment result error " + e.getMessage());
            showError("Sale Failed! " + e.getMessage());
        }
    }

    /**
     * payAmount is in minor units, so "1250" becomes 12.5 after dividing by 100 and rounding
     * through BeeScale. A value that isn't numeric throws NumberFormatException, which onEvent
     * catches.
     */
    private double getTotal(String payAmount) {

        return BeeScale.getValue(Double.parseDouble(payAmount)/100);

    }

    /**
     * The reference number serves as the authorisation code only for a successful result
     * (payResult 2); otherwise the code is empty.
     */
    private String getAuthCode(SaleResponse sale) {
        if(sale.payResult==2)
            return sale.refNo;
        return "";
    }

    /**
     * Builds the text to sign as five lines, each ending in a newline: the method, the URI, the
     * timestamp, the API key and the body. For a sale this gives
     * "POST\n/v2/pos/sales\n<timestamp>\n<key>\n<body>\n". Changing the order, or dropping the
     * final newline, changes the signed bytes.
     */
    private String getToSign(String uri, String timeStamp, String body) {
        String newLine ="\n";
        StringBuilder builder=new StringBuilder();
        builder.append("POST");//请求方法

        builder.append(newLine);
        builder.append(uri);//URI

        builder.append(newLine);
        builder.append(timeStamp);//时间戳

        builder.append(newLine);
        builder.append(key);//API Key

        builder.append(newLine);
        builder.append(body);//body数据

        builder.append(newLine);
        return builder.toString();
    }

    /**
     * Signs with SHA256withRSA and Base64-encodes the result without line wrapping, so it fits in
     * one header value. Any failure is logged and gives an empty string.
     */
    public String getSigned(byte[] toSign, PrivateKey privateKey) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privateKey);
            signature.update(toSign);
            byte[] byteSign = signature.sign();
            return Base64.encodeToString(byteSign, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("KPAY", "signing error " + e.getMessage());
        }
        return "";
    }

    /**
     * With force, the old worker is interrupted: its blocking take() throws, the inner catch
     * breaks the loop and the finally flushes timings. A new worker starts either way. The
     * constructor passes false and the Verify button passes true.
     */
    private void startQueue(boolean force) {
        try {

            if (force && thread != null) {
                thread.interrupt();
            }
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            try {
                                // Blocks until a command is queued.
                                String cmd = queue.take();
                                timings.add(timeFormat.format(new Date()) +" CMD " + cmd);
                                if (cmd.startsWith(CMD_SALE)) {
                                    try {
                                        // The amount is the text after the first colon, so
                                        // "CMD_SALE:12.5" posts 12.5. A missing or non-numeric
                                        // part throws, and the error is only recorded in timings.
                                        double total = Double.parseDouble(cmd.split(":")[1]);
                                        timings.add(timeFormat.format(new Date()) +" POST SALE " + total);
                                        _postSale(total, "");
                                    } catch (Exception e) {
                                        timings.add(timeFormat.format(new Date())
                                                + " SALE Error " + e.toString());
                                    }
                                } else if (cmd.startsWith(CMD_REFUND)) {
                                    try {
                                        // For "CMD_REFUND:-12.5:4711" the amount is -12.5 and the
                                        // transaction id is "4711".
                                        double total = Double.parseDouble(cmd.split(":")[1]);
                                        String txid = cmd.split(":")[2];
                                        timings.add(timeFormat.format(new Date())
                                                + "POST REFUND " + total + " " + txid);
                                        _postSale(total, txid);
                                    } catch (Exception e) {
                                        timings.add(timeFormat.format(new Date())
                                                + " REFUND Error " + e.toString());
                                        showError("Refund Failed! " + e.getMessage());
                                    }
                                } else if (cmd.startsWith(CMD_VERIFY)) {
                                    timings.add(timeFormat.format(new Date())
                                            + "POST VERIFY ");
                                    _postVerify();
                                } else if (cmd.startsWith(CMD_LAST_TICKET)) {
                                    _postLastTicket();
                                } else if (cmd.startsWith(CMD_REPORT)) {
                                    // Only the first colon is cut off and everything after it is
                                    // kept, so a report type or JSON print payload that contains
                                    // colons passes through whole. A command with no colon is
                                    // ignored.
                                    int st = cmd.indexOf(":");
                                    if (st > 0) {
                                        _postReport(cmd.substring(st + 1));
                                    }
                                } else if (cmd.startsWith(CMD_PRINTING)) {
                                    int st = cmd.indexOf(":");
                                    if (st > 0) {
                                        _postPrinting(cmd.substring(st + 1));
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception that reaches this point, including interruption
                                // during take(), ends the worker. Commands queued after that wait
                                // until startQueue runs again.
                                break;
                            }
                        }
                    } finally {
                        // Writes the trace collected by the worker when it stops.
                        logTiming("CMD");
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
        }
    }

    /**
     * Switches to the UI thread. If the processing dialog is showing, the message replaces its
     * content and the negative button becomes Close; otherwise the message appears as a timed
     * alert.
     */
    private void showError(final String msg) {
        UIManager.runUI(new Runnable() {
            @Override
            public void run() {
                if (ePOSApplication.currentActivity != null) {
                    UIManager.hideProgressNew();
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.setContent(msg);
                    configCloseButton();
                } else {
                    UIManager.alertUI(msg, 5000);
                }
            }
        });
    }

    /**
     * Works in two phases. If no successful sign response is cached, it first signs with the
     * built-in key and calls the sign endpoint, caching the result. When the cached code is 10000,
     * it then builds the sale request, signs it with the appPrivateKey from that response and
     * posts it. Here only the acceptance code is checked; the tender is recorded in onEvent when a
     * KPayEvent arrives.
     */
    private void _postSale(final double total, final String txid) {
        try {
            timings.add(timeFormat.format(new Date())
                + " start " + total + " txID " + txid);

            // Sign again when nothing is cached or the last attempt failed; a success stays cached
            // for the life of the instance.
            if (signRoot == null || signRoot.code != 10000) {
                timings.add(timeFormat.format(new Date())
                        + " api call ");
                String timeStamp = System.currentTimeMillis()+"";
                Sign sign=new Sign();
                String body = JSON.toJSONString(sign);

                Log.e("KPAY", "body "+ body);
                String toSign=getToSign("/v1/pos/sign",timeStamp,body);
                Log.e("KPAY", "tosgin " +toSign);
                PrivateKey privateKey = Keys.getPrivateKey();
                Log.e("KPAY", "private key " + privateKey.getAlgorithm());
                String Auth = getSigned(toSign.getBytes(), privateKey);
                Log.e("KPAY", "after signed " + Auth);
                retrofit2.Response<String> response = mApi.sign(timeStamp,body).execute();
                try {
                    signRoot = JSON.parseObject(response.body(), SignRoot.class);
                    if (signRoot.code != 10000) {
                        showError("Not Signed " + signRoot.msg);
                    } else {
                        inited = true;
                    }
                } catch (Exception e) {
                    showError("Init Failed! " + e.getMessage());
                }
            }
            // Reached straight after a successful sign in the same call, or directly when a
            // success was already cached.
            if (signRoot != null && signRoot.code == 10000) {

                Order order = ePOSApplication.getCurrentOrder();
                SaleRequest saleRequest=new SaleRequest();
                // The amount goes in minor units, padded to 12 characters with "0" by
                // StringUtil.rightAdjust: 12.5 becomes 1250 before padding. The int cast drops any
                // fraction left after BeeScale rounding.
                saleRequest.payAmount=StringUtil.rightAdjust(""+(int)BeeScale.getValue(total*100),12,"0");
                // The current order's id becomes the trade number, padded to 15 characters the
                // same way, so the order has to be current while the sale runs.
                saleRequest.outTradeNo=StringUtil.rightAdjust(""+order.id,15,"0");
                String timeStamp = System.currentTimeMillis()+"";
                String body = JSON.toJSONString(saleRequest);
                String toSign=getToSign("/v2/pos/sales",timeStamp, body);

                PrivateKey privateKey = Keys.getPrivateKey(signRoot.data.appPrivateKey);
                Log.e("KPAY", "sale private key " + privateKey.getAlgorithm());
                String Auth = getSigned(toSign.getBytes(), privateKey);
                Log.e("KPAY", "sale after signed " + Auth);
                try {
                    retrofit2.Response<String> response = mApi.sale(timeStamp,key,Auth,body).execute();
                    Log.e("KPAY", "sale error " + response.body().toString());
                    Response r = JSON.parseObject(response.body(), Response.class);
                    // Any code other than 10000 means the request was not accepted; the server's
                    // message is shown in the dialog.
                    if (r.code != 10000) {
                        showError("Sale Failed! " + r.message);
                    }
                } catch (Exception e) {
                    Log.e("KPAY", "sale error " + e.getMessage());
                    showError("Sale Failed! " + e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.e("KPAY", "error " + e.getMessage());
        } finally {
            // Flushes the trace under the SALE tag on every path, including failures.
            logTiming("SALE");
        }
    }

    /**
     * Joins the entries with a trailing newline each, clears the list and writes them under "TPV-"
     * plus the type. An empty list writes an empty string.
     */
    private void logTiming(String type) {
        String timing = "";
        for (int i = 0; i < timings.size(); i++) {
            timing += timings.get(i) + "\n";
        }
        timings.clear();
        LogUtils.r10log("TPV-" + type, timing);
    }

    /**
     * Posts to the main looper, looks at up to three running tasks and moves to the front the
     * first one whose top activity belongs to this app's package.
     */
    private void justBringToFront() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ActivityManager activtyManager = (ActivityManager) ePOSApplication.context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = activtyManager
                        .getRunningTasks(3);

                for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
                    if (ePOSApplication.context.getPackageName()
                            .equals(runningTaskInfo.topActivity.getPackageName())) {
                        activtyManager.moveTaskToFront(runningTaskInfo.id, 0, null);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Turns the order into print JSON and queues it as a print command. Errors while building the
     * JSON are only logged and nothing is queued.
     */
    public void printOrder(Order order) {
        try {

            String json = OrderPrinter.getPrintData(order);
            Log.e("TPVTPV", "print order json " + json);
            postJob(CMD_PRINTING + ":" + json);
        } catch (Exception e) {
            Log.e("TPVTPV", "print order error " + e.getMessage());
        }
    }

    /**
     * Queues already prepared print JSON through the same worker path as printOrder.
     */
    public void printReport(String json) {
        postJob(CMD_PRINTING + ":" + json);
    }

    /**
     * Makes sure the service is initialised (result code 1000), then asks for a report: "XBAL", in
     * any case, requests details and any other type requests a closure. The parsed ReportRoot is
     * passed to HardwareManager.addJob; a body that can't be parsed shows "Report Failed!".
     */
    private void _postReport(final String type) {
        try {
            if (!inited) {
                if (apiCall != null) {
                    apiCall.cancel();
                    apiCall = null;
                }
                apiCall = mApi.init((JSON.toJSONString(new User())));
                retrofit2.Response<String> execute = apiCall.execute();
                try {
                    InitResponse initResponse = JSON.parseObject(execute.body(), InitResponse.class);
                    if (initResponse.getResultCode() != 1000) {
                        showError(initResponse.getResultMessage());
                    } else {
                        inited = true;
                    }
                } catch (Exception e) {
                    showError("Init Failed!");
                }
            }
            if (inited) {
                if (apiCall != null) {
                    apiCall.cancel();
                    apiCall = null;
                }
                Log.e("TPV", "checking " + type);
                if (type.equalsIgnoreCase("XBAL")) {
                    apiCall = mApi.details();
                } else {
                    apiCall = mApi.closure();
                }
                retrofit2.Response<String> execute = apiCall.execute();
                try {
                    Log.e("TPV", type + " " + execute.body());
                    ReportRoot r = JSON.parseObject(execute.body(), ReportRoot.class);
                    HardwareManager.getHM(ePOSApplication.context).addJob(r);
                } catch (Exception e) {
                    Log.e("TPV", "report root error " + e.getMessage());
                    showError("Report Failed!");
                }
            }
        } catch (Exception e) {
            Log.e("TPV", "report root error " + e.getMessage());
        }
    }

    /**
     * Compares the returned amount text with the absolute minor-unit value of the posted total,
     * and the returned id with the order id. For my = -12.5 the expected amount is "1250", so
     * "1250" matches but "001250" does not.
     */
    private boolean isTxMatched(String txAmount, double my, String txID, long orderID) {
        String combine = Math.abs(Math.round(my * 100)) + "";
        LogUtils.r10log("TPV-verify-compare",
                "posted " + my + ":" + txID + " return " + txAmount + " :" + orderID);
        return (txAmount.equalsIgnoreCase(combine)
                && txID.equalsIgnoreCase(orderID + ""));
    }

    /**
     * put() runs only when there is room, so a full queue drops the command rather than blocking
     * the caller.
     */
    private void postJob(String cmd) {
        try {
            if (queue.remainingCapacity() > 0) {
                queue.put(cmd);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Recovers the outcome of a sale that didn't report back. After the init gate it sends a
     * cancel request (only its body is logged and its errors are ignored), then fetches the last
     * transaction. It accepts that transaction only when resultCode is 0, a ticket is present with
     * status "0", and amount and id match postTotal and the current order. Every path shows a
     * message or finishes the sale, and the trace is written under "verify".
     */
    private void _postVerify() {
        timings.add(timeFormat.format(new Date())
                + " Start Verify");
        try {
            if (!inited) {
                timings.add(timeFormat.format(new Date()) + " init api");
                if (apiCall != null) {
                    apiCall.cancel();
                    apiCall = null;
                }

                apiCall = mApi.init((JSON.toJSONString(new User())));
                retrofit2.Response<String> execute = apiCall.execute();
                try {
                    InitResponse initResponse = JSON.parseObject(execute

                            .body(), InitResponse.class);
                    if (initResponse.getResultCode() != 1000) {
                        showError(initResponse.getResultMessage());
                    } else {
                        inited = true;
                    }
                } catch (Exception e) {
                    showError("Init Failed!");
                    timings.add(timeFormat.format(new Date()) + " init error " + e.toString());
                }
                timings.add(timeFormat.format(new Date()) + " init complete");
            }
            if (inited) {

                timings.add(timeFormat.format(new Date())
                        + " cancel previous api");
                try {
                    if (apiCall != null) {
                        apiCall.cancel();
                        apiCall = null;
                    }
                } catch (Exception e) {
                    timings.add(timeFormat.format(new Date())
                            + " cancel previous api error " + e.toString());
                }
                timings.add(timeFormat.format(new Date()) + " cancel previous api complete");

                try {
                    apiCall = mApi.cancel();
                    retrofit2.Response<String> execute = apiCall.execute();
                    timings.add(timeFormat.format(new Date()) + " cancel first " + execute.body());
                } catch (Exception e) {
                }

                try {
                    apiCall = mApi.last();
                    timings.add(timeFormat.format(new Date()) + " before call last api");
                    retrofit2.Response<String> execute = apiCall.execute();
                    timings.add(timeFormat.format(new Date())
                            + " last api result " + execute.body());
                    me.torvilix.epos.hardware.igtpv.data.SaleResponse r = JSON
                            .parseObject(execute.body(),
                                    me.torvilix.epos.hardware.igtpv.data.SaleResponse.class);
                    Order currentOrder = ePOSApplication.getCurrentOrder();
                    // The Verify button showed the progress indicator; it is hidden before the
                    // outcome is decided so it doesn't stay on screen over the error or result.
                    UIManager.hideProgressInUI();
                    if (r != null && r.getResultCode() == 0 && r.getTicket() != null && r.getTicket()
                            .getStatus().equalsIgnoreCase("0")) {

                        {
                            if (isTxMatched(r.getTicket().getAmount(), postTotal, r.orderId,
                                    currentOrder.id)) {
                                timings.add(timeFormat.format(new Date())
                                        + "verify ok");
                                // The sale is finished from the fetched ticket; the full response
                                // is then kept as a text file for the order.
                                finishSale(execute.body(), r.getTicket());
                                logTicket(currentOrder, JSON.toJSONString(r));
                                timings.add(timeFormat.format(new Date())
                                        + " finish sale");
                                // When card receipts are on, a local setup asks the terminal to
                                // reprint its last ticket right away on this worker thread;
                                // otherwise a ticket built from the response goes to the printer
                                // job queue.
                                if (ePOSApplication.PRINT_CARD_RECIEPT) {
                                    if (isLocal) {
                                        _postLastTicket();
                                    } else {
                                        HardwareManager.getHM(ePOSApplication.context)
                                                .addJob(TPVTicket.getToPrint(r));
                                    }
                                }
                                return;
                            } else {
                                showError("Payment not gone through Please try again!");
                                timings.add(timeFormat.format(new Date())
                                        + "info not matched detected   ");
                                return;
                            }
                        }
                    } else {
                        showError("Please try verify again!");
                        timings.add(timeFormat.format(new Date())
                                + "invalid result");
                        return;
                    }
                } catch (Exception e) {
                    showError("Verification Failed, Network Connection Issue!");
                    timings.add(timeFormat.format(new Date())
                            + " unexpected  " + e.toString());
                    return;
                }
            }
        } catch (Exception ee) {
            showError("Verification Failed!");
            timings.add(timestampFormat.format(new Date())
                    + " unexpected " + ee.toString());
            return;
        } finally {
            logTiming("verify");
        }
    }

    /**
     * Sends a prepared print payload after the same init gate as the other commands. Only the
     * response body is logged. Any exception is shown as an alert with a 10000 duration and the
     * false flag.
     */
    private void _postPrinting(String post) {
        try {
            if (!inited) {
                if (apiCall != null) {
                    apiCall.cancel();
                    apiCall = null;
                }
                apiCall = mApi.init((JSON.toJSONString(new User())));
                retrofit2.Response<String> execute = apiCall
                        .execute();
                try {
                    InitResponse initResponse = JSON.parseObject(execute

                            .body(), InitResponse.class);
                    if (initResponse.getResultCode() != 1000) {
                        showError(initResponse.getResultMessage());
                    } else {
                        inited = true;
                    }
                } catch (Exception e) {
                    showError("Init Failed!");
                }
            }
            if (inited) {
                if (apiCall != null) {
                    apiCall.cancel();
                    apiCall = null;
                }
                Log.e("TPVTPV", "printing input " + post);
                apiCall = mApi.print(post);
                retrofit2.Response<String> execute = apiCall.execute();
                Log.e("TPVTPV", "printing result " + execute.body());
            }
        } catch (Exception e) {
            UIManager.alertUI(e.getMessage(), 10000, false);
        }
    }

    /**
     * Asks the terminal to print its last ticket after the init gate. Its response isn't read and
     * exceptions are dropped without a message.
     */
    private void _postLastTicket() {
        try {
            if (!inited) {
                if (apiCall != null) {
                    apiCall.cancel();
                    apiCall = null;
                }
                apiCall = mApi.init((JSON.toJSONString(new User())));
                retrofit2.Response<String> execute = apiCall
                        .execute();
                try {
                    InitResponse initResponse = JSON.parseObject(execute

                            .body(), InitResponse.class);
                    if (initResponse.getResultCode() != 1000) {
                        showError(initResponse.getResultMessage());
                    } else {
                        inited = true;
                    }
                } catch (Exception e) {
                    showError("Init Failed!");
                }
            }
            if (inited) {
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

    /**
     * Reopens the processing dialog, then queues the refund with the negative postTotal and the
     * typed id, for example "CMD_REFUND:-12.5:4711".
     */
    private void continueRefund(String txID) {
        setupSalesDialog(ePOSApplication.currentActivity);
        postJob(CMD_REFUND + ":" + postTotal + ":" + txID);
    }

    /**
     * Asks for the transaction id of the payment to refund. The current activity has to be a
     * ScreenShowActivity, or the cast throws ClassCastException.
     */
    private void showInputTXIDDialog() {

        ScreenShowActivity c = (ScreenShowActivity) ePOSApplication.currentActivity;

        final EditText taskEditText = new EditText(c);
        // Numeric keyboard only, so the id is entered as digits.
        taskEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        taskEditText.setTextSize(30);

        FrameLayout container = new FrameLayout(c);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 50;   //best to use dip instead but you get the idea
        params.rightMargin = 200; //best to use dip instead but you get the idea
        taskEditText.setLayoutParams(params);
        container.addView(taskEditText);

        FrameLayout titleContainer = new FrameLayout(c);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = 50; //best to use dip instead but you get the idea
        titleParams.leftMargin = 50; //best to use dip instead but you get the idea
        TextView tt = new TextView(c);
        tt.setTextSize(30);

        tt.setText("Input transaction ID to refund");

        tt.setLayoutParams(titleParams);
        titleContainer.addView(tt);


        final AlertDialog dialog = new AlertDialog.Builder(c)
                .setCustomTitle(titleContainer)
                .setView(container)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        try {
                            // OK passes the typed text on as it is, empty or not; Cancel just
                            // closes the dialog and queues nothing.
                            continueRefund(taskEditText.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();

        // Lets the dialog resize when the soft keyboard opens so the input stays visible.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Button sizes are set in the show listener because AlertDialog creates its buttons only
        // when the dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(30);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(30);
            }
        });

        dialog.show();
    }

    /**
     * Turns the negative button into Verify. A click shows progress, starts a fresh worker, waits
     * 500 ms on the UI thread and queues CMD_VERIFY. Starting a new worker means the verify is
     * taken from the queue even when the previous worker is still blocked in a network call.
     */
    private void configVerifyButton() {
        if (dialog != null) {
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
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * INVISIBLE rather than GONE, so the button keeps its space and the dialog layout doesn't
     * shift.
     */
    private void disableVerify() {
        if (dialog != null) {
            cancelButton = dialog.getActionButton(DialogAction.NEGATIVE);
            cancelButton.setVisibility(View.INVISIBLE);
            cancelButton.setTextSize(button_font_size);
        }
    }

    /**
     * The dialog is built with autoDismiss(false), so its buttons do nothing unless given a
     * listener; this one makes the negative button close the dialog.
     */
    private void configCloseButton() {
        if (dialog != null) {
            cancelButton = dialog.getActionButton(DialogAction.NEGATIVE);
            cancelButton.setTextSize(button_font_size);
            cancelButton.setText(LocaleManager.getLocaleString(R.string.lbl_close));
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Shows a non-cancelable dialog with the processing label and the total, each centred in 30
     * characters. The positive and neutral buttons are hidden, so Close, or a result handled
     * elsewhere, is the only way out. Fonts are 30 for content and 15 for buttons, or 20 and 10
     * when isLocal, and the title is 5 smaller than the content.
     */
    public void setupSalesDialog(final Context context) {
        final String title = "", message = LocaleManager.getLocaleString(R.string.lbl_prcessing)+"\n";
        String tender =
                "\n" + "    " + StringUtil.centerAdjust(message, 30) + "\n" + StringUtil.centerAdjust(
                        LocaleManager.getLocaleString(R.string.rpt_total) + " :  "
                                + ePOSApplication.currency.getDF().format(BeeScale.getValue(postTotal)),
                        30) + "\n";

        int font_size = 30;
        button_font_size = 15;
        if (isLocal) {
            font_size = 20;
            button_font_size = 10;
        }
        try {
            dialog = new MaterialDialog.Builder(context)
                    .title(title)
                    .content(tender)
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
            dialog.getTitleView().setTextSize(font_size - 5);
            dialog.getContentView().setGravity(Gravity.CENTER);
            dialog.getContentView().setTypeface(null, Typeface.BOLD);
            dialog.getContentView().setTextSize(font_size);
            dialog.show();

        } catch (Exception e) {
        }
    }

    /**
     * Works out postTotal, then either asks for a transaction id when it is negative (refund) or
     * opens the processing dialog and queues the sale; 12.5 becomes "CMD_SALE:12.5".
     */
    @Override
    public void postSale(double factor, Activity activity) {
        postTotal = 0;
        Order o = ePOSApplication.getCurrentOrder();
        setPostTotal(factor);
        if (postTotal < 0.0) {
            showInputTXIDDialog();
        } else {
            setupSalesDialog(ePOSApplication.currentActivity);
            postJob(CMD_SALE + ":" + postTotal);
        }

    }

    /**
     * Reads the amount typed on the keypad. With a zero-decimal currency "1250" means 1250;
     * otherwise it means 12.5. Text that can't be parsed gives 0.
     */
    private void setPostTotal(double factor) {
        Order o = ePOSApplication.getCurrentOrder();
        postTotal = 0;
        try {
            if (ePOSApplication.currency.getDecimal() == 0) {
                this.postTotal = Double.parseDouble(ePOSApplication.qty);
            } else {
                this.postTotal =
                        Double.parseDouble(ePOSApplication.qty) / 100.0;
            }
        } catch (Exception e) {
            this.postTotal = 0;
        }
        // An empty or too large amount falls back to what is owed: for a balance of 20, typing
        // "2500" gives 25, which is above 20, so 20 is used. Under split pay the remaining split
        // balance is used instead.
        if (this.postTotal == 0 || this.postTotal > o.calcBalance()) {
            if (o.getStatusBit(Order.STATUS_SPLIT_PAY)) {
                this.postTotal = SplitInputUtils.getRemainBalance();
            } else
                this.postTotal = o.calcBalance();
        }
        // A factor of zero or below leaves the amount unscaled; 0.5 on 20 gives 10 after BeeScale
        // rounding.
        if (factor > 1e-11) {
            postTotal = BeeScale.getValue(postTotal * factor);
        }
    }

    /**
     * On the UI thread, dismisses the processing dialog and clears the reference so later errors
     * use an alert, then saves the order if it is fully paid or refreshes the payment screen
     * otherwise.
     */
    private void finishSale(final String json, final Ticket r) {
        UIManager.runUI(new Runnable() {
            @Override
            public void run() {
                lastFailedID = 0;
                Order o = ePOSApplication.getCurrentOrder();
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (o.isZeroBalance()) {
                    new SaveOrderTask(o, ePOSApplication.employee, true).execute();
                } else {
                    EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
                }

            }
        });
    }

    /**
     * Builds the tender from the current media and adds it to the current order, creating the
     * tender list on first use; the response text is stored as both response and sn. The employee
     * fields are filled last inside their own try, so the tender is already added even if they
     * can't be set.
     */
    private void setOT(String response, double total) {
        Order o = ePOSApplication.getCurrentOrder();
        OrderTender ot = new OrderTender();
        ot.payID = media.recordID;
        ot.reportGroup = media.TotalsMediaID;
        ot.name = media.Name;
        ot.isTender = true;
        ot.orderTime = new Date();
        ot.termID = ePOSApplication.termID;
        ot.order = o;
        if (o.orderTenders == null) {
            o.orderTenders = new ArrayList<OrderTender>();
        }
        ot.total = BeeScale.getValue(total);
        o.orderTenders.add(ot);
        ot.response = response;
        ot.sn = response;
        ot.vendor = "KPAY";

        try {
            ot.employee_id = ePOSApplication.employee.recordID;
            ot.employee_name =
                    ePOSApplication.employee.FirstName + " " + ePOSApplication.employee.LastName;
            ot.orderTime = new Date();
            ot.vendor = "KPAY";
        } catch (Exception e) {
        }
    }

    /**
     * The first call builds the instance, which registers for events and starts the worker; later
     * calls return the same object.
     */
    public static CreditCardService4KPay getInstance() {
        if (instance == null) {
            instance = new CreditCardService4KPay();
        }
        return instance;
    }

    /**
     * "LASTTICKET" in any case reprints the last ticket; any other type is queued as a report, so
     * "XBAL" requests details and anything else requests a closure.
     */
    @Override
    public void postXZ(String type, Activity activity) {
        Log.e("TPV", "postxz " + type);
        if (type.equalsIgnoreCase("LASTTICKET")) {
            postJob(CMD_LAST_TICKET);
        } else {
            postJob(CMD_REPORT + ":" + type);
        }
    }

    @Override
    public void setBGMode(boolean isActionButton) {

    }

    /**
     * Keeps the media used by setOT and creates the ticket log folder. mkdir creates only the last
     * folder level, and its result isn't checked.
     */
    @Override
    public void init(Media m) {
        this.media = m;
        File tempFolder = new File(WORKING_FOLDER);
        if (!tempFolder.exists()) {
            tempFolder.mkdir();
        }
    }

    @Override
    public void disconnect() {

    }

    /**
     * Writes one file per call, named from the site, store, terminal, order id, app version and a
     * millisecond timestamp, holding the JSON plus a newline. Failures are printed and otherwise
     * ignored.
     */
    public void logTicket(Order o, String json) {
        try {
            FileWriter fstream =
                    new FileWriter(WORKING_FOLDER + "sales-" + ePOSApplication.WBO_SITE_NAME
                            + "-" + ePOSApplication.WBO_STORE_NUMBER + "-"
                            + ePOSApplication.termID + "-" + o.id + "-" + Version.getVersion() + "-"
                            + timestampFormat.format(System.currentTimeMillis()) + ".txt");
            fstream.append(json + "\n");
            fstream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMedia(Media media) {
        this.media = media;
    }

    @Override
    public Media getMedia() {
        return media;
    }

    @Override
    public Order getCurrentOrder() {
        return ePOSApplication.getCurrentOrder();
    }

    /**
     * No last total or message is kept by this service, so both getters return null.
     */
    @Override
    public String getLastTotal() {
        return null;
    }

    @Override
    public String getLastMsg() {
        return null;
    }

    @Override
    public void forceCheck() {


    }

    @Override
    public void postState() {

    }

    @Override
    public void postVoid(OrderTender s) {


    }

    @Override
    public void postRefund(OrderTender s) {


    }

    @Override
    public void updateBtns(String path, String name) {

    }

    /**
     * Returns true in every case.
     */
    private boolean isLocalIP() {
        return true;
    }
}
