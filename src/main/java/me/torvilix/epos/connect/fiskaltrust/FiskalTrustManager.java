/*
 * Builds signing requests for sales and for daily, monthly, yearly and shift closings, sends them
 * as JSON through the FiskalTrustAPI service, and stores a sale's reply on its order. A single
 * lazily created instance reads the cashbox credentials, the POS system id and a persisted started
 * flag when it is constructed. Each sign call first sends a one-time start receipt if that flag is
 * unset. It then fills an FtSaleRequest, serializes it with FastJSON and swaps placeholder case
 * numbers for the real case strings before sending. Sale replies get a reverse swap for two case
 * values, while the other modes report success or failure through UIManager.
 */
package me.torvilix.epos.connect.fiskaltrust;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.connect.fiskaltrust.data.ChargeItem;
import me.torvilix.epos.connect.fiskaltrust.data.FtSaleRequest;
import me.torvilix.epos.connect.fiskaltrust.data.PayItem;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.UIManager;

public class FiskalTrustManager {


    /**
     * These static connection values are overwritten each time the constructor runs: the endpoint
     * and POS system id come from settings with defaults, and the token and cashbox id come from
     * the cbt object.
     */
    public static String FT_CASHBOX_ID = "";
    public static String FT_ACCESS_TOKEN = "";
    public static String FT_POS_SYSTEM_ID = "";
    public static String FT_END_POINTS = "";

    /**
     * These receipt references are sent for the non-sale modes, while a sale uses the order id
     * instead.
     */
    public static String TICKET_DAILY_RECEIPT_REFERENCE = "6";
    public static String TICKET_MONTHLY_RECEIPT_REFERENCE = "7";
    public static String TICKET_YEARLY_RECEIPT_REFERENCE = "8";
    public static String TICKET_SHIFT_RECEIPT_REFERENCE = "4";
    public static String TICKET_START_REFERENCE = "17";


    /**
     * The real case values are kept as decimal text and reach the JSON only through the text swaps
     * in fixSend and fixRecv, never through a typed field.
     */
    public static String TICKET_CASE_1 = "1";
    public static String TICKET_CASE_SALE = "5067112530745229313";
    public static String TICKET_CASE_SHIFT = "5067112530745229316";
    public static String TICKET_CASE_START = "5067112530745229328";
    public static String TICKET_CASE_DAILY = "5067112530745229317";
    public static String TICKET_CASE_MONTHLY = "5067112530745229318";
    public static String TICKET_CASE_YEARLY = "5067112530745229319";
    public static String CHARGE_ITEM_CASE = "5067112530745229315";

    public static String TYPE_CASE_0 = "0";
    public static String TYPE_CASE = "5067112530745229312";


    /**
     * These placeholder numbers fit in an int and are set on the typed request fields, and fixSend
     * maps each one's digits to the matching real case string after serialization.
     */
    public static int TICKET_CASE_YEARLY_FAKE = 999999993;
    public static int TICKET_CASE_DAILY_FAKE = 999999991;
    public static int TICKET_CASE_MONTHLY_FAKE = 999999992;
    public static int TICKET_CASE_SALE_FAKE = 999999999;
    public static int TICKET_CASE_SHIFT_FAKE = 999999994;
    public static int TICKET_CASE_START_FAKE = 90000001;
    public static int CHARGE_ITEM_CASE_FAKE = 999999995;

    public static int TYPE_CASE_FAKE = 999999990;


    /**
     * start() persists its success under this settings key, and the constructor reads it back, so
     * the start receipt is sent once across app restarts.
     */
    public String STARTED_KEY = "FTSTARTED";

    /**
     * This holds the mode of the current sign call in an instance field, which every caller of the
     * shared instance writes.
     */
    int sign_mode = 0;

    /**
     * These are the values for sign()'s mode argument. Any other value matches no branch and sends
     * a request with ftReceiptCase 0, a null reference and empty item lists.
     */
    public static int MODE_SALE = 0;
    public static int MODE_DAILY = 1;
    public static int MODE_MONTHLY = 2;
    public static int MODE_YEARLY = 3;
    public static int MODE_SHIFT = 4;

    private static FiskalTrustManager instance;
    private FiskalTrustAPI mApi = null;

    /**
     * The pattern ends in a literal Z, so it is correct only because the constructor sets the zone
     * to UTC; for example, 14:30 local time in UTC+2 prints as 12:30:00.000Z.
     */
    public DateFormat FDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    /**
     * This is loaded from settings at construction and set true once a start receipt gets a
     * non-null reply.
     */
    public boolean STARTED = false;

    /**
     * The first call creates the shared instance, and later calls return the same object with all
     * its state.
     */
    public static FiskalTrustManager getInstance(){
        if(instance == null){
            instance = new FiskalTrustManager();
        }
        return instance;
    }

