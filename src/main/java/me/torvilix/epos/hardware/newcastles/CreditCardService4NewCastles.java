/*
 * Drives a payment terminal over a TCP socket on port 8083 and turns its JSON replies into
 * tenders, tips, receipts and saved orders on the current order. Callers such as postSale, postXZ,
 * scan and the SAF methods build a Job and hand it to postToTerminal, which runs it on a single
 * worker thread. That thread frames the payload, acknowledges every reply that is not an ACK,
 * keeps the last reply containing MSG, and stops on READY or when the poll budget runs out. The
 * result reaches the main thread through bringToFront, which dismisses the progress dialog and
 * routes by response text to finishResult, finishScan or the SAF report handlers. The dialog, the
 * socket streams and the pending Future are fields shared by the UI thread and the worker; init
 * loads the IP, timeout and print flags from settings, and until then the field defaults apply.
 */
package me.torvilix.epos.hardware.newcastles;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.internal.MDButton;
import com.alibaba.fastjson.JSON;
import com.litesuits.common.utils.VibrateUtil;
import com.tapadoo.alerter.Alerter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.LogManager;
import me.torvilix.epos.R;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.SplitInputUtils;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Discount;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.PreAuthInfo;
import me.torvilix.epos.db.NCSRecallPrintLastOrderTask;
import me.torvilix.epos.db.SaveOrderTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.ICreditCardService;
import me.torvilix.epos.hardware.newcastles.data.Root;
import me.torvilix.epos.hardware.newcastles.data.RootScan;
import me.torvilix.epos.hardware.newcastles.data.data.BatchDetailRecord;
import me.torvilix.epos.hardware.newcastles.data.saf.SAFReportManager;
import me.torvilix.epos.hardware.newcastles.job.Job;
import me.torvilix.epos.hardware.printing.NCSBatchReport;
import me.torvilix.epos.hardware.printing.NCSTicket;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.BaseActivity;
import me.torvilix.epos.ui.activity.PaymentFinishOrderUIUpdateEvent;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.utils.BitUtils;
import me.torvilix.epos.utils.SettingsUtils;

import org.greenrobot.eventbus.EventBus;

public class CreditCardService4NewCastles implements ICreditCardService {
    /**
     * Singleton instance; getInstance creates it on the first call and returns the same object
     * afterwards.
     */
    private static CreditCardService4NewCastles thiz;

    public static String SAF_PENDING = "0";
    /**
     * Static, but assigned through this in init from NCSUtils.needReportPending.
     */
    public static boolean REPORT_SAF_PENDING = false;
    /**
     * Minimum battery percentage that postSale requires; init overwrites this default with the
     * NCSBATLEVEL setting, which falls back to 10.
     */
    public static int LOW_BATTERY_LEVEL = 20;
    public static boolean POS_REGISTERED = false;
    /**
     * Values for postType in postSale, confirmPostSale and setupSalesDialog;
     * POST_TYPE_PREAUTH_DELETE only picks a dialog title, since confirmPostSale queues no job for
     * it.
     */
    public static int POST_TYPE_SALE = 0, POST_TYPE_PREAUTH = 1, POST_TYPE_PREAUTH_COMPLETE = 2, POST_TYPE_PREAUTH_DELETE = 3;

    private final String TAG = "NCS";
    /**
     * Log directory under external storage, handed to LogManager in the constructor.
     */
    private static final String WORKING_FOLDER = Environment.getExternalStorageDirectory() + "/verifone/";
    private Media media;
    public boolean useElavon = true;
    /**
     * Counted in 100 ms empty polls, not seconds. The default 60 gives about six seconds until
     * init sets it to NCSTIMEOUTNEW times ten; for example, 120 becomes 1200 polls, about two
     * minutes.
     */
    public int TIMEOUT_COUNT = 60;
    /**
     * Progress dialog shared by the UI thread and the worker; countDown and updateUI check it for
     * null, and dismissDialog sets it back to null.
     */
    MaterialDialog dialog = null;

    MDButton okButton;
    MDButton cancelButton;
    MDButton parkButton;

    /**
     * Amount the current job charges, set by setPostTotal and shown in the sales dialog.
     */
    private double postTotal = 0;

    public String IP = "127.0.0.1";

    public double exchangeRate = 0;
    public String ttid = "";
    private boolean printInvoice = false;
    private boolean printCustomer = false;
    private boolean printMercahnt = false;
    private boolean SKIP_ZERO_INVOICE = false;
    private boolean askPrint = false;

    /**
     * Bitmask of NCSTicket modes, built in init from the invoice, merchant and customer flags and
     * passed to every receipt print in finishResult.
     */
    private long printStatus = 0;
    /**
     * Kept from postPreAuth so finishResult can append its reference number to a completed
     * pre-auth tender.
     */
    private PreAuthInfo preAuthInfo;
    /**
     * Handle of the job running on mExecutorService; breakLastTask cancels it before a new job is
     * submitted.
     */
    public Future paymentFuture = null;

    /**
     * Streams and socket of the current job, written by the worker and closed by closeSocket from
     * either thread.
     */
    OutputStream out = null;
    InputStream in = null;
    Socket socket = null;
    AtomicBoolean need_proceed = new AtomicBoolean(false);
    private LogManager logManager;
    /**
     * One worker thread, so jobs run strictly one after another.
     */
    ExecutorService mExecutorService;


    public void postSAFStatus() {
        postToTerminal(Job.createSAFSTATUSJob());
    }



    /**
     * Reads SKIPZEROINVOICE, defaulting to true, and creates the logger and the single-thread
     * executor; the other settings wait for init.
     */
    public CreditCardService4NewCastles() {
        this.SKIP_ZERO_INVOICE = SettingsUtils.getValue("SKIPZEROINVOICE",true);
        logManager = new LogManager(WORKING_FOLDER);
        mExecutorService = Executors.newFixedThreadPool(1);
    }

