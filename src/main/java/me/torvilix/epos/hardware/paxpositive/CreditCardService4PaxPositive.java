package me.torvilix.epos.hardware.paxpositive;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.pax.dal.IPrinter;
import com.pax.neptunelite.api.NeptuneLiteUser;

import com.alibaba.fastjson.JSON;
import com.brivaro.libpositive.events.PositiveEvent;
import com.brivaro.libpositive.events.PositiveTransEvent;
import com.brivaro.libpositive.messages.Messages;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.torvilix.epos.utils.BitUtils;
import me.torvilix.epos.LogManager;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.db.SaveOrderTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.hardware.BaseCardService;
import me.torvilix.epos.hardware.printing.NCSTicket;
import me.torvilix.epos.hardware.printing.PAXTicket;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.PaymentFinishOrderUIUpdateEvent;

/**
 * Card payments through the PAX "Positive" payment app on the same device: requests go out as
 * broadcasts (com.brivaro Messages), results come back to PaxPositiveReceiver, which posts a
 * FinishSaleEvent for an approved sale.
 */
public class CreditCardService4PaxPositive extends BaseCardService {

    private static final String TAG = "PAXPAXPAX";
    private static final String WORKING_FOLDER = Environment.getExternalStorageDirectory() + "/paxpositive/";

    private static CreditCardService4PaxPositive instance;

    private boolean started = false;
    private Employee employee;
    private double ordtotal;

    public static CreditCardService4PaxPositive getInstance() {
        if (instance == null) {
            instance = new CreditCardService4PaxPositive();
        }
        return instance;
    }

    /**
     * The result extras as one JSON object, for the log and the tender's response.
     */
    public static String getJson(Bundle extras) {
        Map<String, Object> map = new HashMap<>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object v = extras.get(key);
                map.put(key, v == null ? null : (v instanceof Number || v instanceof Boolean) ? v : v.toString());
            }
        }
        return JSON.toJSONString(map);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Starts the result log and takes the sale results, once. The payment app's replies reach
     * PaxPositiveReceiver through the manifest.
     */
    @Override
    public void init(Media media) {
        if (media != null) this.media = media;
        if (started) return;
        PaxPositiveReceiver.logManager = new LogManager(WORKING_FOLDER);
        EventBus.getDefault().register(this);
        started = true;
    }

    @Override
    public void postSale(double exchange, Activity activity) {
        employee = ePOSApplication.employee;
        order = ePOSApplication.getCurrentOrder();
        ordtotal = getPostTotal(exchange);
        if (Math.abs(ordtotal) <= 1e-6) {
            UIManager.alertUI("Zero Payment Not Allowed!", 3000);
            EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
            return;
        }
        int cents = (int) Math.round(Math.abs(ordtotal) * 100);
        PositiveTransEvent event = new PositiveTransEvent(PositiveEvent.EventType.RUN_TRANS, true,
                cents, ordtotal < 0 ? "REFUND" : "SALE", 0, ePOSApplication.context.getPackageName(),
                null, null, null, null);
        event.setReference("" + order.id);
        Messages.getInstance().sendTransactionRequest(ePOSApplication.context, event);
    }

    /**
     * An approved sale: the card tender is added for the charged amount and the order is saved
     * once paid in full.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishSaleEvent event) {
        Order o = order != null ? order : ePOSApplication.getCurrentOrder();
        if (o == null || media == null) return;
        OrderTender t = new OrderTender();
        t.payID = media.recordID;
        t.reportGroup = media.TotalsMediaID;
        t.name = media.Name;
        t.isTender = true;
        t.orderTime = new Date();
        t.termID = ePOSApplication.termID;
        t.order = o;
        if (o.orderTenders == null) {
            o.orderTenders = new ArrayList<>();
        }
        t.total = ordtotal < 0 ? -event.amount : event.amount;
        o.orderTenders.add(t);
        t.response = event.json;
        t.sn = "AC:" + event.authCode + " TID:" + event.tid + " PAN:" + event.pan;
        t.vendor = "GPPAXMP";
        Employee e = employee != null ? employee : ePOSApplication.employee;
        if (e != null) {
            t.employee_id = e.recordID;
            t.employee_name = e.FirstName + " " + e.LastName;
        }
        order = null;
        if (SettingUtils.getInstance().getSetting("GPINV", false) && ePOSApplication.recieptOn) {
            // the invoice on the terminal's printer; of a split, only the part this tender paid
            long mode = BitUtils.setBit(0, NCSTicket.MODE_INVOICE);
            HardwareManager.getHM(ePOSApplication.context).addJob(PAXTicket.getToPrint(o, mode,
                    o.getStatusBit(Order.STATUS_SPLIT_PAY) ? o.orderTenders.size() - 1 : -1));
        }
        postCheckDeffer(false); // the deferred-sales button shows the batch with this sale
        if (o.isZeroBalance()) {
            new SaveOrderTask(o, e, true).execute();
        } else {
            EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
        }
    }

    /**
     * Asks the payment app how many deferred authorisations wait in its batch; show opens the
     * batch dialog when the answer arrives.
     */
    public void postCheckDeffer(boolean show) {
        init(null);
        PaxPositiveReceiver.SHOW_DEFFER_DIALOG = show;
        Messages.getInstance().sendTransactionRequest(ePOSApplication.context,
                new PositiveTransEvent(PositiveEvent.EventType.QUERY_BATCH_COUNT));
    }

    /**
     * Uploads the stored (deferred) sales, then asks for the batch again for the status button.
     */
    public void postSubmitSales() {
        Messages.getInstance().sendBatchUploadRequest(ePOSApplication.context);
        postCheckDeffer(false);
    }

    /**
     * Prints the bitmap on the PAX terminal's own printer (its device layer), then feeds the
     * paper by feed dot lines.
     */
    public void print(Bitmap bitmap, int feed) {
        try {
            IPrinter printer = NeptuneLiteUser.getInstance().getDal(ePOSApplication.context).getPrinter();
            printer.init();
            printer.printBitmap(bitmap);
            printer.step(feed);
            int status = printer.start();
            if (status != 0) {
                UIManager.alertUI("Printer error " + status, 3000);
            }
        } catch (Exception e) {
            Log.e(TAG, "print error " + e.getMessage());
            UIManager.alertUI("Printer error " + e.getMessage(), 3000);
        }
    }

    @Override
    public void postXZ(String command, Activity activity) {
        PositiveEvent.EventType type;
        if ("XBAL".equalsIgnoreCase(command)) {
            type = PositiveEvent.EventType.X_REPORT;
        } else if ("ZBAL".equalsIgnoreCase(command) || "EOD".equalsIgnoreCase(command)) {
            type = PositiveEvent.EventType.Z_REPORT;
        } else if ("LASTTICKET".equalsIgnoreCase(command)) {
            type = PositiveEvent.EventType.REPRINT;
        } else {
            UIManager.alertUI("Not Supported", 3000);
            return;
        }
        Messages.getInstance().sendTransactionRequest(ePOSApplication.context, new PositiveTransEvent(type));
    }

    @Override
    public String getLastMsg() {
        return "";
    }

    @Override
    public String getLastTotal() {
        return "" + ordtotal;
    }
}
