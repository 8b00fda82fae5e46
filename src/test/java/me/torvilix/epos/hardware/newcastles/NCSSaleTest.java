package me.torvilix.epos.hardware.newcastles;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.CardSale;
import me.torvilix.epos.hardware.printing.NCSBatchReport;
import me.torvilix.epos.hardware.printing.NCSTicket;
import me.torvilix.epos.hardware.printing.PrintJobManager;
import me.torvilix.epos.hardware.printing.ReceiptPrintTest;
import me.torvilix.epos.hardware.printing.printjobhandler.IPrintJobHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.NCSReportHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.NCSTicketHandler20220822;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.ui.setting.SettingsTest;
import terminal.NCSTerminal;

/**
 * Card payments with CARD_VENDOR NCS against the terminal stand-in on the port the service dials
 * (8083): the sample menu's Card button, the card screen's report buttons, and the routing of the
 * terminal's replies by their type.
 */
@RunWith(RobolectricTestRunner.class)
public class NCSSaleTest {
    private static NCSTerminal terminal;
    private ScreenShowActivity screen;

    @Before
    public void open() throws Exception {
        if (terminal == null) terminal = new NCSTerminal(8083, null);
        screen = CardSale.orderScreen("NCS", "localhost");
        CardSale.setting("NCSINV", true); // invoice and the customer's card slip on LP1
        CardSale.setting("NCSCUST", true);
        // The service is restarted only after both settings are written, so its init runs with
        // them in place.
        startService();
    }

    private static void startService() throws Exception {
        CreditCardService4NewCastles ncs = CreditCardService4NewCastles.getInstance();
        ncs.init(null); // as the login screen does; its READY wait is cut short
        // The pending future is cancelled with interruption so the test does not wait for the
        // terminal's READY; a cancelled Future reports isDone as true.
        ncs.paymentFuture.cancel(true);
        waitFor(() -> ncs.paymentFuture.isDone());
    }

    /** The service without invoice and card slip on a payment (images reach the printer slowly). */
    private static void withoutSlips() throws Exception {
        CardSale.setting("NCSINV", false);
        CardSale.setting("NCSCUST", false);
        startService();
    }