    /**
     * Closes output, input and socket in that order, ignoring failures so a half-open connection
     * is still released; only socket is reset to null.
     */
    private void closeSocket() {
        if (out != null) {
            try {
                out.close();
            } catch (Exception e) {

            }
        }
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {

            }
        }
        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (Exception e) {

            }
        }
    }

    /**
     * cancel(true) interrupts the worker, which ends a job sleeping in its READY delay or its poll
     * loop; a finished or absent job is left alone.
     */
    private void breakLastTask() {
        try {
            if (paymentFuture != null && !paymentFuture.isDone()) {
                paymentFuture.cancel(true);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Job types compare without case, so "sale" and "SALE" take the same path.
     */
    private boolean isJobType(String jobType, String job) {
        return jobType.equalsIgnoreCase(job);
    }

    /**
     * Replaces any running job with this one: the old Future is cancelled, and the new job is
     * queued on the single worker, which first closes any socket the old job left open.
     */
    public void postToTerminal(final Job job) {
        breakLastTask();
        paymentFuture = this.mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                closeSocket();
                // Stays empty unless a MSG reply arrives, and becomes TIMEOUT when the poll budget
                // runs out.
                String finalMsg = "";
                try {
                    logManager.add(true, new String[]{
                            "REQUEST" + "", job.jobType + " " + (isJobType(job.jobType, "SALE") ? "CHK#" + job.chkID : ""), job.data, "", "RESPONSE"});
                    // The ready probe waits 15 seconds before connecting; an interrupt here from
                    // breakLastTask is caught below and ends the job quietly.
                    if (isJobType(job.jobType, "READY")) {
                        Thread.sleep(15000);
                    }
                    socket = new Socket();
                    // Print jobs get 20 seconds for both the connect and the read timeout; every
                    // other job gets 5 seconds.
                    socket.connect(new InetSocketAddress(IP, 8083), isJobType(job.jobType, "PRINT") ? 20000 : 5000);
                    socket.setSoTimeout(isJobType(job.jobType, "PRINT") ? 20000 : 5000);
                    out = socket.getOutputStream();
                    in = socket.getInputStream();
                    // Counts only empty polls and is not reset when data arrives, so the budget
                    // covers the whole exchange.
                    int error_count = 0;
                    out.write(getToSendByte(job.data.getBytes()));
                    while (true) {
                        // available() lets the loop poll instead of blocking, so the countdown
                        // keeps updating and an interrupt is seen within about 100 ms.
                        int availableLen = in.available();
                        if (availableLen > 0) {
                            byte[] buffer = new byte[availableLen];
                            in.read(buffer);
                            // Drops the first two and last three bytes of each chunk, taking each
                            // read as one whole frame; a chunk shorter than five bytes makes
                            // copyOfRange throw and ends the job in the catch below.
                            String msg = new String(Arrays.copyOfRange(buffer, 2, availableLen - 3));
                            logManager.add(new String[]{msg});
                            if (!msg.contains("ACK")) {//do not send ACK back for a ACK
                                out.write(getToSendByte(CmdKt.getCMD_ACK()));
                                try {
                                    Thread.sleep(100);
                                } catch (Exception e) {
                                    // Restoring the interrupt flag makes a later sleep in this
                                    // loop throw, and the empty-poll branch turns that into a
                                    // timeout.
                                    Thread.currentThread().interrupt();
                                }
                            }
                            // A later MSG reply overwrites an earlier one, so the last one before
                            // READY becomes the result.
                            if (msg.contains("MSG")) {
                                finalMsg = msg;
                            }
                            if (msg.contains("READY")) {
                                break;
                            }
                        } else {
                            // Every ten empty polls, about once a second, the dialog title shows
                            // the seconds left: with TIMEOUT_COUNT 1200 and error_count 50 it
                            // shows 120 - 5 = 115.
                            if (error_count % 10 == 0) {
                                if (dialog != null && dialog.isShowing()) {
                                    countDown(TIMEOUT_COUNT / 10 - error_count / 10 + "");
                                }
                            }
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ex) {
                                // An interrupt jumps the counter to the limit, so the increment
                                // below ends the loop as TIMEOUT.
                                error_count = TIMEOUT_COUNT;
                            }
                            error_count++;
                            if (error_count > TIMEOUT_COUNT) {
                                finalMsg = "TIMEOUT";
                                break;
                            }
                        }
                    }
                    closeSocket();
                    // A ready probe only brings the app back; every other job goes through
                    // bringToFront, which routes its final message.
                    if (isJobType(job.jobType, "READY"))
                        justBringToFront();
                    else
                        bringToFront(job.jobType, finalMsg);

                } catch (Exception s) {
                    // A cancelled job exits without any alert; the finally block still runs.
                    if (s instanceof InterruptedException) return;
                    Log.e("NCS", "error " + s.toString());
                    // A failed connect gets a fixed message. Other errors are logged and shown
                    // with their own text; that text may be null, and then updateUI only closes
                    // the dialog.
                    if (s instanceof ConnectException) {
                        updateUI(true, "Failed Connect Card Device!");
                    } else {
                        logManager.add(new String[]{"Error", s.toString()});
                        updateUI(true, s.getMessage());
                    }
                } finally {
                    // Payment and report jobs get logTicket even when they failed or were
                    // cancelled.
                    if (isJobType(job.jobType, "SALE") || isJobType(job.jobType, "PREAUTH")
                            || isJobType(job.jobType, "PREAUTHCOMPLETE") || isJobType(job.jobType, "PREAUTHDELETE")
                            || isJobType(job.jobType, "X") || isJobType(job.jobType, "Z"))
                        logManager.logTicket(job.jobType);
                }
            }
        });
    }

    /**
     * Parses a scan reply unless it contains Failed, and passes the scanned data on only when
     * ScreenShowActivity is the current activity; parse errors are dropped.
     */
    public void finishScan(final String r) {
        try {
            if (!r.contains("Failed")) {
                RootScan root = JSON.parseObject(r, RootScan.class);
                if (ePOSApplication.currentActivity instanceof ScreenShowActivity)
                    ((ScreenShowActivity) ePOSApplication.currentActivity).scanned(root.data.data.scanData, true);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Exact text match only, so another loopback form such as localhost counts as a remote
     * terminal.
     */
    private boolean isLocalIP() {
        return IP.equalsIgnoreCase("127.0.0.1");
    }

    /**
     * Posted to the main looper: looks at the three most recent tasks and moves to the front the
     * first one whose top activity belongs to this package.
     */
    private void justBringToFront() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ActivityManager am = (ActivityManager) ePOSApplication.context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> rt = am.getRunningTasks(3);
                for (ActivityManager.RunningTaskInfo t : rt) {
                    if (ePOSApplication.context.getPackageName().equals(t.topActivity.getPackageName())) {
                        am.moveTaskToFront(t.id, 0, null);
                        break;
                    }
                }
            }
        });

    }

    /**
     * Called on the worker thread after the socket closes. For a local terminal it waits 200 ms
     * first; everything else runs on the main thread.
     */
    void bringToFront(final String jobType, final String msg) {

        if (isLocalIP()) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {

            }
        }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    // A terminal app on this device (127.0.0.1) had the front; the till takes it
                    // back. Replies are routed by type wherever the terminal is.
                    ActivityManager am = (ActivityManager) ePOSApplication.context.getSystemService(Context.ACTIVITY_SERVICE);
                    // A remote terminal gets an empty list, so the loop is skipped and no task is
                    // moved.
                    List<ActivityManager.RunningTaskInfo> rt = isLocalIP() ? am.getRunningTasks(3) : new ArrayList<>();
                    for (ActivityManager.RunningTaskInfo t : rt) {
                        if (ePOSApplication.context.getPackageName().equals(t.topActivity.getPackageName())) {
                            am.moveTaskToFront(t.id, 0, null);
                            break;
                        }
                    }
                            // A READY job type here clears the busy flag that checkCardNotWorking
                            // reads.
                            if (isJobType(jobType, "READY")) {
                                isCardWorking.set(false);
                            } else if (msg.contains("\"response\": \"PrintData\"")) {
                                finishPrint(msg);
                            } else if (msg.contains("\"response\": \"Scan\"")) {
                                finishScan(msg);
                            } else if (msg.contains("\"response\": \"GetSAFReport\"") || msg.contains("\"response\": \"SendSAF\"")) {
                                // The two SAF reply kinds are told apart by the job that asked,
                                // not by the reply.
                                if (isJobType(jobType, "SAFSTATUS"))
                                    SAFReportManager.finishSAFStatus(msg);
                                else
                                    SAFReportManager.finishSAF(msg);
                            } else {
                                finishResult(jobType, msg);
                            }
                }
            });
    }

    /**
     * Moves the title change onto the UI thread, because the caller is the worker; a dismissed
     * dialog is skipped.
     */
    public void countDown(final String time) {
        UIManager.runUI(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    try {
                        dialog.setTitle(time);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * Wraps a payload as header, payload, footer; used for both requests and ACKs.
     */
    public byte[] getToSendByte(byte[] cmd) {
        return byteMerger(CmdKt.getHeader(), cmd, CmdKt.getFooter());
    }

    /**
     * Joins the arrays in argument order; a piece that fails to write, such as a null one, is
     * skipped instead of aborting the whole frame.
     */
    public static byte[] byteMerger(byte[]... bytes) {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        for (byte[] b : bytes) {
            try {
                s.write(b);
            } catch (Exception e) {

            }
        }
        return s.toByteArray();
    }

    /**
     * Error mode closes the dialog and shows a five-second alert when there is text; otherwise the
     * dialog body is replaced with the message, padded to 50 by StringUtil.leftAdjust.
     */
    public void updateUI(final boolean isError, final String msg) {
        UIManager.runUI(() -> {
            if (isError) {
                dismissDialog();
                if (msg != null && msg.length() > 0) {
                    UIManager.alert(msg, 5000);
                }
            } else {
                if (dialog != null) {
                    dialog.setContent("\n" + StringUtil.leftAdjust(msg, 50) + "\n");
                }
            }
        });
    }

    /**
     * Derives the charge amount from the keypad entry, capped by the order balance.
     */
    private void setPostTotal(double split) {
        Order order = ePOSApplication.getCurrentOrder();
        postTotal = 0;
        try {
            // The entry holds minor units when the currency has decimals: qty "1250" becomes
            // 12.50, while a zero-decimal currency takes 1250 as is.
            if (ePOSApplication.currency.getDecimal() == 0) {
                postTotal = Double.parseDouble(ePOSApplication.qty);
            } else {
                postTotal = Double.parseDouble(ePOSApplication.qty) / 100d;
            }

        } catch (Exception e) {
            postTotal = 0;
        }
        // An empty, unreadable or zero entry, or one above the balance, falls back to the balance
        // or the split remainder. With a balance of 30.00, qty "4000" gives 40.00, which is over,
        // so 30.00 is charged.
        if (postTotal == 0 || postTotal > order.calcBalance()) {
            if (order.getStatusBit(Order.STATUS_SPLIT_PAY))
                postTotal = SplitInputUtils.getRemainBalance();
            else
                postTotal = order.calcBalance();
        }
        // A split factor scales the amount and BeeScale rounds it; a factor of 0, as
        // confirmPostSale passes, skips this step.
        if (split > 0.00000000001) {
            postTotal = BeeScale.getValue(postTotal * split);
        }
    }

    /**
     * Clears the button references and the dialog field so countDown and updateUI stop touching a
     * closed dialog; failures to dismiss are ignored.
     */
    private void dismissDialog() {
        if (dialog != null) {
            try {
                cancelButton = null;
                parkButton = null;
                okButton = null;
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {

            }
        }
    }

    /**
     * EOD and ZBAL both map to the Z job; CHECKTICKET, LASTTICKET and any unknown code create no
     * job and only raise the Not Supported alert.
     */
    @Override
    public void postXZ(String job, Activity activity) {
        try {
            Log.e("NCS", "post " + job);
            Job newJob = null;
            if (job.equalsIgnoreCase("EOD") || job.equalsIgnoreCase("ZBAL"))
                newJob = Job.createZJob();
            else if (job.equalsIgnoreCase("XBAL"))
                newJob = Job.createXJob(job);
            else if (job.equalsIgnoreCase("TX"))
                newJob = Job.createTXJob(job);
            else if (job.equalsIgnoreCase("CHECKTICKET") || job.equalsIgnoreCase("LASTTICKET")) {
            }

            // The job is queued before the dialog is built; the worker reaches the dialog only
            // through null-checked helpers.
            if (newJob != null) {
                postToTerminal(newJob);
                setupXZDialog(job, activity);
            } else {
                UIManager.alertUI(job + "Not Supported", 5000);
            }
        } catch (Exception e) {
            Log.e("NCS", "xz dialog error " + e.toString());
        }
    }

    public void postSAFSend() {
        postToTerminal(Job.createSAFSendJob());
    }

    /**
     * Loads settings into the fields and static flags and rebuilds the printStatus bits, then
     * queues a ready probe, which replaces any job still running.
     */
    @Override
    public void init(Media media) {
        // The setting stores seconds; multiplying by ten turns it into 100 ms polls.
        this.TIMEOUT_COUNT = ((int) SettingUtils.getInstance().getSetting("NCSTIMEOUTNEW", new Long(120))) * 10;
        this.LOW_BATTERY_LEVEL = ((int) SettingUtils.getInstance().getSetting("NCSBATLEVEL", new Long(10)));
        this.REPORT_SAF_PENDING = NCSUtils.needReportPending();
        this.POS_REGISTERED = SettingUtils.getInstance().getSetting("NCSREGISTER", false);
        this.ttid = ePOSApplication.TID;
        if (media != null) this.media = media; // the login screen's init(null) keeps the card media found
        this.printInvoice = SettingUtils.getInstance().getSetting("NCSINV", false);
        this.printMercahnt = SettingUtils.getInstance().getSetting("NCSMERC", false);
        this.printCustomer = SettingUtils.getInstance().getSetting("NCSCUST", false);
        this.printStatus = BitUtils.setBit(this.printStatus, NCSTicket.MODE_INVOICE, this.printInvoice);
        this.IP = SettingUtils.getInstance().getSetting("CREDITCARDIP", "127.0.0.1");
        this.printStatus = BitUtils.setBit(this.printStatus, NCSTicket.MODE_MERCHANT, this.printMercahnt);
        this.printStatus = BitUtils.setBit(this.printStatus, NCSTicket.MODE_CUSTOMER, this.printCustomer);
        this.askPrint = SettingUtils.getInstance().getSetting("NCSASKPRINT", false);
        postToTerminal(Job.createReadyJob());
    }

    /**
     * Recomputes postTotal and rejects a zero amount with an alert; otherwise it queues the job
     * for postType and shows the progress dialog.
     */
    public void confirmPostSale(double split, Activity activity, int postType, String txRef) {
        try {
            setPostTotal(0);
            // Uses a tolerance instead of equality, since the amount may come from a division by
            // 100 or a scaled split.
            if (Math.abs(postTotal) <= 0.000001) {
                VibrateUtil.vibrate(400);

                if (ePOSApplication.currentActivity != null) {
                    Alerter.create(ePOSApplication.currentActivity)
                            .setTitle("Zero Payment Not Allowed!")
                            .setBackgroundColorRes(R.color.material_red_600)
                            .setIcon(R.drawable.ic_error_white_24dp)
                            .show();
                }
                // Posted so the payment screen refreshes even though nothing was charged.
                EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
                return;
            }
            Order order = ePOSApplication.getCurrentOrder();
            if (postType == POST_TYPE_SALE)
                postToTerminal(Job.createSaleJob(order, postTotal));
            else if (postType == POST_TYPE_PREAUTH)
                postToTerminal(Job.createPreAuthJob(order, postTotal));
            else if (postType == POST_TYPE_PREAUTH_COMPLETE)
                postToTerminal(Job.createPreAuthJobComplete(order, postTotal, txRef));

            setupSalesDialog(postType, activity);
        } catch (Exception e) {

        }
    }

    /**
     * Stores info before posting so that finishResult can read preAuthInfo.refNo. PREAUTHDELETE
     * posts nothing, and other types are ignored. Both posting branches pass split 1.0 and go
     * through postSale's battery and busy checks.
     */
    public void postPreAuth(String jobType, PreAuthInfo info) {
        preAuthInfo = info;
        if (Objects.equals(jobType, "PREAUTH"))
            postSale(1.0f, ePOSApplication.currentActivity, POST_TYPE_PREAUTH, "");
        else if (Objects.equals(jobType, "PREAUTHDELETE"))
            return;
        else if (Objects.equals(jobType, "PREAUTHCOMPLETE"))
            postSale(1.0f, ePOSApplication.currentActivity, POST_TYPE_PREAUTH_COMPLETE, preAuthInfo.refNo);
    }

    public void scan() {
        postToTerminal(Job.createScanJob());
    }

    public void postSAF() {
        postToTerminal(Job.createSAFJob());
    }

    /**
     * Returns true when the terminal is free; while isCardWorking is set it vibrates, shows a busy
     * alert and returns false, so postSale stops.
     */
    public boolean checkCardNotWorking() {
        if (isCardWorking.get()) {

            VibrateUtil.vibrate(400);

            if (ePOSApplication.currentActivity != null) {
                Alerter.create(ePOSApplication.currentActivity)
                        .setTitle("Card Terminal Is Busy Now!")
                        .setBackgroundColorRes(R.color.material_red_600)
                        .setIcon(R.drawable.ic_error_white_24dp)
                        .show();
            }

            return false;
        }
        return true;
    }

    @Override
    public Order getCurrentOrder() {
        return ePOSApplication.getCurrentOrder();
    }

    /**
     * Card medias with TotalsMediaID above 800, filled by loadAllCardsMedia and searched by
     * processCardType.
     */
    private final List<Media> medias = new ArrayList<>();
    public Media masterCard = null;
    public Media otherCard;
    public Media changeCard;
    /**
     * Set when at least one card media exists; finishResult then lets processCardType swap the
     * tender's media.
     */
    private boolean CHANGE_CARD_TYPE = false;
    /**
     * Busy flag read by checkCardNotWorking; bringToFront clears it for a READY job type.
     */
    public AtomicBoolean isCardWorking = new AtomicBoolean(false);
    public boolean MEDIA_CHECKED = false;
    /**
     * Scans all medias. A name containing MASTER becomes masterCard, with the last match winning.
     * IDs above 800 join medias. The first media of service type 1 or 2 with an ID below 800
     * becomes the default media if none is set. An ID of exactly 800 lands in none of these. The
     * list is not cleared, so it relies on MEDIA_CHECKED in postSale to fill it only once.
     */
    private void loadAllCardsMedia() {
        Iterator<Media> i = DataSource.getAllMedias().values().iterator();
        Media m;
        masterCard = null;
        CHANGE_CARD_TYPE = false;
        while (i.hasNext()) {
            m = i.next();
            if (m.Name.toUpperCase().contains("MASTER")) {
                masterCard = m;
            }
            if (m.TotalsMediaID > 800) {
                medias.add(m);
                if (m.Name.toUpperCase().startsWith("OTHER")) {
                    otherCard = m;
                }
                CHANGE_CARD_TYPE = true;
            }
            if (media == null && (m.ServiceType == 1 || m.ServiceType == 2) && m.TotalsMediaID < 800) {
                media = m;
            }
        }
    }

    /**
     * Walks medias in list order and stops at the first name-and-card match, so list order settles
     * ties; with no match the tender keeps the default media. A cardType of "Visa Debit" becomes
     * "VISA DEBIT" and matches a media named Visa.
     */
    public void processCardType(OrderTender tender, Root root) {
        try {
            Order order = ePOSApplication.getCurrentOrder();
            String cardType = root.data.data.payment.cardType.toUpperCase();
            Media media;
            for(int i = 0 ;i < medias.size();i++) {
                media = medias.get(i);
                // Only a Mastercard match also sets the order's STATUS_MASTER_CARD bit.
                if (media.Name.toUpperCase().startsWith("MASTER") && cardType.contains("MASTER")) {
                    order.setStatusBit(Order.STATUS_MASTER_CARD, true);
                    tender.payID = media.recordID;
                    tender.name = media.Name;
                    Log.e("NCS", "change to master");
                    break;
                } else if (media.Name.toUpperCase().startsWith("VISA") && cardType.contains("VISA")) {
                    tender.payID = media.recordID;
                    tender.name = media.Name;
                    Log.e("NCS", "change to visa");
                    break;
                } else if (media.Name.toUpperCase().startsWith("A") && (cardType.contains("AMEX") || cardType.contains("AMERICAN"))) {
                    tender.payID = media.recordID;
                    tender.name = media.Name;
                    break;
                }
            }
        } catch (Exception e) {

        }
    }
    @Override
    public void postSale(double split, Activity activity) {
        this.postSale(split, activity, POST_TYPE_SALE, "");
    }
    public int POST_TYPE = POST_TYPE_SALE;
    /**
     * Loads the card medias on first use, then refuses the sale when the battery is below the
     * threshold or the terminal is busy.
     */
    public void postSale(double split, Activity activity, int postType, String txRef) {
        if (!MEDIA_CHECKED) {
            loadAllCardsMedia();
            MEDIA_CHECKED = true;
        }
        int batteryLevel = ePOSApplication.getBatteryLevel();
        // The low-battery block needs a current activity; without one the check falls through, and
        // the sale continues to the busy check.
        if (batteryLevel < LOW_BATTERY_LEVEL && ePOSApplication.currentActivity != null) {
            VibrateUtil.vibrate(400);
            Alerter.create(ePOSApplication.currentActivity)
                    .setTitle("Battery level is " + batteryLevel + " lower than " + LOW_BATTERY_LEVEL + " required, Please charge your unit!")
                    .setBackgroundColorRes(R.color.material_red_600)
                    .setIcon(R.drawable.ic_error_white_24dp)
                    .show();
        } else if (checkCardNotWorking()) {
            confirmPostSale(split, activity, postType, txRef);
        }
    }

    public static CreditCardService4NewCastles getInstance() {
        if (thiz == null) {
            thiz = new CreditCardService4NewCastles();
        }
        return thiz;
    }

    /**
     * Lists the batch detail records from a TX reply, reversing the parsed list in place; picking
     * a row reprints a customer copy for that record's approval code. A null reply or missing
     * fields show nothing.
     */
    private void showPaymetDetails(Root r) {
        if (r == null)
            return;
        try {
            final List<BatchDetailRecord> records = r.data.data.batchRecord.batchDetailRecords;
            Collections.reverse(records);
            UIManager.showItems("Payment Detail", records, new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence text) {
                    try {
                        materialDialog.dismiss();
                        BatchDetailRecord record = records.get(i);
                        // Local mask holding only the customer bit, independent of the configured
                        // printStatus field.
                        long printStatus = BitUtils.setBit(0L, NCSTicket.MODE_CUSTOMER);
                        new NCSRecallPrintLastOrderTask(printStatus, record.approvalCode).execute();
                    } catch (Exception e) {
                        Log.e("NCS", "error printing " + e);
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Turns a terminal reply into order changes. Timeouts and Failed results only alert, and TX
     * and X/Z replies show details or print a batch report. Payment replies add a tender and an
     * optional tip, then either close and save the order or keep it open, depending on the
     * balance.
     */
    public void finishResult(String jobType, String result) {
        if (result.equalsIgnoreCase("TIMEOUT")) {
            UIManager.alertUI("Timeout,Retry Later", 5 * 1000);
            return;
        }
        Root root = JSON.parseObject(result, Root.class);
        // root, data and cmdResult must all be present; otherwise only the Error Processing alert
        // at the end appears.
        if (root != null && root.data != null && root.data.cmdResult != null) {
            if (root.data.cmdResult.result.contains("Failed")) {
                UIManager.alertUI(root.data.cmdResult.errorMessage, 5 * 1000);
                return;
            }
            // Clears the keypad entry once the terminal has accepted the command, before the order
            // is touched.
            ePOSApplication.resetQty(ePOSApplication.currentActivity);

            if (isJobType(jobType, "TX")) {
                showPaymetDetails(root);
                return;
            }

            if (isJobType(jobType, "X") || isJobType(jobType, "Z")) {
                HardwareManager.getHM(ePOSApplication.context).addJob(NCSBatchReport.getToPrint(result));
                return;
            }
            double total = 0;
            boolean refund = false;
            try {
                // A missing response field leaves refund false, and the reply is handled as a
                // sale.
                refund = root.data.response.equalsIgnoreCase("REFUND");
            } catch (Exception e) {

            }
            Order order = ePOSApplication.getCurrentOrder();
            try {
                OrderTender tender;
                // Refunds become negative tenders, and host.totalAmount, when present, overrides
                // data.totalAmount: data "10.00" with host "12.50" gives -12.50.
                if (refund) {
                    String dataTotal = root.data.data.totalAmount;
                    total = 0;
                    if (dataTotal != null) {
                        try {
                            total = Double.parseDouble(dataTotal) * -1;
                        } catch (Exception e) {
                            total = 0;
                        }
                    }
                    String hostTotal = root.data.data.host.totalAmount;
                    if (hostTotal != null) {
                        try {
                            total = Double.parseDouble(hostTotal) * -1;
                        } catch (Exception e) {
                            total = 0;
                        }
                    }
                } else if (isPreAuth(root)) {
                    try {
                        total = Double.parseDouble(root.data.data.host.amount);
                    } catch (Exception e) {
                        total = 0;
                    }
                } else {
                    try {
                        total = Double.parseDouble(root.data.data.host.totalAmount);
                    } catch (Exception e) {
                        total = 0;
                    }
                }
                //process tips
                double tip = 0;
                // A missing or unreadable tip stays 0 and adds no tips line.
                try {
                    tip = Double.parseDouble(root.data.data.host.tipAmount);
                } catch (Exception s) {

                }
                // The tender starts on the default media, which must be set here; a null media
                // makes this throw, and the outer catch shows Error Processing. processCardType
                // may swap in a card-specific media below.
                if (total != 0d) {
                    tender = new OrderTender();
                    tender.payID = media.recordID;
                    tender.reportGroup = media.TotalsMediaID;
                    tender.name = media.Name;
                    tender.isTender = true;
                    tender.orderTime = new Date();
                    tender.termID = ePOSApplication.termID;
                    tender.order = order;
                    if (order.orderTenders == null) {
                        order.orderTenders = new ArrayList<>();
                    }
                    // BeeScale rounds the parsed total before it is stored, while the raw reply is
                    // kept on the tender.
                    tender.total = BeeScale.getValue(total);
                    order.orderTenders.add(tender);
                    tender.response = result;
                    // The reference text comes from processSN; a completed pre-auth also carries
                    // the original reference number.
                    tender.sn = processSN(root);
                    if (isJobType(jobType, "PREAUTHCOMPLETE")) {
                        tender.sn = tender.sn + " REF:" + preAuthInfo.refNo;
                    }
                    try {
                        tender.employee_id = ePOSApplication.employee.recordID;
                        tender.employee_name = ePOSApplication.employee.FirstName + " " + ePOSApplication.employee.LastName;
                        tender.orderTime = new Date();
                        tender.vendor = "NCS";
                    } catch (Exception s) {

                    }
                    if (CHANGE_CARD_TYPE)
                        processCardType(tender, root);
                }

                // Tips become an OrderFinancial against CARD_TIPS, with value 0 and the tip in
                // total, added alongside the tender.
                if (tip > 0) {
                    Discount tips = ePOSApplication.CARD_TIPS;
                    OrderFinancial fin = new OrderFinancial();
                    fin.payID = tips.recordID;
                    fin.value = 0D;
                    fin.name = tips.Name;
                    fin.isTender = false;
                    fin.isPercent = Boolean.FALSE;
                    fin.orderTime = new Date();
                    fin.termID = ePOSApplication.termID;
                    fin.type = OrderFinancial.FINANCIAL_TIPS;
                    fin.order = order;
                    fin.reportGroup = fin.payID;
                    if (order.orderFinancials == null) {
                        order.orderFinancials = new ArrayList<>();
                    }
                    fin.total = BeeScale.getValue(tip);
                    order.orderFinancials.add(fin);
                    try {
                        fin.employee_id = ePOSApplication.employee.recordID;
                        fin.employee_name = ePOSApplication.employee.FirstName + " " + ePOSApplication.employee.LastName;
                        fin.orderTime = new Date();
                        fin.vendor = "NCS";
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception s) {

                Log.e("NCS", "error " + s.getMessage());
                UIManager.alertUI("Error Processing", 5 * 1000);
                return;
            }
            //check balance to close it
            if (order.isZeroBalance()) {
                Log.e("NCS", "askPrint " + askPrint);
                if (this.askPrint) {
                    // no receipt and no save for a zero subtotal
                    if (this.SKIP_ZERO_INVOICE && order.calcSubTotal() == 0) {
                        return;
                    }
                    // The save runs in the dismiss listener, so it happens after the dialog
                    // closes, whichever button was pressed; printing only follows OK.
                    UIManager.askConfirm(ePOSApplication.currentActivity, "Would you like to print a receipt?", view -> {
                        Log.e("NCS", "askprint " + view.getTag().toString());
                        if (view.getTag().toString() == "OK") {
                            // Split payments pass the index of the newest tender, and other orders
                            // pass -1.
                            if (order.getStatusBit(Order.STATUS_SPLIT_PAY))
                                HardwareManager.getHM(ePOSApplication.context).addJob(NCSTicket.getToPrint(order, printStatus, order.orderTenders.size() - 1));
                            else
                                HardwareManager.getHM(ePOSApplication.context).addJob(NCSTicket.getToPrint(order, printStatus, -1));
                        }
                    }, di -> {
                        Log.e("NCS", "ask print dismisssed");
                        new SaveOrderTask(order, ePOSApplication.employee, true).execute();
                    });
                } else if (this.printInvoice) {
                    // no invoice and no save for a zero subtotal
                    if (this.SKIP_ZERO_INVOICE == true && order.calcSubTotal() == 0) {
                        return;
                    } else {
                        if (order.getStatusBit(Order.STATUS_SPLIT_PAY))
                            HardwareManager.getHM(ePOSApplication.context).addJob(NCSTicket.getToPrint(order, printStatus, order.orderTenders.size() - 1));
                        else
                            HardwareManager.getHM(ePOSApplication.context).addJob(NCSTicket.getToPrint(order, printStatus, -1));
                    }
                    new SaveOrderTask(order, ePOSApplication.employee, true).execute();
                } else {
                    new SaveOrderTask(order, ePOSApplication.employee, true).execute();
                }
            } else {
                // A balance still due keeps the order open: it may print but is not saved, and the
                // payment screen refreshes for the next tender.
                if (this.askPrint) {
                    UIManager.askConfirm(ePOSApplication.currentActivity, "Would you like to print a receipt?", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (view.getTag().toString() == "OK") {
                                if (order.getStatusBit(Order.STATUS_SPLIT_PAY))
                                    HardwareManager.getHM(ePOSApplication.context).addJob(NCSTicket.getToPrint(order, printStatus, order.orderTenders.size() - 1));
                                else
                                    HardwareManager.getHM(ePOSApplication.context).addJob(NCSTicket.getToPrint(order, printStatus, -1));
                            }
                        }
                    }, null);
                } else if (this.printInvoice) {
                    if (order.getStatusBit(Order.STATUS_SPLIT_PAY))
                        HardwareManager.getHM(ePOSApplication.context).addJob(NCSTicket.getToPrint(order, printStatus, order.orderTenders.size() - 1));
                    else
                        HardwareManager.getHM(ePOSApplication.context).addJob(NCSTicket.getToPrint(order, printStatus, -1));
                }
                EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
            }
        } else {
            UIManager.alertUI("Error Processing", 5 * 1000);
        }
    }

    /**
     * True only for a PreAuth response, ignoring case; a missing field gives false.
     */
    private boolean isPreAuth(Root root) {
        boolean preauth = false;
        try {
            preauth = root.data.response.equalsIgnoreCase("PreAuth");
        } catch (Exception e) {

        }
        return preauth;
    }

    /**
     * Builds the tender's reference text from AC, TID, PAN and SC fields, adding PRE for a
     * pre-auth.
     */
    private String processSN(Root root) {
        String sn = "";
        String appcode = "";
        try {
            appcode = root.data.data.host.approvalCode;
        } catch (Exception s) {

        }
        String pan = "";
        try {
            // Keeps the last four characters: "************1234" becomes "1234"; four or fewer
            // characters stay whole.
            pan = root.data.data.payment.maskedPan;
            if (pan != null) {
                int len = pan.length();
                if (len > 4) {
                    pan = pan.substring(len - 4);
                }
            }
        } catch (Exception e) {
            pan = "";
        }
        String sc = "";
        try {
            sc = root.data.data.emv._9F26;
        } catch (Exception e) {
            sc = "";
        }
        // Without an approval code the host reference stands in, and a reference starting with P
        // is shown as DEFER.
        if (appcode == null || appcode.isEmpty()) {
            appcode = root.data.data.host.referenceNumber;
            if (appcode != null && appcode.startsWith("P"))
                appcode = "DEFER";
        }
        String terminalId = "";
        try {
            terminalId = root.data.data.terminalId;
        } catch (Exception e) {
            terminalId = ePOSApplication.TID;
        }
        // Compares the last three characters of the reported terminal ID with the end of the
        // configured one. ttid "12345678" with terminalId "00000678" matches and gives
        // TID:12345678, while "00000999" gives TID:12345678(00000999). A terminal ID shorter than
        // three characters leaves the flag false.
        boolean tidOK = false;
        try {
            String tTerminalId = terminalId.substring(terminalId.length() - 3);
            tidOK = ttid.endsWith(tTerminalId);
        } catch (Exception s) {
        }

        try {
            sn = "AC:" + appcode
                    + " TID:" + (tidOK ? ttid : (ttid + "(" + terminalId + ")"))
                    + " PAN:" + pan
                    + " SC:" + sc;
            if (isPreAuth(root)) {
                sn = sn + " PRE:" + root.data.data.host.referenceNumber;
            }
        } catch (Exception s) {

        }
        return sn;
    }

    @Override
    public void forceCheck() {

    }

    /**
     * Builds the blocking progress dialog for a sale or pre-auth: its title shows the countdown
     * from the worker, and its body shows the type and total.
     */
    public void setupSalesDialog(int postType, Context context) {
        String preAuthTitle = postType == POST_TYPE_PREAUTH ?
                "PreAuth" : postType == POST_TYPE_PREAUTH_COMPLETE ?
                "PreAuth Complete" : postType == POST_TYPE_PREAUTH_DELETE ?
                "PreAuth Delete" : "";
        String content = "\n    " + StringUtil.centerAdjust(preAuthTitle + " Processing ....\n", 30) + "\n";
        content = content + StringUtil.centerAdjust("        Total :    " + ePOSApplication.currency.getDF().format(postTotal), 30);

        // The title starts at 10 until the first countDown call replaces it with the seconds left.
        dialog = new MaterialDialog.Builder(context)
                .title("10")
                .content(content)
                .theme(Theme.LIGHT)
                .autoDismiss(false)
                .positiveText("")
                .neutralText("Park")
                .negativeText("CANCEL").callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    // Closing the socket first makes the worker's next stream call fail, and
                    // cancel(true) interrupts its sleep, so the job ends either way.
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        try {
                            closeSocket();
                            breakLastTask();
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                    }
                }).cancelable(false)
                .build();

        // All three buttons start invisible and the dialog is not cancelable; nothing in this
        // class shows them again, so dismissDialog on the result path is what closes it.
        okButton = dialog.getActionButton(DialogAction.POSITIVE);
        okButton.setVisibility(View.INVISIBLE);
        okButton.setTextSize(15);

        parkButton = dialog.getActionButton(DialogAction.NEUTRAL);
        parkButton.setVisibility(View.INVISIBLE);
        parkButton.setTextSize(15);

        cancelButton = dialog.getActionButton(DialogAction.NEGATIVE);
        cancelButton.setVisibility(View.INVISIBLE);
        cancelButton.setTextSize(15);


        dialog.getTitleView().setGravity(Gravity.RIGHT);
        dialog.getTitleView().setTextSize(15);

        dialog.getContentView().setGravity(Gravity.CENTER);
        dialog.getContentView().setTypeface(null, Typeface.BOLD);
        dialog.getContentView().setTextSize(20);


        dialog.show();
    }

    /**
     * Shows a progress dialog for a report job; codes other than XBAL, ZBAL, EOD and TICKET, such
     * as TX, appear as the raw code.
     */
    public void setupXZDialog(String job, Context context) {

        if (job.equalsIgnoreCase("XBAL")) {
            job = "\nProcessing X Report...\n";
        } else if (job.equalsIgnoreCase("ZBAL")) {
            job = "\nProcessing Z Report...\n";
        } else if (job.equalsIgnoreCase("EOD")) {
            job = "\nProcessing EOD Report...\n";
        } else if (job.equalsIgnoreCase("TICKET")) {
            job = "\nProcessing Reprint...\n";
        }

        // The positive button's text is only spaces, and that button is hidden below, like CLOSE.
        dialog = new MaterialDialog.Builder(context).title("").content(job).theme(Theme.LIGHT).autoDismiss(false).positiveText("                  ").neutralText("").negativeText("CLOSE").callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNeutral(MaterialDialog dialog) {
                super.onNeutral(dialog);
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).cancelable(false).build();

        okButton = dialog.getActionButton(DialogAction.POSITIVE);
        okButton.setVisibility(View.INVISIBLE);
        okButton.setTextSize(15);

        cancelButton = dialog.getActionButton(DialogAction.NEGATIVE);
        cancelButton.setVisibility(View.INVISIBLE);
        cancelButton.setTextSize(15);

        dialog.getTitleView().setTextSize(20);
        dialog.getTitleView().setGravity(Gravity.RIGHT);
        dialog.getContentView().setGravity(Gravity.CENTER);
        dialog.getContentView().setTypeface(null, Typeface.BOLD);
        dialog.getContentView().setTextSize(20);

        dialog.show();
    }

    /**
     * Queues a print job, which gets the 20-second timeouts in postToTerminal; errors while
     * building the job are ignored.
     */
    public void print(String s) {
        try {
            postToTerminal(Job.createPrintJob(s));
        } catch (Exception s_) {

        }
    }

    public void finishPrint(final String result) {
    }

    @Override
    public void setBGMode(boolean isBG) {

    }

    @Override
    public void postRefund(OrderTender tender) {

    }

    @Override
    public void postVoid(OrderTender tender) {

    }

    @Override
    public String getLastMsg() {
        return null;
    }

    /**
     * Default card media for new tenders. loadAllCardsMedia fills it only while it is null, and
     * setMedia or a non-null init argument replaces it.
     */
    @Override
    public Media getMedia() {
        return media;
    }

    @Override
    public String getLastTotal() {
        return null;
    }

    @Override
    public void postState() {

    }

    @Override
    public void disconnect() {

    }

    @Override
    public void setMedia(Media m) {
        this.media = m;
    }

    @Override
    public void updateBtns(String ok, String cancel) {

    }
}
