/*
 * Runs card payments, refunds and report jobs against a network card terminal and drives the
 * payment dialog while each job runs. Every request becomes a Job that postToTerminal hands to a
 * one-thread executor. The worker opens a socket, writes the job's hex frame and polls for
 * replies, passing each reply to JobHandlerManager. The parsed results update the dialog, print
 * receipt lines, add a tender to the current order and tell the AliPay+ side when the card path
 * takes over or finishes. The socket, streams, dialog, buttons and postTotal are shared fields
 * used by both the worker thread and the UI thread.
 */
package me.torvilix.epos.hardware.evode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.internal.MDButton;
import com.litesuits.common.utils.VibrateUtil;
import com.tapadoo.alerter.Alerter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import me.torvilix.epos.DataUtils;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.LogManager;
import me.torvilix.epos.PiDisplayManager;
import me.torvilix.epos.R;
import me.torvilix.epos.SplitInputUtils;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.db.SaveOrderTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.ICreditCardService;
import me.torvilix.epos.hardware.alipay.CreditCardService4AliPayPlus;
import me.torvilix.epos.hardware.alipay.event.AlipayEvent;
import me.torvilix.epos.hardware.evode.job.Job;
import me.torvilix.epos.hardware.evode.job.ResultJob;
import me.torvilix.epos.hardware.evode.job.handler.JobHandlerManager;
import me.torvilix.epos.hardware.evode.tlv.TLVTAGHandler;
import me.torvilix.epos.hardware.evode.tlv.TLVTag;
import me.torvilix.epos.hardware.printing.PrintMode;
import me.torvilix.epos.hardware.printing.ToPrint;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.PaymentFinishOrderUIUpdateEvent;
import me.torvilix.epos.utils.SettingsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Singleton card service; getInstance creates it on first use, and the constructor registers it on
 * the default EventBus.
 */
public class CreditCardService4EVODE implements ICreditCardService {


    private final String TAG = "EVODE";
    /**
     * Folder under external storage that LogManager writes its message and ticket logs to.
     */
    private final static String WORKING_FOLDER = Environment.getExternalStorageDirectory()+"/evode/";
    MDButton okButton;
    MDButton parkButton;
    MDButton cancelButton;

    MaterialDialog dialog = null;

    private Media media;
    /**
     * When true, a full-amount card sale also starts an AliPay+ sale, and the card flow hides the
     * QR code and cancels the AliPay+ payment once the card side is in use or done.
     */
    public static boolean  ENABLE_ALIPAYPLUS = true;
    private final boolean DEBUG = false;


    /**
     * Amount of the transaction in progress, set by setPostTotal; its sign picks sale or refund,
     * and it is shown in the dialogs.
     */
    private double postTotal = 0 ;
    private static CreditCardService4EVODE instance;
    TLVTAGHandler tagHandler;

    /**
     * Terminal address, read from the CREDITCARDIP setting; postToTerminal reads it each time it
     * connects.
     */
    public String IP = "";
    /**
     * Future of the newest submitted job; breakLastTask cancels it before the next job is
     * submitted.
     */
    public Future paymentFuture = null;
    /**
     * One worker thread, so jobs run one at a time in the order they are submitted, and only one
     * job uses the shared socket fields at once.
     */
    ExecutorService mExecutorService;
    OutputStream out = null;
    InputStream in = null;
    Socket socket = null;
    /**
     * Keeps the worker's read loop going; the loop ends through its break and return paths.
     */
    AtomicBoolean need_proceed = new AtomicBoolean(false);
    /**
     * Counts submitted jobs; a worker closes the dialog at its end only if no newer job has been
     * submitted since it started.
     */
    private final AtomicInteger jobSeq = new AtomicInteger();
    public String SUCCESS_ALIPAY_ID = "";
    private JobHandlerManager jobManager = null;
    private AlertDialog qrDialog = null;
    private LogManager logManager;