    private static String dialogTitle() {
        // This returns "" when the latest dialog is null or not a MaterialDialog, so a polled
        // title check fails without a cast error.
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog
                ? String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText()) : "";
    }

    @AfterClass
    public static void stop() throws Exception {
        terminal.close();
        terminal = null;
        CardSale.done();
    }

    /** The pages (HTML) drawn for the printer since keepPages. */
    private static final List<String> pages = new CopyOnWriteArrayList<>();

    /** The app's NCS slip and batch report print handlers keep each page they draw in pages. */
    @SuppressWarnings("unchecked")
    private static void keepPages() throws Exception {
        Field pjm = HardwareManager.class.getDeclaredField("printJobManager");
        pjm.setAccessible(true);
        Field map = PrintJobManager.class.getDeclaredField("pjobHandersMap");
        map.setAccessible(true);
        // This reaches HardwareManager's private printJobManager and its handler map, which is
        // keyed by print job class, so put replaces the handler the app uses for that class.
        Map<Class, IPrintJobHandler> handlers = (Map<Class, IPrintJobHandler>) map.get(pjm.get(HardwareManager.getHM(ePOSApplication.context)));
        handlers.put(NCSTicket.class, new NCSTicketHandler20220822() {
            @Override
            public Bitmap getBitmap(String html) {
                pages.add(html);
                // The page is recorded before the parent draws it, so printing output stays the
                // same.
                return super.getBitmap(html);
            }
        });
        handlers.put(NCSBatchReport.class, new NCSReportHandler() {
            @Override
            public Bitmap getBitmap(String html) {
                pages.add(html);
                return super.getBitmap(html);
            }
        });
        // The list is cleared after the handlers are installed, so it holds only this test's
        // pages.
        pages.clear();
    }

    private static int images(String lp) throws Exception {
        // The limit -1 keeps trailing empty pieces, so a marker at the very end still counts; for
        // example, "a[image1b[image2" splits into 3 pieces, giving 2.
        return ReceiptPrintTest.printers.text(lp, "cp1252").split("\\[image", -1).length - 1;
    }

    /** Waits up to 180 s: images go out to the printer at 4 kB/s (90 s was too short on two cores). */
    private static void waitLong(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // 3600 rounds of 50 ms give 180 s; each round idles the main looper so posted UI work,
        // such as the print steps, can run.
        for (int i = 0; i < 3600 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The check is repeated after the loop so a timeout fails the test.
        assertTrue(done.call());
    }

    @Test
    public void cardButtonClosesTheOrderWithTheTerminalsApproval() throws Exception {
        keepPages();
        OrderTender t = CardSale.saleOfTwo(screen);
        assertEquals("NCS", t.vendor);
        assertTrue(t.sn, t.sn.matches("AC:A\\d{5} TID:\\(T00123\\) PAN:4242 SC:[0-9A-F]{16}"));
        waitLong(() -> images("LP1") == 3); // the invoice, then the receipt with the card slip
        // The last page drawn is the receipt that carries the card slip.
        String slip = pages.get(pages.size() - 1);
        // substring(3, 9) skips "AC:" and takes the six-character code, so "AC:A12345 ..." gives
        // "A12345".
        assertTrue(slip, slip.contains("CUSTOMER COPY") && slip.contains("AUTH #" + t.sn.substring(3, 9)) && !slip.contains("null"));
    }

    @Test
    public void declinedCardLeavesTheOrderOpen() throws Exception {
        press(screen, 3, 101);
        Order o = ePOSApplication.getCurrentOrder();
        // Locale.ROOT keeps the decimal point a dot, so a balance of 4.5 becomes "4.50", matching
        // the amount the terminal is told to refuse.
        terminal.decline = String.format(Locale.ROOT, "%.2f", o.getBalance());
        try {
            press(screen, 5, 2);
            waitFor(() -> CardSale.shows(screen.getWindow().getDecorView(), "DECLINED"));
        } finally {
            // The field is reset in finally so a failed wait does not leave later tests declined.
            terminal.decline = null;
        }
        assertTrue(o.orderTenders.isEmpty());
        assertFalse(CardSale.closedInDB(o));
    }

    @Test
    public void refundLineIsPaidBackToTheCard() throws Exception {
        CardSale.refund(screen);
        assertTrue(terminal.requests.get(terminal.requests.size() - 1).contains("\"command\":\"Refund\""));
    }

    @Test
    public void cardScreenPrintsXAndZReports() throws Exception {
        keepPages();
        press(screen, 6, 16); // the card terminal's screen
        press(screen, 1, 2042);
        waitLong(() -> images("LP1") == 1);
        press(screen, 1, 2043);
        waitLong(() -> images("LP1") == 2);
        // The page is matched across lines with (?s) to capture the digits between "BATCH #:" and
        // "TERM"; if that text is absent, the whole page remains and the \d+ check fails.
        String x = pages.get(0), batch = x.replaceAll("(?s).*BATCH #:(\\d+)TERM.*", "$1");
        assertTrue(x, x.contains("TERMINAL ID:" + terminal.terminalId) && batch.matches("\\d+") && !x.contains("null"));
        // The second report must name the same batch and mark it closed.
        assertTrue(pages.get(1).contains("BATCH #:" + batch + "TERM") && pages.get(1).contains("BATCH#" + batch + " CLOSED"));
        assertTrue(terminal.requests.get(terminal.requests.size() - 1).contains("EODProcessing"));
    }

    @Test
    public void cardDetailReprintsTheChosenSalesCustomerSlip() throws Exception {
        withoutSlips();
        press(screen, 3, 101);
        CardSale.payByCard(screen);
        press(screen, 6, 16);
        press(screen, 1, 20204); // Card Detail: the terminal's batch, latest first
        waitFor(() -> dialogTitle().equals("Payment Detail"));
        // Item 0 is the newest sale in the batch.
        SettingsTest.listItem(0).performClick();
        waitLong(() -> images("LP1") > 0); // the sale printed no image
    }

    @Test
    public void preAuthIsBookedWithItsReference() throws Exception {
        withoutSlips();
        press(screen, 3, 101);
        Order o = ePOSApplication.getCurrentOrder();
        press(screen, 6, 16);
        press(screen, 1, 20210); // Card Pre-Auth
        waitFor(() -> dialogTitle().equals("Pre Authorization"));
        SettingsTest.listItem(0).performClick(); // TAKE PRE AUTH PAYMENT
        // The wait polls the database until the order is stored as closed.
        waitFor(() -> CardSale.closedInDB(o));
        OrderTender t = o.orderTenders.get(0);
        assertEquals(5.18, t.total, 0.001);
        // The reference follows "PRE:R" at the end of the tender's serial.
        assertTrue(t.sn, t.sn.matches("AC:A\\d{5} .* PRE:R\\d+"));
        assertTrue(terminal.requests.get(terminal.requests.size() - 1).contains("\"command\":\"PreAuth\""));
    }

    @Test
    public void safReportIsRoutedToTheTerminalsPrinterNotBookedAsPayment() throws Exception {
        press(screen, 3, 101);
        File page = new File("/sdcard/print.jpg"); // what the terminal's printer is handed
        page.delete();
        press(screen, 6, 16);
        press(screen, 1, 20205); // SAF report
        // The wait ends once the terminal's printer has been handed the page file, which was
        // deleted first so an older file cannot satisfy it.
        waitLong(page::exists);
        assertTrue(ePOSApplication.getCurrentOrder().orderTenders.isEmpty());
    }
}
