/*
 * Looks up the newest NCS tender whose sn begins with the approval code and loads that order from
 * the sales database. The load brings in its lines, taxes, tickets, tenders, financials and void
 * logs, then queues an NCSTicket reprint. doInBackground stores the loaded order in a field, and
 * onPostExecute reads that field only when the result is true. A lookup that finds nothing, or any
 * exception, ends with false and nothing is printed.
 */
package me.torvilix.epos.db;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderPayVoidLog;
import me.torvilix.epos.data.OrderTax;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.OrderVoidLog;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.Orderticket;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.printing.NCSTicket;

/**
 * Reprints the order an NCS card payment belongs to, found by the approval code stored at the
 * start of the tender's sn ("AC:<code> TID:..."). printStatus holds the NCSTicket mode bits.
 */
public class NCSRecallPrintLastOrderTask extends AsyncTask<Void, Integer, Boolean> {

    long printStatus;
    String approvalCode;
    /**
     * Filled by doInBackground. onPostExecute uses it only on a true result, because a failure
     * after queryForId can leave a partly loaded order here.
     */
    Order order;

    public NCSRecallPrintLastOrderTask(long printStatus, String approvalCode) {
        this.printStatus = printStatus;
        this.approvalCode = approvalCode;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Dao<Order, Long> orderDao = DAO.getInstance().getDao(Order.class);
            // Raw SQL on orderpay, run through the Order DAO, with the pattern bound as a
            // parameter. For approval code 123456 the pattern is "AC:123456 %", so the code must
            // be followed by a space. A search for 1234 therefore does not match a tender stored
            // as "AC:123456 TID:...". Of the matches, the one with the latest orderTime wins.
            GenericRawResults<Object[]> rawResults =
                    orderDao.queryRaw("select orderid " +
                            "from orderpay " +
                            "WHERE vendor = 'NCS' AND sn LIKE ? " +
                            "ORDER BY orderTime DESC LIMIT 1", new DataType[]{DataType.LONG},
                            "AC:" + approvalCode + " %");
            // Closed straight after reading the single row, so the cursor is released before the
            // further queries below.
            Object[] first = rawResults.getFirstResult();
            rawResults.close();
            if (first == null || first[0] == null) {
                return false;
            }
            // The DataType.LONG mapping above makes the column come back as a Long, which is what
            // allows this cast.
            long orderid = (Long) first[0];
            Log.e("NCS", "recall order " + orderid + " for " + approvalCode);
            order = orderDao.queryForId(orderid);
            if (order == null) {
                return false;
            }
            // Each child list comes from its own query on orderid and is assigned to the order
            // directly.
            order.orderitems = DAO.getInstance().getDao(Orderitem.class).queryForEq("orderid", order.id);
            order.ordertaxs = DAO.getInstance().getDao(OrderTax.class).queryForEq("orderid", order.id);
            order.ordertickets = DAO.getInstance().getDao(Orderticket.class).queryForEq("orderid", order.id);
            // voids starts as a new list so the void logs can be added to it below. payVoids,
            // orderTenders and orderFinancials are added to as they stand, so a loaded Order must
            // already hold those lists.
            order.voids = new ArrayList<>();

            List<OrderTender> tenders = (List<OrderTender>) DAO.getInstance().getDao(OrderTender.class).queryForEq("orderid", order.id);
            List<OrderFinancial> financials = (List<OrderFinancial>) DAO.getInstance().getDao(OrderFinancial.class).queryForEq("orderid", order.id);
            List<OrderVoidLog> voids = (List<OrderVoidLog>) DAO.getInstance().getDao(OrderVoidLog.class).queryForEq("orderid", order.id);
            List<OrderPayVoidLog> pvoids = (List<OrderPayVoidLog>) DAO.getInstance().getDao(OrderPayVoidLog.class).queryForEq("orderid", order.id);

            if (pvoids != null) {
                order.payVoids.addAll(pvoids);
            }
            if (voids != null) {
                order.voids.addAll(voids);
            }
            // Only rows with isTender set go to orderTenders, and only rows without it go to
            // orderFinancials.
            for (OrderTender tender : tenders) {
                if (tender.isTender) {
                    order.orderTenders.add(tender);
                }
            }
            for (OrderFinancial financial : financials) {
                if (!financial.isTender) {
                    order.orderFinancials.add(financial);
                }
            }
            return true;
        } catch (Exception ex) {
            Log.e("NCS", "recall error " + ex.getMessage());
            // After any failure the DAO is rebuilt, and the task then reports false so nothing
            // prints.
            DAO.getInstance().rebuild();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            // The order is marked as a reprint before the job is queued, and printStatus is passed
            // on unchanged as the NCSTicket mode bits.
            order.isReprint = true;
            HardwareManager.getHM(ePOSApplication.context).addJob(NCSTicket.getToPrint(order, printStatus, -1));
        }
    }
}
