package me.torvilix.epos.hardware.printing;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.R;
import me.torvilix.epos.SaleTest;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.activity.ChangeDialog;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

/**
 * The sample menu's Print Check and Reprint buttons hand the bill to the printer
 * (HardwareManager's job queue).
 */
@RunWith(RobolectricTestRunner.class)
public class PrintCheckTest {
    private ScreenShowActivity screen;

    @Before
    public void open() throws Exception {
        new java.io.File("/sdcard/wellpos-sales.db").delete(); // no checks held from earlier runs
        screen = SaleTest.orderScreen();
        HardwareManager.getHM(ePOSApplication.context).jobs.clear();
    }

    private static boolean isBill(Object job) {
        return job instanceof ToPrint && ((ToPrint) job).mode == PrintMode.PRINT_INVOICE;
    }

    private static ToPrint nextBill() throws Exception {
        waitFor(() -> HardwareManager.getHM(ePOSApplication.context).jobs.stream().anyMatch(j -> isBill(j)));
        return (ToPrint) HardwareManager.getHM(ePOSApplication.context).jobs.stream()
                .filter(j -> isBill(j)).findFirst().get();
    }

    private static boolean closedInDB(Long id) {
        try {
            return Boolean.TRUE.equals(((Order) DAO.getInstance().getDao(Order.class).queryForId(id)).isClosed);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void printCheckHandsTheCurrentOrderOver() throws Exception {
        press(screen, 3, 101);
        Order o = ePOSApplication.getCurrentOrder();
        press(screen, 1, 2006);
        ToPrint bill = nextBill();
        assertTrue(bill.order == o);
        assertEquals("Flat White", bill.order.orderitems.get(0).name);
    }

    @Test
    public void reprintHandsTheLastSavedOrderOver() throws Exception {
        ePOSApplication.AUTO_CLOSE = true; // setting AUTOCLOSE: a paid check closes
        ePOSApplication.IS_FAST_FOOD = true; // setting FASTFOOD: a new check follows a closed one
        press(screen, 3, 103); // 8.00 + 1.20 VAT
        ePOSApplication.qty = "1000";
        press(screen, 5, 1);
        Order paid = ePOSApplication.getCurrentOrder();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChangeDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnChangeOK).performClick();
        waitFor(() -> paid.id != null && closedInDB(paid.id) && ePOSApplication.getCurrentOrder() != paid);
        ePOSApplication.lastOrder = null; // as after a restart: the order comes from the database
        HardwareManager.getHM(ePOSApplication.context).jobs.clear();
        press(screen, 1, 2007);
        ToPrint bill = nextBill();
        assertEquals(paid.id, bill.order.id);
        assertTrue(bill.order.isReprint);
        assertEquals("Ham Sandwich", bill.order.orderitems.get(0).name);
        assertEquals("Cash", bill.order.orderTenders.get(0).name);
        assertEquals(9.20, bill.order.orderTotal, 0.001);
    }
}
