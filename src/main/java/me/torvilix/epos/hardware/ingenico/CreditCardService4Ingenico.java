/*
 * Drives card payments on an Ingenico terminal for the current order and turns terminal results
 * into order tenders. postSale either hands off to the UI's choosePost (when the order is already
 * marked card-processed) or goes to confirmPostSale, which stores the order, employee, amount and
 * posted ID in a fresh CreditCardData, shows the sales dialog and passes the amount to _post.
 * finishSale later runs on the UI thread: it rejects a result whose auth code is already on a
 * tender, builds the tender with buildOT, adds any penny donation, and once the balance is zero
 * queues receipts, a drawer kick and the order save. init has to run first, because it sets media,
 * the donation discount and the card medias that processCardType searches. Several settings are
 * static, so constructing any instance overwrites them for all.
 */
package me.torvilix.epos.hardware.ingenico;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import com.litesuits.common.utils.VibrateUtil;
import com.tapadoo.alerter.Alerter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.KickDrawer;
import me.torvilix.epos.PiDisplayManager;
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
import me.torvilix.epos.db.SaveOrderTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.CompleteListener;
import me.torvilix.epos.hardware.ICreditCardService;
import me.torvilix.epos.hardware.ingenico.data.CreditCardData;
import me.torvilix.epos.hardware.ingenico.data.CreditCardReceipt;
import me.torvilix.epos.hardware.ingenico.data.CreditCardResult;
import me.torvilix.epos.hardware.ingenico.data.ProceedStatus;
import me.torvilix.epos.hardware.ingenico.event.TimeoutEvent;
import me.torvilix.epos.hardware.ingenico.handler.CreditCardCmd;
import me.torvilix.epos.hardware.ingenico.handler.CreditCardResonseHandler;
import me.torvilix.epos.hardware.ingenico.handler.CreditCardUI;
import me.torvilix.epos.hardware.ingenico.logger.CmdResponseLogger;
import me.torvilix.epos.hardware.printing.PrintMode;
import me.torvilix.epos.hardware.printing.ToPrint;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.PaymentFinishOrderUIUpdateEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Credit card service for Ingenico terminals.
 */
public abstract class CreditCardService4Ingenico implements ICreditCardService, CompleteListener{

    /**
     * init creates this folder with mkdir when it is missing; mkdir creates only the last level.
     */
    private static final String WORKING_FOLDER = Environment.getExternalStorageDirectory() + "/cardticket/";
    /**
     * Written into each tender's sn text by buildOT as the TID part.
     */
    public static String TTID = "";

    public static Future lastJob = null;
    /**
     * The constructor and init both reset this from ePOSApplication.CARD_TIMEOUT.
     * TIMEOUT_COUNT_10X is set only in the constructor, to ten times it (100 gives 1000).
     */
    public static int TIMEOUT_COUNT = 100;
    /**
     * Set by processCardType from the detected card type. When it is non-null, buildOT takes the
     * tender's payID and name from it instead of media.
     */
    public Media changeCard;
    public Media media;
    public Media otherCard;
    /**
     * Filled by init with medias whose TotalsMediaID is above 800. init appends without clearing
     * the list.
     */
    private final List<Media> medias = new ArrayList<>();
    public static int TIMEOUT_COUNT_10X = 0;
    public static int READFULLY_WAIT_MS = 100;
    /**
     * Read from CARDVERIFYSIGN. When it is set and the ticket needs a signature, finishSale prints
     * only the customer copy of the card receipt.
     */
    public static boolean needVerifySignature = false;

    public static boolean ENABLE_ALIPAYPLUS=true;


    /**
     * init sets this to the last media it iterates whose name contains MASTER.
     */
    public Media masterCard = null;

