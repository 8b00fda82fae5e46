/*
 * Reloads the most recent order paid through the COMERCIA vendor from the local database and, on
 * success, queues its ticket for printing. doInBackground finds the latest matching orderpay row
 * and loads the order with its items, taxes, tickets, voids, pay voids, tenders and financials
 * into the field order. onPostExecute, which AsyncTask runs on the main thread afterwards, reads
 * that field and hands the rendered HTML to the hardware manager.
 */
package me.torvilix.epos.hardware.comercia;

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
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.HtmlPrint;
import me.torvilix.epos.hardware.comercia.print.TicketHtmlPrint;

public class ComerciaRecallPrintLastOrderTask extends AsyncTask<Void, Integer, Boolean> {

    long status = 0;
    /**
     * Written by doInBackground and read by onPostExecute only when the result is true, so it is
     * set whenever it is used.
     */
    Order order;


    @Override
    protected void onPreExecute() {

    }

        @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Dao<Order, Long> orderDao = DAO.getInstance().getDao(Order.class);

            // Selects the orderid of the newest COMERCIA row by orderTime, and the DataType array
            // maps that single column to Long.
            GenericRawResults<Object[]> rawResults =
                    orderDao.queryRaw("select orderid " +
                            "from orderpay " +
                            "WHERE vendor = 'COMERCIA' " +
                            "ORDER BY orderTime DESC LIMIT 1", new DataType[]{DataType.LONG});


            Object[] firstResult = rawResults.getFirstResult();
            // Closing right after reading the first row releases the raw query's resources before
            // the further queries run.
            rawResults.close();
            // No COMERCIA payment yet, or a null orderid, ends the task without printing.
            if (firstResult == null || firstResult[0] == null) {
                return false;
            }
            long orderid = (Long) firstResult[0];
            Log.e("NCS", "recall last order " +
                    orderid);
            if (orderid > 0) {
                order = orderDao.queryForId(orderid);
                order.orderitems = DAO.getInstance().getDao(Orderitem.class).queryForEq("orderid", order.id);
                order.ordertaxs = DAO.getInstance().getDao(OrderTax.class).queryForEq("orderid", order.id);
                order.ordertickets = DAO.getInstance().getDao(Orderticket.class).queryForEq("orderid", order.id);
                // voids gets a fresh list before the logged voids are appended, so it holds only
                // this query's rows.
                order.voids = new ArrayList();

                //Load Fin
                List<OrderTender> tenders = (List<OrderTender>) DAO.getInstance().getDao(OrderTender.class).queryForEq("orderid", order.id);
                List<OrderFinancial> financials = (List<OrderFinancial>) DAO.getInstance().getDao(OrderFinancial.class).queryForEq("orderid", order.id);
                List<OrderVoidLog> voids = (List<OrderVoidLog>) DAO.getInstance().getDao(OrderVoidLog.class).queryForEq("orderid", order.id);
                List<OrderPayVoidLog> pvoids = (List<OrderPayVoidLog>) DAO.getInstance().getDao(OrderPayVoidLog.class).queryForEq("orderid", order.id);

                if(pvoids != null){
                    order.payVoids.addAll(pvoids);
                }

                if(voids != null){
                    order.voids.addAll(voids);
                }

                // Walks tenders and financials by the same index, keeping tenders flagged isTender
                // and financials not flagged isTender. This expects at least as many financial
                // rows as tender rows; otherwise get(i) throws, and the catch below handles it.
                for(int i=0;i<tenders.size();i++){
                    OrderTender tender = tenders.get(i);
                    if(tender.isTender){
                        order.orderTenders.add(tender);
                    }
                    OrderFinancial financial = financials.get(i);
                    if(!financial.isTender){
                        order.orderFinancials.add(financial);
                    }
                }

                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            Log.e("NCS", "recall last order failed", ex);
            DAO.getInstance().rebuild();
        }
        return false;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {


    }

    @Override
    protected void onPostExecute(Boolean result) {
        // TicketHtmlPrint renders the loaded order to HTML, and the print job is queued with the
        // application-wide HardwareManager.
        if(result){
            HardwareManager.getHM(ePOSApplication.context).addJob(new HtmlPrint(TicketHtmlPrint.getInstance().getHtml(order)));
        }
    }
}
