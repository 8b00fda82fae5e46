package me.torvilix.epos.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Comparator;
import java.util.List;

import me.torvilix.epos.OrderManager;
import me.torvilix.epos.SaleTest;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Discount;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.ui.adapter.OrderListAdapter;

/**
 * The sample menu's promotion rules (Config rows "promotion"): 1 two Croissants (3.00) half price
 * under a "Croissant Pair" line; 2 three to six Cookies (1.50) 20% off under "Cookie Box"; 3 of
 * two Soft Drinks (Cola 2.00, Lemonade 2.50) the cheaper one half price, no main line.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

    @Test
    public void twoCroissantsFromTheOffersScreenAreHalfPriceUnderTheirPromotionLine() throws Exception {
        ScreenShowActivity screen = SaleTest.orderScreen();
        SaleTest.press(screen, 6, 20); // Offers screen
        SaleTest.press(screen, 3, 2101);
        assertEquals(3.0, ePOSApplication.getCurrentOrder().getSubTotal(), 0.001);
        SaleTest.press(screen, 3, 2101);
        OrderListAdapter rows = (OrderListAdapter) screen.ola;
        assertEquals(3, rows.getItemCount());
        Orderitem main = (Orderitem) rows.getItem(0);
        assertEquals("Croissant Pair ($3.00)", main.name);
        for (int i = 1; i <= 2; i++) {
            Orderitem oi = (Orderitem) rows.getItem(i);
            assertEquals(main.itemIndex, oi.parent_index);
            assertEquals(1.5, oi.linetotal, 0.001);
            assertEquals("Half Price", oi.discName);
        }
        assertEquals(3.0, ePOSApplication.getCurrentOrder().getSubTotal(), 0.001);
    }

    @Test
    public void eachHandlerClaimsItsLinesAndLeavesTheExtraUnit() throws Exception {
        SaleTest.orderScreen();
        Comparator<Orderitem> listOrder = OrderListAdapter.pc;
        try {
            List<Orderitem> lines = ePOSApplication.getCurrentOrder().orderitems;
            ring(2101, 3); // a line of 3 Croissants: 2 go into the pair, 1 is split off
            assertEquals(3, lines.size());
            Orderitem pair = lines.get(2);
            assertTrue(pair.checkStatus(Orderitem.PROMOTION_MAIN));
            assertEquals(2.0, lines.get(0).qty, 0.001);
            assertEquals(pair.itemIndex, lines.get(0).parent_index);
            assertEquals(3.0, lines.get(0).linetotal, 0.001);
            assertEquals(1.0, lines.get(1).qty, 0.001);
            assertEquals(0L, (long) lines.get(1).modifierLevel);
            assertEquals(3.0, lines.get(1).linetotal, 0.001);
            lines.clear();

            ring(2102, 2); // below the 3 Cookies the rule needs
            assertFalse(lines.get(0).checkStatus(Orderitem.PROMOTION_SET));
            ring(2102, 5); // 7 Cookies: 6 in the box at 20% off, the 7th split off
            assertEquals("Cookie Box ($7.20)", lines.get(lines.size() - 1).name);
            assertEquals(2.0, lines.get(0).qty, 0.001);
            assertEquals(2.4, lines.get(0).linetotal, 0.001);
            assertEquals(4.0, lines.get(1).qty, 0.001);
            assertEquals(4.8, lines.get(1).linetotal, 0.001);
            assertEquals(1.0, lines.get(2).qty, 0.001);
            assertEquals(1.5, lines.get(2).linetotal, 0.001);
            lines.clear();

            ring(2104, 1);
            ring(2103, 1); // the cheaper of the two drinks is half price, both stay top lines
            ring(2103, 1); // a third drink waits for a fourth
            assertEquals(3, lines.size());
            assertEquals(2.5, lines.get(0).linetotal, 0.001);
            assertEquals(1.0, lines.get(1).linetotal, 0.001);
            assertEquals(0L, (long) lines.get(1).modifierLevel);
            assertEquals(2.0, lines.get(2).linetotal, 0.001);
            assertFalse(lines.get(2).checkStatus(Orderitem.PROMOTION_SET));
        } finally {
            OrderListAdapter.pc = listOrder; // the no-main handler sorts the list by line total
        }
    }

    @Test
    public void aFixedLinkedDiscountIsTakenOffTheLine() throws Exception {
        SaleTest.orderScreen();
        Discount off = DataSource.getDiscount(2101L); // the Cookie Box's discount, as 0.50 off instead of 20%
        Boolean percent = off.Percent;
        Double amount = off.Amount;
        off.Percent = false;
        off.Amount = 0.50;
        try {
            List<Orderitem> lines = ePOSApplication.getCurrentOrder().orderitems;
            ring(2102, 3); // 3 Cookies at 1.50
            assertEquals(-0.50, lines.get(0).discAmount, 0.001);
            assertEquals(4.0, lines.get(0).linetotal, 0.001);
        } finally {
            off.Percent = percent;
            off.Amount = amount;
        }
    }

    private static void ring(long plu, int qty) {
        OrderManager.getInstance().addItem(DataSource.getItem(plu), qty, "" + plu, 0d, null, 0, 0);
    }
}
