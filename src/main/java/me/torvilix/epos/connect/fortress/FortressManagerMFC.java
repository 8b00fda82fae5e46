/*
 * Links the till's current order to a remote Fortress member service over an HTTP API built from
 * saved settings. A balance lookup by scanned barcode stores member details on the current order
 * and then adds either an order-level percentage discount or the member's vouchers. When an order
 * closes, it reports the transaction details and redeems each voucher applied to an item. Every
 * network call runs on one single-thread executor, so requests go out one at a time in the order
 * they were submitted. TILL_ID and POS_ID come from till registration and are read by later
 * requests. The colon-separated order remark written by setMemberInfo is parsed again by the
 * helpers that build requests.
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
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Discount;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.event.OrderCloseEvent;
import me.torvilix.epos.service.db.DBService;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.PaymentFinishOrderUIUpdateEvent;
import me.torvilix.epos.utils.ZipString;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class FortressManagerMFC {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static FortressManagerMFC instance;
    /**
     * Root folder on external storage where LogManager writes its request and response tickets.
     */
    private static final String WORKING_FOLDER = Environment.getExternalStorageDirectory() + "/fortress/";

    public CardReader cardReader;

    /**
     * Prefix that setMemberInfo puts before the barcode in order.vipID; hasFortressVIP looks for
     * it to decide whether a closing order belongs to a member.
     */
    public String FORTRESS_MEDIA_IDENTIFIER = "FMI:";
    String TAG = "FTFT";
    /**
     * Set by the registration task to site-store-terminal. Requests built before that task has run
     * carry an empty till code.
     */
    public String TILL_ID = "";
    /**
     * Filled from the tillPosID in the registration response. It stays 0 if registration fails or
     * its response cannot be parsed.
     */
    public int POS_ID = 0;
    /**
     * Discount record 52, loaded in the constructor. Its Amount is overwritten with the member's
     * discount level on each balance lookup that has no vouchers, so this one object is shared
     * across orders.
     */
    Discount orderDiscount = null;
    Discount itemDiscount = null;
    /**
     * While this is null, no tender counts as ECASH, so hasECASH returns false and every payment
     * line uses the tender's own name.
     */
    Media balanceMedia = null;

    DateFormat DF = new SimpleDateFormat("yyyy-MM-dd");
    DateFormat DF2 = new SimpleDateFormat("HH:mm:ss");
    /**
     * Produces the ISO-style local timestamp sent as the transaction header's TransactionDateTime.
     */
    DateFormat DDDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    private final List<String> plus = new ArrayList<>();

    public LogManager logManager;

    /**
     * A single worker thread means registration, balance, transaction-detail and redeem tasks
     * never overlap and run strictly in submission order.
     */
    ExecutorService mExecutorService;

    /**
     * The steps run in an order that matters. The executor and the API client must exist before
     * registerTill submits its task. If any step throws, the remaining steps are skipped,
     * including EventBus registration, and the error is only logged.
     */
    public FortressManagerMFC() {
        super();
        try {
            logManager = new LogManager(WORKING_FOLDER);
            mExecutorService = Executors.newSingleThreadExecutor();
            // Base URL and credentials come from SettingUtils, with built-in defaults when the
            // settings are absent.
            mApi = FTApiHelper.getInstance("http://" + SettingUtils.getInstance().getSetting("FTSERVERIP", "203.0.113.10") + "/",
                    SettingUtils.getInstance().getSetting("FTUSER", "YOUR_FT_USER"),
                    SettingUtils.getInstance().getSetting("FTPASSWORD", "YOUR_FT_PASSWORD")).createService(FTAPI.class);
            orderDiscount = (Discount) DAO.getInstance().
                    getDao(Discount.class).queryForId(52L);
            // Queued first on the executor, so it completes before any balance or transaction task
            // submitted after construction.
            registerTill();

            // Registration is what delivers OrderCloseEvent to onOrderClose.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            Log.e(TAG, "error init "+e.getMessage());
        }
    }


    /**
     * Returns the milliseconds elapsed since midnight at the start of the previous day, so the
     * value lies between about 86,400,000 and 172,800,000 and fits in an int. At 10:00 today it is
     * 34 hours, which is 122,400,000.
     */
    public int getUniqID() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long from = c.getTimeInMillis();
        long to = System.currentTimeMillis();
        int uniqID = (int)(to - from);
        return uniqID;
    }

    /**
     * Not synchronized, so it relies on being called from threads that do not race on first
     * creation.
     */
    public static FortressManagerMFC getInstance() {
        if (instance == null)
            instance = new FortressManagerMFC();
        return instance;
    }

    private void setOrderID() {
        Order order = ePOSApplication.getCurrentOrder();

        if (ePOSApplication.IS_SERVER) {
            try {
                order.id = (Long) DBService.getInstance()
                        .execute(DBServiceType.NEW_ORDER_ID, null);
            } catch (Exception e) { }
        } else {
            try {
                order.id = WSClient.getInstance()
                        .execClient("ORDER_ONLY_UPDATE", order, Long.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new map is built for each request, carrying only a JSON content type.
     */
    private Map<String, String> addCustomHeaders() {
        Map<String, String> customHeaderMap = new HashMap<>();
        customHeaderMap.put("Content-Type","application/json");
        return customHeaderMap;
    }

    @Subscribe
    public void onOrderClose(OrderCloseEvent orderCloseEvent) {
        if (!hasFortressVIP()) return;
        sendTxDetail(orderCloseEvent.getOrder());
        checkVoucherUsed(orderCloseEvent.getOrder());
    }


    /**
     * Identifiers longer than 10 characters are type 2 and all others are type 1. For example, a
     * 12-character barcode gives 2 and an 8-character one gives 1. A null identifier throws.
     */
    private int getMediaType(String mediaIdentifier) {
        return mediaIdentifier.length() > 10?2:1;
    }

    /**
     * Returns the text before the first colon of the remark, so "ABC:77:3" gives "ABC". A null
     * remark is caught and gives an empty string.
     */
    private String getMediaIdentifier(String remark) {
        try {
            return remark.split(":")[0];
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * Takes the second colon-separated field of the remark, which setMemberInfo fills with the
     * member ID. A null remark or one with no colon falls back to "MEMBERIDNOTFOUND".
     */
    private String getMemberID(Order order) {
        try {
            Log.e(TAG, "order remark is "+order.remark);
            String memberID =  order.remark.split(":")[1];
            Log.e(TAG, "memberid "+memberID);
            return memberID;
        } catch (Exception e) { }
            return "MEMBERIDNOTFOUND";
    }

    /**
     * Copies the member ID (field 1), the media identifier (field 0) and the account number (field
     * 2) from the remark into the request. Field 1 is read first, so a remark without a colon
     * leaves every field at its default. A missing or non-numeric account number becomes 0.
     */
    private void setDRMember(Order order, DebtRequest debtRequest) {
        try {
            debtRequest.memberID =  order.remark.split(":")[1];
            debtRequest.mediaIdentifier =  order.remark.split(":")[0];
            try {
                debtRequest.aCN =  Integer.parseInt(order.remark.split(":")[2]);
            } catch (Exception ee) {
                debtRequest.aCN = 0;
            }
            debtRequest.mediaType = getMediaType(debtRequest.mediaIdentifier);
        } catch (Exception e) { }
    }

    /**
     * Shows the voucher list and applies each entry in list order, then asks the payment screen to
     * refresh. An empty list still shows and refreshes but changes nothing. A null list only
     * raises an alert.
     */
    public void handleVoucher(String barcode, BalanceResponse brr, List<VoucherList> vouchers) {
        if (vouchers != null) {
            UIManager.showItems("Vouchers", vouchers);
            for (int i = 0; i < vouchers.size(); i++) {
                VoucherList item = vouchers.get(i);
                addOIDisc52(barcode, brr, item);
            }
            EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
        } else {
            UIManager.alert("No Voucher!", 5000);
        }
    }

    /**
     * The voucher's productCode is parsed as a discount record ID, and a non-numeric code throws
     * to the caller. Record 2100 is applied to a single item; any other discount is added to the
     * whole order.
     */
    public void addOIDisc52(String mediaID, BalanceResponse brr, VoucherList item) {
        if (item == null) return;
        Discount discount = DataSource.getDiscount(Long.valueOf(item.productCode));
        if (discount != null) {
            if (discount.recordID == 2100L) {
                handle2100(discount, mediaID, brr, item);
            } else {
                addOrderDiscount(discount);
            }
        } else {
            UIManager.alert("Discount not found!", 5000);
        }
    }

    /**
     * Applies the voucher to the priced-by-prefix item with the highest line total that does not
     * already carry this discount; on a tie the earlier item wins. If an item already carries this
     * discount from the same media identifier (compared ignoring case), it returns without
     * changes, so a repeated lookup does not stack the voucher.
     */
    private void handle2100(Discount discount, String mediaID,
                            BalanceResponse brr, VoucherList item) {

        List<Orderitem> items = ePOSApplication.getCurrentOrder().orderitems;
        Orderitem targetOI = null;
        for (int i = 0; i < items.size(); i++) {
            Orderitem oi = items.get(i);
            PLU plu = DataSource.getItem(oi.itemID);
            // Items with no PLU, or whose PLU is not priced by prefix, can be neither the target
            // nor the duplicate check.
            if (plu == null || !plu.prefixIsPrice) continue;
            if (oi.discID == discount.recordID.longValue()) {
                VoucherDetail old = getVoucherDetail(oi.itemType);
                if (old != null && old.mediaIdentifier != null &&
                        old.mediaIdentifier.equalsIgnoreCase(mediaID)) {
                    // voucher already applied for this media
                    return;
                }
            } else {
                // Line totals are recomputed before comparing so that the choice of target uses
                // current values.
                oi.updateLineTotal();
                if (targetOI == null || targetOI.linetotal < oi.linetotal) {
                    targetOI = oi;
                }
            }
        }
        if (targetOI == null) return;

        targetOI.discID = discount.recordID;
        targetOI.discName = discount.Name;
        // The member ID is kept on the item's remark.
        targetOI.remark = brr.memberID;
        VoucherDetail voucherDetail = new VoucherDetail();
        ObjectUtils.fieldCopy(item, voucherDetail);
        voucherDetail.mediaIdentifier = mediaID;
        // The voucher and its media identifier are stored as gzip-compressed JSON in itemType.
        // getVoucherDetail reads them back for the duplicate check and for the redeem request.
        targetOI.itemType = ZipString.gzip(JSON.toJSONString(voucherDetail));
        // The discount is a percentage of quantity times price, made negative. For example, qty 2,
        // price 5.00 and Amount 20 give 2*5*20/100*-1 = -2.00.
        targetOI.discAmount = BeeScale.getValue(targetOI.qty * targetOI.price * discount.Amount / 100 * -1);
        // This flag is what checkVoucherUsed looks for at order close to send a redeem.
        targetOI.setStatus(Orderitem.STATUS_VOUCHER_DISC, true);
        targetOI.updateLineTotal();
    }

    private void setQRMember(Order order, BalanceRequest balanceRequest) {
        try {
            balanceRequest.mediaIdentifier =  order.remark.split(":")[0];
            balanceRequest.mediaType = getMediaType(balanceRequest.mediaIdentifier);
        } catch (Exception e) { }
    }

    /**
     * True when any tender's payID matches the balance media record. A null tender list throws.
     */
    private boolean hasECASH(Order order) {
        List<OrderTender> tender = order.orderTenders;
        for (int i = 0; i < tender.size(); i++) {
            if (balanceMedia != null && Objects.equals(tender.get(i).payID, balanceMedia.recordID)) return true;
        }
        return false;
    }
    /**
     * Builds a TRANSACTIONDETAILS request from the order and posts it on the executor. Every
     * failure is logged, and a log ticket is written in the finally block whether or not the
     * request was sent.
     */
    public void sendTxDetail(Order order) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    logManager.start();
                    // The order total is converted to whole cents, so 12.34 becomes 1234. A
                    // negative total marks a refund.
                    int total = (int) Math.round(order.getTotal()*100);
                    String transRef;
                    // An order without an id uses getUniqID as its reference.
                    if (order.id == null) {
                        transRef = "" + getUniqID();
                    } else {
                        transRef = "" + order.id;
                    }

                    DebtRequest dr = new DebtRequest();
                    dr.action = "TRANSACTIONDETAILS";
                    dr.tillCode = TILL_ID;
                    dr.pOSID = POS_ID;
                    setDRMember(order, dr);
                    dr.amount = Math.abs(total);
                    dr.operatorLogin = "bleep";
                    dr.transRef = transRef + "";
                    // ECASH orders use 30008 for a refund and 20008 for a sale; all other orders
                    // use 20057.
                    if (hasECASH(order))
                        dr.transDescriptionID = total<0?30008:20008;
                    else
                        dr.transDescriptionID = 20057;
                    // For refunds with a call number, the call number is sent as tref_fgb, and a
                    // non-numeric one becomes 40000.
                    if (total < 0 && order.callNo != null && !order.callNo.isEmpty()) {
                        try {
                            dr.tref_fgb = Integer.parseInt(order.callNo);
                        } catch (Exception e) {
                            dr.tref_fgb = 40000;
                        }
                    }
                    dr.transDescription = total < 0? "REFUND" : "DEBIT";
                    dr.uniqID = getUniqID();
                    TDetails tDetails = new TDetails();
                    tDetails.tHeader = new THeader();
                    tDetails.tItems = new ArrayList<>();
                    tDetails.tPayments = new ArrayList<>();
                    List<Orderitem> items = order.orderitems;
                    for (int i = 0; i < items.size(); i++) {
                        // Each item is mapped inside its own try, so one bad line is skipped
                        // rather than dropping the whole request.
                        try {
                            Orderitem oi = items.get(i);
                            TOI toi = new TOI();
                            // A line with a negative total is reported as a refund with Margin -1;
                            // all others are a sale with Margin 1.
                            toi.TypeOfTransaction = oi.linetotal>=0?"SALE":"REFUND";
                            toi.ProductCode = oi.itemID + "";
                            toi.PC1 = oi.department_name;
                            toi.PC2 = oi.majorgroup_name;
                            toi.PC3 = "";
                            toi.PC4 = "";
                            toi.PC5 = "";
                            toi.PC6 = "";
                            toi.ProductDescription = oi.name;
                            toi.ProductSupplier = "";
                            // The quantity is cut to a whole number and made positive, so -2.5 is
                            // sent as 2.
                            toi.Quantity = Math.abs((int) oi.qty);
                            toi.UnitPrice = getValue(oi.price, 1);
                            toi.VATValue = getValue(oi.getVatTotal(), 1);
                            // The line's Fortress discount is taken off the line total and also
                            // reported separately as DiscountValue.
                            toi.TotalPrice = getValue(oi.linetotal - oi.getFTDisc(), 1);
                            toi.LineNumber = oi.itemIndex.intValue();
                            toi.Margin = oi.linetotal >= 0 ? 1 : -1;
                            toi.Currency = ePOSApplication.currency.getCode();
                            toi.UOM = "EACH";
                            toi.ConversionFactor = 1.0;
                            toi.Campaign = "";
                            toi.CampaignCode = "";
                            toi.SpecificDetail = "";
                            toi.DiscountValue = oi.getFTDisc();
                            toi.NoteDefinitionName = "";
                            toi.ActionType = "";
                            tDetails.tItems.add(toi);
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }

                    List<OrderTender> tenders = order.orderTenders;
                    for (int i = 0; i < tenders.size(); i++) {
                        try {
                            OrderTender ot = tenders.get(i);
                            TPayment tp = new TPayment();
                            // Payment lines reference order.id, while the header uses transRef,
                            // which falls back to getUniqID when the id is null.
                            tp.SupplierTransactionID = "" + order.id;
                            tp.SourceSystemID = "BLEEP";
                            tp.Amount = ot.total.floatValue();
                            tp.Currency = ePOSApplication.currency.getCode();
                            tp.PaymentLineNumber = i + 1;
                            // ECASH payments use the tender's serial number as the Fortress
                            // reference; other tenders send an empty reference.
                            if (balanceMedia != null && Objects.equals(ot.payID, balanceMedia.recordID)) {
                                tp.PaymentMethod = "ECASH";
                                tp.FGBMemberID = getMemberID(order);
                                tp.FGBTransRef = ot.sn;
                            } else {
                                tp.PaymentMethod = ot.name;
                                tp.FGBMemberID = getMemberID(order);
                                tp.FGBTransRef = "";
                            }
                            tp.CreditCardType = "";
                            tDetails.tPayments.add(tp);
                        } catch (Exception e) {}
                    }
                    // vtotal sums only the financials whose sign is opposite to the order total.
                    // For example, a total of 50 with financials of -5 and +2 gives vtotal -5.
                    List<OrderFinancial> fins = order.orderFinancials;
                    double vtotal = 0;
                    for (int i = 0; i < fins.size(); i++) {
                        try {
                            OrderFinancial of = fins.get(i);

                            if (order.getTotal() > 0 && of.total < 0)
                                vtotal = vtotal + of.total;
                            else if (order.getTotal() <= 0 && of.total > 0)
                                vtotal = vtotal + of.total;
                        } catch (Exception ee) {

                        }
                    }

                    tDetails.tHeader.SupplierTransactionID = transRef;
                    tDetails.tHeader.SourceSystemID = "BLEEP";
                    tDetails.tHeader.SourceRecordType = "Stadium";
                    tDetails.tHeader.SourceTillIdentifier = ePOSApplication.WBO_STORE_NUMBER + "-" + ePOSApplication.termID;
                    tDetails.tHeader.TransactionDateTime = DDDF.format(order.closeTime);
                    // The discount total is added back and VAT removed, so the header price is the
                    // pre-discount net amount. With the example above it is 55 minus VAT, and
                    // TransactionDiscountValue becomes 5.
                    tDetails.tHeader.TransactionPrice = BeeScale.getValue(order.getTotal()-vtotal-order.getFTVATTotal(), 1);
                    tDetails.tHeader.TransactionVATValue = BeeScale.getValue(order.getFTVATTotal(), 1);
                    tDetails.tHeader.TransactionTotalPrice = BeeScale.getValue(order.getTotal(), 1);
                    tDetails.tHeader.TransactionMargin = 0.0;
                    if (vtotal != 0)
                        tDetails.tHeader.TransactionDiscountValue = BeeScale.getValue(vtotal*-1, 1);
                    else
                        tDetails.tHeader.TransactionDiscountValue = 0.0;
                    tDetails.tHeader.FGBMemberID = getMemberID(order);
                    tDetails.tHeader.SourceCustomerID = "";
                    tDetails.tHeader.Agent = "bleep";
                    tDetails.tHeader.SaleLocation = ePOSApplication.WBO_SITE_NAME;
                    dr.tDetails = tDetails;

                    // The request is logged before sending, so it appears in the ticket even when
                    // the call fails.
                    String drs = JSON.toJSONString(dr);
                    logManager.add(drs);

                    try {
                        Response response = mApi.transactC1(addCustomHeaders(), drs).execute();
                        Log.e(TAG, "result "+response + " " + (String) response.body());
                        logManager.add("RESPONSE", (String) response.body());

                    } catch (Exception e) {
                        Log.e(TAG, "register error " + e.getMessage());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "ft error"+e.getMessage());
                } finally {
                    // The ticket name carries the media identifier, or nothing if the remark
                    // cannot be parsed.
                    logManager.logTicket("TXDETAIL-" + getMediaIdentifier(order.remark));
                }
            }
        });
    }

    /**
     * Sends one redeem request for each item flagged as voucher-discounted; items without the flag
     * are ignored.
     */
    public void checkVoucherUsed(Order order) {
        List<Orderitem> items = order.orderitems;
        for (int i = 0; i < items.size(); i++) {
            Orderitem oi = items.get(i);
            if (oi.checkStatus(Orderitem.STATUS_VOUCHER_DISC)) {
                debitMostExpensiveItem(oi);
            }
        }
    }

    /**
     * Builds the till identifier as site-store-terminal and stores it in TILL_ID before sending,
     * so TILL_ID is set even if the call fails. POS_ID changes only when the response parses and
     * tillPosID is numeric.
     */
    public void registerTill() {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                RegisterTillRequest r = new RegisterTillRequest();
                TILL_ID = r.TillIdentifier = ePOSApplication.WBO_SITE_NAME + "-" +
                        ePOSApplication.WBO_STORE_NUMBER + "-" + ePOSApplication.termID;
                r.TillCategory = "BLEEP";
                r.TillDescription = "EPOS";
                r.TillSubCategory = "FORTRESS";
                r.UniqID = getUniqID() + "";

                try {
                    logManager.start();
                    String ss = JSON.toJSONString(r);
                    logManager.add(ss);
                    try {
                        Log.e(TAG, "send " + ss);
                        Response response = mApi.registerUpdateTillC1(addCustomHeaders(), ss).execute();
                        // A null or non-JSON body throws here, and the exception is logged by the
                        // inner catch. The finally block still writes the REGTILL ticket.
                        RegisterTillResponse rtr = JSON.parseObject((String) response.body(), RegisterTillResponse.class);
                        logManager.add("RESPONSE", (String) response.body());
                        POS_ID = Integer.valueOf(rtr.tillPosID);
                    } catch (Exception e) {
                        Log.e(TAG, "register error " + e.getMessage());
                    } finally {
                        logManager.logTicket("REGTILL");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "ft error"+e.getMessage());
                }
            }
        });
    }

    /**
     * Sends a REDEEMVOUCHER request for one voucher-discounted item, rebuilt from the voucher data
     * stored in the item's itemType. If that data cannot be read, the null detail throws and
     * nothing is sent. The response is not inspected or logged.
     */
    public void debitMostExpensiveItem(Orderitem oi) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
            try {
                DebtRequest dr = new DebtRequest();
                VoucherDetail voucherDetail = getVoucherDetail(oi.itemType);
                dr.action = "REDEEMVOUCHER";
                dr.tillCode = TILL_ID;
                dr.pOSID = POS_ID;
                dr.memberID = voucherDetail.memberID;
                dr.mediaIdentifier = voucherDetail.mediaIdentifier;
                dr.aCN = 0;
                dr.mediaType = getMediaType(dr.mediaIdentifier);
                dr.amount = 0;
                dr.operatorLogin = "bleep";
                // The reference is the id of the item's order at the time the task runs.
                dr.transRef = oi.order.id + "";
                dr.transDescriptionID = 0L;
                dr.transDescription = "REDEEM";

                dr.tDetails = null;

                dr.tRedeemedVoucher = new ArrayList<>();
                RedeemVoucherItem rvi = new RedeemVoucherItem();
                // Fields are copied from the stored voucher detail onto the redeem line by
                // matching names, and the quantity is then fixed at one.
                ObjectUtils.fieldCopy(voucherDetail, rvi);
                rvi.quantity = 1;
                dr.tRedeemedVoucher.add(rvi);
                String ss = JSON.toJSONString(dr);
                try {
                    mApi.transactC1(addCustomHeaders(), ss).execute();
                } catch (Exception e) {
                    Log.e(TAG, "register error " + e.getMessage());
                }

            } catch (Exception e) {
                Log.e(TAG, "ft error"+e.getMessage());
            }
            }
        });
    }

    /**
     * True only when the current order's vipID starts with the Fortress prefix written by
     * setMemberInfo.
     */
    private boolean hasFortressVIP() {
        Order order = ePOSApplication.getCurrentOrder();
        if (order.vipID != null && order.getVipID().startsWith(FORTRESS_MEDIA_IDENTIFIER)) {
            return true;
        }
        return false;
    }

    /**
     * Every amount in the transaction details passes through this helper into BeeScale.getValue
     * with scale argument 1.
     */
    private double getValue(double value, int tax) {
        return BeeScale.getValue(value, 1);
    }

    /**
     * Builds a BALANCE request for the barcode, with a zero amount and account number and the
     * current till and POS IDs.
     */
    private String getBalanceRequest(String barcode) {
        BalanceRequest br = new BalanceRequest();
        br.action = "BALANCE";
        br.tillCode = TILL_ID;
        br.pOSID = POS_ID;
        br.mediaIdentifier = barcode;
        br.aCN = 0;
        br.mediaType = getMediaType(barcode);
        br.amount = 0;
        br.operatorLogin = "BLEEP";
        br.transDescriptionID = 0;
        br.uniqID = getUniqID();
        return JSON.toJSONString(br);
    }

    /**
     * Shows a progress message on the caller's thread and then runs the lookup on the executor.
     * Member and discount changes happen only when setMember is true, and every UI change is
     * posted back through runUI.
     */
    public void txBalance(String barcode, boolean setMember, boolean handleVoucher) {
        UIManager.showProgressTextInUI("Processing...");

        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String message = getBalanceRequest(barcode);
                    logManager.add(true, "BALANCE", "REQUEST", message);
                    Response response = mApi.transactC1(addCustomHeaders(), message).execute();
                    final BalanceResponse brr = JSON.parseObject((String) response.body(), BalanceResponse.class);
                    logManager.add("RESPONSE", (String) response.body());
                    // A non-zero error number from the service ends the lookup after hiding
                    // progress, showing its description and writing the ticket.
                    if (brr.errorNumber != 0) {
                        UIManager.hideProgressTextInUI();
                        UIManager.alertUI(brr.errorDesc, 5000);
                        logManager.logTicket("BALANCE-" + barcode);
                        return;
                    }
                    logManager.logTicket("BALANCE-" + barcode);
                    UIManager.hideProgressTextInUI();

                    if (setMember) {
                        UIManager.runUI(new Runnable() {
                            @Override
                            public void run() {
                                setMemberInfo(barcode, brr);
                            }
                        });
                        // With no vouchers, the member's discountLevel becomes the percentage of
                        // the shared discount 52, which is added only when above zero. A
                        // non-numeric level is caught and no discount is added.
                        if (brr.voucherCount == 0) {
                            UIManager.runUI(new Runnable() {
                                @Override
                                public void run() {
                                    if (orderDiscount != null) {
                                        try {
                                            orderDiscount.Amount = BeeScale.getValue(Double.valueOf(brr.discountLevel));
                                            if (orderDiscount.Amount > 0) {
                                                addOrderDiscount(orderDiscount);
                                                EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            return;
                        }

                        ePOSApplication.getCurrentOrder();
                        // Vouchers are applied from voucherList; voucherCount is used only to
                        // choose between this path and the discount-level path.
                        final List<VoucherList> vouchers = brr.voucherList;

                        UIManager.runUI(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    handleVoucher(barcode, brr, vouchers);
                                    Log.e("HKHK", "add discount");
                                } catch (Exception e) {
                                    Log.e("HKHK", "error is " + e.getMessage());
                                }

                            }

                        });
                    }
                } catch (Exception e) {
                    Log.e(TAG, "balance error " + e.getMessage());
                    UIManager.hideProgressTextInUI();
                    UIManager.alertUI("Balance request failed", 5000);
                }
            }
        });
    }

    /**
     * Reverses the compression done in handle2100 and returns null if itemType is missing or
     * cannot be decoded.
     */
    private VoucherDetail getVoucherDetail(String itemType) {
        VoucherDetail vd = null;
        try {
            vd =  JSON.parseObject(ZipString.ungzip(itemType), VoucherDetail.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vd;
    }

    /**
     * Marks the current order as a member order and stores
     * barcode:memberID:acn:totalBalance:mediaType in the remark. getMemberID, getMediaIdentifier
     * and setDRMember rely on these field positions.
     */
    private void setMemberInfo(String barcode, BalanceResponse brr) {
        Order order = ePOSApplication.getCurrentOrder();
        order.vipID = FORTRESS_MEDIA_IDENTIFIER + barcode;
        order.remark = barcode + ":" + brr.memberID + ":" + brr.acn + ":" + brr.totalBalance + ":" + brr.mediaType;
    }

    /**
     * Adds the discount as a non-tender Fortress financial on the current order, creating the list
     * if needed. Its total starts at 0 and is then computed by calcTotal. The name shows the
     * amount with a percent sign, so an Amount of 10.0 on a discount named "Member" gives "Member
     * 10.0%". Errors are only logged.
     */
    public void addOrderDiscount(Discount discount) {
        try {
            Order order = ePOSApplication.getCurrentOrder();

            OrderFinancial discountOrder = new OrderFinancial();
            discountOrder.payID = discount.recordID;
            discountOrder.reportGroup = discount.recordID;
            discountOrder.value = discount.Amount;
            discountOrder.name = discount.Name;
            discountOrder.isTender = false;
            discountOrder.isPercent = discount.Percent;
            discountOrder.orderTime = new Date();
            discountOrder.termID = ePOSApplication.termID;
            discountOrder.type = OrderFinancial.FINANCIAL_FORTRESS;

            discountOrder.order = order;

            discountOrder.value = discount.Amount;
            discountOrder.name = discount.Name + " " + discount.Amount + "%";
            if (order.orderFinancials == null) {
                order.orderFinancials = new ArrayList<>();
            }
            discountOrder.total = 0d;
            order.orderFinancials.add(discountOrder);
            discountOrder.employee_id = ePOSApplication.employee.recordID;
            discountOrder.employee_name = ePOSApplication.employee.FirstName + " " + ePOSApplication.employee.LastName;
            discountOrder.orderTime = new Date();
            discountOrder.vendor = "FORTRESS";
            discountOrder.calcTotal(order);
        } catch (Exception e) {
            Log.e("HKHK", "add discount error "+e.getMessage());
        }

        Log.e("HKHK", "discunt added");


    }

    public void readNFC() {

    }
    /**
     * Instance field initializers run before the constructor body, so this null is replaced by the
     * client the constructor creates.
     */
    private FTAPI mApi = null;
}
