package me.torvilix.epos.hardware.comercia;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.hardware.printing.ReceiptPrintTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.hardware.CardSale;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import terminal.ComerciaTerminal;

/**
 * Card payments with CARD_VENDOR COMERCIA against the terminal stand-in's HTTPS API at
 * CREDITCARDIP: sale with the invoice and the card ticket, decline, and the refund of an earlier
 * sale by its transaction number, and a sale after the terminal dropped the connection of the one
 * before (as it drops idle ones).
 */
@RunWith(RobolectricTestRunner.class)
public class ComerciaSaleTest {
    private ComerciaTerminal terminal;
    private ScreenShowActivity screen;

    @Before
    public void open() throws Exception {
        terminal = new ComerciaTerminal(21620, null);
        CardSale.drop(ComerciaApiHelper.class, "mInstance"); // made on this CREDITCARDIP
        CardSale.drop(CreditCardService4Comercia.class, "instance");
        screen = CardSale.orderScreen("COMERCIA", "127.0.0.1:21620");
        CardSale.setting("COMERCIACUST", true); // the card ticket
        CardSale.setting("COMERCIAINV", true); // and the invoice
    }

    @After
    public void stop() {
        terminal.close();
        CardSale.done();
    }

    @Test
    public void cardButtonClosesTheOrderAndPrintsInvoiceAndCardTicket() throws Exception {
        OrderTender t = CardSale.saleOfTwo(screen);
        assertEquals("COMERCIA", t.vendor);
        assertEquals("VISA", t.name);
        assertTrue(t.sn, t.sn.matches("AC:\\d{6} TID:CM004711  PAN:4242 TXN:N\\d+"));
        String lp1 = waitForText("LP1", "VISA:"); // this sale's receipt, not a late one of an earlier test
        assertTrue(lp1, lp1.matches("(?s).*VISA: +14\\.38\n.*"));
        for (int i = 0; i < 1200 && !waitForText("LP1", "[image").contains("[image"); i++) Thread.sleep(50);
        assertTrue(waitForText("LP1", "[image").contains("[image")); // the card ticket (HTML drawn)
    }

    @Test
    public void declinedCardLeavesTheOrderOpenAndTheNextPressPaysAgain() throws Exception {
        press(screen, 3, 101);
        terminal.decline = "5.18";
        Order o = CardSale.declined(screen, "Transaction Failed");
        terminal.decline = null;
        CardSale.payByCard(screen);
        assertEquals(5.18, o.orderTenders.get(0).total, 0.001);
    }

    @Test
    public void saleAfterTheTerminalDroppedItsConnectionsGoesThrough() throws Exception {
        CardSale.setting("COMERCIACUST", false); // nothing to print
        CardSale.setting("COMERCIAINV", false);
        press(screen, 3, 101);
        CardSale.payByCard(screen);
        terminal.close(); // its connections close, as the idle ones do after the server's idle time
        terminal = new ComerciaTerminal(21620, null);
        screen = CardSale.orderScreen("COMERCIA", "127.0.0.1:21620"); // a new check
        press(screen, 3, 101);
        assertEquals(5.18, CardSale.payByCard(screen).orderTenders.get(0).total, 0.001);
    }

    @Test
    public void cardReprintPrintsTheLastCardTicketAgain() throws Exception {
        CardSale.setting("COMERCIACUST", false); // the sale prints nothing
        CardSale.setting("COMERCIAINV", false);
        press(screen, 3, 101);
        CardSale.payByCard(screen);
        press(screen, 6, 16); // the card terminal's screen
        press(screen, 1, 2044); // Card Reprint
        for (int i = 0; i < 1200 && !waitForText("LP1", "[image").contains("[image"); i++) Thread.sleep(50);
        assertTrue(waitForText("LP1", "[image").contains("[image")); // the card ticket (HTML drawn)
    }

    @Test
    public void refundNamesTheEarlierSale() throws Exception {
        press(screen, 3, 101);
        String number = CardSale.payByCard(screen).orderTenders.get(0).sn.replaceAll(".*TXN:", "");
        CardSale.refundOf("COMERCIA", "127.0.0.1:21620", number);
    }
}