    /**
     * The order of steps matters: the log folder, the handlers and the executor must exist before
     * the first postToTerminal call.
     */
    public CreditCardService4EVODE() {
        tagHandler = new TLVTAGHandler();
        logManager = new LogManager(WORKING_FOLDER);
        jobManager = new JobHandlerManager();
        mExecutorService = Executors.newFixedThreadPool(1);
        IP = SettingsUtils.getString("CREDITCARDIP","192.168.181.226");
        EventBus.getDefault().register(this);
        // The init job is sent only once per install, because the EVODEINITED setting is saved as
        // true right after it is posted.
        if(!SettingsUtils.getValue("EVODEINITED",false)){
            postInit();
            paymentFuture = null;
            SettingsUtils.setValue("EVODEINITED",true);
        }
        // A login job is queued each time the service is built, after any init job.
        postLogin();
    }

    private void postLogin(){
        postToTerminal(new Job(Job.JOB_LOGIN, Job.DATA_LOGIN));
    }

    private void postInit(){
        postToTerminal(new Job(Job.JOB_INIT, Job.DATA_INIT));
    }

    @Override
    public void postRefund(final OrderTender ot){

    }

    @Override
    public void postVoid(OrderTender ot) {

    }

    /**
     * Each stream is closed in its own try so that one failure does not stop the others; only
     * socket is set to null afterwards.
     */
    private void closeSocket(){
        Log.e(TAG,"closing socket");
        if(out!=null) try{out.close();}catch (Exception e){}
        if(in!=null) try{in.close();}catch (Exception e){}
        if(socket!=null) try{socket.close(); socket=null;}catch (Exception e){}
    }


    /**
     * cancel(true) interrupts the running worker; its Thread.sleep then throws, and the loop
     * closes the socket and returns.
     */
    private void breakLastTask(){
        try {
            Log.e(TAG,"break last task");
            if (paymentFuture != null && !paymentFuture.isDone()) {
                 paymentFuture.cancel(true);
            }
        }catch (Exception e){
            Log.e(TAG,"check status error "+e.getMessage());
        }
    }

     /**
      * The abort goes out as a new job on a new connection, so it first cancels whatever job is
      * still running.
      */
     public void postCancel(){
         postToTerminal(new Job(Job.JOB_CANCEL, Job.CMD_ABORT));
     }

    /**
     * Works out the amount, refuses zero, sends a SALE or REFUND frame, may start AliPay+ in
     * parallel, then opens the progress dialog.
     */
    @Override
    public void postSale(final double exchange, final Activity activity) {
        Order order = ePOSApplication.getCurrentOrder();
        setPostTotal(exchange);
        // A zero amount never reaches the terminal; the UI event lets the payment screen refresh
        // without any tender being added.
        if(postTotal == 0) {
            VibrateUtil.vibrate(400);
            Alerter.create(ePOSApplication.currentActivity)
                    .setTitle("Zero Payment Not Allowed!")
                    .setBackgroundColorRes(R.color.material_red_600).setIcon(R.drawable.ic_error_white_24dp)
                    .show();
            EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
            return;
        }

        // The amount is sent in minor units without its sign, padded to 12 characters with "0";
        // for example, 12.50 or -12.50 both become 1250 before padding.
        String total = StringUtil.rightAdjust(""+ Math.round(Math.abs(postTotal*100)),12,"0");
        String j = "";
        // The frame is a header, a length byte and a body. The length is the body's hex character
        // count divided by two and written as upper-case hex; a sale body of 2 + 12 + 6 = 20
        // characters gives a length of 10, which is "A" before padding to two digits.
        if(postTotal>0){
            j = "04"+total+"490978";
            j = "0601"+StringUtil.rightAdjust(Integer.toHexString(j.length()/2).toUpperCase(),2,"0")+j;
        }
        else{
            // A refund body has eight extra leading characters, so it is 26 characters long and
            // its length is 13, which is "D" before padding.
            j = "00000004"+total+"490978";
            j = "0631"+StringUtil.rightAdjust(Integer.toHexString(j.length()/2).toUpperCase(),2,"0")+j;
        }
        // A positive amount is sent as a "SALE" job and a negative one as "REFUND"; isTx and
        // isTxSaleOnly check these names later.
        postToTerminal(new Job(postTotal>0?"SALE":"REFUND", j));
        // AliPay+ runs alongside only for a positive amount equal to the whole order total, not
        // for split or part payments.
        if(ENABLE_ALIPAYPLUS && postTotal>0 && postTotal == order.getTotal()) {
            CreditCardService4AliPayPlus.getInstance().init(media);
            CreditCardService4AliPayPlus.getInstance().postSaleFromCreditCard(postTotal);
        }
        // The dialog is built after the job is queued; until it exists, updateUI drops progress
        // messages because dialog is null.
        setupSalesDialog(ePOSApplication.currentActivity);


    }
    /**
     * Closes the card connection, sends an abort to the terminal and closes the dialog.
     */
    private void cancelCurrentTx(){
        closeSocket();
        postCancel();
        dismissDialog();
    }



