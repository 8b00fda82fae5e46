package me.torvilix.epos.hardware.printing;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static me.torvilix.epos.hardware.printing.ReceiptPrintTest.printers;
import static me.torvilix.epos.hardware.printing.ReceiptPrintTest.waitForText;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.torvilix.epos.SaleTest;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.StartApp;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.adyen.CreditCardService4Adyen;
import me.torvilix.epos.hardware.adyen.response.sale.Root;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

/**
 * The sample menu's Print Check and Reprint buttons print the bill on the receipt printer LP1,
 * token tickets (WWL mode) print on LP2 and a card terminal's receipt lines on LP1
 * (ReceiptPrintTest's printer stand-ins).
 */
@RunWith(RobolectricTestRunner.class)
public class PrintCheckTest {
    private ScreenShowActivity screen;

    @Before
    public void open() throws Exception {
        ReceiptPrintTest.startPrinters();
        screen = SaleTest.orderScreen();
    }

    @AfterClass
    public static void stopPrinters() throws Exception {
        ReceiptPrintTest.stopPrinters();
    }

    @Test
    public void printCheckPrintsTheCurrentOrder() throws Exception {
        press(screen, 3, 101);
        press(screen, 1, 2006);
        String bill = waitForText("LP1", "Please come again");
        assertTrue(bill, bill.contains("Flat White") && bill.matches("(?s).*Sub Total: +4\\.50\n.*"));
    }

    @Test
    public void reprintPrintsTheLastSavedOrderAgain() throws Exception {
        ePOSApplication.AUTO_CLOSE = true; // setting AUTOCLOSE: a paid check closes
        ePOSApplication.IS_FAST_FOOD = true; // setting FASTFOOD: a new check follows a closed one
        press(screen, 3, 103); // 8.00 + 1.20 VAT
        SaleTest.payCash(screen, "1000");
        waitForText("LP1", "[cut]\n[drawer]"); // the receipt and the cash drawer's kick
        StartApp.tasksDone(); // the closed check is saved
        ePOSApplication.setCurrentOrder(null); // a new check on the order screen: Reprint takes an empty one
        screen = Robolectric.buildActivity(ScreenShowActivity.class).setup().get();
        waitFor(() -> ePOSApplication.getCurrentOrder() != null && ePOSApplication.getCurrentOrder().isEmpty());
        printers.file("LP1").delete();
        ePOSApplication.lastOrder = null; // as after a restart: the order comes from the database
        press(screen, 1, 2007);
        String bill = waitForText("LP1", "Please come again");
        assertTrue(bill, bill.contains("Ham Sandwich") && bill.matches("(?s).*Cash: +10\\.00\n.*Change: +-0\\.80\n.*"));
    }

    @Test
    public void wwlSalePrintsOneTokenTicketPerUnitOnLP2() throws Exception {
        ePOSApplication.WWL_MODE = true; // setting WWLMODE
        ePOSApplication.AUTO_CLOSE = true;
        press(screen, 3, 101);
        ePOSApplication.qty = "2";
        press(screen, 3, 103);
        SaleTest.payCash(screen, "3000");
        String lp2 = waitForText("LP2", "3/3");
        assertTrue(lp2, lp2.matches("(?s).*Flat White\n.*1/3\n.*Ham Sandwich\n.*2/3\n.*Ham Sandwich\n.*3/3\n.*"));
    }

    @Test
    public void adyenCustomerReceiptPrintsOnTheReceiptPrinter() throws Exception {
        press(screen, 3, 101);
        SettingUtils.getInstance().putSetting("ADYENCUST", true); // print the customer copy
        CreditCardService4Adyen adyen = new CreditCardService4Adyen();
        adyen.init(DataSource.getMedia(2L));
        adyen.finishOK(JSON.parseObject("{\"SaleToPOIResponse\":{\"PaymentResponse\":{\"Response\":{\"Result\":\"Success\"},"
                + "\"PaymentReceipt\":[{\"DocumentQualifier\":\"CustomerReceipt\",\"OutputContent\":{\"OutputText\":["
                + "{\"Text\":\"name=CARDHOLDER%20COPY\"},"
                + "{\"Text\":\"key=authCode&name=Auth.%20code&value=A1B2C3\"}]}}]}}}", Root.class));
        String lp1 = waitForText("LP1", "A1B2C3");
        assertTrue(lp1, lp1.contains("CARDHOLDER COPY\n") && lp1.matches("(?s).*Auth\\. code {10,}A1B2C3\n.*"));
    }
}