    /**
     * Any exception here is only logged, which leaves later fields unset and mApi possibly null,
     * so later sign and start calls then fail inside their own try blocks.
     */
    public FiskalTrustManager(){
        FDF.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            CBT cbt = CBOXUtils.TWO;

            FT_END_POINTS = SettingUtils.getInstance().getSetting("FTRSTEND9", "https://signaturcloud.fiskaltrust.fr");
            FT_ACCESS_TOKEN = cbt.token;
            FT_CASHBOX_ID = cbt.cbox;
            FT_POS_SYSTEM_ID = SettingUtils.getInstance().getSetting("FTRSTPOSID8", "00000000-0000-0000-0000-000000000000");
            mApi = FiskalTrustApiHelper.getInstance().createService(FiskalTrustAPI.class);

            STARTED = SettingUtils.getInstance().getSetting(STARTED_KEY, false);
            Log.e("FTRUST", "start receipt send? " + STARTED);

        }catch(Exception e){
            Log.e("HKHK", "error init " + e.getMessage());
        }

    }

    // Replaces the placeholder case numbers in the serialized JSON with the real case values
    private String fixSend(String json){
        // replaceAll treats its first argument as a regex, but the placeholders are digits only,
        // so each matches literally, wherever that digit run appears in the JSON text.
        json = json.replaceAll(""+TICKET_CASE_SALE_FAKE, ""+TICKET_CASE_SALE);
        json = json.replaceAll(""+TICKET_CASE_START_FAKE, ""+TICKET_CASE_START);
        json = json.replaceAll(""+TICKET_CASE_DAILY_FAKE, ""+TICKET_CASE_DAILY);
        json = json.replaceAll(""+TICKET_CASE_MONTHLY_FAKE, ""+TICKET_CASE_MONTHLY);
        json = json.replaceAll(""+TICKET_CASE_YEARLY_FAKE, ""+TICKET_CASE_YEARLY);
        json = json.replaceAll(""+TICKET_CASE_SHIFT_FAKE, ""+TICKET_CASE_SHIFT);
        json = json.replaceAll(""+CHARGE_ITEM_CASE_FAKE, ""+CHARGE_ITEM_CASE);
        return json;
    }

    /**
     * This is the reverse step for a sale reply: every occurrence of the real sale case becomes
     * TICKET_CASE_1 and every occurrence of TYPE_CASE becomes TYPE_CASE_0, across the whole reply
     * text.
     */
    private String fixRecv(String json){
        json = json.replaceAll(TICKET_CASE_SALE, ""+TICKET_CASE_1);
        json = json.replaceAll(TYPE_CASE, ""+TYPE_CASE_0);
        return json;
    }

    /**
     * Builds and sends one signing request for the given mode, blocking until execute() returns.
     */
    public void sign(Order order, int mode) {
        try {

            // start() swallows its own errors, so signing goes on even if the start receipt
            // failed, and the next sign call tries start again.
            if(!STARTED){
                start();
            }

            sign_mode = mode;

            FtSaleRequest req = new FtSaleRequest();
            req.ftCashBoxID = FT_CASHBOX_ID;
            req.ftPosSystemId = FT_POS_SYSTEM_ID;
            req.cbTerminalID = "" + ePOSApplication.termID;

            req.cbReceiptMoment = FDF.format(new Date());

            if(sign_mode == MODE_SALE) {
                req.ftReceiptCase = TICKET_CASE_SALE_FAKE;
                // A sale receipt is referenced by its order id, while the other branches read
                // nothing from the order.
                req.cbReceiptReference = "" + order.id;
            }else if(sign_mode == MODE_DAILY){
                req.ftReceiptCase = TICKET_CASE_DAILY_FAKE;
                req.cbReceiptReference = TICKET_DAILY_RECEIPT_REFERENCE;
            }else if(sign_mode == MODE_MONTHLY){
                req.ftReceiptCase = TICKET_CASE_MONTHLY_FAKE;
                req.cbReceiptReference = TICKET_MONTHLY_RECEIPT_REFERENCE;
            }else if(sign_mode == MODE_YEARLY){
                req.ftReceiptCase = TICKET_CASE_YEARLY_FAKE;
                req.cbReceiptReference = TICKET_YEARLY_RECEIPT_REFERENCE;
            }else if(sign_mode == MODE_SHIFT){
                req.ftReceiptCase = TICKET_CASE_SHIFT_FAKE;
                req.cbReceiptReference = TICKET_SHIFT_RECEIPT_REFERENCE;
            }

            req.cbChargeItems = new ArrayList<ChargeItem>();
            req.cbPayItems = new ArrayList<PayItem>();

            // Only sales carry items, so closing modes send both lists empty.
            if(sign_mode == MODE_SALE) {
                List<Orderitem> tilist = order.orderitems;
                for (int i = 0; i < tilist.size(); i++) {
                    Orderitem ti = tilist.get(i);
                    ChargeItem ci = new ChargeItem();
                    ci.Quantity = ti.qty;
                    ci.Description = ti.name;
                    ci.Amount = ti.linetotal;
                    // VAT is extracted from a gross line total: a linetotal of 12.0 at vat 20
                    // gives 12*20/120 = 2.0, which leaves a net of 10.0 for ftChargeItemCaseData.
                    ci.VATAmount = ti.linetotal * ti.vat / (100.0 + ti.vat);
                    ci.VATRate = ti.vat;

                    ci.ftChargeItemCase = CHARGE_ITEM_CASE_FAKE;
                    ci.ftChargeItemCaseData = "{\"NetAmount\":" + (ti.linetotal - ci.VATAmount) + "}";
                    ci.AccountNumber = "";
                    ci.CostCenter = "";
                    ci.ProductGroup = "";
                    ci.ProductNumber = "" + ti.itemID;
                    ci.ProductBarcode = "";
                    ci.Unit = "PCS";
                    // With qty 3 and a total of 12.0 the unit price is 4.0, and qty 0 falls back
                    // to the total to avoid dividing by zero.
                    ci.UnitPrice = ti.qty != 0 ? ti.linetotal / ti.qty : ti.linetotal;
                    req.cbChargeItems.add(ci);
                }

                // Financial lines and then tenders each become a pay item with quantity 1, their
                // total as amount and the sale case placeholder.
                List<OrderFinancial> fins = order.orderFinancials;
                for (int i = 0; i < fins.size(); i++) {
                    OrderFinancial fin = fins.get(i);
                    PayItem pi = new PayItem();
                    pi.Quantity = 1.0;
                    pi.Description = fin.name;
                    pi.Amount = fin.total;
                    pi.ftPayItemCase = TICKET_CASE_SALE_FAKE;
                    pi.ftPayItemCaseData = "";
                    pi.AccountNumber = "";
                    pi.CostCenter = "";
                    pi.MoneyGroup = "";
                    pi.MoneyNumber = "";
                    req.cbPayItems.add(pi);
                }

                List<OrderTender> tenders = order.orderTenders;
                for (int i = 0; i < tenders.size(); i++) {
                    OrderTender od = tenders.get(i);
                    PayItem pi = new PayItem();
                    pi.Quantity = 1.0;
                    pi.Description = od.name;
                    pi.Amount = od.total;
                    pi.ftPayItemCase = TICKET_CASE_SALE_FAKE;
                    pi.ftPayItemCaseData = "";
                    pi.AccountNumber = "";
                    pi.CostCenter = "";
                    pi.MoneyGroup = "";
                    pi.MoneyNumber = "";
                    req.cbPayItems.add(pi);
                }
            }

            // Serialization must come before fixSend because the real case values go in as text,
            // not through the long field.
            String json = JSON.toJSONString(req);
            json = fixSend(json);
            Log.e("FTRUST", "json request " + json);
            // A null body throws, so the failure path in the catch block runs.
            String resp = mApi.sign(json).execute().body();

            Log.e("FTRUST", "json resp *** " + resp);
            if(resp == null) throw new Exception("empty sign response");

            // Only a sale keeps the reply, rewritten by fixRecv and stored on the order, while
            // closing modes just hide the progress display and show a success alert.
            if(sign_mode == MODE_SALE) {
                resp = fixRecv(resp);
                order.response = resp;
            }else{
                UIManager.hideProgressInUI();
                UIManager.alertUI("Operation Success", 5000, true);
            }

            Log.e("FTRUST", "json resp *** " + order.response);
        }catch(Exception e){
            Log.e("HKHK", "sign error " + e.getMessage());
            if(mode != MODE_SALE) {
                UIManager.hideProgressInUI();
                UIManager.alertUI("Operation Failed", 5000, true);
            }
        }

    }

    /**
     * Sends the start receipt with the start case and empty item lists. A non-null reply persists
     * STARTED_KEY and sets STARTED, while any error leaves both unset so that a later sign
     * retries.
     */
    public void start(){
        try{
            FtSaleRequest req = new FtSaleRequest();
            req.ftCashBoxID = FT_CASHBOX_ID;
            req.ftPosSystemId = FT_POS_SYSTEM_ID;
            req.cbTerminalID = ""+ePOSApplication.termID;


            req.cbReceiptMoment = FDF.format(new Date());


            req.ftReceiptCase = TICKET_CASE_START_FAKE;
            req.cbReceiptReference = TICKET_START_REFERENCE;

            req.cbPayItems = new ArrayList<PayItem>();

            req.cbChargeItems = new ArrayList<ChargeItem>();

            String json  = JSON.toJSONString(req);

            Log.e("FTRUST", "start json request " + json);

            json = fixSend(json);

            Log.e("FTRUST", "start json request fixed " + json);

            String resp = mApi.sign(json).execute().body();
            Log.e("FTRUST", "json resp *** " + resp);
            if(resp == null) throw new Exception("empty start response");

            SettingUtils.getInstance().putSetting(STARTED_KEY, true);
            STARTED = true;
        }catch(Exception e){
            Log.e("FTRUST", "start receipt error " + e.getMessage());
        }

    }
}
