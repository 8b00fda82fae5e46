/*
 * Takes card payments for the current order through an Adyen terminal. postSale works out the
 * amount, shows a processing dialog and hands the work to a background thread. That thread sends
 * an encrypted nexo PaymentRequest and reads the decrypted reply: success records an OrderTender,
 * prints receipts and saves or refreshes the order, and failure shows the error. If the same order
 * is posted again before a sale is confirmed, choosePost lets the operator send a
 * TransactionStatusRequest that points back to the earlier sale instead of charging again. The
 * singleton's fields (media, postTotal, serviceID, lastFailedID, dialog) are shared between the UI
 * thread and the two-thread executor, and each request's progress lines are buffered and flushed
 * to the log when it ends.
 */
package me.torvilix.epos.hardware.adyen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.adyen.model.nexo.AmountsReq;
import com.adyen.model.nexo.DocumentQualifierType;
import com.adyen.model.nexo.MessageCategoryType;
import com.adyen.model.nexo.MessageClassType;
import com.adyen.model.nexo.MessageHeader;
import com.adyen.model.nexo.MessageReference;
import com.adyen.model.nexo.MessageType;
import com.adyen.model.nexo.PaymentData;
import com.adyen.model.nexo.PaymentRequest;
import com.adyen.model.nexo.PaymentTransaction;
import com.adyen.model.nexo.PaymentType;
import com.adyen.model.nexo.SaleData;
import com.adyen.model.nexo.SaleToPOIRequest;
import com.adyen.model.nexo.TransactionIdentification;
import com.adyen.model.nexo.TransactionStatusRequest;
import com.adyen.model.terminal.TerminalAPIRequest;
import com.adyen.model.terminal.TerminalAPISecuredResponse;
import com.adyen.model.terminal.security.SaleToPOISecuredMessage;
import com.adyen.terminal.serialization.TerminalAPIGsonBuilder;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.internal.MDButton;
import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.PiDisplayManager;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.SplitInputUtils;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.db.SaveOrderTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.ICreditCardService;
import me.torvilix.epos.hardware.adyen.request.status.SaleRequestRoot;
import me.torvilix.epos.hardware.adyen.request.status.SaleToPOISecuredMessageClone;
import me.torvilix.epos.hardware.adyen.response.OutputText;
import me.torvilix.epos.hardware.adyen.response.PaymentReceipt;
import me.torvilix.epos.hardware.adyen.response.sale.OutputTextImpl;
import me.torvilix.epos.hardware.adyen.response.sale.Response;
import me.torvilix.epos.hardware.adyen.response.status.Root;
import me.torvilix.epos.hardware.alipay.CreditCardService4AliPayPlus;
import me.torvilix.epos.hardware.alipay.event.AlipayEvent;
import me.torvilix.epos.hardware.printing.PrintMode;
import me.torvilix.epos.hardware.printing.ToPrint;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.PaymentFinishOrderUIUpdateEvent;
import me.torvilix.epos.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * Shared through getInstance. Constructing it builds the terminal API service, reads the
 * receipt-print settings once and registers with EventBus, so onAlipayEvent starts receiving
 * events from that point.
 */
public class CreditCardService4Adyen implements ICreditCardService {
    private final String TAG = "ADYEN";
    private final DateFormat DF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    private static final DateFormat logTimeFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    private static CreditCardService4Adyen instance = null;
    MaterialDialog dialog = null;

    private final boolean DEBUG = false;
    /**
     * Amount for the running sale, in the order currency after any exchange. finishOK and
     * finishVerifyOK also use it as the tender total, so it must still hold the posted amount when
     * the reply arrives.
     */
    private double postTotal = 0;
    /**
     * When true, a sale for the whole order total is also handed to CreditCardService4AliPayPlus,
     * and each end of a card sale posts an AlipayEvent.
     */
    public static boolean ENABLE_ALIPAYPLUS = true;
    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static CreditCardService4Adyen getInstance() {
        if(instance==null) {
            instance = new CreditCardService4Adyen();
        }
        return instance;
    }



    private AdyenAPI mApi = null;
    /**
     * Timestamped progress lines. appendLogging adds them and finishLog drains them, both under
     * the logTimeFormat lock, because worker and UI threads both write here.
     */
    private ArrayList loggings = new ArrayList<String>();
    private final BlockingQueue<Double> txQueue = new ArrayBlockingQueue<>(10);
    private final boolean LOG_ENABLE = false;
    private Future job = null;
    public CreditCardService4Adyen() {
        super();
        // pay(request) returns a retrofit Call whose body is the raw JSON reply from the terminal
        // endpoint.
        mApi = AdyenApiHelper.getInstance()
                .createService(AdyenAPI.class);
        // DEBUG (false) is the default when a setting is absent. The flags are read only here, so
        // a later change to a setting is not picked up by this instance.
        printInvoice = SettingUtils.getInstance().getSetting("ADYENINV", DEBUG);
        printMercahnt = SettingUtils.getInstance().getSetting("ADYENMERC", DEBUG);
        printCustomer = SettingUtils.getInstance().getSetting("ADYENCUST", DEBUG);
        // SHOW_MC is static but is assigned each time an instance is constructed.
        SHOW_MC = SettingUtils.getInstance().getSetting("PMSHOWMC",false);
        EventBus.getDefault().register(this);
    }