    public ExecutorService dbExecutor = null;
    public ExecutorService cardExecutor = null;
    public CreditCardData creditCardData=null;
    public CreditCardUI creditCardUI = null;
    public CreditCardCmd creditCardCmd = null;
    public CreditCardResonseHandler creditCardResponeHandler = null;
    public AtomicBoolean isCardWorking = new AtomicBoolean(false);
    /**
     * postCancel sets this to the abort status before it sends the cancel command.
     */
    public AtomicInteger globalCardProcceed = new AtomicInteger(0);
    public int RETRY_CLOSE = 3;
    public boolean cancelNow = false;
    String TAG="TESTCARD";

    public CmdResponseLogger cmdResponseLogger;


    /**
     * Loaded by init from discount record 600. While it is null, addDonation adds nothing.
     */
    private  Discount donationDisc = null;

    // Cancel button on the card payment screen is hidden unless "CARDCANCELHIDE" is set to false
    private boolean HIDE_CANCEL_BUTTON=true;

    /**
     * Reads the card settings: IGREADFULLY defaults to 100 ms, CREDITCARDALIPAY to false
     * (replacing the field's initial true), CARDVERIFYSIGN to false and CARDCANCELHIDE to true.
     * Each helper is given this instance.
     */
    public CreditCardService4Ingenico(){
        TIMEOUT_COUNT = ePOSApplication.CARD_TIMEOUT;
        TIMEOUT_COUNT_10X = TIMEOUT_COUNT*10;
        cardExecutor = Executors.newSingleThreadExecutor();;
        READFULLY_WAIT_MS = (int)SettingUtils.getInstance().getSetting("IGREADFULLY",new Long(100L));
        ENABLE_ALIPAYPLUS = SettingUtils.getInstance().getSetting("CREDITCARDALIPAY",false);
        creditCardUI = new CreditCardUI(this);

        creditCardData = new CreditCardData();
        creditCardCmd = new CreditCardCmd(this);
        cmdResponseLogger = new CmdResponseLogger();
        creditCardResponeHandler =  new CreditCardResonseHandler(this);

        needVerifySignature = SettingUtils.getInstance().getSetting("CARDVERIFYSIGN",false);

        HIDE_CANCEL_BUTTON = SettingUtils.getInstance().getSetting("CARDCANCELHIDE", true);

    }


    /**
     * Uses the order id when the order and its id exist, otherwise the current time in
     * milliseconds. Either value is passed as decimal text to StringUtil.rightAdjust with width 8
     * and pad "0". isCardTxMatched compares the result with the terminal's table_23.
     */
    public String getPostedID(){
        Order order = creditCardData.order;
        long time = System.currentTimeMillis();
        if(order!=null && order.id!=null){
            time = order.id;
        }
        return StringUtil.rightAdjust(""+time,8,"0");
    }



    /**
     * Logs against whichever CreditCardData is current, so it reflects the latest confirmPostSale.
     */
    public void logResult(String action, String response, int ec){
        cmdResponseLogger.logResult( creditCardData,action,response,ec);
    };

    /**
     * postSale checks this status bit to decide whether to offer choosePost.
     */
    public void setCardProcessed(){
        Order order = creditCardData.order;
        if(order!=null) order.setStatusBit(Order.STATUS_CARD_PROCESSED, true);

    }


