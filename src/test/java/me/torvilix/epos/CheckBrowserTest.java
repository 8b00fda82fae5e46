package me.torvilix.epos;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.hardware.printing.ReceiptPrintTest;
import me.torvilix.epos.hardware.printing.ReportPrintTest;
import me.torvilix.epos.ui.activity.ChangeDialog;
import me.torvilix.epos.ui.activity.ClosedOrderListActivity;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

/**
 * The sample menu's "Checks" screen (SCR 11, opened from the order screen): the closed and open
 * check browser with its detail panel, reprint (printer stand-in LP1), reopen and change payment.
 * The closed-check browser keeps its Reopen button hidden (the open-check browser shows it); the
 * test presses it as its onClick target.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckBrowserTest {
    private ScreenShowActivity screen;
    private final List<Long> closed = new ArrayList<>();

    @Before
    public void closeThreeOrders() throws Exception {
        ReceiptPrintTest.startPrinters();
        screen = SaleTest.orderScreen();
        ePOSApplication.AUTO_CLOSE = true; // setting AUTOCLOSE: a paid check closes
        ePOSApplication.IS_FAST_FOOD = true; // setting FASTFOOD: a new check follows a closed one
        for (long plu : new long[]{101, 103, 102}) {
            press(screen, 3, plu);
            Order o = ePOSApplication.getCurrentOrder();
            ePOSApplication.qty = "2000";
            press(screen, 5, 1);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChangeDialog && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.btnChangeOK).performClick();
            waitFor(() -> o.id != null && SaleTest.isClosedInDB(o.id));
            closed.add(o.id);
            waitFor(() -> ePOSApplication.getCurrentOrder() != o); // the next check
            StartApp.tasksDone();
        }
        StartApp.tasksDone();
    }

    @AfterClass
    public static void stopPrinters() throws Exception {
        ReceiptPrintTest.stopPrinters();
    }

    @Test
    public void closedCheckIsFoundByNumberShownAndReprinted() throws Exception {
        ClosedOrderListActivity browser = openBrowser(screen, 2032);
        Long ham = closed.get(1);
        pick(browser, ham);
        assertTrue(text(browser, R.id.tvsubtotal).endsWith("8.00"));
        assertEquals("1", text(browser, R.id.tvline));
        ReceiptPrintTest.waitForText("LP1", "Tea"); // the third sale's receipt, then its drawer kick
        waitFor(() -> lp1().matches("(?s).*Tea.*\\[drawer\\].*"));
        lp1.delete();
        browser.findViewById(R.id.btnPrintIt).performClick();
        String bill = ReceiptPrintTest.waitForText("LP1", "Please come again");
        assertTrue(bill, bill.contains("Ham Sandwich") && !bill.contains("Tea")
                && bill.matches("(?s).*Cash: +20\\.00\n.*"));

        String pos = ePOSApplication.POS;
        ePOSApplication.POS = "HK"; // setting POS: a Hong Kong till asks for the bill's language first
        try {
            lp1.delete();
            browser.findViewById(R.id.btnPrintIt).performClick();
            pickItem("英文"); // English: the line takes the item's second name, kept in its barcode field
            String hk = ReceiptPrintTest.waitForText("LP1", "Please come again");
            assertTrue(hk, hk.matches("(?s).*\n1 +9400000000028 +8\\.00\n.*"));
        } finally {
            ePOSApplication.POS = pos;
        }
    }

    @Test
    public void reopenedCheckIsOpenOnTheOrderScreenAndItsPaymentChanges() throws Exception {
        ClosedOrderListActivity browser = openBrowser(screen, 2032);
        Long ham = closed.get(1);
        pick(browser, ham);
        browser.findViewById(R.id.btnReopen).performClick();
        waitFor(browser::isFinishing);
        getInstrumentation().callActivityOnResume(screen); // the order screen is on top again
        Order o = ePOSApplication.getCurrentOrder();
        assertEquals(ham, o.id);
        assertFalse(o.isClosed);
        RecyclerView lines = screen.findViewById(R.id.orderlist);
        lines.measure(0, 0);
        lines.layout(0, 0, 300, 400);
        assertTrue(shows(lines, "Ham Sandwich"));

        press(screen, 1, 18022); // Change Payment: Cash 20.00 becomes Card
        pickItem("Cash 20.00");
        pickItem("Card");
        OrderTender ot = (OrderTender) DAO.getInstance().getDao(OrderTender.class).queryForId(o.orderTenders.get(0).id);
        assertEquals("Card", ot.name);
        assertEquals(2L, ot.payID.longValue());
        String x = ReportPrintTest.report(0); // the change given on it (-10.80) went with it
        String card = "CARD +1 +9\\.20 *\n-+\nTotal : +3 +18\\.41 "; // one card payment of 9.20; three payments
        assertTrue(x, x.matches("(?s).*CASH +2 +9\\.21 *\n" + card + ".*Media By Employee.*" + card + ".*")); // 5.18 + 4.03
    }

    /** From the order screen: the Checks screen, then its button of that function. */
    static ClosedOrderListActivity openBrowser(ScreenShowActivity screen, int function) throws Exception {
        press(screen, 6, 11);
        press(screen, 1, function);
        android.content.Intent[] started = new android.content.Intent[1];
        waitFor("the check browser started", () -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(ClosedOrderListActivity.class.getName()));
        getInstrumentation().callActivityOnPause(screen);
        ClosedOrderListActivity browser = Robolectric.buildActivity(ClosedOrderListActivity.class, started[0]).setup().get();
        StartApp.tasksDone();
        return browser;
    }

    /** Searches the check's number and taps its row; the detail panel shows it. */
    static void pick(ClosedOrderListActivity browser, Long id) throws Exception {
        ((TextView) browser.findViewById(R.id.tvSearch)).setText("" + id);
        browser.findViewById(R.id.btnSearch).performClick();
        RecyclerView list = browser.findViewById(R.id.closedorderlist);
        waitFor(() -> row(list, id) != null);
        row(list, id).performClick();
        waitFor(() -> text(browser, R.id.tvorderid).equals(String.format("%05d", id)));
    }

    static View row(RecyclerView list, Long id) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            if (("" + id).contentEquals(((TextView) r.findViewById(R.id.oid)).getText())) return r;
        }
        return null;
    }

    static boolean shows(View v, String part) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (shows(((android.view.ViewGroup) v).getChildAt(i), part)) return true;
        return false;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the list item of that text in the dialog on top. */
    private static void pickItem(String prefix) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && OrderScreenJobsTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), prefix) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        View v = OrderScreenJobsTest.findText(d.getWindow().getDecorView(), prefix);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent(); // the list row
        v.performClick();
        StartApp.tasksDone();
    }

    private static final java.io.File lp1 = new java.io.File("target/printer-test/LP1.bin");

    private static String lp1() {
        try {
            return printer.PrinterStandIn.toText(java.nio.file.Files.readAllBytes(lp1.toPath()),
                    java.nio.charset.Charset.forName("cp1252"));
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
