package me.torvilix.epos.hardware.evode;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static me.torvilix.epos.hardware.printing.ReceiptPrintTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.CardSale;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import terminal.EVODETerminal;

/**
 * Card payments with CARD_VENDOR EVODE against the terminal stand-in on the port the service
 * dials (11111): sale with the terminal's receipt lines on LP1, decline, refund and the X/Z
 * reports from the card screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EVODESaleTest {
    private EVODETerminal terminal;
    private ScreenShowActivity screen;

    @Before
    public void open() throws Exception {
        terminal = new EVODETerminal(11111, null);
        CardSale.drop(CreditCardService4EVODE.class, "instance");
        CreditCardService4EVODE.ENABLE_ALIPAYPLUS = false; // no Alipay+ QR beside the card
        screen = CardSale.orderScreen("EVODE", "127.0.0.1");
        ePOSApplication.PRINT_CARD_RECIEPT = true; // setting CREDITCARDPRINT
        waitFor(() -> terminal.requests.stream().anyMatch(r -> r.startsWith("0600"))); // the log-in on opening
    }

    @After
    public void stop() throws Exception {
        terminal.close();
        CardSale.done();
    }

    @Test
    public void cardButtonClosesTheOrderAndPrintsTheTerminalsReceipt() throws Exception {
        press(screen, 3, 103); // 9.20, which times 100 is 919.99..
        OrderTender t = CardSale.payByCard(screen).orderTenders.get(0);
        assertEquals(9.20, t.total, 0.001);
        assertEquals("EVODE", t.vendor);
        assertTrue(t.sn, t.sn.matches("Auth:\\d{6} TID:68077530"));
        String lp1 = waitForText("LP1", "Zahlung erfolgt");
        assertTrue(lp1, lp1.contains("Genehmigungs-Nr. " + t.sn.substring(5, 11)) && lp1.contains("Betrag EUR 9,20"));
    }

    @Test
    public void declinedCardLeavesTheOrderOpen() throws Exception {
        press(screen, 3, 101);
        terminal.decline = "5.18";
        CardSale.declined(screen, "EVO Card 846C");
    }

    @Test
    public void refundLineIsPaidBack() throws Exception {
        CardSale.refund(screen);
        assertTrue(terminal.requests.get(terminal.requests.size() - 1).startsWith("0631"));
    }

    @Test
    public void cardScreenPrintsXAndZReports() throws Exception {
        String[] printed = CardSale.reports(screen, "Summenbeleg", "Kassenschnitt", "Zahlungen 0");
        assertTrue(printed[0].contains("Zahlungen 1 EUR 5,18"));
        assertTrue(printed[1].matches("(?s).*Kassenschnitt\n.*Zahlungen 1 EUR 5,18.*"));
        assertTrue(printed[2].contains("Zahlungen 0 EUR 0,00"));
    }
}
