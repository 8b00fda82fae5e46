/*
 * Runs card sales on the order screen through PositivePaymentApp and checks what lands in the
 * order, the database, the terminal printer and the till's TID statics. The app answers a request
 * broadcast only when answers(n) is called, so each wait polls app.answers(...) to move the
 * exchange along before checking the result. The TID, termID and BASE_ID statics are saved in open
 * and restored in stop, because a sale can overwrite them with the terminal's TID.
 */
package me.torvilix.epos.hardware.paxpositive;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.pax.neptunelite.api.NeptuneLiteUser;

import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.CardSale;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

/**
 * Card payments with CARD_VENDOR GPPAXMP: the till sends its request broadcasts to the PAX
 * "Positive" payment app (PositivePaymentApp plays it) and takes the result broadcasts through
 * the manifest's PaxPositiveReceiver: sale, decline, refund, the terminal's new TID, and the
 * deferred batch check and upload from the card screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PaxPositiveSaleTest {
    private final PositivePaymentApp app = new PositivePaymentApp();
    private ScreenShowActivity screen;
    private String tid;
    private int termID;
    private long baseID;

    @Before
    public void open() throws Exception {
        // These statics are saved because refundAndTheTerminalsNewTid makes a sale rewrite all
        // three; stop puts them back for later tests.
        tid = ePOSApplication.TID;
        termID = ePOSApplication.termID;
        baseID = ePOSApplication.BASE_ID;
        // PositivePaymentApp starts with tid "31000017", the TID the sale reference in the first
        // test must show.
        ePOSApplication.TID = app.tid; // the till holds the terminal's TID
        CardSale.drop(CreditCardService4PaxPositive.class, "instance");
        screen = CardSale.orderScreen("GPPAXMP", "");
    }

    @After
    public void stop() {
        CardSale.done();
        EventBus.getDefault().unregister(CreditCardService4PaxPositive.getInstance()); // this class's service takes no later sales
        ePOSApplication.TID = tid;
        ePOSApplication.termID = termID;
        ePOSApplication.BASE_ID = baseID;
    }

    /**
     * Counts the app's requests before pressing, then waits for one more to be answered and for
     * the order to be closed in the database. Any test that calls it gets the order that was
     * current when the button was pressed.
     */
    private Order pay() throws Exception {
        Order o = ePOSApplication.getCurrentOrder();
        int n = app.requests.size();
        press(screen, 5, 2);
        waitFor(() -> app.answers(n + 1));
        waitFor(() -> CardSale.closedInDB(o));
        return o;
    }

    @Test
    public void cardButtonClosesTheOrderWithTheTerminalsAuthorisation() throws Exception {
        press(screen, 3, 101);
        press(screen, 3, 103);
        // Switched off in finally, so a failed payment cannot leave the invoice setting on for
        // later tests.
        CardSale.setting("GPINV", true); // the invoice on the terminal's printer
        // The page count is taken before paying, so the wait below succeeds only on a page printed
        // by this sale.
        int printed = NeptuneLiteUser.pages.size();
        OrderTender t;
        try {
            t = pay().orderTenders.get(0);
        } finally {
            CardSale.setting("GPINV", false);
        }
        waitFor(() -> NeptuneLiteUser.pages.size() > printed);
        // Amounts go over in cents: 4.50 + 8.00 + 1.88 VAT = 14.38, sent as 1438.
        assertEquals("RUN_TRANS SALE 1438", app.requests.get(0));
        assertEquals(14.38, t.total, 0.001);
        assertEquals("GPPAXMP", t.vendor);
        // The auth code is the first batch entry's (1 * 104729 + 1438) % 1000000 = 106167, padded
        // to six digits; the TID and masked PAN come from PositivePaymentApp's defaults.
        assertTrue(t.sn, t.sn.matches("AC:\\d{6} TID:31000017 PAN:476173\\*{6}0119"));
        assertTrue(t.response, t.response.contains("\"Scheme\":\"VISA\""));
    }

    @Test
    public void declinedCardLeavesTheOrderOpen() throws Exception {
        press(screen, 3, 101);
        Order o = ePOSApplication.getCurrentOrder();
        // The single item totals 5.18, which is 518 cents, so the app answers Approved false and
        // sends no auth code, TID or PAN.
        app.decline = 518;
        press(screen, 5, 2);
        waitFor(() -> app.answers(1) && CardSale.shows(screen.getWindow().getDecorView(), "Payment not processed"));
        assertTrue(o.orderTenders.isEmpty());
        assertFalse(CardSale.closedInDB(o));
    }

    @Test
    public void mastercardSaleGoesThroughTheMastercardScreen() throws Exception {
        // A static flag, reset in finally, because it outlives this test.
        PaxPositiveReceiver.DISPLAY_MASTERCARD_VIDEO = true; // setting GPPAXMC
        try {
            press(screen, 3, 101);
            Order o = ePOSApplication.getCurrentOrder();
            app.scheme = "MASTERCARD";
            press(screen, 5, 2);
            // An approved MASTERCARD result starts MasterActivity before the tender is written.
            waitFor(() -> app.answers(1) && shadowOf(screen).peekNextStartedActivity() != null);
            Intent master = shadowOf(screen).getNextStartedActivity();
            assertEquals(MasterActivity.class.getName(), master.getComponent().getClassName());
            assertTrue(o.orderTenders.isEmpty()); // held until the screen has shown
            // Running the activity through setup lets the held sale finish, so the order closes
            // only after this.
            Robolectric.buildActivity(MasterActivity.class, master).setup();
            waitFor(() -> CardSale.closedInDB(o));
            assertEquals(5.18, o.orderTenders.get(0).total, 0.001);
        } finally {
            PaxPositiveReceiver.DISPLAY_MASTERCARD_VIDEO = false;
        }
    }

    @Test
    public void refundAndTheTerminalsNewTid() throws Exception {
        press(screen, 1, 2311); // Refund
        press(screen, 3, 101);
        // Changed before paying, so the approved result carries the new TID back to the till.
        app.tid = "31000042"; // the terminal was issued a new TID
        assertEquals(-5.18, pay().orderTenders.get(0).total, 0.001);
        assertEquals("RUN_TRANS REFUND 518", app.requests.get(0));
        assertEquals("31000042", ePOSApplication.TID);
        assertEquals(31000042, ePOSApplication.termID);
        // BASE_ID is termID times one million: 31000042 * 1000000 = 31000042000000.
        assertEquals(31000042000000L, ePOSApplication.BASE_ID);
    }

    @Test
    public void deferredSalesAndTheXReportFromTheCardScreen() throws Exception {
        press(screen, 3, 101);
        app.defer = 518; // approved offline
        pay();
        press(screen, 6, 16);
        android.widget.Button status = ePOSApplication.btns.get("20252");
        // The second request is the batch count query sent after this press. Its answer, one
        // deferred authorisation of 518 cents, is shown on button 20252.
        waitFor(() -> app.answers(2) && status.getText().toString().matches("1 deferred .*5.18"));
        press(screen, 1, 20251); // PAX batch check
        // The batch check sends a third query, and its counts appear in the dialog.
        waitFor(() -> app.answers(3) && ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog batch = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(CardSale.shows(batch.getWindow().getDecorView(), "Deferred Auth Count"));
        batch.getActionButton(DialogAction.NEGATIVE).performClick(); // Press to upload sales
        // The upload goes as a com.brivaro.EVENT broadcast, which the app logs as BATCH_UPLOAD and
        // which empties its deferred list. The count query that follows finds none, so the status
        // reads No Deferred Sale.
        waitFor(() -> app.answers(5) && "No Deferred Sale".contentEquals(status.getText()));
        assertEquals("[RUN_TRANS SALE 518, QUERY_BATCH_COUNT, QUERY_BATCH_COUNT, BATCH_UPLOAD, QUERY_BATCH_COUNT]", app.requests.toString());
        press(screen, 1, 2042); // Card X: the terminal's X report
        waitFor(() -> app.answers(6));
        assertEquals("X_REPORT", app.requests.get(5));
    }

    @Test
    public void reprintOfTheLastCheckPrintsOnTheTerminal() throws Exception {
        // The LP1 setting and IS_FAST_FOOD are saved and put back in finally so later tests print
        // where they expect.
        String lp1 = SettingUtils.getInstance().getSetting("LP1");
        CardSale.setting("LP1", "PAX"); // the terminal's own printer
        boolean fastFood = ePOSApplication.IS_FAST_FOOD;
        ePOSApplication.IS_FAST_FOOD = true; // a new check follows a closed one
        try {
            press(screen, 3, 101);
            pay();
            waitFor(() -> ePOSApplication.getCurrentOrder().isEmpty());
            int printed = NeptuneLiteUser.pages.size();
            ePOSApplication.lastOrder = null; // recalled from the database
            press(screen, 1, 2007); // Reprint
            waitFor(() -> NeptuneLiteUser.pages.size() > printed);
            // The first page added after the count taken above, so it is the reprint's page.
            NeptuneLiteUser.Page page = NeptuneLiteUser.pages.get(printed);
            assertEquals(1, page.bitmaps.size());
            assertEquals(5, page.fed);
        } finally {
            CardSale.setting("LP1", lp1);
            ePOSApplication.IS_FAST_FOOD = fastFood;
        }
    }
}