    /**
     * Reached only from postSale, when lastFailedID still names the current order, which means a
     * sale was sent but never confirmed. Until a verify has been tried, only Verify and Cancel are
     * shown, so the operator has to check the terminal before charging again. Once VERIFY_RETRIED
     * is set, a third item, Post New Payment, is added in the middle.
     */
    public void choosePost(final double _exchange, final Activity _context) {
        final CharSequence[] items;
        if(lastFailedID ==0 || VERIFY_RETRIED) {
            items = new CharSequence[]{
                    Html.fromHtml("<big><big><big><big><b>Verify if payment go through</b><big></big></big></big>"),
                    Html.fromHtml("<big><big><big><big><b>Post New Payment</b></big><big></big></big>"),
                    Html.fromHtml("<big><big><big><big><b>Cancel</b><big></big></big></big>")
            };
        } else {
            items = new CharSequence[]{
                    Html.fromHtml("<big><big><big><big><b>Verify if payment go through</b><big></big></big></big>"),
                    Html.fromHtml("<big><big><big><big><b>Cancel</b><big></big></big></big>")
            };

        }


        // Cancel is always the last item, so comparing with choices-1 works for both lists. With 3
        // items, 0 is verify, 1 is a new payment and 2 is cancel. With 2 items, index 1 is cancel
        // and the else branch cannot be reached.
        int choices = items.length;
        dialog = new MaterialDialog.Builder(_context)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int i, CharSequence s) {
                        dialog.dismiss();
                        if(i == 0) {
                            appendLogging("Choose post verify");
                            // Set before the status request is sent, so the next choosePost for
                            // this order also offers Post New Payment.
                            VERIFY_RETRIED = true;
                            postToVerify();
                        } else if(i == choices-1) {
                            appendLogging("Choose cancel post sale");
                            //cancel
                        } else {
                            // Clearing the pending id and the flag makes postSale take its normal
                            // path instead of opening this menu again.
                            lastFailedID = 0;
                            VERIFY_RETRIED = false;
                            appendLogging("Choose repost sale as new");
                            postSale(_exchange, _context);
                        }
                    }
                })
                .build();
        dialog.show();
    }


    /**
     * Runs on the posting thread. For SALE_REFUND_COMPLETE_FOR_CARD it cancels the sale still
     * running on the executor and dismisses the processing dialog on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAlipayEvent(final AlipayEvent event) {
        if(Objects.equals(event.event_type, "SALE_REFUND_COMPLETE_FOR_CARD")) {
            Order o = ePOSApplication.getCurrentOrder();
            cancelSale();
            UIManager.runUI(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            });
        }

    }

    private boolean VERIFY_RETRIED = false;

    /**
     * Only stops a sale started by postToTerminal. A status request from postToVerify is not kept
     * in paymentFuture. cancel(true) also interrupts the worker thread.
     */
    private void cancelSale() {
        if(paymentFuture!=null && !paymentFuture.isDone()) {
            paymentFuture.cancel(true);
        }
    }

    /**
     * SimpleDateFormat is not thread-safe, so formatting and the list append share one lock on the
     * static formatter.
     */
    private void appendLogging(String s) {
        synchronized (logTimeFormat) {
            loggings.add(logTimeFormat.format(new Date())  + "  " + s);
        }
    }

    /**
     * Joins the buffered lines with blank lines between them, clears the buffer under the same
     * lock, and sends the text under "Adyen-" plus the tag. It is called from finally blocks, so
     * each request's log is written out even when the request fails.
     */
    private void finishLog(String tag) {
        String s = "";
        synchronized (logTimeFormat) {
            for (int i = 0; i< loggings.size(); i++) {
                s+=loggings.get(i)+"\n\n";
            }
            loggings.clear();
        }
        LogUtils.r10log("Adyen-" + tag, s);
    }


    /**
     * Order of steps: compute postTotal, reopen the menu if this order still has an unconfirmed
     * sale, mark the order as pending, optionally offer Alipay+, show the dialog, then send on a
     * worker thread. postSale returns before the terminal answers.
     */
    @Override
    public void postSale(final double _exchange, final Activity _context) {
        // postTotal is computed again here even on the choosePost path, so a verify that succeeds
        // records the amount recalculated at this point.
        postTotal = 0;
        setPostTotal(_exchange);


        appendLogging("Post Sale " + getCurrentOrder().id+ " " + postTotal+" ");

        // A non-zero lastFailedID equal to this order's id means an earlier sale for it was
        // neither confirmed nor explicitly reposted.
        if(lastFailedID !=0 && lastFailedID == ePOSApplication.getCurrentOrder().id) {
            choosePost(_exchange, _context);
            return;
        }

        // Marks the order before sending. Only finishSale or choosing Post New Payment clears the
        // mark, so any other ending (error reply, exception, cancel) sends the next postSale for
        // this order into choosePost.
        lastFailedID = ePOSApplication.getCurrentOrder().id;
        VERIFY_RETRIED = false;

        try {
            // Alipay+ is offered only when the amount exactly equals the order total (a direct
            // double comparison). Any exception there is ignored so the card payment still goes
            // ahead.
            if(ENABLE_ALIPAYPLUS && postTotal>0 && postTotal == getCurrentOrder().getTotal()) {
                CreditCardService4AliPayPlus.getInstance().init(media);
                CreditCardService4AliPayPlus.getInstance().postSaleFromCreditCard(postTotal);
            }
        } catch (Exception e) {

        }

        // The dialog is built on ePOSApplication.currentActivity, not on the _context argument.
        setupSalesDialog(ePOSApplication.currentActivity);
        postToTerminal(postTotal);
    }

    /**
     * Runs on the main thread after setOT has added the tender. A zero balance prints the invoice
     * if enabled and saves the order. Otherwise the payment UI is refreshed for the next tender.
     * Clearing lastFailedID here ends the retry menu for this order.
     */
    private void finishSale() {
        Order o = ePOSApplication.getCurrentOrder();
        lastFailedID = 0;
        if(o.isZeroBalance()) {
            if(printInvoice) {
                HardwareManager.getHM(ePOSApplication.context)
                        .addJob(ToPrint.getToPrint(o, PrintMode.PRINT_INVOICE));
            }
            new SaveOrderTask(o,
                    ePOSApplication.employee, true).execute();
        } else {
            EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
        }
        if(ENABLE_ALIPAYPLUS) {
            EventBus.getDefault().post(new AlipayEvent("CACNEL_PAYMENT_B4SCAN", ""));
        }
    }

    /**
     * Builds the tender from the current media and appends it to the current order. It creates the
     * tender list if the list is null.
     */
    private void setOT(String resp, double _total, String sn) {

        Order o = ePOSApplication.getCurrentOrder();
        String master = resp;
        OrderTender tender = new OrderTender();
        tender.payID = media.recordID;
        tender.reportGroup = media.TotalsMediaID;
        tender.name = media.Name;
        tender.isTender = true;
        tender.orderTime = new Date();
        tender.termID = ePOSApplication.termID;
        tender.order = o;
        if (o.orderTenders == null)
            o.orderTenders = new ArrayList<OrderTender>();
        // The amount goes through BeeScale.getValue before it is stored.
        tender.total =(BeeScale.getValue(_total));
        o.orderTenders.add(tender);
        tender.response =(resp);
        // An auth code such as AB12 is stored as AUTH:AB12. When processReceipts found no code, it
        // is stored as "AUTH:".
        tender.sn = "AUTH:"+sn;
        tender.vendor = "ADYEN";


        // The employee fields sit in their own try so a failure there cannot undo the tender,
        // which was already added above. vendor is set again to TAG, which holds the same text.
        try {
            tender.employee_id = ePOSApplication.employee.recordID;
            tender.employee_name = ePOSApplication.employee.FirstName + " "
                    + ePOSApplication.employee.LastName;
            tender.orderTime = new Date();
            tender.vendor = TAG;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Plain text search on the stored JSON. It matches the compact form that JSON.toJSONString
        // writes, with no space after the colon. When it matches, the order gets the master-card
        // status bit and is queued for the PiDisplayManager.
        if (SHOW_MC && containsIgnoreCase(master, "\"PaymentBrand\":\"mc\"")) {
            o.setStatusBit(Order.STATUS_MASTER_CARD, true);
            PiDisplayManager.getInstance().addJob(o);
        }

    }

    @Override
    public Media getMedia() {
        return media;
    }


    /**
     * Tries every start position from the last possible one down to 0. A null argument gives false
     * and an empty search string gives true. Example: "abc" with "BC" has length 2, so i starts at
     * 1 and regionMatches succeeds at once.
     */
    public static boolean containsIgnoreCase(String str, String searchStr) {
        if (str == null || searchStr == null) return false;

        final int length = searchStr.length();
        if (length == 0) return true;

        for (int i = str.length() - length; i >= 0; i--) {
            if (str.regionMatches(true, i, searchStr, 0, length)) return true;
        }
        return false;
    }

    /**
     * Puts two fixed printer control sequences in front of s. processReceipts adds the result as
     * one print line.
     */
    public String centerString(String s) {
        return "\u001ba"+(char)1 + "\u001d!"+((char)17)+s;
    }

    /**
     * Called from the worker thread, so it posts to the main looper before touching the dialog or
     * the order. The receipts and the result come from the repeated payment response inside the
     * TransactionStatusResponse, and the whole status response is stored as the tender's response.
     * An exception inside the posted task is printed, and by then the dialog has already been
     * dismissed.
     */
    public void finishVerifyOK(final Root root) {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    try {
                        String auth = processReceipts(
                                root.saleToPOIResponse.TransactionStatusResponse.repeatedMessageResponse.repeatedResponseMessageBody.paymentResponse.paymentReceipt
                        );
                        setOT(JSON.toJSONString(root.saleToPOIResponse.TransactionStatusResponse), postTotal, auth);
                        finishSale();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Main-thread counterpart for a direct sale reply. It prints the receipts, stores the
     * paymentResult JSON on the tender and completes the sale.
     */
    public void finishOK(final me.torvilix.epos.hardware.adyen.response.sale.Root root) {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    String auth = processReceipts(
                            root.saleToPOIResponse.paymentResponse.paymentReceipt
                    );
                    setOT(JSON.toJSONString(root.saleToPOIResponse.paymentResponse.paymentResult), postTotal, auth);
                    finishSale();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A receipt counts as the merchant copy when any of its lines, after OutputTextImpl.process,
     * has the key merchantTitle (case-insensitive).
     */
    private boolean isMerchant(PaymentReceipt paymentReceipt) {
        List<OutputText> t = paymentReceipt.getOutputContent().getOutputText();
        for(int i =0;i<t.size();i++) {
            OutputText outputText = t.get(i);
            OutputTextImpl txt = new OutputTextImpl();
            txt.characterStyle = outputText.getCharacterStyle();
            txt.text = outputText.getText();
            txt.endOfLineFlag = outputText.isEndOfLineFlag();
            txt.process();
            if(txt.key != null) {
                if(txt.key.equalsIgnoreCase("merchantTitle")) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean printInvoice = false;
    private boolean printCustomer = false;
    private boolean printMercahnt = false;
    // Prints the enabled receipt copies and returns the authorisation code, if any
    private String processReceipts(List<PaymentReceipt> receipts) {
        if(receipts == null) {
            return "";
        }
        String auth = "";
        // The two conditions together mean a merchant copy prints only when printMercahnt is set,
        // and any other copy prints only when printCustomer is set.
        for(int i =0; i<receipts.size();i++) {
            PaymentReceipt paymentReceipt = receipts.get(i);
            if(printCustomer || isMerchant(paymentReceipt)) {
                if(printMercahnt || !isMerchant(paymentReceipt)) {
                    Log.e(TAG, "type " + paymentReceipt.getDocumentQualifier());
                    List<OutputText> t = paymentReceipt.getOutputContent().getOutputText();
                    List s = new ArrayList();
                    // Every printed receipt starts with this one control line, and all of its
                    // lines are queued to the printer together as one job.
                    s.add("\u001ba" + (char) 1);
                    for (int j = 0; j < t.size(); j++) {
                        OutputText outputText = t.get(j);
                        OutputTextImpl txt = new OutputTextImpl();
                        if (outputText.getCharacterStyle() != null)
                            txt.characterStyle = outputText.getCharacterStyle();
                        txt.text = outputText.getText();
                        txt.endOfLineFlag = outputText.isEndOfLineFlag();
                        txt.process();
                        // A later matching line overwrites an earlier one, so the last "name=Auth"
                        // line seen across the printed receipts wins.
                        if (txt.text.startsWith("name=Auth")) {
                            auth = txt.text;
                        }
                        if (txt.key != null && txt.key.equalsIgnoreCase("filler")) {
                            s.add("");
                        } else {
                            // A line lacking a name or a value is printed as a single centred
                            // field: the name if there is one, otherwise an empty line.
                            if (txt.name == null || txt.value == null) {
                                if (txt.name == null) {
                                    s.add(centerString(""));
                                } else {
                                    s.add(centerString(txt.name));
                                }
                            } else {
                                // A line with both a name and a value becomes two 20-character
                                // columns. Bold applies only when the style is BOLD, ignoring
                                // case.
                                s.add(getLine(txt.name, txt.value, txt.characterStyle != null && txt.characterStyle.equalsIgnoreCase("BOLD")));
                            }
                        }
                    }
                    Log.e(TAG, "need sign " + paymentReceipt.isRequiredSignatureFlag());
                    // Two empty lines end each receipt before it is queued.
                    s.add("");
                    s.add("");
                    HardwareManager.getHM(ePOSApplication.context).addJob(s);
                }
            }
        }
        // Returns the third '='-separated field of the saved line. For example, "name=Auth
        // code&value=AB12" splits into name, "Auth code&value" and AB12, so the result is AB12. If
        // no such line was found, the result is "".
        return auth.length()>0?auth.split("=")[2]:auth;
    }


    /**
     * Pads the name on the right and the value on the left to 20 characters each, giving a
     * 40-character line. It starts with a size control sequence whose last character differs for
     * bold and normal.
     */
    public String getLine(String name, String value, boolean bold) {
        return ((bold)?"\u001d!"+(char)1:"\u001d!"+(char)0) + StringUtil.leftAdjust(name, 20) + StringUtil.rightAdjust(value,20);
    }

    /**
     * Parses a string of key=value pairs joined by '&'. The result is the value of the first pair,
     * unless some pair is keyed "message", in which case the last such value is used. Example:
     * "a=1&message=Declined" gives "Declined". If parsing throws, for instance on a pair with no
     * '=', the input is returned unchanged.
     */
    private String getMessage(String message) {
        try {
            String[] messages = message.split("&");
            String out = "";
            for(int i =0;i<messages.length;i++) {
                String[] s = messages[i].split("=");
                Log.e(TAG, s[0] + ":" + s[1]);
                if(i==0) {
                    out = s[1];
                }
                if(s[0].equalsIgnoreCase("message")) {
                    out = s[1];
                }
            }
            return out;
        } catch (Exception e) {
            return message;
        }
    }
    /**
     * Posts to the main thread, dismisses the dialog, shows the extracted message through
     * UIManager.alert with 5000, and refreshes the order UI. lastFailedID is left as it is, so the
     * next post for this order opens choosePost.
     */
    public void finishFailed(final String failed) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                UIManager.alert(getMessage(failed), 5000);
                updateOrderUI();
            }
        });
    }

    private void updateOrderUI() {
        EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
    }

    /**
     * Two threads, so a status request can start while a sale request is still blocked on the
     * network.
     */
    ExecutorService mExecutorService = Executors.newFixedThreadPool(2);



    /**
     * The future is kept so that cancelSale and postToVerify can interrupt the sale. Exceptions
     * thrown by the worker are only printed.
     */
    public void postToTerminal(final double _total) {
        paymentFuture = mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    _postToSale(_total);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Runs on the executor. mPayCall is only assigned by _postToVerify, so it cancels an earlier
     * status call still in flight. The sale itself is stopped by interrupting paymentFuture.
     */
    private void postToVerify() {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                Log.e("HKHK", " post verify");
                if(mPayCall!=null) {
                    mPayCall.cancel();
                    mPayCall = null;
                }
                if(paymentFuture!=null) {
                    paymentFuture.cancel(true);
                }
                _postToVerify();
            }
        });
    }

    private void _postToVerify() {
        try {
            appendLogging("Start post verify");
            // The SaleID is the order id, the same value _postToSale put in the sale header, so
            // the reference below matches that sale.
            String _salesID = "" + ePOSApplication.getCurrentOrder().id;
            TerminalAPIRequest saleRequest = new TerminalAPIRequest();
            // The status request gets its own ServiceID, made from the last ten digits of the
            // current millisecond time. For example, 1234567890123 becomes 4567890123.
            String statusServiceID = System.currentTimeMillis() + "";
            statusServiceID = statusServiceID.substring(statusServiceID.length() - 10);

            // Sale To POI Request
            SaleToPOIRequest saleToPOIRequest = new SaleToPOIRequest();

            MessageHeader header = new MessageHeader();
            header.setProtocolVersion("3.0");
            header.setMessageClass(MessageClassType.SERVICE);
            header.setMessageCategory(MessageCategoryType.TRANSACTION_STATUS);
            header.setMessageType(MessageType.REQUEST);
            header.setSaleID(_salesID);
            // Terminal id from the POIID setting, with a fixed default when the setting is absent.
            header.setPOIID(SettingUtils.getInstance().getSetting("POIID", "P400Plus-000000000"));
            header.setServiceID(statusServiceID);
            saleToPOIRequest.setMessageHeader(header);

            TransactionStatusRequest statusRequest = new TransactionStatusRequest();
            // Asks for the receipts again, both cashier and customer copies, so a confirmed sale
            // can be printed through processReceipts just like a direct reply.
            statusRequest.setReceiptReprintFlag(true);
            statusRequest.getDocumentQualifier().add(DocumentQualifierType.CASHIER_RECEIPT);
            statusRequest.getDocumentQualifier().add(DocumentQualifierType.CUSTOMER_RECEIPT);

            // Refers to the last posted sale
            MessageReference ref = new MessageReference();
            ref.setMessageCategory(MessageCategoryType.PAYMENT);
            ref.setPOIID(SettingUtils.getInstance().getSetting("POIID", "P400Plus-000000000"));
            ref.setSaleID(_salesID);
            // serviceID is the field written by the last _postToSale. It is empty if this instance
            // has not posted a sale.
            ref.setServiceID(serviceID);
            statusRequest.setMessageReference(ref);

            saleToPOIRequest.setTransactionStatusRequest(statusRequest);
            saleRequest.setSaleToPOIRequest(saleToPOIRequest);

            Gson terminalApiGson =
                    TerminalAPIGsonBuilder.create();

            String request = terminalApiGson.toJson(saleRequest);
            // The JSON is encrypted with the header and the helper's key. The clone class then
            // carries the secured header, blob and trailer plus the plain
            // TransactionStatusRequest, and that wrapper is what gets sent.
            SaleToPOISecuredMessage sp = AdyenApiHelper.getInstance().getCrypto().encrypt(request, saleRequest.getSaleToPOIRequest().getMessageHeader(), AdyenApiHelper.getInstance().getKey());
            SaleToPOISecuredMessageClone v = new SaleToPOISecuredMessageClone();
            v.messageHeader = sp.getMessageHeader();
            v.nexoBlob = sp.getNexoBlob();
            v.securityTrailer = sp.getSecurityTrailer();
            v.transactionStatusRequest = statusRequest;
            SaleRequestRoot root = new SaleRequestRoot();
            root.saleToPOIRequest = v;
            request = terminalApiGson.toJson(root);

            Log.e(TAG, request);
            appendLogging("Verify to post " + request);
            try {
                // Kept in mPayCall so a later postToVerify can cancel it. execute() blocks this
                // worker thread until the reply arrives.
                mPayCall = mApi.pay(request);
                Call<String> call = mPayCall;
                retrofit2.Response<String> r = call.execute();
                String result = r.body();

                appendLogging("Verify to post result " + result);

                // fastjson reads the secured envelope and the helper's second crypto object
                // decrypts its payload with the same key.
                SaleToPOISecuredMessage resultv = JSON.parseObject(result, TerminalAPISecuredResponse.class).getSaleToPOIResponse();
                String message = AdyenApiHelper.getInstance().getCrypto2().decrypt(resultv, AdyenApiHelper.getInstance().getKey());
                appendLogging("Verify to post decrypted " + message);
                // If the header object appears after position 0, everything before it is replaced
                // by the exact {"SaleToPOIResponse": prefix that Root maps. This relies on the
                // header being written as a brace, one space, then "MessageHeader". Without that
                // match the text is parsed as it is.
                int start = message.indexOf("{ \"MessageHeader\":");
                if(start > 0) {
                    message = "{\"SaleToPOIResponse\":" + message.substring(start);
                }
                appendLogging("Verify to post message " + message);
                // "InProgress" anywhere in the text means the terminal has not finished the sale.
                // Nothing is recorded and lastFailedID stays set, so the operator can verify
                // again. Because VERIFY_RETRIED is already true, the menu will now also offer a
                // new payment.
                if(isInProgress(message)) {
                    appendLogging("Verify in progress");
                    UIManager.alertUI("In Progress, Verify Later!", 1000);

                } else {
                    try {
                        Root root1 = JSON.parseObject(message, Root.class);
                        // Success is read from the nested payment result. A missing level throws,
                        // which lands in the catch below as "Verification Failed!".
                        if(root1.saleToPOIResponse.TransactionStatusResponse.repeatedMessageResponse.repeatedResponseMessageBody.paymentResponse.response.result.equalsIgnoreCase("SUCCESS")) {
                            appendLogging("Verify OK! "+message);
                            finishVerifyOK(root1);
                        } else {
                            appendLogging("Verify failed");
                            // The "message=" prefix makes getMessage show only the text after it.
                            finishFailed("message=Card Payment failed, post sale again!");
                        }
                    } catch (Exception e) {
                        appendLogging("Verify failed " + e.getMessage());
                        finishFailed("message=Verification Failed!");
                    }
                }

            } catch (Exception e) {
                // Transport, parse or decrypt errors only alert and dismiss the dialog. They do
                // not call finishFailed, so the order UI is not refreshed.
                UIManager.alertUI("Verify Failed", 5000);
                dismissDialog();
            } finally {
                finishLog("VERIFY");
            }
        } catch (Exception e) {
            Log.e(TAG, "error " + e.getMessage());
        }
    }
    /**
     * Future of the running sale task, set by postToTerminal and cancelled by cancelSale or
     * postToVerify.
     */
    private Future paymentFuture = null;
    /**
     * The last status-request call, kept so the next postToVerify can cancel it.
     */
    private Call<String> mPayCall = null;

    /**
     * Builds, encrypts and sends one PaymentRequest for _total, then sends the reply to finishOK
     * or finishFailed. It runs only on the executor.
     */
    private void _postToSale(final double _total) {
        try {
            appendLogging("Start post sale");
            Order o = ePOSApplication.getCurrentOrder();
            TerminalAPIRequest saleRequest = new TerminalAPIRequest();

            // Sale To POI Request
            SaleToPOIRequest saleToPOIRequest = new SaleToPOIRequest();

            MessageHeader header = new MessageHeader();
            header.setProtocolVersion("3.0");
            header.setMessageClass(MessageClassType.SERVICE);
            header.setMessageCategory(MessageCategoryType.PAYMENT);
            header.setMessageType(MessageType.REQUEST);
            header.setSaleID("" + getCurrentOrder().id);
            // Stored in the field before sending, because a later status request has to quote this
            // exact ServiceID to find this sale.
            serviceID = System.currentTimeMillis() + "";
            serviceID = serviceID.substring(serviceID.length() - 10);
            header.setServiceID(serviceID);
            header.setPOIID(SettingUtils.getInstance().getSetting("POIID", "P400Plus-000000000"));
            saleToPOIRequest.setMessageHeader(header);

            PaymentRequest paymentRequest = new PaymentRequest();
            SaleData data = new SaleData();
            TransactionIdentification id = new TransactionIdentification();
            // The transaction id is the order id, stamped with the current time.
            id.setTransactionID("" + o.id);
            id.setTimeStamp(AdyenApiHelper.asXMLGregorianCalendar(new Date()));
            data.setSaleTransactionID(id);

            paymentRequest.setSaleData(data);

            AmountsReq amountsReq = new AmountsReq();
            amountsReq.setCurrency(ePOSApplication.currency.getCode());
            // The terminal always gets a positive amount, and the sign becomes the refund flag
            // below. For example, -12.5 is sent as 12.5 with PaymentType REFUND.
            amountsReq.setRequestedAmount(BigDecimal.valueOf(BeeScale.getValue(Math.abs(_total))));

            PaymentTransaction transaction = new PaymentTransaction();
            transaction.setAmountsReq(amountsReq);

            paymentRequest.setPaymentTransaction(transaction);
            saleToPOIRequest.setPaymentRequest(paymentRequest);
            if(_total<0) {
                PaymentData d = new PaymentData();
                d.setPaymentType(PaymentType.REFUND);
                paymentRequest.setPaymentData(d);
            }

            saleRequest.setSaleToPOIRequest(saleToPOIRequest);
            Gson terminalApiGson =
                    TerminalAPIGsonBuilder.create();

            String request = terminalApiGson.toJson(saleRequest);
            SaleToPOISecuredMessage sp = AdyenApiHelper.getInstance().getCrypto().encrypt(request, saleRequest.getSaleToPOIRequest().getMessageHeader(), AdyenApiHelper.getInstance().getKey());
            // The sale variant of the clone wrapper carries the plain paymentRequest next to the
            // secured fields.
            me.torvilix.epos.hardware.adyen.request.sale.SaleToPOISecuredMessageClone v = new me.torvilix.epos.hardware.adyen.request.sale.SaleToPOISecuredMessageClone();
            v.messageHeader = sp.getMessageHeader();
            v.nexoBlob = sp.getNexoBlob();
            v.securityTrailer = sp.getSecurityTrailer();
            v.paymentRequest = paymentRequest;
            me.torvilix.epos.hardware.adyen.request.sale.SaleRequestRoot root = new me.torvilix.epos.hardware.adyen.request.sale.SaleRequestRoot();
            root.saleToPOIRequest = v;
            request = terminalApiGson.toJson(root);

            appendLogging("Post sale "+request);
            try {
                Call<String> call = mApi.pay(request);
                retrofit2.Response<String> r = call.execute();
                String result = r.body();
                appendLogging("Post sale result " + result);
                SaleToPOISecuredMessage resultv = JSON.parseObject(result, TerminalAPISecuredResponse.class).getSaleToPOIResponse();
                String message = AdyenApiHelper.getInstance().getCrypto2().decrypt(resultv, AdyenApiHelper.getInstance().getKey());
                o = ePOSApplication.getCurrentOrder();
                appendLogging("Post sale decrypted " + message);
                int start = message.indexOf("{ \"MessageHeader\":");
                if(start > 0) {
                    message = "{\"SaleToPOIResponse\":" + message.substring(start);
                }
                appendLogging("Post sale  " + message);
                me.torvilix.epos.hardware.adyen.response.sale.Root root1 = JSON.parseObject(message, me.torvilix.epos.hardware.adyen.response.sale.Root.class);
                Response resp = root1.saleToPOIResponse.paymentResponse.response;
                // The result has three cases: Failure, SUCCESS, and anything else, which is
                // treated as an unknown error. The comparisons ignore case.
                if(resp.result.equalsIgnoreCase("Failure")) {
                    appendLogging("Post sale failed ");
                    // errorCondition becomes the alert text through getMessage.
                    finishFailed("message="+resp.errorCondition);
                    if(ENABLE_ALIPAYPLUS) {
                        EventBus.getDefault().post(new AlipayEvent("CACNEL_PAYMENT_B4SCAN", ""));
                    }
                } else if(resp.result.equalsIgnoreCase("SUCCESS")) {
                    appendLogging("Post sale OK ");
                    try {
                        if (ENABLE_ALIPAYPLUS) {
                            EventBus.getDefault().post(new AlipayEvent("CACNEL_PAYMENT_B4SCAN", ""));
                        }

                    } catch (Exception e) {
                    }
                    // Completes on the main thread with postTotal as the tender amount.
                    finishOK(root1);
                } else {
                    appendLogging("Post sale unknown error ");
                    // The default text is used only if reading errorCondition throws.
                    String errorCode = "Unknown Error";
                    try {
                        errorCode = resp.errorCondition;
                    } catch (Exception e) {e.printStackTrace();}
                    finishFailed("message="+ errorCode);
                    if(ENABLE_ALIPAYPLUS) {
                        try {
                            EventBus.getDefault().post(new AlipayEvent("CACNEL_PAYMENT_B4SCAN", ""));
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
                // Network or parse errors after sending only log and dismiss the dialog.
                // lastFailedID stays set, so the next post for this order goes to choosePost.
                appendLogging("Post sale FAILED " + e.getMessage());
                dismissDialog();
            } finally {
                finishLog("SALE");

            }
        } catch (Exception e) {
            // Errors while building or encrypting the request are only logged.
            Log.e(TAG, "error " + e.getMessage());
            appendLogging("Post sale FAILED " + e.getMessage());
        }
    }

    /**
     * ServiceID of the last sale sent (the last ten digits of its millisecond time), read by
     * _postToVerify.
     */
    private String serviceID = "";
    /**
     * Id of the order whose sale was sent but not yet confirmed. 0 means none is pending.
     */
    private long lastFailedID = 0;

    /**
     * The amount typed into ePOSApplication.qty is read as whole units for a currency with no
     * decimals, and otherwise as hundredths. For example, "1250" becomes 12.50. If the value is
     * zero, cannot be parsed, or exceeds the order balance, it falls back to the remaining split
     * balance for a split-pay order, or to the full balance otherwise. A positive exchange rate
     * then converts it. For example, 12.50 at 7.8 gives 97.5 before BeeScale.getValue.
     */
    private void setPostTotal(double _exchange) {
        Order currentOrder = ePOSApplication.getCurrentOrder();
        postTotal = 0;
        try {
            if(ePOSApplication.currency.getDecimal() == 0) {
                postTotal = Double.parseDouble(ePOSApplication.qty);
            } else {
                postTotal = Double.parseDouble(ePOSApplication.qty) / 100;
            }
        } catch (Exception e) {
            postTotal = 0;
        }
        if(postTotal == 0 || postTotal > currentOrder.calcBalance()) {
            if (currentOrder.getStatusBit(Order.STATUS_SPLIT_PAY)) {
                postTotal = SplitInputUtils.getRemainBalance();
            } else {
                postTotal = currentOrder.calcBalance();
            }
        }
        if(_exchange>0.00000000001) {
            postTotal = BeeScale.getValue(postTotal * _exchange);
        }

    }

    /**
     * Clears the button references along with the dialog and ignores any exception from dismissing
     * it, so it can be called when no dialog is showing.
     */
    private void dismissDialog() {
        try {
            if (dialog != null) {
                cancelButton = null;
                parkButton = null;
                okButton = null;
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {

        }
    }

    private void showCloseButton() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    if (cancelButton != null) {
                        cancelButton.setVisibility(View.VISIBLE);
                    }

                }
            }
        });
    }


    private static boolean SHOW_MC = false;
    @Override
    public void postXZ(String zero, Activity activity) {
        Log.e(TAG, "post " + zero);
    }

    @Override
    public void updateBtns(String adminMedia, String groupID) {

    }

    @Override
    public void postVoid(OrderTender ordTen) {

    }

    @Override
    public void postRefund(OrderTender ordTen) {

    }

    @Override
    public void forceCheck() {

    }

    @Override
    public void postState() {

    }

    @Override
    public void disconnect() {

    }

    @Override
    public String getLastTotal() {
        return null;
    }

    @Override
    public String getLastMsg() {
        return null;
    }

    /**
     * A null media is ignored and the previous one is kept. setMedia below replaces it without
     * that check.
     */
    @Override
    public void init(Media media) {
        if(media!=null)
            this.media = media;
    }


    @Override
    public void setBGMode(boolean _flag) {

    }

    @Override
    public void setMedia(Media media) {
        this.media = media;
    }

    /**
     * Reads the application's current order on every call instead of keeping a reference.
     */
    @Override
    public Order getCurrentOrder() {
        return ePOSApplication.getCurrentOrder();
    }


    /**
     * Tender type used by setOT for the pay id, report group and name. It must be set through init
     * or setMedia before a sale completes.
     */
    private Media media;

    /**
     * Builds the non-cancelable processing dialog showing the formatted postTotal, so postTotal
     * must already be computed. autoDismiss is off, so only the callbacks or dismissDialog close
     * it.
     */
    public void setupSalesDialog(Context context) {
        String text = "";
        text += "\n    " + StringUtil.centerAdjust("Processing ....\n", 30) + "\n";

        text += "" + StringUtil.centerAdjust("Total :  " + ePOSApplication.currency.getDF().format(BeeScale.getValue(postTotal)), 30) + "\n";
        dialog = new MaterialDialog.Builder(context)
                .title("")
                .content(text)
                .theme(Theme.LIGHT)
                .autoDismiss(false)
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
                })
                .cancelable(false)
                .build();
        // All three action buttons start hidden. The negative button is relabelled CLOSE, and each
        // callback only dismisses the dialog.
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

        // Enlarges and centres the content so the total can be read from a distance.
        dialog.getTitleView().setGravity(Gravity.RIGHT);
        dialog.getTitleView().setTextSize(25);
        dialog.getContentView().setGravity(Gravity.CENTER);
        dialog.getContentView().setTypeface(null, Typeface.BOLD);
        dialog.getContentView().setTextSize(30);
        dialog.show();
    }
    MDButton cancelButton;
    MDButton parkButton;
    MDButton okButton;

    /**
     * Plain substring test on the decrypted reply text.
     */
    private boolean isInProgress(String s) {
        return s.contains("InProgress");
    }
    private boolean isFailed(String s) {
        return s.contains("\"Result\": \"Failure\"");
    }




}