    public void finishSale(boolean fromResponse){

        UIManager.runUI(new Runnable() {
            @Override
            public void run() {

                // fromResponse picks the terminal's direct response; otherwise the result parsed
                // from the ticket is used.
                CreditCardResult result = fromResponse ? creditCardData.responseResult : creditCardData.ticketResult;

                // The duplicate check runs against the application's current order, not
                // creditCardData.order. On a match, qty is cleared, the device vibrates and a
                // 10-second alert is shown. The dialog stays open and no tender is added.
                if(hadTenderAlready(result.authCode)){
                    ePOSApplication.qty="";
                    VibrateUtil.vibrate(400);

                    Alerter.create(ePOSApplication.currentActivity)
                            .setTitle("Card Payment Already Registered! ")
                            .setDuration(10000)
                            .setBackgroundColorRes(me.torvilix.epos.R.color.material_red_600)
                            .setIcon(me.torvilix.epos.R.drawable.ic_error_white_24dp)
                            .show();

                    return;
                }

                creditCardUI.closeDialog();

                OrderTender ot = buildOT(result);
                Order order = creditCardData.order;
                // A positive balance means a sale. A zero or negative balance is treated as a
                // refund, so result.amount is negated: amount 12.50 gives a tender total of
                // BeeScale.getValue(-12.50).
                boolean issaleOn = order.getBalance()>0;


                if(issaleOn){

                    // A positive pennyAmount is added as a separate donation financial, not folded
                    // into the tender.
                    double pennyFee = result.pennyAmount;
                    if(pennyFee>0.0){
                        addDonation(order,pennyFee);
                    }
                    ot.total = BeeScale.getValue(result.total);
                }else{
                    double rvalue = result.amount *-1;
                    ot.total =BeeScale.getValue(rvalue);

                }
                // buildOT has already made sure orderTenders is non-null.
                order.orderTenders.add(ot);

                PiDisplayManager.getInstance().addJob(order);

                // Receipts, the drawer kick and the save run only once the order is fully paid. A
                // partial payment only refreshes the payment screen.
                if(order.isZeroBalance() ){

                    // A required signature prints only the customer copy. Otherwise both copies
                    // print when PRINT_CARD_RECIEPT is on.
                    if(needVerifySignature && creditCardData.ticketResult.needSign){
                        Log.e("HKHK", "print card merchant ");
                        creditCardData.rec.print_which = CreditCardReceipt.PRINT_CUSTOMER;
                        HardwareManager.getHM(ePOSApplication.context).addJob(creditCardData.rec);
                    }else if( ePOSApplication.PRINT_CARD_RECIEPT){
                        creditCardData.rec.print_which = CreditCardReceipt.PRINT_BOTH;
                        HardwareManager.getHM(ePOSApplication.context).addJob(creditCardData.rec);
                    }
                    if(media.OpenDrawer!=null && media.OpenDrawer){
                        HardwareManager.getHM(ePOSApplication.context).addJob(new KickDrawer());
                    }


                    Log.e("TESTCARD","reciept on "+ePOSApplication.recieptOn);
                    boolean reciept =ePOSApplication.recieptOn;
                    // The invoice is printed here only when neither fiscal option is active.
                    if(reciept && !ePOSApplication.hasFiscal && !ePOSApplication.isFiskalTrust){
                        HardwareManager.getHM(ePOSApplication.context).addJob(ToPrint.getToPrint(order, PrintMode.PRINT_INVOICE));

                    }

                    (new SaveOrderTask(order, ePOSApplication.employee,true)).execute();



                }else{

                    // Partial payment: the card receipt still prints, and
                    // PaymentFinishOrderUIUpdateEvent lets subscribers refresh for the remaining
                    // balance.
                    if( ePOSApplication.PRINT_CARD_RECIEPT){
                        creditCardData.rec.print_which = CreditCardReceipt.PRINT_BOTH;
                        HardwareManager.getHM(ePOSApplication.context).addJob(creditCardData.rec);
                    }


                    EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
                }



            }
        });


    }


    /**
     * Builds a tips financial tied to the donation discount, with value 0 and total set to the fee
     * (pennyFee 0.25 gives total BeeScale.getValue(0.25)). The financial is added before the
     * employee fields are filled. If reading the employee throws, it stays on the order without
     * those fields.
     */
    private void addDonation(Order order, double pennyFee){
        if(donationDisc!=null){
            OrderFinancial of = new OrderFinancial();
            of.reportGroup = of.payID = donationDisc.recordID;
            of.value = 0;
            of.name = donationDisc.Name;
            of.isTender = false;
            of.isPercent = false;
            of.orderTime = new Date();
            of.termID = ePOSApplication.termID;
            of.type = OrderFinancial.FINANCIAL_TIPS;
            of.order = order;

            if(order.orderFinancials==null) order.orderFinancials = new ArrayList<>();

            of.total = BeeScale.getValue(pennyFee);
            order.orderFinancials.add(of);


            try{
                of.employee_id = ePOSApplication.employee.recordID;
                of.employee_name = ePOSApplication.employee.FirstName + " " + ePOSApplication.employee.LastName;
                of.orderTime = new Date();
                of.vendor = "GROBAL";
            }catch (Exception e){
                e.printStackTrace();
            }


        }


    }

