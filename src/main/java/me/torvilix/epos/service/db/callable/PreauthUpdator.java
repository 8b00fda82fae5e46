/*
 * Records card pre-authorisations against closed orders and later closes them. handleOrderTender
 * looks through an order's tenders. A tender whose sn holds "PRE:" creates a Preauth row with
 * status 0, and one holding "REF:" closes the matching row with status 1. Otherwise the first open
 * Preauth for the order's table is closed by the order's first tender with status 2. The three
 * paths share only the Preauth DAO, and the singleton itself holds no state.
 */
package me.torvilix.epos.service.db.callable;

import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.List;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.Preauth;
import me.torvilix.epos.db.DAO;

public class PreauthUpdator {
    public static PreauthUpdator instance;

    public static PreauthUpdator getInstance() {
        if(instance == null) {
            instance = new PreauthUpdator();
        }
        return instance;
    }

    public void handleOrderTender(Order order) {
        Log.e("HKHK", "order closed? "+order.isClosed);
        // Open orders are ignored, so preauth rows change only once an order is closed.
        if(!order.isClosed) return;
        // PRE is checked before REF, so an order carrying both tags only creates a preauth and
        // never closes one.
        OrderTender ot = getOT(order, "PRE:");
        if(ot!=null) {
            updatePRE(ot);
            return;
        }
        ot = getOT(order, "REF:");
        if(ot!=null) {
            updateREF(ot);
            return;
        }
        Log.e("HKHK", "close by other payemnt ");
        updateCloseByOther(order);
    }

    private void updatePRE(OrderTender ot) {
        try {
            // The code is everything after the tag, e.g. sn "X PRE:1234" gives "1234".
            int startIdx = ot.sn.indexOf("PRE:");
            String code = ot.sn.substring(startIdx+4);
            Preauth p = new Preauth();
            // The row id is the current time in milliseconds, and createOrUpdate replaces any row
            // that already has that id.
            p.id = System.currentTimeMillis();
            p.createOrderID = ot.order.id;
            p.createOrderPayID = ot.id;
            p.createStaffID = ot.employee_id;
            p.createStaffName =ot.employee_name;
            p.createTime = ot.orderTime;
            p.createTableName = ot.order.tableID;
            // Orders without a table are stored under the literal NOTABLE rather than null.
            if(p.createTableName==null) p.createTableName = "NOTABLE";
            p.createTotal = ot.total;
            p.preauth_code = code;
            p.termID = ot.termID;
            p.status = 0;
            DAO.getInstance().getDao(Preauth.class).createOrUpdate(p);
        }catch(Exception e) {

        }
    }

    private static void updateREF(OrderTender ot) {
        try {
            int startIdx = ot.sn.indexOf("REF:");
            String code = ot.sn.substring(startIdx+4);
            // Takes the first row with the same preauth_code; when none exists get(0) throws and
            // the catch only logs it.
            Preauth p = (Preauth) DAO.getInstance().getDao(Preauth.class).queryForEq("preauth_code", code).get(0);
            Log.e("HKHK", "got p "+p.id);
            p.closeOrderID = ot.order.id;
            p.closeOrderPayID = ot.id;
            p.closeStaffID = ot.employee_id;
            p.closeStaffName =ot.employee_name;
            p.closeTime = ot.orderTime;
            p.closeTableName = ot.order.tableID;
            if(p.closeTableName==null) p.closeTableName = "NOTABLE";
            p.closeTotal = ot.total;
            // Status 1 marks a preauth closed by a REF tender and 2 one closed by another payment,
            // while 0 is still open.
            p.status = 1;
            DAO.getInstance().getDao(Preauth.class).update(p);
        }catch(Exception e) {
            Log.e("HKHK", "update refund error "+e.toString());
        }
    }


    private void updateCloseByOther(Order order) {
        try
        {
            QueryBuilder<Preauth, ?> qb = DAO.getInstance().getDao(Preauth.class).queryBuilder() ;
            Where<Preauth, ?> w = qb.where();
            // Only open preauths (status 0) created at this order's table are candidates, and the
            // first one returned is closed.
            w.eq("status", 0);
            w.and().eq("createTableName", order.tableID);
            List<Preauth> ps = qb.query();
            Preauth p = ps.isEmpty() ? null : ps.get(0);
            Log.e("HKHK", "has preauth "+(p==null));
            if(p!=null) {
                // Close details come from the order's first tender, whatever kind of payment it
                // is.
                OrderTender ot = order.orderTenders.get(0);
                p.closeOrderID = ot.order.id;
                p.closeOrderPayID = ot.id;
                p.closeStaffID = ot.employee_id;
                p.closeStaffName =ot.employee_name;
                p.closeTime = ot.orderTime;
                p.closeTableName = ot.order.tableID;
                p.closeTotal = ot.total;
                p.status = 2;
                DAO.getInstance().getDao(Preauth.class).update(p);
            }

        }catch(Exception e) {
            Log.e("hkhk", "close by other error "+e.toString());
        }

    }

    /**
     * Returns the first tender, in list order, whose non-empty sn contains key, or null when none
     * matches or the tender list cannot be read.
     */
    private OrderTender getOT(Order order, String key) {
        try {
            List<OrderTender> ots = order.orderTenders;
            for(int i = 0; i< ots.size();i++) {
                OrderTender ot = ots.get(i);
                String s = ot.sn;
                if(s!=null&&!s.isEmpty()) {
                    if(ot.sn.contains(key)) {
                        return ot;
                    }
                }

            }
        }catch(Exception e) {

        }
        return null;
    }
}
