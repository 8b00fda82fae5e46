/*
 * Runs card payments and refunds for the current order through a bound in-store payment service.
 * postSale works out the amount from keypad entry or the order balance and shows a processing
 * dialog. It then hands off to a single-thread executor, which waits for the binding and sends a
 * payment request for a positive total or a refund request otherwise. The service answers through
 * InstorePaymentApiCallback, whose FinishSaleEvent onFinishSaleEvent turns into an OrderTender, an
 * optional ticket, and either a save of the settled order or a UI update. The dialog field is
 * touched from the UI thread, the executor and that handler, and order and ordtotal set by
 * postSale are read later by the others.
 */
package me.torvilix.epos.hardware.comerciacloud;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.internal.MDButton;
import com.comercia.instorepaymentapi.IInStorePaymentApi;
import com.comercia.instorepaymentapi.IInStorePaymentApiCallback;
import com.comercia.instorepaymentapi.PaymentRequest;
import com.comercia.instorepaymentapi.RefundRequest;
import com.litesuits.common.utils.VibrateUtil;
import com.tapadoo.alerter.Alerter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.LogManager;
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
import me.torvilix.epos.hardware.ICreditCardService;
import me.torvilix.epos.hardware.printing.NCSTicket;
import me.torvilix.epos.hardware.printing.PAXTicket;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.PaymentFinishOrderUIUpdateEvent;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.utils.BitUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CreditCardService4ComerciaCloud implements ICreditCardService {
    /**
     * Created by the constructor if absent and handed to LogManager as its working folder.
     */
    private static final String WORKING_FOLDER = Environment.getExternalStorageDirectory() + "/cardticket/";
    /**
     * Created on first getInstance call; each construction also binds the service and registers on
     * the EventBus.
     */
    private static CreditCardService4ComerciaCloud instance;
    private Context mContext;
    /**
     * Read from the GPINV setting; together with ePOSApplication.recieptOn it decides whether
     * onFinishSaleEvent queues a ticket.
     */
    private boolean printInvoice = false;
    public LogManager logManager;
    private Media media;
    /**
     * Amount of the current attempt in currency units, set by postSale; a positive value is sent
     * as a payment, anything else as a refund of its magnitude.
     */
    private double ordtotal;
    /**
     * Order captured by postSale; getCurrentOrder and the print and save steps of
     * onFinishSaleEvent read this field.
     */
    private Order order;
    /**
     * One worker thread, so the blocking wait in isConnected and the request never run on the
     * caller's thread, and requests go out one after another.
     */
    ExecutorService mExecutorService;
    /**
     * AIDL proxy set and cleared only by mServiceConnection; null means not yet bound or
     * disconnected.
     */
    private IInStorePaymentApi mInStorePaymentApi = null;
    private boolean printCustomer = false;
    private boolean printMercahnt = false;
    private boolean printCard = false;
    MDButton okButton;
    MDButton parkButton;
    MDButton cancelButton;
    String TAG = "HKHK";
    public double exchangeRate = 0.0;
    /**
     * Processing dialog from setupSalesDialog; setupSalesDialog, the error path of postSale and
     * onFinishSaleEvent dismiss it and set it to null.
     */
    MaterialDialog dialog = null;

    /**
     * Single callback passed with every payment and refund request; results come back from it as
     * FinishSaleEvent posts.
     */
    private IInStorePaymentApiCallback instorePaymentApiCallback;

    /**
     * Read from the CMCADEVICE setting and set as the device id on each request.
     */
    private String deviceID = "";
    /**
     * Settings are read only here, so changes to GPINV, CREDITCARDPRINT or CMCADEVICE take effect
     * only in a new instance. Binding starts asynchronously, and the EventBus registration at the
     * end is what lets onFinishSaleEvent receive payment results.
     */
    public CreditCardService4ComerciaCloud(Context context){
        this.mContext = context;
        mExecutorService = Executors.newSingleThreadExecutor();
        File f = new File(WORKING_FOLDER);
        if (!f.exists()) {
            f.mkdir();
        }
        this.logManager = new LogManager(WORKING_FOLDER);
        printInvoice = SettingUtils.getInstance().getSetting("GPINV", false);
        printCard = SettingUtils.getInstance().getSetting("CREDITCARDPRINT", false);
        deviceID = SettingUtils.getInstance().getSetting("CMCADEVICE", "YOUR_DEVICE_ID");
        serviceConnect();
        instorePaymentApiCallback = new InstorePaymentApiCallback();
        EventBus.getDefault().register(this);
    }
    @Override
    public Media getMedia() {
        return media;
    }
    /**
     * Creates the shared instance with the application context on the first call and returns that
     * same instance afterwards.
     */
    public static CreditCardService4ComerciaCloud getInstance(){
        if(instance == null)
            instance = new CreditCardService4ComerciaCloud(ePOSApplication.context);
        return instance;
    }

    public LogManager getLogManager(){
        return this.logManager;
    }

    /**
     * Binding is asynchronous: this returns before the proxy exists, and isConnected waits for
     * onServiceConnected. setPackage limits the action intent to the payment app's package, and
     * BIND_AUTO_CREATE starts the service if it is not running.
     */
    private void serviceConnect() {
        Intent serviceIntent = new Intent("InStorePaymentApi");
        serviceIntent.setPackage("com.comercia.instorepaymentapi");
        serviceIntent.putExtra("apiKey", "YOUR_API_KEY");
        ePOSApplication.context.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        Log.e("HKHK", "service created");
    }

    /**
     * Instance field initialisers run before the constructor body, so this object already exists
     * when the constructor calls serviceConnect. Clearing the proxy on disconnect makes the next
     * isConnected wait again rather than use a dead binder.
     */
    private ServiceConnection mServiceConnection =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mInStorePaymentApi = IInStorePaymentApi.Stub.asInterface(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mInStorePaymentApi = null;
                }
            };

    // Waits up to about 5 seconds for the payment service to bind
    private boolean isConnected(){
        // Polls every 200 ms and gives up once tries passes 25, that is after 26 sleeps or about
        // 5.2 s, showing an alert; because it blocks, its only caller runs it on the executor.
        int tries = 0;
        while (this.mInStorePaymentApi == null){
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {}
            tries++;
            if(tries>25) {
                UIManager.alertUI("Device Not Connected", 5000);
                return false;
            }
        }
        return true;
    }

    /**
     * Queues the request and returns at once; the outcome arrives later through
     * instorePaymentApiCallback, not through this method.
     */
    private void _postSale() {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!isConnected())
                        return;
                    if(ordtotal > 0.0) {
                        PaymentRequest paymentRequest = new PaymentRequest();
                        paymentRequest.setDeviceId(deviceID);
                        // Converts to integer minor units; rounding matters because a product such
                        // as 1998.9999… would become 1998 under a plain int cast, while Math.round
                        // gives 1999.
                        paymentRequest.setAmount((int)Math.round(ordtotal * 100));
                        paymentRequest.setPaymentApp("comercia");
                        mInStorePaymentApi.payment(paymentRequest, instorePaymentApiCallback);
                    }else {
                        RefundRequest refundRequest = new RefundRequest();
                        refundRequest.setDeviceId(deviceID);
                        // Negates so a total of -5.00 is sent as 500; a zero total would also
                        // reach this branch, but postSale rejects it before submitting.
                        refundRequest.setAmount((int)Math.round(ordtotal * -100));
                        refundRequest.setPaymentApp("comercia");
                        mInStorePaymentApi.refund(refundRequest, instorePaymentApiCallback);
                    }
                }catch(Exception e){
                    Log.e("HKHK", "payment error " +e.getMessage());
                    // Copied to a local because another thread may set the field to null between
                    // the check and the dismiss call.
                    MaterialDialog d = dialog;
                    if(d != null)
                        d.dismiss();
                    UIManager.alertUI("Payment Error: " + e.getMessage(), 5000);
                    // Lets the payment screen reset, since no FinishSaleEvent will follow a failed
                    // submission.
                    EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
                }
            }
        });
    }

    @Override
    public void setMedia(Media media) {
        this.media = media;
    }

    //UI Related Part

    public void setupSalesDialog(Context context){
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
        String content = "\n" +
                "    " + StringUtil.centerAdjust("Processing ....\n", 30)+ "\n"+
                StringUtil.centerAdjust("        Total :    " + ePOSApplication.currency.getDF().format(ordtotal), 30);
        // autoDismiss(false) means a button closes the dialog only when its callback dismisses it,
        // which is why onPositive calls dismiss; cancelable(false) blocks back and outside taps,
        // leaving CLOSE as the only manual way out until a result arrives.
        dialog = new MaterialDialog.Builder(context)
                .title("10")
                .content(content)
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
                }).build();
        okButton = dialog.getActionButton(DialogAction.POSITIVE);
        okButton.setVisibility(View.VISIBLE);
        okButton.setTextSize(15);

        parkButton =  dialog.getActionButton(DialogAction.NEUTRAL);
        // Park and the negative button are set INVISIBLE rather than GONE, so they keep their
        // layout space but are not shown.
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

    @Override
    public void init(Media media){
        if(media != null)
            this.media = media;
    }

    public Activity getActivity(){
        return UIManager.getActivity();
    }
    @Override
    public void postXZ(String type, Activity activity) {
        Log.e(TAG, "posting " + type);
        employee = ePOSApplication.employee;
    }

    /**
     * Works on a local of the same name as the field, so the caller assigns the result. Keypad
     * text in ePOSApplication.qty is read as whole units when the currency has no decimals,
     * otherwise as hundredths: "1250" becomes 12.50. Unparsable text leaves 0.
     */
    private double getPostTotal(double exr){
        double ordtotal = 0.0;
        try {
            if(ePOSApplication.currency.getDecimal() == 0)
                ordtotal = Double.parseDouble(ePOSApplication.qty);
            else
                ordtotal = Double.parseDouble(ePOSApplication.qty)/100;
        }catch(Exception e){}
        // Zero, or more than the balance, falls back to what is still owed: the split-pay
        // remainder or the full balance. With balance 30.00 and entry 45.00 the result is 30.00;
        // on a balance of -10.00 any positive entry exceeds it, so -10.00 is used and becomes a
        // refund.
        if(ordtotal == 0.0|| ordtotal > order.getBalance()) {
            if(order.getStatusBit(Order.STATUS_SPLIT_PAY)) {
                ordtotal = SplitInputUtils.getRemainBalance();
            }else
                ordtotal = order.getBalance();
        }
        // A rate above this tiny threshold converts the amount, e.g. 20.00 at rate 1.1 passes
        // 20.00 × 1.1 to BeeScale.getValue; a zero rate leaves the amount unconverted.
        if(exr > 0.00000000001) {

            ordtotal = BeeScale.getValue(ordtotal * exr);
        }

        return ordtotal;
    }

    private Employee employee;
    @Override
    public void postSale(double exr, Activity activity){
        try {
            employee = ePOSApplication.employee;
            order = ePOSApplication.getCurrentOrder();
            // The remark is set before the zero check, so it stays on the order even when the
            // attempt is rejected.
            order.remark = media.Name;
            this.exchangeRate = exr;
            ordtotal = getPostTotal(exr);
            Log.e("TESTCARD", "getting " + String.valueOf(ordtotal));
            // A zero total arises when the balance it falls back to is zero; the attempt ends here
            // with no dialog and no request.
            if (ordtotal == 0.0) {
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

            setupSalesDialog(getActivity());
            _postSale();
        }catch (Exception e){
            Log.e("HKHK", "postSale error " + e.getMessage());
            if(dialog != null){
                dialog.dismiss();
                dialog = null;
            }
            UIManager.alertUI("Payment Error: " + e.getMessage(), 5000);
            EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
        }
    }

    private boolean isOrderScreen(){
        return (ePOSApplication.currentActivity instanceof ScreenShowActivity);
    }

    @Subscribe
    public void onFinishSaleEvent(FinishSaleEvent finishSaleEvent) {
        try {
            if(dialog!=null){
                dialog.dismiss();
                dialog = null;
            }
            // A non-null msg marks a failed or unreadable result: the message is shown and the
            // method returns, recording no tender and posting no UI update.
            if(finishSaleEvent.msg != null){
                UIManager.alertUI(finishSaleEvent.msg, 5000);
                return;
            }
            Log.e("HKHK", "onFinishEvent");
            Order order = ePOSApplication.getCurrentOrder();
            // On a negative balance the amount is negated, so a result of 5.00 against a balance
            // of -5.00 is recorded as -5.00.
            if (order.getBalance() < 0.0)
                finishSaleEvent.amt = finishSaleEvent.amt * -1.0;
            OrderTender payment = new OrderTender();
            payment.payID = media.recordID;
            payment.reportGroup = media.TotalsMediaID;
            payment.name = finishSaleEvent.name;
            payment.isTender = true;
            payment.orderTime = new Date();
            payment.termID = ePOSApplication.termID;
            payment.order = order;
            // Creates the tender list on first use so the add below does not fail.
            if (order.orderTenders == null) {
                order.orderTenders = new ArrayList<OrderTender>();
            }
            payment.total = finishSaleEvent.amt;
            order.orderTenders.add(payment);
            // Reference text built from the authorization code, the terminal id and the PAN as
            // stripped of asterisks by FinishSaleEvent.
            payment.sn = "AC:" +
                    finishSaleEvent.authCode +
                    " TID:" + finishSaleEvent.tid +
                    " PAN:" + finishSaleEvent.pan
            ;
            payment.vendor = "COMERCIA";
            // Keeps the raw additional-data JSON string from the payment response with the tender.
            payment.response = finishSaleEvent.response;
        } catch (Exception e) {
            // Failures while recording are only logged; the balance check, printing and saving
            // below still run.
            Log.e("HKHK", "finishsale error " + e.getMessage());
        }

        // Uses the order field captured by postSale, not the local read above. A settled order is
        // printed if enabled and then saved; otherwise it is printed the same way and the UI is
        // told to take the next tender.
        if (order.isZeroBalance()) {
            if(printInvoice && ePOSApplication.recieptOn) {
                // The mode has only the invoice bit set; under split pay the index of the newest
                // tender, size - 1, is passed, otherwise -1.
                long mode = BitUtils.setBit(0,NCSTicket.MODE_INVOICE);
                if(order.getStatusBit(Order.STATUS_SPLIT_PAY)) {
                    int len = order.orderTenders.size();
                    HardwareManager.getHM(ePOSApplication.context)
                            .addJob(PAXTicket.getToPrint(order, mode,len - 1)); //Only print the last one.
                }else {
                    HardwareManager.getHM(ePOSApplication.context)
                            .addJob(PAXTicket.getToPrint(order, mode, -1));
                }

            }
            new SaveOrderTask(order, ePOSApplication.employee, true).execute();
        }else {
            if(printInvoice && ePOSApplication.recieptOn) {
                long mode = BitUtils.setBit(0,NCSTicket.MODE_INVOICE);
                if(order.getStatusBit(Order.STATUS_SPLIT_PAY)) {
                    int len = order.orderTenders.size();
                    HardwareManager.getHM(ePOSApplication.context)
                            .addJob(PAXTicket.getToPrint(order, mode,len - 1)); //Only print the last one.
                }else {
                    HardwareManager.getHM(ePOSApplication.context)
                            .addJob(PAXTicket.getToPrint(order, mode, -1));

                }

            }
            // Posted only while a balance remains, so the payment screen can accept the next
            // tender.
            EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
        }

    }

    /**
     * These void and refund entry points have empty bodies; in this class a refund goes through
     * postSale when the total is not positive.
     */
    public void _postVoid(String payno, String cardno){
    }

    public void postRefund(String payno, String cardno){
    }

    private void _postRefund(){
    }

    @Override
    public void postState(){
    }
    @Override
    public void postRefund(OrderTender payment){
    }
    @Override
    public void postVoid(OrderTender payment){
    }

    @Override
    public Order getCurrentOrder() {
        return order;
    }

    @Override
    public void updateBtns(String payno, String cardno) {

    }

    @Override
    public String getLastMsg(){
        // Always empty, as is getLastTotal.
        return "";
    }

    @Override
    public String getLastTotal(){
        return "";
    }

    @Override
    public void forceCheck(){

    }

    @Override
    public void setBGMode(boolean assign){

    }

    @Override
    public void disconnect(){

    }
}
