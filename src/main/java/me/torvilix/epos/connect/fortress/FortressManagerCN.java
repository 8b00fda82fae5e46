/*
 * Connects the till to a remote loyalty and stored-value web API through a Retrofit service
 * (`FTAPI`). The API calls register the till, look up a card's balance, debit or refund that
 * balance as a tender, redeem item vouchers and send a closed order's full detail. Every network
 * call runs as a task on one single-thread executor, so requests run one at a time in submission
 * order. The constructor queues till registration first, so `TILL_ID` and `POS_ID` are set before
 * any later request is built. The main flow is `debitBalance` → `txBalance` (balance lookup,
 * optional member setup) → `_debitBalance` (debit or refund request) → `finishDebitOrRefund` (adds
 * the tender, then saves the order or refreshes the UI). Card data is shared through the current
 * order: `vipID` carries the card prefix, and `remark` holds colon-separated fields that later
 * methods split apart.
 */
package me.torvilix.epos.connect.fortress;

import android.os.Environment;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.LogManager;
import me.torvilix.epos.ObjectUtils;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.connect.fortress.data.BalanceRequest;
import me.torvilix.epos.connect.fortress.data.BalanceResponse;
import me.torvilix.epos.connect.fortress.data.DebtRequest;
import me.torvilix.epos.connect.fortress.data.RedeemVoucherItem;
import me.torvilix.epos.connect.fortress.data.RegisterTillRequest;
import me.torvilix.epos.connect.fortress.data.RegisterTillResponse;
import me.torvilix.epos.connect.fortress.data.TDetails;
import me.torvilix.epos.connect.fortress.data.THeader;
import me.torvilix.epos.connect.fortress.data.TOI;
import me.torvilix.epos.connect.fortress.data.TPayment;
import me.torvilix.epos.connect.fortress.data.VoucherDetail;
import me.torvilix.epos.connect.fortress.data.VoucherList;
import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.Config;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Discount;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.db.SaveOrderTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.event.OrderCloseEvent;
import me.torvilix.epos.function.funcs.FortressManagerFunction;
import me.torvilix.epos.hardware.printing.PrintMode;
import me.torvilix.epos.hardware.printing.ToPrint;
import me.torvilix.epos.service.db.DBService;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.PaymentFinishOrderUIUpdateEvent;
import me.torvilix.epos.utils.ZipString;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FortressManagerCN {

    /**
     * Folder on external storage handed to `LogManager` when the instance is built.
     */
    private static final String WORKING_FOLDER = Environment.getExternalStorageDirectory() + "/fortress/";

    String TAG = "FTFT";
    /**
     * Written inside the registration task before its network call, so it is set even if
     * registration fails. Each later request reads it, and all of them run after registration on
     * the same executor.
     */
    public String TILL_ID = "";
    /**
     * Parsed from the registration response. It stays 0 if registration never succeeds.
     */
    public int POS_ID = 0;
    private static FortressManagerCN instance;
    /**
     * Prefix put before the media identifier in `order.vipID` by `setMemberInfo`. `hasFortressVIP`
     * checks for it to decide whether an order is linked to a card.
     */
    public String FORTRESS_MEDIA_IDENTIFIER = "FMI:";
    public CardReader cardReader;
    public LogManager logManager;
    /**
     * The first discount whose name starts with the loyalty prefix. `txBalance` overwrites its
     * `Amount` with the discount level from each balance response, so the value is shared by every
     * order that uses it.
     */
    Discount orderDiscount = null;
    Discount itemDiscount = null;
    /**
     * Media record used for card tenders. `hasECASH` and `sendTxDetail` match tenders against its
     * `recordID`. `finishDebitOrRefund` dereferences it with no null check, so a media record must
     * have been found at construction.
     */
    Media balanceMedia = null;
    /**
     * A single worker thread, so registration, balance, debit, redemption and detail requests
     * never overlap and run in the order they were submitted.
     */
    ExecutorService mExecutorService;
    private FTAPI mApi = null;
    private final List<String> plus = new ArrayList<>();
    DateFormat DF = new SimpleDateFormat("yyyy-MM-dd");
    DateFormat DF2 = new SimpleDateFormat("HH:mm:ss");
    /**
     * Used only inside executor tasks, so only the one worker thread formats with it.
     */
    DateFormat DDDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Steps run in this order because `registerTill` submits to the executor and uses
     * `logManager`, so both must exist first. All steps share one try block: if the discount or
     * media query throws, registration and EventBus registration are skipped and only a log line
     * is left.
     */
    public FortressManagerCN(){
        try{
            this.logManager = new LogManager(WORKING_FOLDER);
            mExecutorService = Executors.newSingleThreadExecutor();
            SettingUtils.getInstance().getSetting("FTSERVERIP", "203.0.113.10");
            // Base URL, user and password come from settings, each with a default used when the
            // setting is absent.
            mApi = FTApiHelper.getInstance(SettingUtils.getInstance().getSetting("FTURL", "https://ws.fortressgb.com/"), SettingUtils.getInstance().getSetting("FTUSER", "YOUR_FT_USER"), SettingUtils.getInstance().getSetting("FTPASSWORD", "YOUR_FT_PASSWORD"))
                    .createService(FTAPI.class);
            // The loop stops at the first name match. If no discount matches, `orderDiscount`
            // stays null and `txBalance` skips the loyalty discount.
            List<Discount> discounts = DAO.getInstance().getDao(Discount.class).queryForAll();
            for(int i = 0; i < discounts.size(); i++) {
                Discount d = discounts.get(i);
                if (d.Name.startsWith("Fortress Loyalty")) {
                    orderDiscount = d;
                    break;
                }
            }
            // Same first-match search for the media used as the card tender.
            List<Media> medias = DAO.getInstance().getDao(Media.class).queryForAll();
            for(int i = 0; i < medias.size(); i++) {
                Media m = medias.get(i);
                if (m.Name.startsWith("Fortress Payment")) {
                    balanceMedia = m;
                    break;
                }
            }
            // Queued before any other task can exist, so it runs first on the executor.
            registerTill();
            // Registered last, so `onOrderClose` only receives events once setup has got this far.
            EventBus.getDefault().register(this);
        }catch(Exception e){
            Log.e(TAG, "error init "+e.getMessage());
        }
    }

    // milliseconds elapsed since midnight of the previous day
    public int getUniqID(){
        // For example, at 10:00 today the start point is 00:00 yesterday, giving 24 h + 10 h =
        // 122,400,000 ms. On an ordinary day values stay below 172,800,000, which fits in an int.
        // Two calls in the same millisecond return the same value.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        long since = calendar.getTimeInMillis();
        long now = System.currentTimeMillis();
        return (int)(now-since);
    }

    /**
     * The first call runs the constructor, which also queues till registration.
     */
    public static FortressManagerCN getInstance(){
        if(instance == null)
            instance = new FortressManagerCN();
        return instance;
    }

    /**
     * On the server the id comes from `DBService`. On a client the order is sent with
     * "ORDER_ONLY_UPDATE" and the returned Long becomes the id. If either call fails, `order.id`
     * keeps its previous value. The server branch discards the error silently; the client branch
     * prints it.
     */
    private void setOrderID(){
        Order order = ePOSApplication.getCurrentOrder();
        if(ePOSApplication.IS_SERVER){
            try {
                order.id = (Long) DBService.getInstance().execute(DBServiceType.NEW_ORDER_ID, null);
            } catch (Exception e) {
            }
        }else {
            try {
                order.id = WSClient.getInstance().execClient("ORDER_ONLY_UPDATE", order, Long.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects `value4` from every config row whose `value1` is "fortress" and whose `value2`
     * matches the store number, ignoring case. Any DAO error leaves the list as it was.
     */
    private void parseConfig(){
        try{
            List<Config> list = DAO.getInstance().getDao(Config.class).queryForEq("value1", "fortress");
            for(int i = 0;i<list.size();i++){
                Config c = list.get(i);
                if(c.value2.equalsIgnoreCase(ePOSApplication.WBO_STORE_NUMBER))
                    plus.add(c.value4);
            }
        }catch(Exception e){

        }
    }

    /**
     * A new map for every call, carrying only the JSON content type that `transactC1` and
     * `registerUpdateTillC1` receive.
     */
    private Map<String, String> addCustomHeaders(){
        Map<String, String> result = new HashMap<>();
        result.put("Content-Type", "application/json");
        return result;
    }

    /**
     * The card check looks at the application's current order, not the event's order. The detail
     * request is then queued for the event's order.
     */
    @Subscribe
    public void onOrderClose(OrderCloseEvent event){
        Log.e(TAG, "close order event fired for fortress");
        if(!hasFortressVIP())return;
        sendTxDetail(event.getOrder());
    }

    /**
     * Identifiers longer than 10 characters give type 2; all others give type 1. For example, 12
     * characters → 2 and 8 characters → 1.
     */
    private int getMediaType(String m){
        return (m.length()>10)?2:1;
    }

    /**
     * Returns the text before the first colon, e.g. "ABC:M1:7" → "ABC". A remark with no colon is
     * returned whole. A null remark throws inside the try and gives "".
     */
    private String getMediaIdentifier(String fi){
        try{
            return fi.split(":")[0];
        }catch(Exception e){
            return "";
        }
    }

    /**
     * Reads the second colon field of the remark. A null remark, or one with no colon, gives
     * "MEMBERIDNOTFOUND".
     */
    private String getMemberID(Order order){
        try{
            Log.e(TAG, "order remark is "+order.remark);
            String memberID = order.remark.split(":")[1];
            Log.e(TAG, "memberid "+memberID);
            return memberID;
        }catch(Exception e){
            return "MEMBERIDNOTFOUND";
        }
    }

    /**
     * Fills member fields from the remark layout written by `setMemberInfo`. If the remark is null
     * or has no second field, the outer catch leaves every field unset. A missing or non-numeric
     * third field only sets `aCN` to 0.
     */
    private void setDRMember(Order order, DebtRequest dr){
        try{
            dr.memberID = order.remark.split(":")[1];
            dr.mediaIdentifier = order.remark.split(":")[0];
            try {
                dr.aCN = Integer.parseInt(order.remark.split(":")[2]);
            } catch (Exception e) {
                dr.aCN = 0;
            }
            dr.mediaType = getMediaType(dr.mediaIdentifier);
        }catch(Exception e){

        }
    }

    /**
     * Takes only the first remark field as the media identifier and derives its type from it.
     */
    private void setQRMember(Order order, BalanceRequest br){
        try{
            br.mediaIdentifier = order.remark.split(":")[0];
            br.mediaType = getMediaType(br.mediaIdentifier);
        }catch(Exception e){

        }
    }

    /**
     * True when any tender's `payID` equals the card media's `recordID`. False when `balanceMedia`
     * is null or there are no tenders. `Objects.equals` tolerates a null `payID`.
     */
    private boolean hasECASH(Order order){
        List<OrderTender> orderTenders = order.orderTenders;
        for(int j = 0; j < orderTenders.size(); j++) {
            if (balanceMedia != null && Objects.equals(orderTenders.get(j).payID, balanceMedia.recordID))
                return true;
        }
        return false;
    }

    /**
     * Builds a TRANSACTIONDETAILS request from the order's items, tenders and financials and
     * queues it. The order is read when the task runs, not when it is submitted.
     */
    public void sendTxDetail(Order order) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try{
                    // Paired with `logTicket` in the finally block, which runs whether building or
                    // sending succeeds or throws.
                    logManager.start();
                    // The order total in minor units, rounded to the nearest one. Its sign decides
                    // refund versus debit, and only its absolute value is sent as the amount.
                    int BTotal = (int) Math.round(order.getTotal() * 100);
                    // The order id is the transaction reference when present; otherwise the
                    // time-based `getUniqID` value is used.
                    String ref = "";
                    if(order.id==null)
                        ref = ""+getUniqID();
                    else
                        ref = ""+order.id;

                    DebtRequest dr = new DebtRequest();
                    dr.action = "TRANSACTIONDETAILS";
                    dr.tillCode = TILL_ID;
                    dr.pOSID = POS_ID;
                    setDRMember(order, dr);
                    dr.amount = Math.abs(BTotal);
                    dr.operatorLogin = "tillsys";
                    dr.transRef = ""+ref;
                    // With a card tender, the sign of the total picks one of two description ids.
                    // Without one, a single id is used whatever the sign.
                    if(hasECASH(order)){
                        dr.transDescriptionID = BTotal<0?30008:20008;
                    }else{
                        dr.transDescriptionID = 20057;
                    }
                    // Set only for refunds that carry a call number. "123" becomes 123; text that
                    // does not parse as an int, such as "A12", falls back to 40000.
                    if(BTotal<0 && order.callNo!=null && !order.callNo.isEmpty()){
                        try{
                            dr.tref_fgb = Integer.parseInt(order.callNo);
                        }catch(Exception e){
                            dr.tref_fgb = 40000L;
                        }
                    }
                    dr.transDescription = BTotal<0?"REFUND":"DEBIT";
                    dr.uniqID = getUniqID();

                    TDetails td = new TDetails();
                    td.tHeader = new THeader();
                    td.tItems = new ArrayList<TOI>();
                    td.tPayments = new ArrayList<TPayment>();
                    List<Orderitem> oiList = order.orderitems;
                    // Each item has its own try, so an item that throws (for example one with a
                    // null `itemIndex`) is left out and the rest are still sent.
                    for(int i = 0; i<oiList.size();i++){
                        try{
                            Orderitem oi = oiList.get(i);
                            TOI toi = new TOI();
                            toi.TypeOfTransaction = oi.linetotal>=0?"SALE":"REFUND";
                            toi.ProductCode = ""+oi.itemID;
                            toi.PC1 = oi.department_name;
                            toi.PC2 = oi.majorgroup_name;
                            toi.PC3 = "";
                            toi.PC4 = "";
                            toi.PC5 = "";
                            toi.PC6 = "";
                            toi.ProductDescription = oi.name;
                            toi.ProductSupplier = "";
                            // The quantity is cut to an int before taking the absolute value: 2.7
                            // → 2 and -1 → 1.
                            toi.Quantity = Math.abs((int) oi.qty);
                            toi.UnitPrice = BeeScale.getValue(oi.price,1);
                            toi.VATValue = BeeScale.getValue(oi.getVatTotal(),1);
                            // The line total is reported net of the item's loyalty discount, which
                            // is also sent separately as `DiscountValue`.
                            toi.TotalPrice = BeeScale.getValue(oi.linetotal -oi.getFTDisc(),1);
                            toi.LineNumber = oi.itemIndex.intValue();
                            toi.Margin = oi.linetotal>=0?1:-1;
                            toi.Currency =  ePOSApplication.currency.getCode();
                            toi.UOM = "EACH";
                            toi.ConversionFactor = 1.0D;
                            toi.Campaign = "";
                            toi.CampaignCode = "";
                            toi.SpecificDetail = "";
                            toi.DiscountValue = oi.getFTDisc();
                            toi.NoteDefinitionName = "";
                            toi.ActionType = "";
                            td.tItems.add(toi);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    // If `balanceMedia` is null, the comparison below throws and that tender is
                    // silently dropped. Every tender carries the member id.
                    List<OrderTender> tenders = order.orderTenders;
                    for(int i = 0;i<tenders.size();i++){
                        try{
                            OrderTender t = tenders.get(i);
                            TPayment pay = new TPayment();
                            pay.SupplierTransactionID = order.id+"";
                            pay.SourceSystemID = "TILLSYS";
                            pay.Amount = t.total.floatValue();
                            pay.Currency = ePOSApplication.currency.getCode();
                            pay.PaymentLineNumber = i+1;
                            if(Objects.equals(t.payID, balanceMedia.recordID)) {
                                pay.PaymentMethod = "ECASH";
                                pay.FGBMemberID = getMemberID(order);
                                pay.FGBTransRef = t.sn;
                            }else{
                                pay.PaymentMethod = t.name;
                                pay.FGBMemberID = getMemberID(order);
                                pay.FGBTransRef = "";
                            }
                            pay.CreditCardType = "";
                            td.tPayments.add(pay);
                        }catch(Exception e){
                        }
                    }
                    // Sums only the financials whose sign is opposite to the order total. For a
                    // total of 20 with financials -2 and +1, `ft` = -2. For a zero or negative
                    // total, only positive financials count.
                    List<OrderFinancial> ofs = order.orderFinancials;
                    double ft = 0;
                    for(int i = 0; i<ofs.size();i++){
                        try{
                            OrderFinancial of = ofs.get(i);
                            if(order.getTotal() >0){
                                if(of.total<0)
                                    ft += of.total;
                            }else{
                                if(of.total>0)
                                    ft += of.total;
                            }
                        }catch(Exception e){
                        }
                    }
                    td.tHeader.SupplierTransactionID = ""+ref;
                    td.tHeader.SourceSystemID = "TILLSYS";
                    td.tHeader.SourceRecordType = "Stadium";
                    td.tHeader.SourceTillIdentifier = ePOSApplication.WBO_STORE_NUMBER+"-"+ ePOSApplication.termID;
                    // A null close time throws here, so nothing is sent, but the finally block
                    // still runs.
                    td.tHeader.TransactionDateTime = DDDF.format(order.closeTime);
                    // Total minus `ft` minus VAT: a total of 20 with `ft` -2 and VAT 3 gives 19.
                    td.tHeader.TransactionPrice = BeeScale.getValue(order.getTotal() - ft - order.getFTVATTotal(), 1);
                    td.tHeader.TransactionVATValue = BeeScale.getValue(order.getFTVATTotal(), 1);
                    td.tHeader.TransactionTotalPrice = BeeScale.getValue(order.getTotal(), 1);
                    td.tHeader.TransactionMargin = 0D;
                    // Reported as a positive value: `ft` -2 gives 2.
                    if(ft!=0)
                        td.tHeader.TransactionDiscountValue = BeeScale.getValue(ft*-1,1);
                    else
                        td.tHeader.TransactionDiscountValue = 0D;
                    td.tHeader.FGBMemberID = getMemberID(order);
                    td.tHeader.SourceCustomerID = "";
                    td.tHeader.Agent = "tillsys";
                    td.tHeader.SaleLocation = ePOSApplication.WBO_SITE_NAME;
                    dr.tDetails = td;
                    String request = JSON.toJSONString(dr);
                    logManager.add(request);
                    try{
                        // `execute()` blocks the worker thread until the response arrives. A
                        // failure is only logged and is not retried.
                        retrofit2.Response<String> result = mApi.transactC1(addCustomHeaders(), request).execute();
                        Log.e(TAG, "result "+result+" "+result.body());
                        logManager.add("RESPONSE", result.body());
                    }catch(Exception e){
                        Log.e(TAG, "register error "+e.getMessage());
                    }
                }catch(Exception e){
                    Log.e(TAG, "ft error"+e.getMessage());
                }finally {

                    // Named after the remark's media identifier, which is "" when the remark is
                    // null.
                    logManager.logTicket("TXDETAIL-"+getMediaIdentifier(order.remark));
                }
            }

        });
    }

    /**
     * Queues one redemption for each item flagged with the voucher status, so two flagged items
     * give two requests.
     */
    public void checkVoucherUsed(final Order order){
        List<Orderitem> ois = order.orderitems;
        for(int i  = 0; i<ois.size();i++){
            Orderitem oi = ois.get(i);
            if(oi.checkStatus(Orderitem.STATUS_VOUCHER_DISC)){
                debitMostExpensiveItem(oi);
            }
        }
    }

    /**
     * Builds the till identifier from site name, store number and terminal id, then posts it from
     * the executor.
     */
    public void registerTill() {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                RegisterTillRequest r = new RegisterTillRequest();
                r.TillIdentifier = ePOSApplication.WBO_SITE_NAME +"-"+ePOSApplication.WBO_STORE_NUMBER+"-"+ePOSApplication.termID;
                TILL_ID = r.TillIdentifier;
                r.TillCategory = "TILLSYS";
                r.TillDescription = "EPOS";
                r.TillSubCategory = "FORTRESS";
                r.UniqID = ""+getUniqID();

                try{
                    logManager.start();
                    final String request = JSON.toJSONString(r);
                    logManager.add(request);
                    try{
                        Log.e(TAG, "send " +request);
                        retrofit2.Response<String> result = mApi.registerUpdateTillC1(addCustomHeaders(), request).execute();
                        RegisterTillResponse RTR = JSON.parseObject(result.body(), RegisterTillResponse.class);
                        logManager.add("RESPONSE", result.body());
                        // A null body, or a till id that is null or not numeric, throws here; the
                        // error is logged and `POS_ID` keeps its earlier value.
                        POS_ID = Integer.valueOf(RTR.tillPosID);
                    }catch(Exception e){
                        Log.e(TAG, "register error "+e.getMessage());
                    }finally {

                        logManager.logTicket("REGTILL");
                    }
                }catch(Exception e){
                    Log.e(TAG, "ft error"+e.getMessage());
                }
            }

        });
    }

    /**
     * Redeems the voucher stored on the given item. It decodes the `VoucherDetail` that
     * `handle2100` compressed into `itemType` and sends it as a single redeemed voucher with
     * amount 0. If decoding fails, `detail` is null and the first field access throws, so the
     * error is logged and nothing is sent.
     */
    public void debitMostExpensiveItem(Orderitem oi){

        mExecutorService.submit(new Runnable() {

            @Override
            public void run() {
                try{
                    DebtRequest dr = new DebtRequest();
                    VoucherDetail detail = getVoucherDetail(oi.itemType);
                    dr.action = "REDEEMVOUCHER";
                    dr.tillCode = "Tillsys Till";
                    dr.pOSID = POS_ID;
                    dr.memberID = detail.memberID;
                    dr.mediaIdentifier = detail.mediaIdentifier;
                    dr.aCN = 0;
                    dr.mediaType = getMediaType(dr.mediaIdentifier);
                    dr.amount = 0;
                    dr.operatorLogin = "tillsys";
                    dr.transRef = ""+oi.order.id;
                    dr.transDescriptionID = 0;
                    dr.transDescription = "REDEEM";
                    dr.tDetails = null;
                    dr.tRedeemedVoucher = new ArrayList<>();
                    RedeemVoucherItem rvi = new RedeemVoucherItem();
                    // `rvi` is filled from the decoded detail through `ObjectUtils.fieldCopy`, and
                    // then its quantity is fixed at 1.
                    ObjectUtils.fieldCopy(detail, rvi);
                    rvi.quantity = 1;
                    dr.tRedeemedVoucher.add(rvi);
                    String request = JSON.toJSONString(dr);
                    try{
                        retrofit2.Response<String> result = mApi.transactC1(addCustomHeaders(), request).execute();
                        Log.e(TAG, "result "+result+" "+result.body());
                    }catch(Exception e){
                        Log.e(TAG, "register error "+e.getMessage());
                    }
                }catch(Exception e){
                    Log.e(TAG, "ft error"+e.getMessage());
                }
            }

        });
    }

    /**
     * Checks the current order: `vipID` must be non-null and start with the card prefix.
     */
    private boolean hasFortressVIP(){
        Order order = ePOSApplication.getCurrentOrder();
        return order.vipID!=null&&order.getVipID().startsWith(FORTRESS_MEDIA_IDENTIFIER);
    }

    /**
     * For a linked order, it looks up the balance for the remark's media identifier without
     * resetting member data and then debits. Otherwise it starts a barcode scan through the
     * function object.
     */
    public void debitBalance(){
        if(hasFortressVIP()){
            txBalance(getMediaIdentifier(ePOSApplication.getCurrentOrder().remark), false, true);
        }else {
            FortressManagerFunction.fmf.scanBarcode(ePOSApplication.currentActivity, true, true);
        }
    }


    /**
     * Reached from the `_debitBalance` task on the worker thread. The tender total is the debited
     * amount, negative for a refund, and `sn` holds the service's transaction reference. Once the
     * order balance reaches zero, the invoice prints when receipts are on and no fiscal device is
     * present, and the order is saved; otherwise the payment UI is asked to refresh.
     */
    public void finishDebitOrRefund(double balance, String sn){
        Order order = ePOSApplication.getCurrentOrder();
        OrderTender t  = new OrderTender();
        t.payID = balanceMedia.recordID;
        t.reportGroup = balanceMedia.TotalsMediaID;
        t.name = balanceMedia.Name;
        t.orderTime = new Date();
        t.employee_id = ePOSApplication.employee.recordID;
        t.employee_name = "TILLSYS";
        t.isPercent = false;
        t.isTender = true;
        t.vendor = "FORTRESS";
        t.sn = sn;
        t.total = balance;
        t.value = 0D;
        t.termID = ePOSApplication.termID;
        t.order = order;
        order.orderTenders.add(t);
        if(order.isZeroBalance()){
            if(ePOSApplication.recieptOn)
                if(!ePOSApplication.hasFiscal)
                    HardwareManager.getHM(ePOSApplication.context).addJob(ToPrint.getToPrint(order, PrintMode.PRINT_INVOICE));
            new SaveOrderTask(order, ePOSApplication.employee, true).execute();
        }else{
            EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
        }
    }

    /**
     * Calls `BeeScale.getValue` with 1 as the second argument whatever `d` is.
     */
    private double getValue(double value, int d) {
        return BeeScale.getValue(value,1);
    }

    /**
     * Works out the amount on the calling thread, then queues the request. The entered quantity is
     * in minor units when the currency has decimals: "1250" → 12.50. With no decimals, "500" stays
     * 500. Empty or unparseable input gives 0, and then the order balance is used.
     */
    public void _debitBalance(double balance, boolean direct){
        Order order = ePOSApplication.getCurrentOrder();
        double qty = 0;
        try{
            qty = (ePOSApplication.currency.getDecimal()==0)?Double.parseDouble(ePOSApplication.qty):(Double.parseDouble(ePOSApplication.qty) / 100);
        }catch (Exception e){

        }

        if(qty==0)
            qty = order.getBalance();

        ePOSApplication.currency.getDF();

        boolean airpay = false;

        // requested amount exceeds the card balance: pay with what the card holds
        if(qty>0 && !direct && qty>balance){
            if(balance==0){
                UIManager.alertUI("Balance is Zero!", 5000);
                return;
            }
            airpay = true;
        }

        // Example: request 30 with card balance 20 gives 20; request 10 gives 10; with direct
        // auth, 30 stays 30.
        if(!airpay){
            balance = qty;
        }
        Log.e(TAG, "final balance "+balance);

        // A copy the anonymous task can capture, since `balance` is reassigned above.
        final double finalBalance = balance;
        mExecutorService.submit(new Runnable() {

            @Override
            public void run() {
                try{
                    // The current order is read again on the worker thread, so the request uses
                    // whatever order is current when the task runs.
                    Order order = ePOSApplication.getCurrentOrder();
                    // Runs before `transRef` and the header use `order.id`, so they carry the
                    // newly assigned id.
                    setOrderID();
                    DebtRequest dr = new DebtRequest();
                    dr.action = finalBalance<0?"REFUND":"DEBIT";
                    dr.tillCode = "Tillsys Till";
                    dr.pOSID = POS_ID;
                    setDRMember(order, dr);
                    // The amount is sent in whole minor units, rounded: 12.50 becomes 1250 and
                    // -7.25 becomes 725.
                    dr.amount = (int) Math.round(Math.abs(finalBalance*100));
                    dr.operatorLogin = "tillsys";
                    dr.transRef = ""+order.id;
                    dr.transDescription = finalBalance<0?"REFUND":"DEBIT";
                    // Same call-number rule as in `sendTxDetail`: refunds only, with 40000 when
                    // the number does not parse.
                    if(finalBalance<0 && order.callNo!=null&& !order.callNo.isEmpty()){
                        try{
                            dr.tref_fgb = Integer.parseInt(order.callNo);
                        }catch(Exception e){
                            dr.tref_fgb = 40000L;
                        }
                    }

                    TDetails td = new TDetails();
                    td.tHeader = new THeader();
                    td.tItems = new ArrayList<TOI>();
                    td.tPayments = new ArrayList<TPayment>();
                    List<Orderitem> oiList = order.orderitems;
                    for(int i = 0; i<oiList.size();i++){
                        try{
                            Orderitem oi = oiList.get(i);
                            TOI toi = new TOI();
                            toi.TypeOfTransaction = oi.linetotal>=0?"SALE":"REFUND";
                            toi.ProductCode = ""+oi.itemID;
                            toi.PC1 = oi.department_name;
                            toi.PC2 = oi.majorgroup_name;
                            toi.PC3 = "";
                            toi.PC4 = "";
                            toi.PC5 = "";
                            toi.PC6 = "";
                            toi.ProductDescription = oi.name;
                            toi.ProductSupplier = "";
                            toi.Quantity = Math.abs((int) oi.qty);
                            toi.UnitPrice = BeeScale.getValue(oi.price,1);
                            toi.VATValue = BeeScale.getValue(oi.getVatTotal(),1);
                            toi.TotalPrice = BeeScale.getValue(oi.linetotal -oi.getFTDisc(),1);
                            toi.LineNumber = oi.itemIndex.intValue();
                            toi.Margin = oi.linetotal>=0?1:-1;
                            toi.Currency =  ePOSApplication.currency.getCode();
                            toi.UOM = "EACH";
                            toi.ConversionFactor = 1.0D;
                            toi.Campaign = "";
                            toi.CampaignCode = "";
                            toi.SpecificDetail = "";
                            toi.DiscountValue = oi.getFTDisc();
                            toi.NoteDefinitionName = "";
                            toi.ActionType = "";
                            td.tItems.add(toi);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    List<OrderFinancial> ofs = order.orderFinancials;
                    double ft = 0;//fortress deduction;
                    for(int i = 0; i<ofs.size();i++){
                        try{
                            OrderFinancial of = ofs.get(i);
                            // Here the sign of the debited amount, not the order total, decides
                            // which financials count as the deduction.
                            if(finalBalance >0){
                                if(of.total<0)
                                    ft += of.total;
                            }else{
                                if(of.total>0)
                                    ft += of.total;
                            }
                        }catch(Exception e){
                        }
                    }
                    td.tHeader.SupplierTransactionID = ""+order.id;
                    td.tHeader.SourceSystemID = "TILLSYS";
                    td.tHeader.SourceRecordType = "Stadium";
                    td.tHeader.SourceTillIdentifier = ePOSApplication.WBO_STORE_NUMBER+"-"+ ePOSApplication.termID;
                    // Stamped with the current time, since the order has not closed yet.
                    td.tHeader.TransactionDateTime = DDDF.format(new Date());
                    td.tHeader.TransactionPrice = getValue(order.getTotal() - ft - order.getFTVATTotal(), 1);
                    td.tHeader.TransactionVATValue = getValue(order.getFTVATTotal(), 1);
                    td.tHeader.TransactionTotalPrice = getValue(order.getTotal(), 1);
                    td.tHeader.TransactionMargin = 0D;
                    if(ft!=0)
                        td.tHeader.TransactionDiscountValue = BeeScale.getValue(ft*-1,1);
                    else
                        td.tHeader.TransactionDiscountValue = 0D;
                    td.tHeader.FGBMemberID = getMemberID(order);
                    td.tHeader.SourceCustomerID = "";
                    td.tHeader.Agent = "tillsys";
                    td.tHeader.SaleLocation = ePOSApplication.WBO_SITE_NAME;
                    dr.tDetails = td;
                    dr.uniqID = getUniqID();

                    dr.transDescriptionID = finalBalance<0?30008:20008;

                    // Sent as an empty list rather than left unset.
                    dr.tRedeemedVoucher = new ArrayList<>();


                    final String request = JSON.toJSONString(dr);
                    try{
                        Log.e(TAG, "send request "+request);
                        logManager.add(finalBalance<0?"REFUND_BALANCE":"DEBIT BALANCE", request);
                        retrofit2.Response<String> result = mApi.transactC1(addCustomHeaders(), request).execute();
                        logManager.add("RESPONSE", result.body());
                        BalanceResponse BR = JSON.parseObject(result.body(), BalanceResponse.class);
                        // A non-zero error number shows the service's message and adds no tender.
                        // Only a successful reply reaches `finishDebitOrRefund`, with the returned
                        // reference as the tender's `sn`.
                        if(BR.errorNumber!=0){
                            logManager.add(BR.errorDesc);
                            UIManager.alertUI(BR.errorDesc, 5000);
                        }else {
                            finishDebitOrRefund(finalBalance, "" +BR.tref);
                        }
                    }catch(Exception e){
                        Log.e(TAG, "register error "+e.getMessage());
                    }finally {
                        // The conditional covers only the first string: a refund logs as
                        // "REFUND_BALANCE" with no identifier, while a debit logs as "DEBIT
                        // BALANCE-" plus the media identifier.
                        logManager.logTicket(finalBalance<0?"REFUND_BALANCE":"DEBIT BALANCE-"+getMediaIdentifier(order.remark));
                    }
                }catch(Exception e){
                    Log.e(TAG, "ft error"+e.getMessage());
                }
            }

        });
    }

    public void readNFC(){

    }

    private void getRemark(){

    }

    /**
     * Builds a BALANCE request with amount 0. It is always called from an executor task, which
     * runs after registration has set `TILL_ID` and, on success, `POS_ID`.
     */
    private String getBalanceRequest(String fi){
        BalanceRequest br = new BalanceRequest();
        br.action = "BALANCE";
        br.tillCode = TILL_ID;
        br.pOSID = POS_ID;
        br.mediaIdentifier = fi;
        br.aCN = 0;
        br.mediaType = getMediaType(br.mediaIdentifier);
        br.amount = 0;
        br.operatorLogin = "TILLSYS";
        br.transDescriptionID = 0;
        br.uniqID = getUniqID();
        return JSON.toJSONString(br);
    }


    /**
     * Shows progress on the caller's thread, then queues the lookup. An error number hides
     * progress and shows the error. On success it optionally stores the member data and applies
     * the loyalty discount, then optionally debits. `setMemberInfo` runs before `_debitBalance` so
     * the remark holds the fields `setDRMember` reads.
     */
    public void txBalance(final String fi, final boolean setMember,  final boolean _debitBalance){
        UIManager.showProgressTextInUI("Processing...");
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try{
                    final String request = getBalanceRequest(fi);
                    logManager.add(true, "BALANCE", "REQUEST", request);
                    retrofit2.Response<String> result = mApi.transactC1(addCustomHeaders(), request).execute();
                    BalanceResponse BR = JSON.parseObject(result.body(), BalanceResponse.class);
                    logManager.add("RESPONSE", result.body());
                    if(BR.errorNumber!=0){
                        UIManager.hideProgressTextInUI();
                        UIManager.alertUI(BR.errorDesc, 5000);
                        logManager.logTicket("BALANCE-" + fi);
                        return;
                    }
                    logManager.logTicket("BALANCE-" + fi);
                    UIManager.hideProgressTextInUI();
                    if(setMember) {
                        setMemberInfo(fi, BR);
                        // Applied only when the response lists no vouchers and a loyalty discount
                        // exists. The discount level replaces the shared discount's amount, and
                        // nothing is added unless that amount is above 0.
                        if(BR.voucherCount==0&&orderDiscount!=null) {
                            try {
                                orderDiscount.Amount = BeeScale.getValue(Double.valueOf(BR.discountLevel));
                                if (orderDiscount.Amount > 0) {
                                    addOrderDiscount(fi, orderDiscount, BR.memberID);
                                    EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if(_debitBalance) {
                        double totalBalance = 0;
                        try {
                            // The balance arrives in minor units: "2500" → 25.00. An unparseable
                            // value leaves 0, so a positive non-direct request will hit the
                            // zero-balance alert.
                            totalBalance = Double.parseDouble(BR.totalBalance) / 100;
                        } catch (Exception e) {
                        }
                        // Runs on the worker thread. The debit task it queues runs after this task
                        // ends.
                        _debitBalance(totalBalance, BR.isDirectAuthEnabled == 1);
                    }
                }catch (Exception e){
                    Log.e(TAG, "balance error " + e.getMessage());
                    UIManager.hideProgressTextInUI();
                }
            }
        });
    }

    /**
     * Applies each listed voucher through `addOIDisc52`, then posts one UI refresh even when the
     * list is null.
     */
    private void handleVoucher(BalanceRequest br, BalanceResponse resp, java.util.List<VoucherList> vl){
        if(vl!=null) {
            for (int i = 0; i < vl.size(); i++) {
                VoucherList v = vl.get(i);
                addOIDisc52(br.mediaIdentifier,resp, v );
            }
        }
        EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
    }


    /**
     * Reverses the encoding `handle2100` stores in `itemType`: it gunzips, then parses the JSON.
     * It returns null if either step fails.
     */
    private VoucherDetail getVoucherDetail(String itemtype){
        VoucherDetail detail = null;
        try{
            detail = JSON.parseObject(ZipString.ungzip(itemtype), VoucherDetail.class);
        }catch(Exception e){
            e.printStackTrace();
        }
        return detail;
    }


    /**
     * The voucher's product code is parsed as a Long, and a non-numeric code throws to the caller.
     * Discount record 2100 becomes an item-level voucher through `handle2100`. Any other discount
     * is added as an order-level financial.
     */
    public void addOIDisc52(String fi, BalanceResponse res, VoucherList VL) {
        if(VL==null) return;
        Discount discount = DataSource.getDiscount(new Long(VL.productCode));
        if (discount != null) {
            if(discount.recordID.longValue()==2100L){
                handle2100(discount, fi, res, VL);
            }else {
                addOrderDiscount("", discount, res.memberID);
            }
        } else {
            UIManager.alert("Discount not found!", 5000);
        }
    }

    // applies the voucher discount to the most expensive price-prefixed item, once per media identifier
    private void handle2100(Discount discount, String fi, BalanceResponse res, VoucherList VL){
        // Items with no PLU, or whose PLU is not price-prefixed, are skipped. An item that already
        // has this discount ends the method if its stored voucher has the same media identifier;
        // otherwise it is not a candidate. All other items have their line totals refreshed, and
        // the largest total wins, with ties keeping the earlier item.
        Order order = ePOSApplication.getCurrentOrder();
        List<Orderitem> ois = order.orderitems;
        Orderitem mostExpensiveItem = null;
        for(int i = 0; i<ois.size();i++){
            Orderitem oi = ois.get(i);
            PLU plu = DataSource.getItem(oi.itemID);
            if(plu==null||!plu.prefixIsPrice)continue;
            if(oi.discID == discount.recordID.longValue()) {
                VoucherDetail voucherDetail = getVoucherDetail(oi.itemType);
                if(voucherDetail!=null) {
                    if (voucherDetail.mediaIdentifier != null && voucherDetail.mediaIdentifier.equalsIgnoreCase(fi)) {
                        return;
                    }
                }
            }else {
                oi.updateLineTotal();
                if(mostExpensiveItem == null || mostExpensiveItem.linetotal<oi.linetotal){
                    mostExpensiveItem = oi;
                }
            }
        }
        if(mostExpensiveItem==null)return;
        mostExpensiveItem.discID = discount.recordID;
        mostExpensiveItem.discName = discount.Name;
        // Sets both remarks to the member id alone, replacing the colon-separated remark written
        // by `setMemberInfo`.
        order.remark = mostExpensiveItem.remark = res.memberID;
        VoucherDetail detail = new VoucherDetail();
        ObjectUtils.fieldCopy(VL, detail);
        detail.mediaIdentifier = fi;
        // Stored compressed so `getVoucherDetail` can read it back here and in
        // `debitMostExpensiveItem`.
        mostExpensiveItem.itemType = ZipString.gzip(JSON.toJSONString(detail));
        // Percentage off the line, as a negative value: qty 2, price 5.00 and amount 10 give
        // -1.00.
        mostExpensiveItem.discAmount = BeeScale.getValue((mostExpensiveItem.qty*mostExpensiveItem.price*discount.Amount)/100*-1);
        // This is the flag `checkVoucherUsed` looks for before queuing a redemption.
        mostExpensiveItem.setStatus(Orderitem.STATUS_VOUCHER_DISC, true);
        mostExpensiveItem.updateLineTotal();

    }

    /**
     * The remark becomes media:member:acn:balance:mediaType, e.g. "ABC123:M1:7:2500:1".
     * `setDRMember` reads the first three fields, and `getMemberID` reads the second.
     */
    private void setMemberInfo(String fi, BalanceResponse BR){
        Order order = ePOSApplication.getCurrentOrder();
        order.vipID = FORTRESS_MEDIA_IDENTIFIER+fi;
        order.remark = fi+":"+BR.memberID+":"+BR.acn+":"+BR.totalBalance+":"+BR.mediaType;
    }

    /**
     * Adds a loyalty-type order financial with total 0, then lets `calcTotal` work out its total
     * against the order. The order's financial list is created if it is null. Any error is logged
     * and the order is left without the financial.
     */
    public void addOrderDiscount(final String fi, final Discount d, final String rem){
        try{
            Order order = ePOSApplication.getCurrentOrder();
            OrderFinancial of = new OrderFinancial();
            // One assignment sets both the report group and the pay id to the discount's record
            // id.
            of.reportGroup = of.payID = d.recordID;
            of.value = d.Amount;
            of.name = d.Name;
            of.isTender = false;
            of.isPercent = d.Percent;
            of.orderTime = new Date();
            of.termID = ePOSApplication.termID;
            of.type = OrderFinancial.FINANCIAL_FORTRESS;
            of.order = order;
            of.value = d.Amount;
            // This final name adds the amount with a percent sign, e.g. a discount amount of 5.0
            // gives a name ending in "5.0%".
            of.name = d.Name+" "+d.Amount+"%";
            if(order.orderFinancials==null)
                order.orderFinancials = new ArrayList<>();
            of.total = 0D;
            order.orderFinancials.add(of);
            of.employee_id = ePOSApplication.employee.recordID;
            of.employee_name = ePOSApplication.employee.FirstName+" "+ePOSApplication.employee.LastName;
            of.orderTime = new Date();
            of.vendor = "FORTRESS";
            of.calcTotal(order);
        }catch(Exception e){
            Log.e("HKHK", "add discount error "+e.getMessage());
        }
        Log.e("HKHK", "discunt added");
    }
}