    /**
     * Runs on the posting thread. When the AliPay+ side reports that it has completed the payment,
     * the pending card transaction is aborted.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAlipayEvent(AlipayEvent aliPayEvent){
        if(Objects.equals(aliPayEvent.event_type, "SALE_REFUND_COMPLETE_FOR_CARD")){
           cancelCurrentTx();
        }
    }




    public static CreditCardService4EVODE getInstance() {
        if(instance==null){
            instance = new  CreditCardService4EVODE();
        }
        return instance;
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



    /**
     * Adds a tender for amount to the current order, using the payment type's record ID, totals
     * group and name from media, which must already be set by init or setMedia.
     */
    private void setOT(String cmd, double amount){
        Order order = ePOSApplication.getCurrentOrder();

        OrderTender orderTender = new OrderTender();
        orderTender.payID = media.recordID;
        orderTender.reportGroup = media.TotalsMediaID;
        orderTender.name = media.Name;
        orderTender.isTender = true;
        orderTender.orderTime = new Date();
        orderTender.termID= ePOSApplication.termID;
        orderTender.order = order;
        // Creates the tender list on first use so that add never hits null.
        if(order.orderTenders==null)
            order.orderTenders= new ArrayList<OrderTender>();
        orderTender.total = BeeScale.getValue(amount);
        order.orderTenders.add(orderTender);
        orderTender.response = cmd;
        // The serial text comes from order.cmd, which processSN fills with the authorisation
        // number and terminal ID read from the receipt lines.
        orderTender.sn = order.cmd;
        orderTender.vendor="EVODE";
        try {
            orderTender.employee_id = ePOSApplication.employee.recordID;
            orderTender.employee_name = ePOSApplication.employee.FirstName+ " " + ePOSApplication.employee.LastName;
            orderTender.orderTime = new Date();
            orderTender.vendor="EVODE";
        } catch (Exception e) {
            Log.e(TAG,"set ot error "+ e.getMessage());
        }
    }


    /**
     * Called when the terminal reports success: records the card tender, then either closes the
     * order or returns to the payment screen.
     */
    private void finishSale(final Job job){
        // Once the card has paid, the QR code is hidden and the AliPay+ side is told to cancel its
        // payment.
        if(ENABLE_ALIPAYPLUS){
            PiDisplayManager.getInstance().hideQR();
            EventBus.getDefault().post(new AlipayEvent("CACNEL_PAYMENT_B4SCAN",""));
        }
        Order order = ePOSApplication.getCurrentOrder();
        setOT("",postTotal);

        // At zero balance the invoice is printed only when receipts are on and isFiskaly is false,
        // and the order is saved by SaveOrderTask.
        if(order.isZeroBalance()){
            if(ePOSApplication.recieptOn && !ePOSApplication.isFiskaly){
                HardwareManager.getHM(ePOSApplication.context).addJob(ToPrint.getToPrint(order, PrintMode.PRINT_INVOICE));
            }
            SaveOrderTask saveOrderTask = new SaveOrderTask(order, ePOSApplication.employee, true);
            saveOrderTask.execute();
        }
        else {
            // Balance still open, as in a split payment: the payment screen is told to refresh for
            // the next tender.
            EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
        }
    }