    /**
     * Looks for the "AC:" prefix that buildOT writes into sn. A null auth code never counts as a
     * duplicate.
     */
    private boolean hadTenderAlready(String authCode){
        if(authCode==null) return false;

        Order order = ePOSApplication.getCurrentOrder();

        List<OrderTender> otl = order.orderTenders;
        for(int a = 0 ; a < otl.size();a++){
            OrderTender ot = otl.get(a);
            if(ot.sn !=null && ot.sn.contains("AC:"+authCode)) return true;
        }

        return false;

    }


    /**
     * The report group always comes from media, even when changeCard supplies payID and name. With
     * both parts present, sn reads "AC:<auth> TID:<TTID> PANSCH:<card>,<sch> SN:<slip>". If a step
     * throws, the trace is printed and the partly filled tender is still returned.
     */
    public OrderTender buildOT(CreditCardResult result){

        OrderTender ot = new OrderTender();

        try{

            Order order = creditCardData.order;
            ot.order = order;
            ot.reportGroup = media.TotalsMediaID;
            if(changeCard!=null){
                ot.payID = changeCard.recordID;
                ot.name = changeCard.Name;
            }else{
                ot.payID = media.recordID;
                ot.name = media.Name;
            }
            ot.isTender = true;
            ot.orderTime = new Date();
            ot.termID = ePOSApplication.termID;

            if(order.orderTenders==null) order.orderTenders = new ArrayList<>();

            if(result.authCode!=null && result.authCode.length()>0){
                ot.sn = "AC:"+result.authCode+" TID:"+ TTID +" PANSCH:"+result.ticket_card_id+","+result.ticket_sch_id;
            }
            if(result.slipNumber!=null && result.slipNumber.length()>0){
                ot.sn= (ot.sn==null ? "" : ot.sn+" ")+"SN:"+result.slipNumber;
            }


        }catch (Exception e){
            e.printStackTrace();
        }

        return ot;


    }



    /**
     * CompleteListener callback: it closes the dialog and calls postCancel, which sets the abort
     * status and sends the cancel command, then saves or refreshes. No tender is added here.
     */
    @Override
    public void success(String msg) {
        creditCardUI.closeDialog();
        Order order = ePOSApplication.getCurrentOrder();
        postCancel();

        if(order.isZeroBalance()){
            Log.e("TESTCARD","reciept on "+ePOSApplication.recieptOn);
            boolean reciept =ePOSApplication.recieptOn;
            if(reciept && !ePOSApplication.hasFiscal && !ePOSApplication.isFiskalTrust){
                HardwareManager.getHM(ePOSApplication.context).addJob(ToPrint.getToPrint(order, PrintMode.PRINT_INVOICE));
            }
            (new SaveOrderTask(order, ePOSApplication.employee,true)).execute();

        }else{
            EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
        }
    }

    /**
     * qty holds keyed digits. With a decimal currency they are read as minor units ("1250" gives
     * 12.50); with zero decimals, "1250" gives 1250. A parse failure leaves 0.
     */
    private double getPostTotal(double ratio){
        Order order = creditCardData.order;
        double amount = 0;

        try{
            if(ePOSApplication.currency.getDecimal()==0){
                amount = Double.parseDouble(ePOSApplication.qty);
            }else{
                amount = Double.parseDouble(ePOSApplication.qty)/100.0;
            }
        }catch (Exception e){

        }


        // Zero or over-balance input falls back to the whole remaining amount. For example, a
        // balance of 20.00 with qty "3000" posts 20.00, or the split-pay remainder when split pay
        // is on.
        if(amount==0 || amount>order.getBalance()){
            if(order.getStatusBit(Order.STATUS_SPLIT_PAY)){
                amount = SplitInputUtils.getRemainBalance();
            }else{
                amount = order.getBalance();
            }

        }

        // A positive ratio scales the amount, e.g. ratio 0.5 on a balance of 20.00 posts 10.00. A
        // ratio of zero or less leaves the amount unchanged.
        if(ratio>0.00000000001) amount = BeeScale.getValue(amount*ratio);

        return amount;
    }


