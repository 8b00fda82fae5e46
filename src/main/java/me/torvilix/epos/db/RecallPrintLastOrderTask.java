/*
 * Reprints the order with the highest id in ordermain. The background step rebuilds that order
 * from the local tables: items, taxes, tickets, tenders, financial rows and both void logs. The
 * main-thread step stores the order as ePOSApplication.lastOrder, flags it as a reprint and sends
 * it to whichever printer type is detected. When fiscal signing is on and the order's fiscal
 * response is still pending, nothing prints and an alert is shown instead. The data comes from the
 * local database whether or not this terminal is the server.
 */
package me.torvilix.epos.db;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.litesuits.common.utils.VibrateUtil;
import com.tapadoo.alerter.Alerter;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.R;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderPayVoidLog;
import me.torvilix.epos.data.OrderTax;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.OrderVoidLog;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.Orderticket;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.CreditcardManager;
import me.torvilix.epos.hardware.clover.CloverUtils;
import me.torvilix.epos.hardware.clover.CreditCardService4CloverNative;
import me.torvilix.epos.hardware.igtpv.CreditCardService4TPV;
import me.torvilix.epos.hardware.newcastles.NCSUtils;
import me.torvilix.epos.hardware.paxpositive.CreditCardService4PaxPositive;
import me.torvilix.epos.hardware.printing.CloverTicket;
import me.torvilix.epos.hardware.printing.NCSTicket;
import me.torvilix.epos.hardware.printing.PAXTicket;
import me.torvilix.epos.hardware.printing.PrintMode;
import me.torvilix.epos.hardware.printing.ToPrint;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.utils.BitUtils;

public class RecallPrintLastOrderTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Used only by the generic printer branch; the Clover, TPV and PAX branches ignore it.
     */
    boolean isGift;
    Order order;
    private ScreenShowActivity context;

    public RecallPrintLastOrderTask(final ScreenShowActivity context,
                                    final boolean isGift) {
        this.context = context;
        this.isGift = isGift;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Dao orderDao = DAO.getInstance().getDao(Order.class);
            GenericRawResults<Object[]> rawResults = orderDao.queryRaw(
                    "select MAX(id) from ordermain", new DataType[]{DataType.LONG});
            // The highest id is taken as the last order; an id of 0 or less returns false and
            // nothing prints.
            long id = (long) rawResults.getFirstResult()[0];
            Log.e("FTRUST", "print order ID " + id);
            if (id > 0) {
                order = (Order) orderDao.queryForId(id);
                order.orderitems = DAO.getInstance().getDao(Orderitem.class)
                        .queryForEq("orderid", order.id);
                order.ordertaxs = DAO.getInstance().getDao(OrderTax.class)
                        .queryForEq("orderid", order.id);
                order.ordertickets = DAO.getInstance().getDao(Orderticket.class)
                        .queryForEq("orderid", order.id);
                // voids gets a fresh list, while payVoids, orderTenders and orderFinancials are
                // added to the lists the order object already holds.
                order.voids = new ArrayList<>();
                List<OrderTender> tenders = (List<OrderTender>) DAO.getInstance().getDao(OrderTender.class).queryForEq("orderid",
                        order.id);
                List<OrderFinancial> financials = DAO.getInstance().getDao(OrderFinancial.class)
                        .queryForEq("orderid", order.id);
                List<OrderVoidLog> voids = DAO.getInstance().getDao(OrderVoidLog.class)
                        .queryForEq("orderid", order.id);
                List<OrderPayVoidLog> payvoids = DAO.getInstance().getDao(OrderPayVoidLog.class)
                        .queryForEq("orderid", order.id);

                if (payvoids != null) {
                    order.payVoids.addAll(payvoids);
                }

                if (voids != null) {
                    order.voids.addAll(voids);
                }
                // Pairs each tender with the financial row at the same index, so financials must
                // have at least as many rows as tenders; it keeps tenders flagged isTender and
                // financial rows not flagged isTender.
                for (int i = 0; i < tenders.size(); i++) {
                    OrderTender tender = tenders.get(i);
                    if (tender.isTender)
                        order.orderTenders.add(tender);
                    OrderFinancial fincial = financials.get(i);
                    if (!fincial.isTender)
                        order.orderFinancials.add(fincial);
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.e("FTRUST", "error reprint " + e.getMessage());
            // Any error rebuilds the database helper and skips printing.
            DAO.getInstance().rebuild();
            return false;
        }
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Typically, you would update a progress bar here or within other UI.
        // This method is also used to pass information from the doInBackground
        // method back to the main thread during processing.
    }

    @Override
    protected void onPostExecute(Boolean r) {
        if (r) {
            ePOSApplication.lastOrder = order;
            order.isReprint = true;
            if (ePOSApplication.isFiskalTrust) {
                // A response that starts with FTSTATE, or an empty one, means the fiscal update is
                // still pending; a null response does not block the reprint.
                if (order.response != null && (order.response.startsWith("FTSTATE") || order.response.length() == 0)) {
                    VibrateUtil.vibrate(400);
                    Alerter.create(ePOSApplication.currentActivity)
                            .setTitle("Fiscal update pending,please try later")
                            .setBackgroundColorRes(R.color.material_red_600)
                            .setIcon(R.drawable.ic_error_white_24dp)
                            .show();
                    return;
                }
            }
            // Each card-terminal branch first sets up its card service when no current one exists,
            // then prints through that terminal.
            if (CloverUtils.isCLOVERPrinter()) {
                if (CreditcardManager.getCM().currentCS == null)
                    CreditCardService4CloverNative.getInstance().init(null);
                HardwareManager.getHM(ePOSApplication.context).addJob(
                        CloverTicket.getToPrint(order));
            } else if (NCSUtils.isTPVPrinter()) {
                if (CreditcardManager.getCM().currentCS == null)
                    CreditCardService4TPV.getInstance().init(null);
                CreditCardService4TPV.getInstance()
                        .printOrder(order);
            } else if (NCSUtils.isPAXPrinter()) {
                if (CreditcardManager.getCM().currentCS == null)
                    CreditCardService4PaxPositive.getInstance().init(null);
                // Mode bits start at 0 with only the invoice bit set.
                long mode = BitUtils.setBit(0, NCSTicket.MODE_INVOICE);// print invoice only
                HardwareManager.getHM(ePOSApplication.context).addJob(
                        PAXTicket.getToPrint(order, mode, -1));
            } else {
                // The generic path uses this task's activity as the context instead of the
                // application context.
                HardwareManager.getHM(context).addJob(
                        ToPrint.getToPrint(this.order, PrintMode.PRINT_INVOICE,
                                isGift));
            }
        }
    }
}
