/*
 * Connects the point of sale to a remote loyalty and payment API, with all network calls run on
 * one background thread. It registers this till, looks up a card's balance, debits or refunds that
 * balance as an order tender, redeems item vouchers, and posts full transaction details when an
 * order closes. A balance lookup stores the card data on the current order: a prefixed vipID and a
 * colon-separated remark holding media identifier, member ID, account number, balance and media
 * type. The debit, detail and voucher code later splits that remark back into its fields. Each
 * request is serialised to JSON with fastjson and sent synchronously through Retrofit, and most
 * requests are written to logManager. Results reach the UI through UIManager alerts and EventBus
 * events.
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

import retrofit2.Response;

/**
 * Process-wide singleton obtained through getInstance. The constructor registers it on EventBus,
 * so it receives order-close events after construction succeeds.
 */
public class FortressManagerExpo {
    DateFormat DF = new SimpleDateFormat("yyyy-MM-dd");
    DateFormat DF2 = new SimpleDateFormat("HH:mm:ss");
    /**
     * Local timestamp with no zone, used for TransactionDateTime in both detail headers.
     */
    DateFormat DDDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Retrofit service for the remote endpoints, built once in the constructor from the FTURL
     * setting or the default base URL.
     */
    private FTAPI mApi = null;
    public CardReader cardReader;

    /**
     * Filled only by parseConfig, with the value4 of each matching config row; repeated calls
     * append duplicates.
     */
    private final List<String> plus = new ArrayList<>();
    public LogManager logManager;
    /**
     * Single background thread for the Fortress API calls
     */
    ExecutorService mExecutorService;

    /**
     * Zero until the register-till response sets it. registerTill is queued first on the
     * single-thread executor, so any request queued after construction runs only once registration
     * has finished or failed; a failed registration leaves it at 0.
     */
    public int POS_ID = 0;
    /**
     * setMemberInfo puts this prefix in front of the card identifier in order.vipID, and
     * hasFortressVIP tests for it.
     */
    public String FORTRESS_MEDIA_IDENTIFIER = "FMI:";

    /**
     * The first Discount whose Name starts with the loyalty prefix. txBalance overwrites its
     * Amount with each member's discount level, so this shared object holds the level from the
     * most recent lookup.
     */
    Discount orderDiscount = null;
    Discount itemDiscount = null;
    /**
     * Tender media for balance payments. A tender counts as a balance payment when its payID
     * equals this recordID. Stays null when no media name matches, and hasECASH then returns
     * false.
     */
    Media balanceMedia = null;
    String TAG = "FTFT";
    /**
     * The steps must run in this order: the executor has to exist before registerTill submits to
     * it, and the discount and media lookups keep the first name that matches. An exception at any
     * step, for example a Discount or Media with a null Name, skips every later step, including
     * EventBus registration, and is only logged.
     */
    public FortressManagerExpo() {
        try {
            logManager = new LogManager(WORKING_FOLDER);
            mExecutorService = Executors.newSingleThreadExecutor();
            Log.e(TAG, "0sending " + "https://expo.fortress.example/FGB_WebApplication/EposVendor/" + ":" + "YOUR_FORTRESS_USERNAME");
            mApi = FTApiHelper.getInstance(SettingUtils.getInstance().getSetting("FTURL", "https://expo.fortress.example/FGB_WebApplication/EposVendor/"), "YOUR_FORTRESS_USERNAME", "YOUR_FORTRESS_PASSWORD").createService(FTAPI.class);
            List<Discount> ds = DAO.getInstance().getDao(Discount.class).queryForAll();
            for (int i = 0; i < ds.size(); i++) {
                Discount dc = ds.get(i);
                if (dc.Name.startsWith("Fortress Loyalty")) {
                    orderDiscount = dc;
                    break;
                }
            }
            List<Media> ms = DAO.getInstance().getDao(Media.class).queryForAll();
            for (int i = 0; i < ms.size(); i++) {
                Media m = ms.get(i);
                if (m.Name.startsWith("Fortress Payment")) {
                    balanceMedia = m;
                    break;
                }
            }
            // Queues registration ahead of any other request, so POS_ID is set before later
            // requests are built.
            registerTill();
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            Log.e(TAG, "error init " + e.getMessage());
        }
    }

    /**
     * Static, so it is set when the class loads, before the constructor hands it to LogManager.
     */
    private static final String WORKING_FOLDER = Environment.getExternalStorageDirectory() + "/fortress/";

