/*
 * Checks that a closed cash sale is signed by a local Fiskaly server (port 21901) or a fiskaltrust
 * server (port 21902) and that the signature reaches the receipt spooled for LP1. The two servers
 * sit in static fields and are started only while those fields are null, so they are shared by
 * every test of the class and stopped once in stop. Each test writes its service settings, reloads
 * them and opens the order screen before cashSale, then reads the server's stored transactions or
 * receipts.
 */
package me.torvilix.epos.hardware.printing;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static me.torvilix.epos.hardware.printing.ReceiptPrintTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.torvilix.epos.SaleTest;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.connect.fiskaly.APIBody;
import me.torvilix.epos.connect.fiskaly.FISManager;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.ui.setting.SettingsTest;
import me.torvilix.epos.utils.SettingsUtils;
import fiskaly.FiskalyStandIn;
import fiskaltrust.FiskalTrustStandIn;

/**
 * A closed cash sale signed by the fiscal services' stand-ins, the signature printed on the
 * receipt (LP1, ReceiptPrintTest's printer stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class FiscalSigningTest {
    /**
     * Static because JUnit builds a new instance for each test; the null checks in open then start
     * each server only once.
     */
    static FiskalyStandIn fiskaly;
    static FiskalTrustStandIn fiskaltrust;
    private ScreenShowActivity screen;

    @Before
    public void open() throws Exception {
        ReceiptPrintTest.startPrinters();
        if (fiskaly == null) {
            // The key and secret are the ones the Fiskaly test passes as FISKALYKEY and
            // FISKALYSECRET.
            fiskaly = new FiskalyStandIn("k1", "s1");
            fiskaly.start(21901);
        }
        if (fiskaltrust == null) {
            fiskaltrust = new FiskalTrustStandIn();
            // The cashbox id and token must match FTRSTCBOX and FTRSTTOKEN, or the queue cb-7
            // receives nothing.
            fiskaltrust.addCashbox("cb-7", "t-7");
            fiskaltrust.start(21902);
        }
    }

    /** Turns these settings on, reads them as the app does at start, then opens the order screen. */
    private void settings(String... keyValue) throws Exception {
        // Takes key, value pairs, so an odd count throws when keyValue[i + 1] is read past the
        // end.
        for (int i = 0; i < keyValue.length; i += 2) { // SettingUtils may hold an earlier test's preferences
            SettingsUtils.setValue(keyValue[i], keyValue[i + 1]);
            SettingUtils.getInstance().putSetting(keyValue[i], keyValue[i + 1]);
        }
        // Runs after every pair is written, so the app's statics are loaded with the new values
        // before the screen opens.
        ePOSApplication.loadSettings(PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context));
        screen = SaleTest.orderScreen();
        // A paid check closes, so cashSale ends in a closed sale for the service to sign.
        ePOSApplication.AUTO_CLOSE = true;
    }

    @AfterClass
    public static void stop() throws Exception {
        fiskaly.stop();
        fiskaltrust.stop();
        ReceiptPrintTest.stopPrinters();
    }

    /** Flat White and Ham Sandwich paid with 20.00 cash, the change dialog confirmed. */
    public static void cashSale(ScreenShowActivity screen) throws Exception {
        press(screen, 3, 101);
        press(screen, 3, 103);
        SaleTest.payCash(screen, "2000");
    }

    @Test
    public void fiskalyStoreSetupThenClosedSaleSignedWithQrOnReceipt() throws Exception {
        // Set before settings(), so the reload in there sees Fiskaly switched on.
        SettingsUtils.setValue("FISKALY", true);
        settings("FISKALYURL", "http://127.0.0.1:21901/", "FISKALYKEY", "k1", "FISKALYSECRET", "s1", "FISKALYADMINPIN", "246810");
        FISManager.INSTANCE.setupNewStore(1, 2); // the advanced settings' store setup: TSS and clients C01, C02
        // setupNewStore(1, 2) is checked by polling until the TSS the app knows by id exists with
        // two clients.
        waitFor(() -> fiskaly.tss.containsKey(APIBody.INSTANCE.getTss_id())
                && fiskaly.tss.get(APIBody.INSTANCE.getTss_id()).clients.size() == 2);
        FiskalyStandIn.Tss tss = fiskaly.tss.get(APIBody.INSTANCE.getTss_id());
        SettingsTest.tap(SettingsTest.open(2), "FISKALYLIST"); // Extension > Fiskaly Client lists the TSS's clients
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems() != null);
        // Item 1 is the second client in the list, and the setting it stores must equal the second
        // key of the TSS's client map.
        SettingsTest.listItem(1).performClick();
        String client = PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context).getString("FISKALYCLIENT", "");
        assertEquals(new java.util.ArrayList<>(tss.clients.keySet()).get(1), client);
        screen = SaleTest.orderScreen(); // the settings left, the order screen again
        cashSale(screen);
        String receipt = waitForText("LP1", "CLIENT:" + client);
        assertTrue(receipt, receipt.contains("TSS:" + APIBody.INSTANCE.getTss_id() + "\n")
                && receipt.matches("(?s).*CLIENT:[-0-9A-F]+\n\n\\[image \\d+x\\d+\\].*"));
        JSONObject tx = tss.tx.values().iterator().next();
        assertEquals("FINISHED", tx.getString("state"));
        // The signed amount is the net 12.50 with the 20.00 tendered as cash.
        assertTrue(tx.toJSONString(), tx.getString("qr_code_data").contains("RECEIPT^12.50^20.00:CASH"));
    }

    @Test
    public void fiskaltrustStartReceiptOnceThenClosedSaleSignedOnReceipt() throws Exception {
        SettingsUtils.setValue("FTSTART", true);
        SettingsUtils.setValue("FASTFOOD", true); // the signed receipt prints after a fast-food close
        settings("FTRSTEND9", "http://127.0.0.1:21902", "FTRSTCBOX", "cb-7", "FTRSTTOKEN", "t-7");
        cashSale(screen);
        String receipt = waitForText("LP1", "Receipt Number");
        FiskalTrustStandIn.Queue q = fiskaltrust.queues.get("cb-7");
        assertEquals(2, q.receipts.size()); // the start receipt, then the sale
        assertEquals("17", q.receipts.get(0).getString("cbReceiptReference"));
        // One charge item per product sold in cashSale, so two.
        assertEquals(2, q.receipts.get(1).getJSONArray("cbChargeItems").size());
        // Checks an eight-character signature, an image after it and the receipt number the
        // service returned.
        assertTrue(receipt, receipt.matches("(?s).*\\nSignature \\S{8}\\n.*\\[image \\d+x\\d+\\].*Receipt Number +ft2#2\\n.*"));
    }
}