    /**
     * True when the terminal's hex reply equals one of the four processing or PIN prompt
     * constants, ignoring case; null gives false.
     */
    private boolean needBreakAlipay(final String response){
        if(response!=null) {
            return response.equalsIgnoreCase(TLVTAGHandler.CONTENT_PROCESS_DE) ||
                    response.equalsIgnoreCase(TLVTAGHandler.CONTENT_PROCESS_EN) ||
                    response.equalsIgnoreCase(TLVTAGHandler.CONTENT_PIN_EN) ||
                    response.equalsIgnoreCase(TLVTAGHandler.CONTENT_PIN_DE);
        }
        return false;
    }

    /**
     * Keeps only characters with codes 1 to 126; control character 0, DEL and all non-ASCII
     * characters are dropped.
     */
    private static String removeNonASCIIChar(String str) {
        StringBuffer sb = new StringBuffer();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            if(ch>0 && ch<127)
                sb.append(ch);
        }

        return sb.toString();
    }

    @Override
    public Media getMedia(){
        return this.media;
    }

    /**
     * Queues job on the worker: it connects, writes the frame, then polls for replies until the
     * handler says to stop, the wait runs out, or the job is cancelled.
     */
    public void postToTerminal(final Job job){

        // This job's number, taken before submitting, is checked in finally to decide whether this
        // job still owns the dialog.
        final int seq = jobSeq.incrementAndGet();
        // The previous job is interrupted before the new one is queued, so a new request always
        // replaces one in progress.
        breakLastTask();
        paymentFuture = mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // Clears streams left open by an earlier job, since the socket fields are shared.
                closeSocket();
                try{
                    logManager.add(true,new String[]{(job.jobType + " " + job.data)});
                    if(isTx(job.jobType)){
                        Order order = ePOSApplication.getCurrentOrder();
                        logManager.add(new String[]{("CHK:"+order.id + " Total:" + postTotal)});
                    }
                    socket = new Socket();
                    Log.e(TAG,"JOB GOT "+job.jobType);
                    // Connect and read timeouts are each 5000 ms; a failed connect throws into the
                    // catch below, which reports the error on the UI.
                    socket.connect(new InetSocketAddress(IP, 11111), 5000);
                    socket.setSoTimeout(5000);
                    out = socket.getOutputStream();
                    in = socket.getInputStream();
                    // job.data is a hex string; it is turned into bytes before it is written.
                    out.write(DataUtils.HexStringToBytes(job.data));
                    need_proceed.set(true);
                    int wait = 0;

                    // Non-blocking poll: available() is checked instead of blocking on read, so
                    // the loop can keep the countdown going and can be interrupted.
                    while(need_proceed.get()) {
                        int l = in.available();
                        if(l<=0) {
                            // polled every 200 ms, countdown updated once per second
                            try {
                                // One tick is 200 ms, so 5 ticks make about a second and 300 ticks
                                // make about 60 seconds.
                                Thread.sleep(200);
                            }catch (Exception e){
                                // An interrupt during the sleep means breakLastTask cancelled this
                                // job, so the worker stops quietly without updating the UI.
                                Log.e(TAG,"wait card "+wait);
                                closeSocket();
                                return;
                            }
                            wait = wait + 1;
                            // Once a second the countdown title shows 60 minus the seconds waited;
                            // at wait = 25 it shows 55.
                            if (wait % 5 == 0) {
                                Log.e(TAG, "total wait " + wait);
                                showCountDown(60 - wait / 5);
                            }
                            // After 300 idle ticks, about a minute with no data, the cancel button
                            // is shown, an abort is sent and the loop ends.
                            if(wait>300){
                                showCancelButton(true);
                                try {
                                    out.write(Job.CMD_ABORT_BYTE);
                                }catch (Exception e2){}
                                break;
                            }

                            continue;
                        }
                        // Reads exactly the bytes that are available; a reply split over several
                        // reads is handled as several messages.
                        byte[] d = new byte[l];
                        in.read(d);
                        String msg = DataUtils.getHex(d);
                        logManager.add(new String[]{msg});
                        // For a sale, a processing or PIN prompt means the customer is using the
                        // card, so the AliPay+ QR code is withdrawn.
                        if(isTxSaleOnly(job.jobType) && needBreakAlipay(msg) && ENABLE_ALIPAYPLUS){
                            PiDisplayManager.getInstance().hideQR();
                            EventBus.getDefault().post(new AlipayEvent("CACNEL_PAYMENT_B4SCAN",""));
                        }
                        // The handler turns the reply into a ResultJob with flags for
                        // acknowledging, ending, success, an error text and the parsed TLV tags.
                        ResultJob rj = jobManager.handle(job,msg);
                        // The 100 ms pause comes before the acknowledgement the terminal asked
                        // for.
                        if(rj.needResponse){
                            Thread.sleep(100);
                            out.write(ResultJob.RESPONSE);
                        }
                        // Error or status text goes to the log and the dialog; when it ends the
                        // job, updateUI closes the dialog and shows an alert.
                        if(!rj.error.isEmpty()){
                            logManager.add(new String[]{rj.error});
                            if(ENABLE_ALIPAYPLUS && rj.needBreak) {
                                if (isTxSaleOnly(job.jobType)) {
                                    PiDisplayManager.getInstance().hideQR();
                                    EventBus.getDefault().post(new AlipayEvent("CACNEL_PAYMENT_B4SCAN",""));
                                }
                            }
                            updateUI(rj.needBreak,rj.error,isTx(job.jobType));
                        }
                        if(!rj.tags.isEmpty()){
                            // A CHECKTICKET job ends as soon as its tags arrive: it either
                            // finishes the sale or reports failure, and in both cases closes the
                            // socket.
                            if(isVerifyJob(job.jobType)){
                                if(isTxMatched(rj.tags)){
                                    finishSale(job);
                                    closeSocket();
                                    return;
                                }
                                else {
                                    updateUI(true,"Card sale not successful",isTx(job.jobType));
                                    closeSocket();
                                    return;
                                }
                            }
                            List<String> toPrint = new ArrayList<>();
                            boolean printCardReciept = true;
                            // For sales and refunds, every text tag is scanned by processSN for
                            // the authorisation number and terminal ID, and printing follows the
                            // PRINT_CARD_RECIEPT setting; other jobs always print.
                            if(isTx(job.jobType)){
                                printCardReciept = ePOSApplication.PRINT_CARD_RECIEPT;
                                for(int i=0;i<rj.tags.size();i++) {
                                    TLVTag taggg = rj.tags.get(i);
                                    if (taggg.tagType.equalsIgnoreCase("T")) {
                                        processSN(job.jobType,taggg.text);
                                    }
                                }
                            }
                            // Text tags are indented by eight spaces and sent to the printer
                            // together as one job.
                            if(printCardReciept) {
                                for (int i = 0; i < rj.tags.size(); i++) {
                                    TLVTag taggg = rj.tags.get(i);
                                    if (taggg.tagType.equalsIgnoreCase("T")) {
                                        logManager.add(new String[]{taggg.text});
                                        toPrint.add("        " + taggg.text);
                                    }
                                }
                                if(toPrint.size()>0){
                                    HardwareManager.getHM(ePOSApplication.context).addJob(toPrint);
                                }
                            }
                        }



                        // A successful sale or refund adds the tender here.
                        if(rj.isSuccess && isTx(job.jobType)){
                            finishSale(job);
                        }
                        // The job is not finished yet, so the idle timer restarts from zero; the
                        // terminal then has a fresh minute for its next reply.
                        if(!rj.needBreak) {
                            wait = 0;
                            continue;
                        }
                        // Pauses briefly before the socket is closed below.
                        Thread.sleep(100);
                        break;

                    }
                    closeSocket();
                }
                catch (Exception e){
                    // An abort is attempted on any failure; if out is null or already closed, that
                    // write fails and is ignored.
                    logManager.add(new String[]{"Error",e.getMessage()});
                   try {
                       out.write(Job.CMD_ABORT_BYTE);
                   }catch (Exception e2){}
                    updateUI(true,e.getMessage(),isTx(job.jobType));
                } finally {
                    Log.e(TAG,"finally called");
                    // Only the newest job may close the dialog; otherwise a replaced job ending
                    // late would close its successor's dialog.
                    if(seq == jobSeq.get()) dismissDialog();
                    logManager.logTicket(job.jobType);
                }
            }
        });


    }

    /**
     * Runs on the UI thread. An error closes the dialog and may alert; any other text replaces the
     * dialog's content.
     */
    public void updateUI(final boolean isError, final String cmd,final boolean isTX){
        UIManager.runUI(new Runnable() {
            @Override
            public void run() {
                try {
                    String message = "";
                    if(isError) {
                        dismissDialog();
                        // Messages containing STREAM CLOSED or ABORT, in any case, close the
                        // dialog without an alert, as do null or empty messages.
                        if(cmd!=null && cmd.length()>0 && !cmd.toUpperCase().contains("STREAM CLOSED") && !cmd.toUpperCase().contains("ABORT")){
                            UIManager.alert("EVO Card "+cmd,5000);
                        }
                        return;
                    }
                    // Progress text is dropped when no dialog is open.
                    if(dialog == null) return;

                    // Line breaks and tabs are removed and runs of two or more spaces become one,
                    // so the terminal text fits on one centred line.
                    String msg = cmd;
                    try {
                        msg = msg.replaceAll("\\n","");
                        msg = msg.replaceAll("\\r","");
                        msg = msg.replaceAll("\\t","");
                        msg = msg.replaceAll("\\s{2,}"," ");
                    }catch (Exception e2){
                        msg = cmd;
                    }

                    try {
                        // Sales and refunds show the message centred in 50 characters, with the
                        // amount in the current currency below it.
                        if(isTX) {

                            message = "\n" + StringUtil.centerAdjust(msg, 50) +
                                    "\n" + "\n" + StringUtil.centerAdjust("Total : " + ePOSApplication.currency.getSymbol() + ePOSApplication.currency.getDF().format(postTotal), 50) + "\n";
                        }
                        else
                        {
                            message = "\n" + StringUtil.centerAdjust(msg, 50) +
                                    "\n" + "\n";
                        }
                    }catch (Exception e){
                        message = "MESSAGE";
                    }
                    dialog.setContent(message);
                } catch (Exception e2) {

                }
            }
        });
    }

    /**
     * Reads the typed amount, falls back to the balance still owed, then scales it by multiplier.
     */
    private void setPostTotal(double multiplier){
        Order order = ePOSApplication.getCurrentOrder();

        // Reset first, so an unreadable entry leaves 0 and falls back to the balance below.
        postTotal = 0;
        try {

            // The typed qty is read as minor units when the currency has decimals; "1250" becomes
            // 12.50, or 1250 when there are no decimals.
            if (ePOSApplication.currency.getDecimal() == 0) {
                postTotal = Double.parseDouble(ePOSApplication.qty);
            } else {
                postTotal = Double.parseDouble(ePOSApplication.qty);
                postTotal = postTotal / 100;
            }
        }catch (Exception e){
            postTotal = 0;
        }
        // An empty entry or one larger than the balance is replaced by the split payment's
        // remaining amount, or otherwise by the order balance.
        if(postTotal == 0 || postTotal>order.calcBalance() ){
            if(order.getStatusBit(Order.STATUS_SPLIT_PAY))
                postTotal = SplitInputUtils.getRemainBalance();
            else
                postTotal = order.calcBalance();
        }

        // Any positive multiplier scales the amount and is rounded by BeeScale; 0 or a negative
        // value leaves it unchanged.
        if(multiplier>0.00000000001){
            postTotal = postTotal * multiplier;
            postTotal = BeeScale.getValue(postTotal);
        }
    }



    public void initDev() {

        Log.e(TAG,"EVO DE INITED");

    }

    /**
     * Runs on the UI thread. It clears the button fields before dismissing, so later calls to
     * showCancelButton have no stale buttons to touch.
     */
    private void dismissDialog(){
        Log.e(TAG,"closing dialog");
        UIManager.runUI(new Runnable() {
            @Override
            public void run() {
                try {
                    // Does nothing when no dialog is open, so it can be called again from finally,
                    // from updateUI and from the buttons.
                    if(dialog != null){
                        cancelButton = null;
                        parkButton = null;
                        okButton = null;

                        dialog.dismiss();
                        dialog = null;
                    }
                }catch (Exception e){
                    throw new RuntimeException(e);
                }
            }
        });
    }


    /**
     * Maps a report type to a terminal job and opens the report dialog: EOD or ZBAL send a "Z"
     * job, XBAL a "PRINT" job, CHECKTICKET a verify job, and any other type a "PRINT" job with the
     * CHECKTICKET frame.
     */
    @Override
    public void postXZ(String type, Activity activity) {
        try {
            if(type.equalsIgnoreCase("EOD")||type.equalsIgnoreCase("ZBAL"))
            {
                postToTerminal(new Job("Z", "065003000000"));
            }
            else if(type.equalsIgnoreCase("XBAL"))
            {
                postToTerminal(new Job("PRINT", "0F1003000000"));
            }
            else if(type.equalsIgnoreCase("CHECKTICKET"))
            {
                // This job name makes isVerifyJob true, so the worker ends as soon as the ticket's
                // tags arrive.
                postToTerminal(new Job("CHECKTICKET", "0620031F0103"));
            }
            else
            {
                postToTerminal(new Job("PRINT", "0620031F0103"));
            }
            // The dialog opens after the job is queued; an exception here is only logged.
            setupXZDialog(type,activity);
        }catch (Exception e) {
            Log.e(TAG,"setup xz "+ e.getMessage());
        }
    }

    @Override
    public void init(Media media) {
        if(media!=null) this.media = media;
    }



    //type XBAL / ZBAL / EOD / TICKET gets its own text, any other type is shown as is
    public void setupXZDialog(String type, Context context){
        // Unknown types show their own name as the dialog text.
        String message = type;

        if(type.equalsIgnoreCase("XBAL"))
            message = "\nProcessing X Report...\n";
        else if(type.equalsIgnoreCase("ZBAL"))
            message = "\nProcessing Z Report...\n";
        else if(type.equalsIgnoreCase("EOD"))
            message = "\nProcessing EOD Report...\n";
        else if(type.equalsIgnoreCase("TICKET"))
            message = "\nProcessiyng Reprint...\n";

        // The dialog cannot be cancelled by tapping outside it; CLOSE goes through dismissDialog
        // so that the shared fields are cleared.
        dialog =  new MaterialDialog.Builder(context)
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

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        try {
                            dismissDialog();
                        }catch (Exception e){e.printStackTrace();}
                    }
                }).cancelable(false)
                .build();
        // The positive button is hidden; the title is aligned right so the countdown from
        // showCountDown fills it.
        okButton = dialog.getActionButton(DialogAction.POSITIVE);
        okButton.setVisibility(View.INVISIBLE);
        okButton.setTextSize(25f);
        cancelButton = dialog.getActionButton(DialogAction.NEGATIVE);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setTextSize(25f);

        TextView title = dialog.getTitleView();

        title.setTextSize(30f);
        title.setGravity(Gravity.RIGHT);

        TextView content = dialog.getContentView();
        content.setGravity(Gravity.CENTER);
        content.setTypeface(null, Typeface.BOLD);
        content.setTextSize(40f);
        dialog.show();
    }

    /**
     * Runs on the UI thread; the worker calls it after the idle timeout.
     */
    private void showCancelButton(final boolean visible){
        UIManager.runUI(new Runnable() {
            @Override
            public void run() {
                if(cancelButton!=null)
                    cancelButton.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
            }
        });
    }
    /**
     * Runs on the UI thread; the count is padded to 140 characters with spaces, so with right
     * alignment it shows in the title's corner.
     */
    private void showCountDown(final int total){
        UIManager.runUI(new Runnable() {
            @Override
            public void run() {
                if(dialog == null) return;
                dialog.setTitle(StringUtil.rightAdjust(" "+total,140," "));
            }
        });
    }


    @Override
    public void setBGMode(boolean bgMode) {

    }

    @Override
    public void updateBtns(String first, String third) {

    }

    @Override
    public void postState() {

    }

    @Override
    public void setMedia(Media media) {
        this.media = media;
    }

    @Override
    public Order getCurrentOrder() {
        return ePOSApplication.getCurrentOrder();
    }

    /**
     * Builds the sales progress dialog. All three buttons start hidden, and CANCEL appears only
     * after the worker's idle timeout.
     */
    public void setupSalesDialog(Context context){
        try {
            String message = "\n    " + StringUtil.centerAdjust("Processing ....\n", 30) +
                    "\n" + StringUtil.centerAdjust("        Total :    " + ePOSApplication.currency.getDF().format(postTotal), 30);
            dialog = new MaterialDialog.Builder(context)
                    .title("")
                    .content(message)
                    .theme(Theme.LIGHT)
                    .autoDismiss(false)
                    .positiveText("")
                    .neutralText("Park")
                    .negativeText("CANCEL")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            Log.e(TAG,"neutral");
                        }

                        @Override
                        public void onPositive(MaterialDialog dialog) {

                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            try {

                                Log.e(TAG,"negative");
                                // Closing the socket makes the worker's next read or write fail,
                                // so it leaves through the catch path; the abort is then sent on a
                                // new connection.
                                closeSocket();
                                postCancel();
                                if(ENABLE_ALIPAYPLUS)
                                    PiDisplayManager.getInstance().hideQR();
                                dismissDialog();

                            }catch (Exception e){
                                Log.e(TAG,"cancel button error "+e.toString());
                            }
                        }
                    }).cancelable(false)
                    .build();
            okButton = dialog.getActionButton(DialogAction.POSITIVE);
            okButton.setVisibility(View.INVISIBLE);
            okButton.setTextSize(25f);
            parkButton = dialog.getActionButton(DialogAction.NEUTRAL);
            parkButton.setVisibility(View.INVISIBLE);
            parkButton.setTextSize(25f);
            cancelButton = dialog.getActionButton(DialogAction.NEGATIVE);
            cancelButton.setVisibility(View.INVISIBLE);
            cancelButton.setTextSize(20f);

            TextView title = dialog.getTitleView();

            title.setGravity(Gravity.RIGHT);
            title.setTextSize(15);
            TextView content = dialog.getContentView();
            content.setGravity(Gravity.CENTER);
            content.setTypeface(null, Typeface.BOLD);
            content.setTextSize(30f);
            dialog.show();
        }
        catch (Exception e){
            Log.e(TAG,"setup sales dialog error "+e.getMessage());
        }
    }



    /**
     * Builds order.cmd from receipt lines. An authorisation line replaces it with "Auth:<last
     * word> ", and a terminal ID line appends "TID:<last word>". For example, "Licensing No. 123"
     * followed by "Terminal ID 77" gives "Auth:123 TID:77".
     */
    private void processSN(final String jobType, String text){

        if(isTx(jobType)) {
            Order order = ePOSApplication.getCurrentOrder();

            Log.e(TAG,"text is "+text);
            logManager.add(new String[]{text});
            // The value is the text after the last space, so it must contain no spaces itself.
            if (text.startsWith("Terminal ID") || text.startsWith("Terminal-ID")) {
                int idx = text.lastIndexOf(" ");
                order.cmd = order.cmd + "TID:" + text.substring(idx + 1);
            } else if (text.startsWith("Licensing No.") || text.startsWith("Genehmigungs-Nr.")) {
                int idx = text.lastIndexOf(" ");
                order.cmd = "Auth:" + text.substring(idx + 1) + " ";
            }

        }
    }

    /**
     * Sales and refunds count as transactions: they log the order, parse receipt IDs and add
     * tenders.
     */
    private boolean isTx(String jobType){
        return (jobType.equalsIgnoreCase("SALE") || jobType.equalsIgnoreCase("REFUND"));
    }
    /**
     * Only sales take part in AliPay+, so only sales withdraw the QR code.
     */
    private boolean isTxSaleOnly(String jobType){
        return (jobType.equalsIgnoreCase("SALE"));
    }
    /**
     * CHECKTICKET jobs are answered by their tags alone, with no success flag or receipt printing.
     */
    private boolean isVerifyJob(String jobType){
        return jobType.equalsIgnoreCase("CHECKTICKET");
    }
    private boolean isTxMatched(List<TLVTag> tags){
        return true;
    }

}