    /**
     * Returns the milliseconds elapsed since midnight at the start of yesterday, so the value
     * falls between 86,400,000 and 172,800,000 and fits in an int. At 10:00 today it is 24h + 10h
     * = 122,400,000. Two calls in the same millisecond return the same value.
     */
    public int getUniqID() {
        Calendar cal = Calendar.getInstance();
        //Set time to 00:00:00:000
        cal.add(Calendar.DATE, -1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long milli = cal.getTimeInMillis();
        return (int)(System.currentTimeMillis() - milli);
    }

    private static FortressManagerExpo instance = null;

    /**
     * The first call runs the constructor, which queues till registration and subscribes to
     * EventBus. Later calls return that same instance.
     */
    public static FortressManagerExpo getInstance() {
        if (instance == null) {
            instance = new FortressManagerExpo();
        }
        return instance;
    }

    /**
     * Gives the current order a new id. On the server the id comes from DBService NEW_ORDER_ID; on
     * a client the order is sent with ORDER_ONLY_UPDATE and the Long that comes back is used. If
     * either call fails, order.id is left unchanged. _debitBalance calls this on the executor
     * thread before it builds transRef.
     */
    private void setOrderID() {
        Order order = ePOSApplication.getCurrentOrder();
        if(ePOSApplication.IS_SERVER) {
            try {
                order.id = (Long) DBService.getInstance().execute(DBServiceType.NEW_ORDER_ID, null);
            } catch (Exception e) {

            }
        } else {
            try {
                Long id = WSClient.getInstance().execClient("ORDER_ONLY_UPDATE", order, Long.class);
                order.id = id;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps value4 from the config rows tagged "fortress" whose value2 equals the store number,
     * ignoring case. Any exception silently ends the scan and keeps the entries already added.
     */
    private void parseConfig() {
        DAO dao;
        try {
            dao = DAO.getInstance();
            List ps = dao.getDao(Config.class).queryForEq("value1", "fortress");
            for (int i = 0; i < ps.size(); i++) {
                Config c = (Config) ps.get(i);
                String bu = c.value2;
                String jvName = c.value4;
                if (bu.equalsIgnoreCase(ePOSApplication.WBO_STORE_NUMBER)) {
                    plus.add(jvName);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a fresh map on each call; the JSON content type is the only header sent.
     */
    private Map<String, String> addCustomHeaders() {
        Map<String, String> customHeaders = new HashMap<>();
        customHeaders.put("Content-Type", "application/json");
        return customHeaders;
    }

    /**
     * The VIP check reads ePOSApplication.getCurrentOrder(), while the detail sent is built from
     * the order carried by the event.
     */
    @Subscribe
    public void onOrderClose(OrderCloseEvent uievent) {
        Log.e(TAG, "close order event fired for fortress");
            if(hasFortressVIP())
                sendTxDetail(uievent.getOrder());
    }

    /**
     * Returns 2 for identifiers longer than 10 characters and 1 otherwise. A 12-character card
     * number gives 2 and "ABC123" gives 1. A null identifier throws, and each caller handles that
     * in its own catch.
     */
    private int getMediaType(String mi) {
        return mi.length() > 10 ? 2 : 1;
    }

    /**
     * Returns the first colon field of the remark, so "ABC123:M9:4:1850:1" gives "ABC123". A
     * remark without a colon is returned whole, and a null remark gives "".
     */
    private String getMediaIdentifier(String remark) {
        try {
            return remark.split(":")[0];
        } catch (Exception e){
            return "";
        }
    }

    /**
     * Reads the second colon field, so "ABC123:M9:4:1850:1" gives "M9". A null remark or a remark
     * with no second field returns the sentinel string instead of throwing.
     */
    private String getMemberID(Order order) {
        try {
            Log.e(TAG, "order remark is " + order.remark);
            String remark = order.remark;
            String mid = remark.split(":")[1];
            Log.e(TAG, "memberid " + mid);
            return mid;
        } catch (Exception e) {
            return "MEMBERIDNOTFOUND";
        }
    }

    /**
     * Reads the remark in the layout setMemberInfo writes: field 0 is the media identifier, field
     * 1 the member ID and field 2 the account number. If field 1 is missing, the first assignment
     * throws and none of the member fields are set.
     */
    private void setDRMember(Order order, DebtRequest r) {
        try {
            String remark = order.remark;
            r.memberID = remark.split(":")[1];
            r.mediaIdentifier = remark.split(":")[0];
            try{
                // A third field that is missing or not numeric gives 0; for example "ABC:M9:x"
                // leaves aCN at 0.
                r.aCN = Integer.parseInt(remark.split(":")[2]);
            } catch (Exception zz) {
                r.aCN = 0;
            };
            r.mediaType = getMediaType(r.mediaIdentifier);
        } catch (Exception e) {

        }
    }

    /**
     * Sets only the media identifier and its type; a null remark leaves both unset.
     */
    private void setQRMember(Order order, BalanceRequest r) {
        try {
            String remark = order.remark;
            r.mediaIdentifier = remark.split(":")[0];
            r.mediaType = getMediaType(r.mediaIdentifier);
        } catch (Exception e) {

        }
    }

    /**
     * Checks the tenders of the order passed in, which sendTxDetail sends.
     */
    private boolean hasECASH(Order order) {
        // Returns true when any tender matches balanceMedia by payID. It returns false when
        // balanceMedia is null or the order has no tenders.
        List<OrderTender> tds = order.orderTenders;
        for (int i = 0; i < tds.size(); i++) {
            OrderTender ot = tds.get(i);
            if (this.balanceMedia != null && Objects.equals(ot.payID, this.balanceMedia.recordID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queues a TRANSACTIONDETAILS request with one item line per order item, one payment line per
     * tender and a header of totals. The response is only logged, and a failure never changes the
     * order.
     */
    public void sendTxDetail(final Order order) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    logManager.start();
                    // Minor units, rounded to the nearest one. The sign chooses REFUND or DEBIT,
                    // and the amount sent is its absolute value.
                    int total = (int) Math.round(order.getTotal() * 100);
                    String tid;
                    // An order with no id falls back to getUniqID for transRef and the header ID.
                    // The payment lines read order.id directly, so in that case they carry "null".
                    if (order.id == null) {
                        tid = "" + getUniqID();
                    } else {
                        tid = "" + order.id;
                    }
                    DebtRequest r = new DebtRequest();
                    r.action = "TRANSACTIONDETAILS";
                    r.tillCode = getTillCode();
                    r.pOSID = POS_ID;
                    setDRMember(order, r);
                    r.amount = Math.abs(total);
                    r.operatorLogin = "eposvendor";
                    r.transRef = ""+ tid;
                    // The ID depends on whether a balance tender is present: with one, 30008 is
                    // used for a negative total and 20008 otherwise; without one, 20057 is used
                    // for either sign.
                    if (hasECASH(order))
                        r.transDescriptionID = total < 0 ? 30008 : 20008;
                    else
                        r.transDescriptionID = 20057;
                    r.transDescription = total < 0 ? "REFUND" : "DEBIT";
                    r.uniqID = getUniqID();

                    TDetails d = new TDetails();
                    d.tHeader = new THeader();
                    d.tItems = new ArrayList<>();
                    d.tPayments = new ArrayList<>();
                    List<Orderitem> ois = order.orderitems;
                    // Each item is wrapped in its own try, so a failing item is left out and the
                    // rest are still sent.
                    for (int i = 0; i < ois.size(); i++) {
                        try {
                            Orderitem oi = ois.get(i);
                            TOI toi = new TOI();
                            // A line total of zero counts as SALE.
                            toi.TypeOfTransaction = oi.linetotal >= 0 ? "SALE" : "REFUND";
                            toi.ProductCode = "" + oi.itemID;
                            toi.PC1 = oi.department_name;
                            toi.PC2 = oi.majorgroup_name;
                            toi.PC3 = "";
                            toi.PC4 = "";
                            toi.PC5 = "";
                            toi.PC6 = "";
                            toi.ProductDescription = oi.name;
                            toi.ProductSupplier = "";
                            // The cast truncates fractions, so 1.5 becomes 1; negative quantities
                            // keep their sign here, unlike in _debitBalance.
                            toi.Quantity = (int) oi.qty;
                            toi.UnitPrice = BeeScale.getValue(oi.price, 1);
                            toi.VATValue = getValue(oi.getVatTotal(), 1);
                            // TotalPrice is the line total minus the getFTDisc share, and that
                            // same share is also sent separately as DiscountValue.
                            toi.TotalPrice = getValue(oi.linetotal - oi.getFTDisc(), 1);
                            toi.LineNumber = oi.itemIndex.intValue();
                            toi.Margin = 1;
                            toi.Currency = ePOSApplication.currency.getCode();
                            toi.UOM = "EACH";
                            toi.ConversionFactor = 1;
                            toi.Campaign = "";
                            toi.CampaignCode = "";
                            toi.SpecificDetail = "";
                            toi.DiscountValue = oi.getFTDisc();
                            toi.NoteDefinitionName = "";
                            toi.ActionType = "";
                            d.tItems.add(toi);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    List<OrderTender> otds = order.orderTenders;
                    for (int i = 0; i < otds.size(); i++) {
                        try {
                            OrderTender ot = otds.get(i);
                            TPayment toi = new TPayment();
                            toi.SupplierTransactionID = "" + order.id;
                            toi.SourceSystemID = "EPOSVENDOR";
                            toi.Amount = ot.total.floatValue();
                            toi.Currency = ePOSApplication.currency.getCode();
                            // Payment lines are numbered from 1 in tender order.
                            toi.PaymentLineNumber = i + 1;
                            // A balance tender is reported as ECASH, with the sn that
                            // finishDebitOrRefund stored from the server's tref; other tenders
                            // send their own name and an empty reference.
                            if (balanceMedia != null && Objects.equals(ot.payID, balanceMedia.recordID)) {
                                toi.PaymentMethod = "ECASH";
                                toi.FGBMemberID = getMemberID(order);
                                toi.FGBTransRef = ot.sn;
                            } else {
                                toi.PaymentMethod = ot.name;
                                toi.FGBMemberID = getMemberID(order);
                                toi.FGBTransRef = "";
                            }
                            toi.CreditCardType = "";
                            d.tPayments.add(toi);
                        } catch (Exception e) {
                            Log.e(TAG, "error " + e.getMessage());
                        }
                    }
                    // Adds up only the financials whose sign is the opposite of the order total's
                    // sign. A total of 20.00 with financials of -2.00 and +1.00 gives otA = -2.00.
                    double otA = 0;
                    List<OrderFinancial> ofA = order.orderFinancials;
                    for (int i = 0; i < ofA.size(); i++) {
                        try {
                            OrderFinancial ot = ofA.get(i);
                            if (order.getTotal() > 0) {
                                if (ot.total < 0) {
                                    otA += ot.total;
                                }
                            } else {
                                if (ot.total > 0) {
                                    otA += ot.total;
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                    d.tHeader.SupplierTransactionID = ""+tid; // ** Suggest this to be unique
                    d.tHeader.SourceSystemID = "EPOSVENDOR";
                    d.tHeader.SourceRecordType = "Stadium";
                    d.tHeader.SourceTillIdentifier = ePOSApplication.WBO_STORE_NUMBER + "-" + ePOSApplication.termID;
                    d.tHeader.TransactionDateTime = DDDF.format(order.closeTime); // ** Time of sale
                    // Net price is the total minus the opposite-sign financials minus VAT. With a
                    // total of 20, otA of -2 and VAT of 3, this is 20 + 2 - 3 = 19.
                    d.tHeader.TransactionPrice = BeeScale.getValue(order.getTotal() - otA - order.getFTVATTotal(), 1);
                    d.tHeader.TransactionVATValue = BeeScale.getValue(order.getFTVATTotal(), 1);
                    d.tHeader.TransactionTotalPrice = BeeScale.getValue(order.getTotal(), 1);
                    d.tHeader.TransactionMargin = 0;
                    // otA is negated, so a -2.00 sum is sent as a discount of 2.00; a zero sum
                    // sends 0.
                    if (otA !=0) {
                        d.tHeader.TransactionDiscountValue = BeeScale.getValue(otA * -1, 1);
                    } else {
                        d.tHeader.TransactionDiscountValue = 0;
                    }
                    d.tHeader.FGBMemberID = getMemberID(order); // ** Link to Fortress membership ID, if one is known
                    d.tHeader.SourceCustomerID = ""; // ** Link to internal customer ID, if one is known
                    d.tHeader.Agent = "eposvendor";
                    d.tHeader.SaleLocation = ePOSApplication.WBO_SITE_NAME;
                    r.tDetails = d;
                    // The request is logged before it is sent, so it is kept even if the call
                    // fails.
                    String json = JSON.toJSONString(r);
                    logManager.add(json);

                    try {
                        // Runs synchronously on the executor thread; a network failure is only
                        // logged.
                        Response<String> result = mApi.transactC1(addCustomHeaders(), json).execute();
                        Log.e(TAG, "result " + result + " " + result.body());
                        logManager.add("RESPONSE", result.body());
                    } catch (Exception e) {
                        Log.e(TAG, "register error " + e.getMessage());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "ft error" + e.getMessage());
                } finally {
                    // The ticket is written in finally, so a failed build or send still produces a
                    // log named after the card's media identifier.
                    logManager.logTicket("TXDETAIL-" + getMediaIdentifier(order.remark));
                }
            }
        });
    }

    /**
     * Queues one voucher redemption for each item with STATUS_VOUCHER_DISC set, which handle2100
     * sets on the item it discounts.
     */
    public void checkVoucherUsed(Order o) {
        List<Orderitem> ois = o.orderitems;
        for (int i = 0 ; i < ois.size(); i++ ) {
            Orderitem oi = ois.get(i);
            if (oi.checkStatus(Orderitem.STATUS_VOUCHER_DISC)) {
                debitMostExpensiveItem(oi);
            }
        }
    }

    /**
     * TillIdentifier uses the same site-store-terminal layout as getTillCode. The tillPosID in the
     * response becomes POS_ID; a missing or non-numeric value throws inside the inner try and
     * leaves POS_ID unchanged.
     */
    public void registerTill() {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                RegisterTillRequest r = new RegisterTillRequest();
                r.TillIdentifier = ePOSApplication.WBO_SITE_NAME + "-" + ePOSApplication.WBO_STORE_NUMBER + "-" + ePOSApplication.termID;
                r.TillCategory = "EPOSVENDOR";
                r.TillDescription = "EPOS";
                r.TillSubCategory = "FORTRESS";
                r.UniqID = ""+getUniqID();

                try {
                    logManager.start();
                    String json = JSON.toJSONString(r);
                    logManager.add(json);
                    try {
                        Log.e(TAG, "send " + json);
                        Response<String> result = mApi.registerUpdateTillC1(addCustomHeaders(), json).execute();
                        RegisterTillResponse rt = JSON.parseObject(result.body(), RegisterTillResponse.class);
                        logManager.add("RESPONSE", result.body());
                        POS_ID = Integer.valueOf(rt.tillPosID);
                    } catch (Exception e) {
                        Log.e(TAG, "register error " + e.getMessage());
                    } finally {
                        logManager.logTicket("REGTILL");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "ft error" + e.getMessage());
                }
            }
        });

    }

    /**
     * Sends a REDEEMVOUCHER request for the voucher stored on this item, with amount 0 and
     * quantity 1. The voucher data is decoded from the item's gzipped itemType, which handle2100
     * writes. If decoding fails, od is null, the next field access throws, and the request is
     * never sent; the error is only logged.
     */
    public void debitMostExpensiveItem(Orderitem oi) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    DebtRequest r = new DebtRequest();
                    VoucherDetail od = getVoucherDetail(oi.itemType);
                    r.action = "REDEEMVOUCHER";
                    r.tillCode =getTillCode();
                    r.pOSID = POS_ID;
                    r.memberID = od.memberID;
                    r.mediaIdentifier = od.mediaIdentifier;
                    r.aCN = 0;
                    r.mediaType = getMediaType(r.mediaIdentifier);
                    r.amount = 0;
                    r.operatorLogin = "eposvendor";
                    // transRef is the id of the order the item belongs to.
                    r.transRef = ""+ oi.order.id;
                    r.transDescriptionID = 0;
                    r.transDescription = "REDEEM";
                    r.tDetails = null;
                    r.tRedeemedVoucher = new ArrayList<>();
                    RedeemVoucherItem v = new RedeemVoucherItem();
                    ObjectUtils.fieldCopy(od, v);
                    v.quantity = 1;
                    r.tRedeemedVoucher.add(v);
                    String json = JSON.toJSONString(r);
                    try {
                        Response<String> result = mApi.transactC1(addCustomHeaders(), json).execute();
                        Log.e(TAG, "result " + result + " " + result.body());
                    } catch (Exception e) {
                        Log.e(TAG, "register error " + e.getMessage());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "ft error" + e.getMessage());
                }
            }
        });
    }

    /**
     * vipID is checked for null on the field before getVipID is called, so an order with no card
     * returns false.
     */
    private boolean hasFortressVIP() {
        Order order = ePOSApplication.getCurrentOrder();
        return order.vipID != null && order.getVipID().startsWith(FORTRESS_MEDIA_IDENTIFIER);
    }

    /**
     * With a card already on the order, this queues a balance lookup and then a debit without
     * rewriting member data. Otherwise it starts barcode scanning through the function class.
     */
    public void debitBalance() {
        if (hasFortressVIP()) {
            txBalance(getMediaIdentifier(ePOSApplication.getCurrentOrder().remark), false, true);
        } else {
            FortressManagerFunction.fmf.scanBarcode(ePOSApplication.currentActivity, true, true);
        }
    }

    /**
     * Appends a balance-media tender for the signed amount, which is negative for refunds. The
     * server reference is stored as sn and the formatted remaining balance as response. It runs on
     * the executor thread, and a null balanceMedia throws into the caller's catch.
     */
    public void finishDebitOrRefund(double total, String sn, double leftBalance) {
        Order order = ePOSApplication.getCurrentOrder();
        OrderTender ot = new OrderTender();
        ot.payID = balanceMedia.recordID;
        ot.reportGroup = balanceMedia.TotalsMediaID;
        ot.name = balanceMedia.Name;
        ot.orderTime = new Date();
        ot.employee_id = ePOSApplication.employee.recordID;
        ot.employee_name = "EPOSVENDOR";
        ot.isPercent = false;
        ot.isTender = true;
        ot.vendor = "FORTRESS";
        ot.response = ePOSApplication.currency.getDF().format(leftBalance);
        ot.sn = sn;
        ot.total = total;
        ot.value = 0d;
        ot.termID = ePOSApplication.termID;
        ot.order = order;
        order.orderTenders.add(ot);
        // The tender is added before this check, so a debit that covers the rest of the balance
        // saves the order. It prints an invoice first only when receipts are on and no fiscal
        // printer is present; otherwise only the payment UI is refreshed.
        if (order.isZeroBalance()) {
            if (ePOSApplication.recieptOn) {
                if (!ePOSApplication.hasFiscal) {
                    HardwareManager.getHM(ePOSApplication.context).addJob(ToPrint.getToPrint(order, PrintMode.PRINT_INVOICE));
                }
            }
            new SaveOrderTask(order, ePOSApplication.employee, true).execute();
        } else {
            EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
        }
    }

    /**
     * Site, store and terminal joined by hyphens; site "North", store "12" and terminal 3 give
     * "North-12-3".
     */
    public String getTillCode() {
        return ePOSApplication.WBO_SITE_NAME + "-" + ePOSApplication.WBO_STORE_NUMBER + "-" + ePOSApplication.termID;
    }

    /**
     * The second argument is ignored, and 1 is always passed on.
     */
    private double getValue(double d, int i) {
        return BeeScale.getValue(d, 1);
    }

    /**
     * The typed amount comes from ePOSApplication.qty. For currencies with decimals it is read in
     * minor units, so "1250" means 12.50; for zero-decimal currencies "1250" means 1250. An empty
     * or unparseable entry, or 0, falls back to the order balance.
     */
    public void _debitBalance(double remaining, boolean directAuth) {
        Order order = ePOSApplication.getCurrentOrder();
        double v = 0;
        try {
            if (ePOSApplication.currency.getDecimal() == 0) {
                v = Double.parseDouble(ePOSApplication.qty);
            } else {
                v = Double.parseDouble(ePOSApplication.qty) / 100.0d;
            }
        } catch (Exception e) {
        }
        if (v == 0)
            v = order.getBalance();
        ePOSApplication.currency.getDF();
        // A positive amount above the card balance is capped at that balance unless direct
        // authorisation is on; negative amounts are never capped. With v = 30, remaining = 18.5
        // and no direct auth, 18.5 is debited.
        final double finalBalance = (v > 0 && !directAuth && v > remaining) ? remaining : v;
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The current order is read again on the executor thread, after any earlier
                    // queued tasks have run.
                    Order order = ePOSApplication.getCurrentOrder();
                    // Must run before transRef and the header ID are built, so that both carry the
                    // new id.
                    setOrderID();
                    DebtRequest r = new DebtRequest();
                    r.action = finalBalance < 0 ? "REFUND" : "DEBIT";
                    r.tillCode =getTillCode();
                    r.pOSID = POS_ID;
                    setDRMember(order, r);
                    // Sent as absolute minor units, so -12.50 becomes 1250; the sign is carried by
                    // action and transDescription.
                    r.amount = (int) Math.round(Math.abs(finalBalance * 100));
                    r.operatorLogin = "eposvendor";
                    r.transRef = ""+ order.id;
                    r.transDescription = finalBalance < 0 ? "REFUND" : "DEBIT";

                    TDetails d = new TDetails();
                    d.tHeader = new THeader();
                    d.tItems = new ArrayList<>();
                    d.tPayments = new ArrayList<>();
                    List<Orderitem> ois = order.orderitems;
                    for (int i = 0; i < ois.size(); i++) {
                        try {
                            Orderitem oi = ois.get(i);
                            TOI toi = new TOI();
                            toi.TypeOfTransaction = oi.linetotal >= 0 ? "SALE" : "REFUND";
                            toi.ProductCode = "" + oi.itemID;
                            toi.PC1 = oi.department_name;
                            toi.PC2 = oi.majorgroup_name;
                            toi.PC3 = "";
                            toi.PC4 = "";
                            toi.PC5 = "";
                            toi.PC6 = "";
                            toi.ProductDescription = oi.name;
                            toi.ProductSupplier = "";
                            // Negative quantities are sent as positive here.
                            toi.Quantity = Math.abs((int) oi.qty);
                            toi.UnitPrice = BeeScale.getValue(oi.price, 1);
                            toi.VATValue = BeeScale.getValue(oi.getVatTotal(), 1);
                            toi.TotalPrice = BeeScale.getValue(oi.linetotal - oi.getFTDisc(), 1);
                            toi.LineNumber = oi.itemIndex.intValue();
                            toi.Margin = 1;
                            toi.Currency = ePOSApplication.currency.getCode();
                            toi.UOM = "EACH";
                            toi.ConversionFactor = 1;
                            toi.Campaign = "";
                            toi.CampaignCode = "";
                            toi.SpecificDetail = "";
                            toi.DiscountValue = oi.getFTDisc();
                            toi.NoteDefinitionName = "";
                            toi.ActionType = "";
                            d.tItems.add(toi);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    double otA = 0;
                    List<OrderFinancial> ofA = order.orderFinancials;
                    for (int i = 0; i < ofA.size(); i++) {
                        try {
                            OrderFinancial ot = ofA.get(i);
                            // The sign test uses the debit amount rather than the order total, so
                            // a refund adds up the positive financials.
                            if (finalBalance > 0) {
                                if (ot.total < 0) {
                                    otA += ot.total;
                                }
                            } else {
                                if (ot.total > 0) {
                                    otA += ot.total;
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                    d.tHeader.SupplierTransactionID = "" + order.id; // ** Suggest this to be unique
                    d.tHeader.SourceSystemID = "EPOSVENDOR";
                    d.tHeader.SourceRecordType = "Stadium";
                    d.tHeader.SourceTillIdentifier = ePOSApplication.WBO_STORE_NUMBER + "-" + ePOSApplication.termID;
                    // Stamped with the current time rather than the order's close time.
                    d.tHeader.TransactionDateTime = DDDF.format(new Date()); // ** Time of sale
                    d.tHeader.TransactionPrice = getValue(order.getTotal() - otA - order.getFTVATTotal(), 1);
                    d.tHeader.TransactionVATValue = getValue(order.getFTVATTotal(), 1);
                    d.tHeader.TransactionTotalPrice = getValue(order.getTotal(), 1);
                    d.tHeader.TransactionMargin = 0;
                    if (otA !=0) {
                        d.tHeader.TransactionDiscountValue = BeeScale.getValue(otA * -1, 1);
                    } else {
                        d.tHeader.TransactionDiscountValue = 0;
                    }
                    d.tHeader.FGBMemberID = getMemberID(order); // ** Link to Fortress membership ID, if one is known
                    d.tHeader.SourceCustomerID = ""; // ** Link to internal customer ID, if one is known
                    d.tHeader.Agent = "eposvendor";
                    d.tHeader.SaleLocation = ePOSApplication.WBO_SITE_NAME;
                    r.tDetails = d;

                    r.uniqID = getUniqID();
                    r.transDescriptionID = finalBalance < 0 ? 30008 : 20008;
                    r.tRedeemedVoucher = new ArrayList<>();

                    String json = JSON.toJSONString(r);
                    try {
                        Log.e(TAG, "send request " + json);
                        logManager.add(finalBalance < 0 ? "REFUND_BALANCE" : "DEBIT BALANCE", json);
                        Response<String> result = mApi.transactC1(addCustomHeaders(), json).execute();
                        logManager.add("RESPONSE", result.body());
                        BalanceResponse br = JSON.parseObject(result.body(), BalanceResponse.class);
                        // A nonzero errorNumber shows the server's text for 5 seconds and adds no
                        // tender. On success, the remaining balance is converted from minor units
                        // ("1850" gives 18.50); if it cannot be parsed, 0 is used.
                        if (br.errorNumber != 0) {
                            logManager.add(br.errorDesc);
                            UIManager.alertUI(br.errorDesc, 5000);
                        } else {
                            double leftBalance = 0;
                            try {
                                leftBalance = BeeScale.getValue(Double.parseDouble(br.totalBalance) / 100d);
                            } catch (Exception e) {
                            }
                            finishDebitOrRefund(finalBalance, "" + br.tref, leftBalance);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "register error " + e.getMessage());
                    } finally {
                        // The conditional binds more loosely than +, so only debit tickets get the
                        // media-identifier suffix; refunds are logged as plain REFUND_BALANCE.
                        logManager.logTicket(finalBalance<0 ? "REFUND_BALANCE" : "DEBIT BALANCE-" + getMediaIdentifier(order.remark));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "ft error" + e.getMessage());
                }
            }
        });

    }

    /**
     * Builds a zero-amount BALANCE request for the cleaned identifier, with a fresh uniqID and the
     * current POS_ID.
     */
    private String getBalanceRequest(String bc) {
        BalanceRequest r = new BalanceRequest();
        r.action = "BALANCE";
        r.tillCode =getTillCode();
        r.pOSID = POS_ID;
        r.mediaIdentifier = bc;
        r.aCN = 0;
        r.mediaType = getMediaType(bc);
        r.amount = 0;
        r.operatorLogin = "EPOSVENDOR";
        r.transDescriptionID = 0;
        r.uniqID = getUniqID();
        return JSON.toJSONString(r);
    }

    /**
     * Non-alphanumeric characters are stripped from the scanned code, so "12-34 56" becomes
     * "123456". A server error shows an alert and ends the task. _setMember writes the card data
     * onto the current order; _debitBalance goes on to a debit capped by the returned balance.
     */
    public void txBalance(final String _bc, final boolean _setMember, final boolean _debitBalance) {
        UIManager.showProgressTextInUI("Processing...");
        final String bc = _bc.replaceAll("[^a-zA-Z0-9]","");
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String req = getBalanceRequest(bc);
                    logManager.add(true, "BALANCE", "REQUEST", req);
                    Response<String> result = mApi.transactC1(addCustomHeaders(), req).execute();
                    BalanceResponse br = JSON.parseObject(result.body(), BalanceResponse.class);
                    logManager.add("RESPONSE", result.body());
                    if (br.errorNumber != 0) {
                        UIManager.hideProgressTextInUI();
                        UIManager.alertUI(br.errorDesc, 5000);
                        logManager.logTicket("BALANCE-" + bc);
                        return;
                    }
                    // The ticket is closed before the follow-up steps, so both the error path and
                    // the success path log it exactly once.
                    logManager.logTicket("BALANCE-" + bc);
                    UIManager.hideProgressTextInUI();
                    if (_setMember) {
                        setMemberInfo(bc, br);
                        // The loyalty discount is applied only when the card reports no vouchers.
                        // The member's discountLevel is written into the shared orderDiscount and
                        // added only if it is above zero; a non-numeric level throws and no
                        // discount is added.
                        if (br.voucherCount == 0) {
                            if (orderDiscount != null) {
                                try {
                                    orderDiscount.Amount = BeeScale.getValue(Double.valueOf(br.discountLevel));
                                    if (orderDiscount.Amount > 0) {
                                        addOrderDiscount(bc, orderDiscount, br.memberID);
                                        EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }


                    if (_debitBalance) {
                        double totalBalance = 0d;
                        try {
                            totalBalance = Double.parseDouble(br.totalBalance) / 100d;
                        } catch (Exception e){}
                        // Balance is converted from minor units: "1850" gives 18.50. If it cannot
                        // be parsed, 0 is used, so without direct auth any positive amount is
                        // capped to 0. _debitBalance queues another task on this same single
                        // thread, so it runs after the current task ends.
                        _debitBalance(totalBalance, br.isDirectAuthEnabled == 1);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "balance error " + e.getMessage());
                    UIManager.hideProgressTextInUI();
                }
            }
        });
    }

    /**
     * Applies each voucher in turn, then posts one UI refresh; a null list only posts the refresh.
     */
    private void handleVoucher(BalanceRequest bc, BalanceResponse br, List<VoucherList> vl) {
        if (vl != null) {
            for (int i = 0; i < vl.size(); i++) {
                VoucherList v = vl.get(i);
                addOIDisc52(bc, br,v);
            }
        }
        EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
    }

    /**
     * Reverses the encoding written in handle2100: ungzip the item's itemType, then parse the
     * JSON. Any failure returns null.
     */
    private VoucherDetail getVoucherDetail(String itemType) {
        VoucherDetail vd = null;
        try {
            String str = ZipString.ungzip(itemType);
            vd = JSON.parseObject(str, VoucherDetail.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vd;
    }

    /**
     * productCode is parsed as a Long record ID, so a non-numeric code throws out of this method.
     * Record 2100 goes to the item-level path, and every other discount is added to the whole
     * order.
     */
    public void addOIDisc52(BalanceRequest bc, BalanceResponse br, VoucherList v) {
        if (v == null) return;
        Discount d = DataSource.getDiscount(new Long(v.productCode));
        if (d == null) {
            UIManager.alert("Discount not found!", 5000);
            return;
        }
        if (d.recordID.longValue() == 2100) {
            handle2100(d, bc, br, v);
        } else {
            addOrderDiscount("", d, br.memberID);
        }
    }

    /**
     * Only items whose PLU has prefixIsPrice are considered. If one already carries this discount
     * for the same card, ignoring case, the method returns without changes. Otherwise the item
     * with the highest line total among those without this discount gets the voucher; on a tie the
     * first one found is kept, because the comparison is strict.
     */
    private void handle2100(Discount disc, BalanceRequest bc, BalanceResponse br, VoucherList v) {
            Order o = ePOSApplication.getCurrentOrder();
            List<Orderitem> ois = o.orderitems;
            Orderitem maxOi = null;
            for (int i = 0; i < ois.size(); i++) {
                Orderitem oi = ois.get(i);
                PLU p = DataSource.getItem(oi.itemID);
                if (p != null && p.prefixIsPrice){
                    if (oi.discID == disc.recordID.longValue()) {
                        // Stop if this card's voucher is already applied to the order
                        VoucherDetail vd = getVoucherDetail(oi.itemType);
                        if (vd!=null && vd.mediaIdentifier!=null && vd.mediaIdentifier.equalsIgnoreCase(bc.mediaIdentifier))
                            return;
                    } else {
                        // Refreshes the line total before it is compared, so earlier discount
                        // changes are counted.
                        oi.updateLineTotal();
                        if (maxOi == null || maxOi.linetotal < oi.linetotal) {
                            maxOi = oi;
                        }
                    }
                }
            }
            if (maxOi != null) {
                maxOi.discID = disc.recordID;
                maxOi.discName = disc.Name;
                // The item remark holds only the member ID. The order remark keeps its
                // colon-separated layout for the split-based readers.
                maxOi.remark = br.memberID;
                VoucherDetail vd = new VoucherDetail();
                ObjectUtils.fieldCopy(v, vd);
                vd.mediaIdentifier = bc.mediaIdentifier;
                // Stores the voucher details, including this card's identifier, as gzipped JSON in
                // itemType; getVoucherDetail and the redemption request read them back from there.
                maxOi.itemType = ZipString.gzip(JSON.toJSONString(vd));
                // A negative percentage of the item's gross: qty 2 at 7.50 with Amount 20 gives
                // -(2 × 7.50 × 20 / 100) = -3.00.
                maxOi.discAmount = BeeScale.getValue(maxOi.qty * maxOi.price.doubleValue() * disc.Amount.doubleValue() / 100 * (-1));
                // This flag is what checkVoucherUsed looks for when it queues redemptions.
                maxOi.setStatus(Orderitem.STATUS_VOUCHER_DISC, true);
                maxOi.updateLineTotal();
            }
    }

    /**
     * Overwrites any previous card data on the current order. For example, the remark becomes
     * "ABC123:M9:4:1850:1", and the split-based readers take fields 0, 1 and 2. A colon inside any
     * value would shift those fields.
     */
    private void setMemberInfo(String bc, BalanceResponse br) {
        Order order = ePOSApplication.getCurrentOrder();
        order.vipID = FORTRESS_MEDIA_IDENTIFIER + bc;
        order.remark = bc + ":" + br.memberID + ":" + br.acn + ":" + br.totalBalance + ":" + br.mediaType;
    }

    private void getRemark() {

    }

    /**
     * Adds a FINANCIAL_FORTRESS line built from the discount. The name gets the amount and a
     * percent sign, so a discount named "Loyalty" with Amount 10 becomes "Loyalty 10.0%". Any
     * exception, such as a null employee, is only logged.
     */
    public void addOrderDiscount(String barcode, Discount disc, String memberID) {
        try {
            Order order = ePOSApplication.getCurrentOrder();
            OrderFinancial f = new OrderFinancial();
            f.reportGroup = f.payID = disc.recordID;
            f.value = disc.Amount;
            f.name = disc.Name;
            f.isTender = false;
            f.isPercent = disc.Percent;
            f.orderTime = new Date();
            f.termID = ePOSApplication.termID;
            f.type = OrderFinancial.FINANCIAL_FORTRESS;
            f.order = order;
            f.value = disc.Amount;
            f.name = disc.Name + " " + disc.Amount + "%";
            // Creates the list on first use, so an order without financials can still take the
            // discount.
            if (order.orderFinancials == null) {
                order.orderFinancials = new ArrayList<OrderFinancial>();
            }
            // Starts at zero and is filled in by calcTotal after the line has been added to the
            // order.
            f.total = 0d;
            order.orderFinancials.add(f);
            f.employee_id = ePOSApplication.employee.recordID;
            f.employee_name = ePOSApplication.employee.FirstName + " " + ePOSApplication.employee.LastName;
            f.orderTime = new Date();
            f.vendor = "FORTRESS";
            f.calcTotal(order);
        } catch (Exception e) {
            Log.e("HKHK", "add discount error " + e.getMessage());
        }
        Log.e("HKHK", "discunt added");
    }


    public void readNFC() {
    }

}
