package me.torvilix.epos.hardware.evopax;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.pax.neptunelite.api.NeptuneLiteUser;

import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.CardSale;
import me.torvilix.epos.hardware.evopax.domain.ActionType;
import me.torvilix.epos.hardware.evopax.domain.Constants;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

/**
 * Card payments with CARD_VENDOR EVOPAX: the till starts the EVO payment app by intent and reads
 * its TRANSACTION_STATUS broadcast (EVOPaymentApp plays the app): sale, decline, refund and the
 * terminal reports from the card screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EVOPAXSaleTest {
    private final EVOPaymentApp app = new EVOPaymentApp();
    private ScreenShowActivity screen;

    @Before
    public void open() throws Exception {
        CardSale.drop(CreditCardService4EVOPAX.class, "instance");
        screen = CardSale.orderScreen("EVOPAX", "");
    }

    @After
    public void stop() {
        CardSale.done();
    }

    private Order pay() throws Exception {
        Order o = ePOSApplication.getCurrentOrder();
        press(screen, 5, 2);
        waitFor(() -> app.answers(1));
        waitFor(() -> CardSale.closedInDB(o));
        return o;
    }

    @Test
    public void cardButtonClosesTheOrderWithTheAppsAuthorisation() throws Exception {
        press(screen, 3, 101);
        press(screen, 3, 103);
        Order o = pay();
        assertEquals(1, o.orderTenders.size());
        OrderTender t = o.orderTenders.get(0);
        assertEquals(14.38, t.total, 0.001);
        assertEquals("EVOPAX", t.vendor);
        assertTrue(t.sn, t.sn.matches("AUTH:\\d{6} TID:EVO00042"));
        assertEquals(ActionType.TR_PURCHASE.getId(), app.requests.get(0).getIntExtra(Constants.TRANSACTION_TYPE_KEY, 0));
        assertEquals("1438", app.requests.get(0).getStringExtra(Constants.TRANSACTION_AMOUNT_KEY));
    }

    @Test
    public void declinedCardLeavesTheOrderOpen() throws Exception {
        press(screen, 3, 101);
        Order o = ePOSApplication.getCurrentOrder();
        app.decline = "518";
        press(screen, 5, 2);
        waitFor(() -> app.answers(1));
        waitFor(() -> CardSale.shows(screen.getWindow().getDecorView(), "Card declined by issuer"));
        assertTrue(o.orderTenders.isEmpty());
        assertFalse(CardSale.closedInDB(o));
    }

    @Test
    public void refundIsAReturnOnTheApp() throws Exception {
        press(screen, 1, 2311); // Refund
        press(screen, 3, 101);
        assertEquals(-5.18, pay().orderTenders.get(0).total, 0.001);
        assertEquals(ActionType.TR_RETURN.getId(), app.requests.get(0).getIntExtra(Constants.TRANSACTION_TYPE_KEY, 0));
    }

    @Test
    public void cardScreenAsksTheAppForReportsAndCopies() throws Exception {
        press(screen, 3, 101);
        pay();
        press(screen, 6, 16);
        press(screen, 1, 2042); // Card X
        waitFor(() -> app.answers(2) && CardSale.shows(screen.getWindow().getDecorView(), Constants.TRANSACTION_ACCEPTED_TEXT));
        assertEquals(ActionType.TR_REPORT.getId(), type(1));
        press(screen, 1, 2399); // Card EOD
        waitFor(() -> app.answers(3));
        assertEquals(ActionType.TR_RECON.getId(), type(2));
        press(screen, 1, 2044); // Card Reprint: the last sale's ticket
        waitFor(() -> app.answers(4));
        assertEquals(ActionType.TR_TICKET_COPY.getId(), type(3));
        assertEquals(Constants.COPY_TYPE_TRANSACTION, app.requests.get(3).getStringExtra(Constants.COPY_TYPE_KEY));
        assertEquals("101", app.requests.get(3).getStringExtra(Constants.SLIP_NUMBER_KEY));
        press(screen, 1, 2408); // Card EOD Copy
        waitFor(() -> app.answers(5));
        assertEquals(Constants.COPY_TYPE_EOD, app.requests.get(4).getStringExtra(Constants.COPY_TYPE_KEY));
    }

    private int type(int request) {
        return app.requests.get(request).getIntExtra(Constants.TRANSACTION_TYPE_KEY, 0);
    }

    @Test
    public void printCheckPrintsOnTheTerminal() throws Exception {
        String lp1 = SettingUtils.getInstance().getSetting("LP1");
        CardSale.setting("LP1", "PAX"); // the terminal's own printer
        try {
            int printed = NeptuneLiteUser.pages.size();
            press(screen, 3, 101);
            press(screen, 1, 2006); // Print Check
            waitFor(() -> NeptuneLiteUser.pages.size() > printed);
            NeptuneLiteUser.Page page = NeptuneLiteUser.pages.get(printed);
            assertEquals(1, page.bitmaps.size());
            assertEquals(10, page.fed);
        } finally {
            CardSale.setting("LP1", lp1);
        }
    }
}
