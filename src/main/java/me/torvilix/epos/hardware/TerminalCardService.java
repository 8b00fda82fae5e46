package me.torvilix.epos.hardware;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.SplitInputUtils;
import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.db.SaveOrderTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.printing.PrintMode;
import me.torvilix.epos.hardware.printing.ToPrint;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.PaymentFinishOrderUIUpdateEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The card flow shared by the services the card manager names whose terminal protocol is not in
 * the app (JPY, IGSP, AXEPT, CRYPTO, PCCW). The terminal is at CREDITCARDIP ("host:port", TCP). Each job is
 * one text line to it: "SALE minor currency", "REFUND minor currency reference" or a report
 * command (XBAL, ZBAL, EOD, LASTTICKET ...). It answers "APPROVED reference auth tid pan card",
 * "DECLINED message" or "OK", then its slip lines, then an empty line. An approved sale adds the
 * card tender, prints the slip (CREDITCARDPRINT) and saves the order at zero balance.
 */
public abstract class TerminalCardService extends BaseCardService {
    protected final String vendor;
    private OrderTender pending;
    private double postTotal;
    private MaterialDialog dialog;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    protected TerminalCardService(String vendor) {
        this.vendor = vendor;
    }

    /** A sale of the balance; a zero or negative balance is refunded against an earlier sale. */
    @Override
    public void postSale(double ratio, Activity activity) {
        order = ePOSApplication.getCurrentOrder();
        pending = pendingTender(order);
        postTotal = pending != null ? BeeScale.getValue(pending.total * (ratio > 1e-11 ? ratio : 1)) : amount(order, ratio);
        if (postTotal > 0) {
            send("SALE", null);
        } else {
            askReference(activity);
        }
    }

    /** Asks for the earlier sale's reference, then refunds with it. */
    protected void askReference(Activity activity) {
        UIManager.showInputTextDialog(UIManager.getActivity(), "Input Transaction Number", "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refund(((EditText) v).getText().toString());
            }
        });
    }

    /** Refunds the amount of the last postSale to the sale of that reference. */
    public void refund(String reference) {
        if (order == null) return;
        send("REFUND", reference.trim().isEmpty() ? "-" : reference.trim());
    }

    private void send(final String kind, final String reference) {
        showDialog();
        worker.submit(new Runnable() {
            @Override
            public void run() {
                List<String> reply;
                try {
                    reply = exchange(kind + " " + minorUnits(postTotal) + " " + ePOSApplication.currency.getCode()
                            + (reference == null ? "" : " " + reference));
                } catch (Exception e) {
                    reply = new ArrayList<>();
                    reply.add("DECLINED " + vendor + " terminal: " + e.getMessage());
                }
                dismissDialog();
                final List<String> r = reply;
                UIManager.runUI(new Runnable() {
                    @Override
                    public void run() {
                        if (r.get(0).startsWith("APPROVED ")) {
                            finishSale(r);
                        } else {
                            if (pending != null) {
                                order.clearLastTender();
                                EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
                            }
                            order = null;
                            UIManager.alertUI(r.get(0).replaceFirst("^DECLINED ?", "Transaction Failed "), 5000);
                        }
                    }
                });
            }
        });
    }

    private void finishSale(List<String> reply) {
        String[] a = reply.get(0).split(" ");
        Order o = order;
        order = null;
        OrderTender payment = pending != null ? pending : new OrderTender();
        payment.payID = media.recordID;
        payment.reportGroup = media.TotalsMediaID;
        payment.name = a.length > 5 ? a[5] : media.Name;
        payment.isTender = true;
        payment.orderTime = new Date();
        payment.termID = ePOSApplication.termID;
        payment.order = o;
        payment.total = postTotal;
        payment.sn = "AC:" + a[2] + " TID:" + a[3] + " PAN:" + a[4] + " REF:" + a[1];
        payment.vendor = vendor;
        payment.response = a[1]; // the reference a refund of it names: a crypto receipt prints it as its QR
        if (o.orderTenders == null) o.orderTenders = new ArrayList<>();
        if (pending == null) o.orderTenders.add(payment);
        if (ePOSApplication.PRINT_CARD_RECIEPT) print(reply);
        if (o.isZeroBalance()) {
            if (ePOSApplication.recieptOn)
                HardwareManager.getHM(ePOSApplication.context).addJob(ToPrint.getToPrint(o, PrintMode.PRINT_INVOICE, false));
            new SaveOrderTask(o, ePOSApplication.employee, true).execute();
        } else {
            EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
        }
    }

    /**
     * The tender MediaTypeFunction adds for this media ahead of the terminal (for the vendors it
     * does not leave the tender to), not yet stamped with the terminal's data; null when none.
     */
    private OrderTender pendingTender(Order o) {
        OrderTender t = o.getLastTender();
        return t != null && media != null && media.recordID.equals(t.payID) && (t.sn == null || t.sn.isEmpty()) ? t : null;
    }

    /** Prints the terminal's slip lines (the lines after its answer) on the receipt printer. */
    private static void print(List<String> reply) {
        if (reply.size() > 1)
            HardwareManager.getHM(ePOSApplication.context).addJob(new ArrayList<>(reply.subList(1, reply.size())));
    }

    /** X, Z, end of day, last ticket...: the terminal prints its answer on the receipt printer. */
    @Override
    public void postXZ(final String command, Activity activity) {
        worker.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> reply = exchange(command);
                    if (reply.get(0).equals("OK")) print(reply);
                    else UIManager.alertUI(reply.get(0).replaceFirst("^DECLINED ?", command + " failed "), 5000);
                } catch (Exception e) {
                    UIManager.alertUI(vendor + " terminal: " + e.getMessage(), 5000);
                }
            }
        });
    }

    /** Sends one line to the terminal and reads its answer up to the empty line. */
    protected List<String> exchange(String request) throws IOException {
        String address = SettingUtils.getInstance().getSetting("CREDITCARDIP", "127.0.0.1:21860");
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(address.split(":")[0], Integer.parseInt(address.split(":")[1])), 5000);
        socket.setSoTimeout(120 * 1000);
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        try {
            out.write((request + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            List<String> lines = new ArrayList<>();
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine())
                lines.add(line);
            if (lines.isEmpty()) throw new IOException("no answer");
            return lines;
        } finally {
            socket.close();
        }
    }

    /**
     * The keypad entry (in minor units) when it is set and not above the balance, else the
     * balance or the split's remainder, times the ratio when one is given.
     */
    private static double amount(Order o, double ratio) {
        double total = 0;
        try {
            total = Double.parseDouble(ePOSApplication.qty) / Math.pow(10, ePOSApplication.currency.getDecimal());
        } catch (Exception e) {
        }
        if (total == 0 || total > o.calcBalance())
            total = o.getStatusBit(Order.STATUS_SPLIT_PAY) ? SplitInputUtils.getRemainBalance() : o.calcBalance();
        return ratio > 1e-11 ? BeeScale.getValue(total * ratio) : total;
    }

    private void showDialog() {
        dialog = new MaterialDialog.Builder(UIManager.getActivity())
                .content(vendor + "\nProcessing ....\nTotal :  " + ePOSApplication.currency.getDF().format(postTotal))
                .theme(Theme.LIGHT)
                .cancelable(false)
                .build();
        dialog.show();
    }

    private void dismissDialog() {
        UIManager.runUI(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) dialog.dismiss();
                dialog = null;
            }
        });
    }

    @Override
    public void init(Media media) {
        if (media != null) this.media = media;
    }

    @Override
    public String getLastMsg() {
        return null;
    }

    @Override
    public String getLastTotal() {
        return null;
    }
}