    /**
     * All three checks must hold. The amount check uses the absolute postTotal, so a refund posted
     * as -12.50 matches a terminal amount of 12.50 within 0.0001. Auth codes that are empty or
     * start with FAILED fail.
     */
    public boolean isCardTxMatched(CreditCardResult result){

        boolean isTicketIDMatched = creditCardData.postID.equalsIgnoreCase(result.table_23);
        boolean isAmountMatched = Math.abs(Math.abs(creditCardData.postTotal)-result.amount)<0.0001;
        boolean isAuthCorrect = (result.authCode!=null && result.authCode.length()>0 && !result.authCode.startsWith("FAILED"));
        return isTicketIDMatched && isAmountMatched &&isAuthCorrect;
    }


    /**
     * Must run before a sale, since finishSale, buildOT and processCardType read media,
     * donationDisc, medias and otherCard.
     */
    @Override
    public void init(Media media) {
        File folder = new File(WORKING_FOLDER);
        if(!folder.exists()){
            folder.mkdir();
        }
        TIMEOUT_COUNT = ePOSApplication.CARD_TIMEOUT;
        this.media = media;
        // discount record used for penny donations
        donationDisc = DataSource.getDiscount(600L);
        Iterator<Media> it = DataSource.getAllMedias().values().iterator();
        masterCard = null;
        while(it.hasNext()){
            Media m = it.next();
            if(m.Name.toUpperCase().contains("MASTER")){
                masterCard = m;
            }
            // Medias above TotalsMediaID 800 are the card types processCardType chooses from. A
            // name starting with OTHER becomes the fallback.
            if(m.TotalsMediaID > 800L){
                Log.e("CARDTYPE","m "+m.Name+" "+m.TotalsMediaID);
                medias.add(m);
                if(m.Name.toUpperCase().startsWith("OTHER")){
                    otherCard = m;
                }
            }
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

    public void _post(String cmd){

    }



    /**
     * Posts on the default EventBus, so any subscriber to TimeoutEvent sees the new value.
     */
    public void updateTimeout(int timeout){
        TimeoutEvent te = new TimeoutEvent(timeout);
        EventBus.getDefault().post( te);

    }

    public void postXZ(String cmd) {

        // Ticket checks and reports are sent without opening the XZ dialog; every other command
        // opens it first.
        if(cmd.equalsIgnoreCase(CreditCardCmd.CMD_CHECK_TICKET) || cmd.equalsIgnoreCase(CreditCardCmd.CMD_REPORT)){


        }else{
            creditCardUI.setupXZDialog(cmd);
        }

        _post(cmd);
    }

    /**
     * The ticket ID is appended directly after "REV".
     */
    public void postRev(String ticketID){
        _post("REV"+ticketID);
    }

    public void postLastTicket(){
        _post(CreditCardCmd.CMD_LAST_TICKET);
    }

    public void postTicketClose(){
        _post(CreditCardCmd.CMD_CLOSE_TICKET);
    }


    @Override
    public void postVoid(OrderTender ot) {
    }

    @Override
    public void postRefund(OrderTender ot) {

    }

    public void postRevForSignature(String txID){

    }


    /**
     * Takes the first media, in medias order, whose name prefix matches the upper-cased type. For
     * example, "Visa Debit" picks the first media starting with VISA. A Mastercard also sets
     * STATUS_MASTER_CARD on the order. With no match, otherCard is used, which stays null if init
     * found no OTHER media.
     */
    public void processCardType(String type){

        Order order = creditCardData.order;

        String atype = type.toUpperCase();
        changeCard = null;
        for(int m = 0 ; m < medias.size();m++){
            Media media = medias.get(m);

            if(media.Name.toUpperCase().startsWith("MASTER") && atype.contains("MASTER")){
                changeCard = media;

                order.setStatusBit(Order.STATUS_MASTER_CARD,true);
                break;

            }else if(media.Name.toUpperCase().startsWith("VISA") && atype.contains("VISA")){
                changeCard = media;
                break;
            }else if(media.Name.toUpperCase().startsWith("A") && (atype.contains("AMEX") || atype.contains("AMERICAN"))){
                changeCard = media;
                break;
            }


        }

        if(changeCard==null){
            changeCard = otherCard;
        }

    }



    // Skips STX, stops at ETX and keeps only printable ASCII bytes
    public byte[] processData(byte[] data){

        // Kept bytes are collected in a list, then copied into a primitive array of exactly that
        // size. Input with no kept bytes returns an empty array.
        List<Byte> ll = new ArrayList<>();
        for(int b = 0 ;b< data.length;b++){

            if(data[b]==0x02)
            {

            }else if(data[b]==0x03){
                break;
            }else{
                byte a = data[b];
                // Negative bytes are raised by 128 before the printable check: -56 becomes 72 and
                // is kept, while -128 becomes 0 and is dropped.
                if(a < 0){
                    a += 128;
                }
                if(a >= 32 && a <=126){
                    ll.add(a);
                }

            }
        }

        Byte[] PLL = new Byte[ll.size()];
        ll.toArray(PLL);

        byte[] msg = new byte[ll.size()];

        for(int b = 0 ;b< PLL.length;b++){
            msg[b] = PLL[b];
        }

        return msg;
    }

    @Override
    public void postState() {
    }

    @Override
    public void forceCheck(){

    }

    @Override
    public void disconnect() {

    }

    @Override
    public void setBGMode(boolean on) {

    }

    @Override
    public String getLastTotal(){
        return null;
    }

    /**
     * The abort status is set before the cancel command goes out through _post.
     */
    public void postCancel(){
        globalCardProcceed.set(ProceedStatus.STATUS_ABORT.status);
        _post(CreditCardCmd.CMD_CANCEL);
    }

    /**
     * Goes through the one-argument postXZ with the check-ticket command, so no XZ dialog opens.
     */
    public void postVerify(){

        postXZ(CreditCardCmd.CMD_CHECK_TICKET);

    }


    /**
     * An order already marked card-processed goes through creditCardUI.choosePost. Any other order
     * posts straight away.
     */
    @Override
    public void postSale(double ratio, Activity act) {
        if(ePOSApplication.getCurrentOrder().getStatusBit(Order.STATUS_CARD_PROCESSED)){
            creditCardUI.choosePost(ratio, act);
        }else{
            confirmPostSale(ratio);
        }
    }

    /**
     * Each post replaces creditCardData, so results from an earlier attempt are dropped. The
     * amount is sent as Java's double text, so 12.5 is sent as "12.5".
     */
    public void confirmPostSale(double ratio){
        creditCardData = new CreditCardData();
        creditCardData.order = ePOSApplication.getCurrentOrder();
        creditCardData.employee = ePOSApplication.employee;
        creditCardData.postTotal = getPostTotal(ratio);
        creditCardData.postID = getPostedID();

        Log.e("TESTCARD","postID  "+creditCardData.postID);
        creditCardUI.setupSalesDialog(HIDE_CANCEL_BUTTON);
        _post(""+creditCardData.postTotal);
    }

    /**
     * Unlike postXZ(String), this always opens the XZ dialog. The activity argument is not used.
     */
    @Override
    public void postXZ(String mode, Activity activity) {
        creditCardUI.setupXZDialog(mode);
        _post(mode);

    }

    @Override
    public void failed(String err) {

    }

    /**
     * Returns null; the order being paid is held in creditCardData.order.
     */
    @Override
    public Order getCurrentOrder() {
        return null;
    }

    @Override
    public String getLastMsg() {
        return null;
    }

    @Override
    public void updateBtns(String cancel, String msg) {

    }
}
