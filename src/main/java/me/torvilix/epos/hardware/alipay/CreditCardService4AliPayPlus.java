/*
 * Runs Alipay QR-code sales and refunds for the current order. postSale and postSaleFromCreditCard
 * work out the amount and build an AlipayJob. postToTerminal sends it on a single worker thread
 * and repeats the request every 3 seconds while the job's handler asks to loop. AlipayEvents
 * received from the EventBus then drive the next step: a precreate success shows the QR code and
 * queues a status query, a completed sale or refund records a tender and saves or updates the
 * order, and error and cancel events stop the running task. Each new post first interrupts the
 * previous task, so only the latest job keeps running.
 */
package me.torvilix.epos.hardware.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.internal.MDButton;
import com.alibaba.fastjson.JSON;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.LogManager;
import me.torvilix.epos.PiDisplayManager;
import me.torvilix.epos.R;
import me.torvilix.epos.SplitInputUtils;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.db.SaveOrderTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.ICreditCardService;
import me.torvilix.epos.hardware.alipay.event.AlipayEvent;
import me.torvilix.epos.hardware.alipay.handler.IJobHandler;
import me.torvilix.epos.hardware.alipay.handler.JobHandlerManager;
import me.torvilix.epos.hardware.alipay.utils.QRCodeUtils;
import me.torvilix.epos.hardware.alipay.xml.precreate.alipay;
import me.torvilix.epos.hardware.printing.PrintMode;
import me.torvilix.epos.hardware.printing.ToPrint;
import me.torvilix.epos.ui.ISetValue;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.PaymentFinishOrderUIUpdateEvent;
import me.torvilix.epos.utils.SettingsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreditCardService4AliPayPlus implements ICreditCardService {
    private final String TAG = "ALIALI";
    private Media media;

    /**
     * Set by the worker thread when a job starts running. The cancel paths read it to find the
     * trade number to cancel.
     */
    private AlipayJob last_job = null;
    /**
     * The ratio argument is not used; setPostTotal(0) means no scaling. Setting FROM_CARD makes
     * showPay and dimmissDialogNOW do nothing, so this path shows no dialogs. Any exception is
     * only logged.
     */
    public void postSaleFromCreditCard(final double ratio)  {
        try{
            final Order order = ePOSApplication.getCurrentOrder();
            setPostTotal(0);
            FROM_CARD.set(true);
            Log.e(TAG, "postinng check "+order.id+" "+postTotal);

            AlipayJob job = AlipayJob.createPrecreateJob(order, postTotal);
            Log.e(TAG, "job is "+ com.alibaba.fastjson.JSON.toJSONString(job));
            postToTerminal(job);
        }catch(Exception e ){
            Log.e(TAG, "post from card error "+e.toString());
        }




    }


    private static CreditCardService4AliPayPlus instance = null;
    /**
     * Folder on external storage that logManager writes request and response logs into.
     */
    private static final String WORKING_FOLDER = Environment.getExternalStorageDirectory()+"/alipay/";
    private DateFormat DF = new SimpleDateFormat("yyyyMM");
    private static List<String> logs = new ArrayList<>();

    MDButton cancelButton;
    MDButton parkButton;
    MDButton okButton;
    MaterialDialog dialog = null;
    private final boolean DEBUG = false;
    private double postTotal = 0;
    private AliPayPlusAPI mApi = null;
    public boolean IS_TESTING = false;
    /**
     * Future of the task submitted most recently. breakLastTask cancels it with an interrupt.
     */
    public Future paymentFuture = null;
    public JobHandlerManager jhm = null;

    /**
     * Registers this object with the EventBus, so every instance created receives each
     * AlipayEvent. The API client is built against the gateway URL from the "ALIPAYURL" setting,
     * or the default shown when that setting is absent.
     */
    public CreditCardService4AliPayPlus() {
        SettingsUtils.getValue("ALITEST", true);
        IS_TESTING = false;
        AliPayPlusApiHelper.PID = "YOUR_PARTNER_ID";
        AliPayPlusApiHelper.MD5_KEY = "YOUR_MD5_KEY";
        AliPayPlusApiHelper.BASE_URL3P = SettingsUtils.getString("ALIPAYURL", "https://api-eu-global.alipayplus.com");
        mApi = AliPayPlusApiHelper.getInstance().createService(AliPayPlusAPI.class);
        EventBus.getDefault().register(this);
        jhm = new JobHandlerManager();
    }


    /**
     * cancel(true) interrupts the worker. Its sleeps catch the interrupt and leave the polling
     * loop, so a job waiting for its first send or between resends stops there. A null or finished
     * future is left alone.
     */
    private void breakLastTask(){

        try{
            Log.e(TAG, "need break last task");
            if(paymentFuture!=null)
                Log.e(TAG, "payment status "+paymentFuture.toString());
            if(paymentFuture!=null && !paymentFuture.isDone()){
                boolean cancelDone = paymentFuture.cancel(true);
                Log.e(TAG, "cancel result "+cancelDone);
            }
        }catch(Exception e){
            Log.e(TAG, "check status error "+e.getMessage());
        }
    }

    public AtomicBoolean needProceed = new AtomicBoolean(true);





    /**
     * True while a sale started through postSaleFromCreditCard is in progress; postSale sets it
     * back to false.
     */
    public AtomicBoolean FROM_CARD = new AtomicBoolean(false);

    /**
     * Loads media record 9 once and caches it. If the lookup gives null, the next call tries
     * again.
     */
    private void setMedia4Alipay() {
        if (this.media == null) {
            media = DataSource.getMedia(9l);
        }
    }

    @Override
    public void postSale(double ratio, Activity activity) {
        final Order order = ePOSApplication.getCurrentOrder();

        setPostTotal(ratio);

        FROM_CARD.set(false);
        breakLastTask();
        setMedia4Alipay();

        if(media==null){
            UIManager.alertUI("Alipay Media ID 9 Not Setup", 5000);
            return;
        }

        // Example: qty "-500" with a two-decimal currency gives -5.00. setPostTotal keeps it
        // because it is not above the balance, so this branch runs.
        if( postTotal <0){
            UIManager.askInput(ePOSApplication.currentActivity, "Input Alipay TX ID", new ISetValue() {
                @Override
                public void setValue(String value) {
                    String TX_ID = value;
                    // A trailing "q" is stripped from the typed id, so "ABC123q" becomes "ABC123".
                    if (value.endsWith("q")) {
                        TX_ID = value.substring(0, value.length() - 1);
                    }



                    AlipayJob job = AlipayJob.createRefundJob(order.id, TX_ID, postTotal);
                    postToTerminal(job);
                }
            });
        }else {
            setupSalesDialog(ePOSApplication.currentActivity);
            AlipayJob job = AlipayJob.createPrecreateJob(order, postTotal);
            postToTerminal(job);
        }
    }


    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAlipayEvent(AlipayEvent event) {
        try {
            // Only hides the customer QR and stops polling. The next branch also sends a cancel
            // for the trade.
            if (Objects.equals(event.event_type, "CACNEL_CHECK_STATUS")) {
                PiDisplayManager.getInstance().hideQR();
                breakLastTask();
            } else if(Objects.equals(event.event_type, "CACNEL_PAYMENT_B4SCAN")) {
                PiDisplayManager.getInstance().hideQR();
                breakLastTask();
                callCancelJob();
            } else if(Objects.equals(event.event_type, "ERROR")) {
                PiDisplayManager.getInstance().hideQR();
                callCancelJob();
                UIManager.runUI(this::dimmissDialogNOW);
                if(event.data!=null){
                    UIManager.alertUI(event.data.toString(), 5000);
                }else{
                    UIManager.alertUI("Alipay Payment Failed", 5000);
                }
                //cancel then give alert
            }else if(Objects.equals(event.event_type, "PRECREATE_SUCCESS")){
                try {
                    alipay data = (alipay) event.data;

                    String small_pic = data.response.alipay.small_pic_url;
                    String payment = data.getRequestPayment();
                    String out_trade_no = data.response.alipay.out_trade_no;
                    Bitmap bitmap = QRCodeUtils.getInstance().getBitmapFromAliUrl(small_pic);
                    if(bitmap!=null) {
                        Log.e(TAG, "send bitmap " + bitmap.getHeight()+":"+bitmap.getWidth());
                        PiDisplayManager.getInstance().addBitmapJob(bitmap, payment);

                        showPay(bitmap, payment);

                        // poll for the payment result after a delay
                        AlipayJob job = AlipayJob.createQueryJob(out_trade_no);
                        // Polling starts after 15000 ms. Posting this job first interrupts the
                        // task that is running.
                        postToTerminal(15000, job);
                    }else {
                        UIManager.runUI(this::dimmissDialogNOW);
                        UIManager.alertUI("Error display payment QRCode", 5000);
                    }
                }catch(Exception e){
                        Log.e("ALIALI", "show qr error "+e.getMessage());
                }
            }else if(Objects.equals(event.event_type, "SALE_REFUND_COMPLETE")){
                UIManager.runUI(this::dimmissDialogNOW);
                PiDisplayManager.getInstance().hideQR();
                Log.e("ALIALI", "refund "+ JSON.toJSONString(event.data) );
                UIManager.runUI(new Runnable() {
                    @Override
                    public void run() {
                        finishSale((alipay)event.data);

                    }
                });
            }
        }catch(Exception e){
            Log.e("ALIALI", "onalipayevent error "+e.toString());
        }
    }

    private AlertDialog qrDialog = null;

    /**
     * A cancel is sent only if the order has no gateway transaction id yet and the last job was a
     * query for this order. Example: last trade number "<timestamp>-42" with current order 42
     * matches, and after a one-second pause on the calling thread a cancel job for that number is
     * posted.
     */
    private void callCancelJob() {
        //here only checking if the transaction ID has been filled or not
        Order order = ePOSApplication.getCurrentOrder();

        if( order.ALI_TX_ID.isEmpty() ){
            // job_type is compared by reference. This holds for jobs from createQueryJob, which
            // assigns the constant itself.
            if(last_job!=null && last_job.job_type == AlipayJob.JOB_QUERY) {

                try {
                    String s = last_job.out_trade_no;
                    // A trade number with no dash, as refund jobs build, makes index 1 fail. The
                    // exception is swallowed and no cancel is sent.
                    String last_order_id = ((s.split("-"))[1]);
                    String orderName = ""+order.id;


                    if (last_order_id.equalsIgnoreCase(orderName)) {

                        //cancel last order
                        try {
                            Thread.sleep(1000);
                        }catch(Exception ie){

                        }
                        //call cancel_job

                        AlipayJob job = AlipayJob.createCancelJob(s);
                        postToTerminal(job);
                    }
                } catch (Exception e) {

                }

            }
        }
    }

    /**
     * Creates the single instance on the first call and returns it after that.
     */
    public static CreditCardService4AliPayPlus getInstance(){
        if(instance==null){
            instance = new CreditCardService4AliPayPlus();
        }
        return instance;
    }

    /**
     * Builds a tender from media record 9 with the rounded amount and appends it to the current
     * order, creating the tender list if it is null. The tender is added before the employee
     * fields are filled, so if they fail it stays on the order without them.
     */
    private void setOT(String response, double total, String TX_ID_ALI){
        setMedia4Alipay();

        Order order = ePOSApplication.getCurrentOrder();

        OrderTender ot = new OrderTender();
        ot.payID = this.media.recordID;
        ot.reportGroup = this.media.TotalsMediaID;
        ot.name = this.media.Name;
        ot.isTender = true;
        ot.orderTime = new Date();
        ot.termID = ePOSApplication.termID;
        ot.order = order;
        if(order.orderTenders==null){
            order.orderTenders = new ArrayList<>();
        }
        ot.total = BeeScale.getValue(total);
        order.orderTenders.add(ot);
        ot.response = response;
        ot.sn = "AUTH:"+TX_ID_ALI;
        ot.vendor = "ALIPAY";
        try {
            ot.employee_id = ePOSApplication.employee.recordID;
            ot.employee_name = ePOSApplication.employee.FirstName
                    + " " + ePOSApplication.employee.LastName;
            ot.orderTime = new Date();
            ot.vendor = "ALIPAY";
        }catch(Exception ei){
            Log.e("ALIALI", "set ot error "+ei.getMessage());
        }
    }

    /**
     * Stores the gateway transaction id on the order as both ALI_TX_ID and callNo. A non-empty
     * partner_refund_id marks the result as a refund: a refund_amount of "5.00" becomes a tender
     * of -5.0. If the amount cannot be parsed, a tender of 0 is still added.
     */
    public void finishSale(alipay rr_alipay) {
        Order order = ePOSApplication.getCurrentOrder();
        String TX_ID_ALI = rr_alipay.response.alipay.alipay_trans_id;
        order.ALI_TX_ID = TX_ID_ALI;
        order.callNo = TX_ID_ALI;
        String refund = rr_alipay.response.alipay.partner_refund_id;
        boolean is_refund = ( refund!=null && !refund.isEmpty() );
        //here, ignore the refund

        if(!is_refund){
            // This event goes out only for sales, not refunds.
            EventBus.getDefault().post(new AlipayEvent("SALE_REFUND_COMPLETE_FOR_CARD", rr_alipay));
        }

        double total = 0;
        try{
            if(is_refund){
                total = BeeScale.getValue(Double.parseDouble(rr_alipay.response.alipay.refund_amount)) * -1;
            }else {
                total = BeeScale.getValue(Double.parseDouble(rr_alipay.response.alipay.trans_amount));
            }
        }catch(Exception ie){
        }

        setOT(JSON.toJSONString(rr_alipay.response.alipay), total, TX_ID_ALI);
        // Once the balance reaches zero, the invoice is printed when receipts are on and fiskaly
        // is off, the customer display is cleared and the order is saved. Otherwise the display
        // shows the remaining order and the payment screen is told to refresh.
        if (order.isZeroBalance()) {
            if (ePOSApplication.recieptOn && !ePOSApplication.isFiskaly) {
                HardwareManager.getHM(ePOSApplication.context).addJob(ToPrint.getToPrint(order, PrintMode.PRINT_INVOICE));
            }
            PiDisplayManager.getInstance().addJob(new Order());
            new SaveOrderTask(order, ePOSApplication.employee, true).execute();
        } else {
            PiDisplayManager.getInstance().addJob(order);
            EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
        }
    }
    @Override
    public Media getMedia() {
        return media;
    }

    @Override
    public void setMedia(Media activeTender) {

    }

    /**
     * Sends the job straight away, without the initial delay.
     */
    public void postToTerminal(AlipayJob job){
        postToTerminal(0, job);
    }



    /**
     * The executor has one thread, so jobs run one after another. breakLastTask also interrupts
     * the previous one. If the optional first sleep is interrupted, the job is dropped before
     * anything is sent. The URL is built once, so every loop pass sends the same request. After
     * each response the handler decides whether to wait 3 s and resend. The log ticket is written
     * in finally, so it is written even when the job fails.
     */
    public void postToTerminal(int sleepFirstTime, AlipayJob job) {
        breakLastTask();
        paymentFuture = mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try{
                    // Recorded when the task starts running, not when it is submitted.
                    last_job = job;
                    boolean proceed = true;
                    if(sleepFirstTime>0) {
                        try {
                            logManager.add("SLEEP " + sleepFirstTime + " start");
                            Thread.sleep(sleepFirstTime);
                        } catch (Exception e) {
                            proceed = false;
                        }
                        logManager.add("SLEEP " + sleepFirstTime + " finished  needProceed"+proceed);
                    }

                    if(!proceed){
                        return;
                    }

                    //perform post, no thread, thread control outside
                    IJobHandler jobHandler = jhm.getJobHandler(job);
                    Log.e(TAG, "job handler "+jobHandler.getClass().toString());
                    String url = "/gateway.do?"+jobHandler.buildUrl(job);
                    Log.e(TAG, "posting "+url);
                    logManager.add(true,"REQUEST",url);
                    alipay response = null;
                    do{
                        response = mApi.preCreate(url).execute().body();
                        String response_json =  JSON.toJSONString(response);
                        logManager.add("RESPONSE", response_json);

                        if( !jobHandler.handleAndLoop(response)){
                            break;
                        }
                        try{
                            Thread.sleep(3000);
                        }catch(Exception ie){
                            //user exit waiting~~
                            Log.e(TAG, "wait interrupted");
                            logManager.add("WAIT BREAKED");
                            break;
                        }
                        Log.e(TAG, "need proeed "+job.job_type+" ");

                    }while (true);
                }catch(Exception e){
                    Log.e(TAG, "post error "+job.job_type+" "+e.getMessage());
                }finally{
                    logManager.logTicket(job.job_type);
                }

            }
        });
    }

    /**
     * Skipped on the card path. Otherwise any open dialog is replaced by one showing the QR code
     * and the payment text.
     */
    private void showPay(final Bitmap bitmap, final String payment) {

        if(FROM_CARD.get()){
            return;
        }

        UIManager.runUI(new Runnable() {
            @Override
            public void run() {
                dimmissDialogNOW();
                AlertDialog.Builder dialog = new AlertDialog.Builder(ePOSApplication.currentActivity);
                dialog.setTitle("");
                View qr = ePOSApplication.currentActivity.getLayoutInflater().inflate(R.layout.dialog_aliqr, null);
                ImageView ivQR = (ImageView) qr.findViewById(R.id.ivQR);
                TextView tvTotal = (TextView) qr.findViewById(R.id.tvTotal);
                ivQR.setImageBitmap(bitmap);
                tvTotal.setText(payment);
                dialog.setView(qr);
                // The one-second pause runs on the worker thread before the cancel is sent. The
                // cancel uses whatever trade number the last job carried.
                dialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PiDisplayManager.getInstance().hideQR();
                        dialogInterface.dismiss();
                        // Stops polling before the cancel is queued, so the query and the cancel
                        // do not run at once.
                        breakLastTask();
                        if(last_job!=null ) {
                            AlipayJob job = AlipayJob.createCancelJob(last_job.out_trade_no);
                            postToTerminal(1000, job);
                        }
                    }
                });

                qrDialog = dialog.show();
            }
        });
    }


    /**
     * A single worker thread, which lets paymentFuture track the one job that is running.
     */
    private ExecutorService mExecutorService =   Executors.newFixedThreadPool(1);
    /**
     * qty is read as minor units when the currency has decimals, so "1250" gives 12.50, and 1250
     * with no decimals. Text that cannot be parsed gives 0. Zero, or anything above the balance,
     * is replaced by the split-pay remainder or by the full balance. A positive ratio scales and
     * rounds the result: balance 30 with ratio 0.5 gives 15.
     */
    private void setPostTotal(double ratio) {
        Order order = ePOSApplication.getCurrentOrder();
        postTotal = 0;
        try{
            if(ePOSApplication.currency.getDecimal()==0){
                postTotal = Double.parseDouble(ePOSApplication.qty);
            }else{
                postTotal = Double.parseDouble(ePOSApplication.qty)/100d ;
            }
        }catch(Exception e){
            postTotal = 0;
        }

        if(postTotal==0 || postTotal>order.calcBalance()) {
            if(order.getStatusBit(Order.STATUS_SPLIT_PAY)){
                postTotal = SplitInputUtils.getRemainBalance();
            }else{
                postTotal = order.calcBalance();
            }
        }
        if(ratio > 0.00000000001) {
            postTotal = postTotal * ratio;
            postTotal = BeeScale.getValue(postTotal);
        }
    }

    /**
     * Must run on the UI thread. It does nothing on the card path, even when a dialog is open.
     */
    private void dimmissDialogNOW(){
        if(FROM_CARD.get()) return;
        if(dialog!=null){
            cancelButton = null;
            parkButton = null;
            okButton = null;
            dialog.dismiss();
            dialog = null;
        }
        if(qrDialog!=null){
            qrDialog.dismiss();
            qrDialog = null;
        }
    }




    /**
     * The interface methods from here on do nothing or return null for this service.
     */
    @Override
    public void postRefund(OrderTender ot) {

    }

    @Override
    public void postXZ(String resp, Activity activity) {
        Log.e(TAG, "post "+resp);
    }

    @Override
    public void updateBtns(String parkSt, String holdSt) {

    }

    @Override
    public void init(Media media) {

    }

    @Override
    public void postVoid(OrderTender ot) {

    }

    @Override
    public void postState() {

    }

    @Override
    public String getLastTotal() {
        return null;
    }

    @Override
    public String getLastMsg() {
        return null;
    }

    @Override
    public void setBGMode(boolean bgMode) {

    }

    @Override
    public void forceCheck() {

    }

    @Override
    public Order getCurrentOrder(){
        return ePOSApplication.getCurrentOrder();
    }

    /**
     * Collects request, response and sleep entries. postToTerminal writes them out with logTicket
     * after each job.
     */
    LogManager logManager = new LogManager(WORKING_FOLDER);

    /**
     * The amount is centred in a 30-character line. All three buttons are hidden and the dialog
     * cannot be cancelled, so only dimmissDialogNOW closes it, when the QR dialog replaces it or a
     * payment ends.
     */
    public void setupSalesDialog(Context c){
        String msg = "\n"+
                "    "+ StringUtil.centerAdjust("Processing ....\n", 30)+"\n"+StringUtil.centerAdjust("Total :  "+ePOSApplication.currency.getDF().format(BeeScale.getValue(postTotal)),30)+"\n";


        dialog = new MaterialDialog.Builder(c)
                .title("")
                .content(msg)
                .theme( Theme.LIGHT )
                .autoDismiss( false )
                .positiveText("")
                .neutralText("Park")
                .negativeText("CANCEL")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }


                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }


                }).cancelable(false).build();

        okButton = dialog.getActionButton(DialogAction.POSITIVE);
        okButton.setVisibility(View.INVISIBLE);
        okButton.setTextSize(15);

        parkButton = dialog.getActionButton(DialogAction.NEUTRAL);
        parkButton.setVisibility(View.INVISIBLE);
        parkButton.setTextSize(15);

        cancelButton = dialog.getActionButton(DialogAction.NEGATIVE);
        cancelButton.setVisibility(View.INVISIBLE);
        cancelButton.setTextSize(15);
        cancelButton.setText("CLOSE");

        TextView v = dialog.getTitleView();
        v.setGravity(Gravity.RIGHT);
        v.setTextSize(25);

        dialog.getContentView().setGravity(Gravity.CENTER);
        dialog.getContentView().setTypeface(null, Typeface.BOLD);
        dialog.getContentView().setTextSize(30);
        dialog.show();

    }


    /**
     * Goes through the EventBus to onAlipayEvent, which hides the QR and stops polling without
     * sending a cancel.
     */
    private void cancelAlipay() {
        EventBus.getDefault().post(new AlipayEvent("CACNEL_CHECK_STATUS", ""));
    }

    @Override
    public void disconnect() {

    }



}
