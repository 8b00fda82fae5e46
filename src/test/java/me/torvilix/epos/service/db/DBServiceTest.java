/*
 * Builds an order in memory with one Coffee line, one cash tender and one ticket, and makes it the
 * current order. It then saves it through DBService's UPDATE_ORDER_TO_DB command and reads each
 * part back through DAO. The command's result is the saved order's id, and every later query
 * filters on it. The @Before step creates /sdcard before each test so that directory exists when
 * the service runs.
 */
package me.torvilix.epos.service.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.jgroups.util.Triple;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.Orderticket;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;

@RunWith(RobolectricTestRunner.class)
public class DBServiceTest {

    @Before
    public void sdcard() {
        // mkdirs does nothing and returns false when /sdcard already exists, so running it before
        // every test leaves earlier files in place.
        new File("/sdcard").mkdirs();
    }

    @Test
    public void savedOrderReadsBackWithItemsTenderAndTicket() throws Exception {
        Order order = new Order();
        ePOSApplication.setCurrentOrder(order);
        Orderitem coffee = new Orderitem();
        coffee.itemID = 101L;
        coffee.name = "Coffee";
        coffee.price = 3.5;
        coffee.qty = 2;
        coffee.linetotal = 7.0;
        order.orderitems.add(coffee);
        OrderTender cash = new OrderTender();
        cash.payID = 1L;
        cash.name = "Cash";
        cash.total = 7.0;
        order.orderTenders.add(cash);
        Orderticket ticket = new Orderticket();
        ticket.linetotal = 7.0;
        ticket.qty = 1;
        order.ordertickets.add(ticket);

        // The Triple carries the order, a null employee and false as its third value. The result
        // is cast to Long because it is the key that every read-back below uses.
        Long id = (Long) DBService.getInstance().execute(DBServiceType.UPDATE_ORDER_TO_DB,
                new Triple<Order, Employee, Boolean>(order, null, false));

        Order saved = (Order) DAO.getInstance().getDao(Order.class).queryForId(id);
        // The order was only saved, never closed, so isClosed reads back false.
        assertFalse(saved.isClosed);
        List<Orderitem> items = DAO.getInstance().getDao(Orderitem.class).queryForEq("orderid", id);
        assertEquals(1, items.size());
        assertEquals("Coffee", items.get(0).name);
        // Quantity comes back as a double; 2 is exact, so no tolerance is needed.
        assertEquals(2.0, items.get(0).qty, 0);
        // Tenders are matched on both the order id and isTender=true, so rows of that table stored
        // for this order with isTender false are left out of the count.
        Map<String, Object> payMap = new HashMap<String, Object>();
        payMap.put("orderid", id);
        payMap.put("isTender", Boolean.TRUE);
        List<OrderTender> tenders = DAO.getInstance().getDao(OrderTender.class).queryForFieldValues(payMap);
        assertEquals(1, tenders.size());
        assertEquals(7.0, tenders.get(0).total, 0);
        List<Orderticket> tickets = DAO.getInstance().getDao(Orderticket.class).queryForEq("orderid", id);
        assertEquals(1, tickets.size());
    }
}
