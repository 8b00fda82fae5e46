/*
 * With isItaly and hasFiscal set, closing a cash sale writes ItalyFiscalPrint.FOLDER/<order
 * id>.txt. The first test reads that file back line by line. The second test makes the folder
 * impossible to create and expects the cashier to see a message. Both flags are statics, so @After
 * clears them for the other test classes.
 */
package me.torvilix.epos.fiscal;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import me.torvilix.epos.SaleTest;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.CardSale;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

/** Setting ITALY: a sale closed with cash is exported for the fiscal printer's driver. */
@RunWith(RobolectricTestRunner.class)
public class ItalyFiscalPrintTest {

    @After
    public void off() {
        // These statics outlive the test, so they are reset after each one.
        ePOSApplication.isItaly = false;
        ePOSApplication.hasFiscal = false;
    }

    private static ScreenShowActivity italianTill() throws Exception {
        ScreenShowActivity screen = SaleTest.orderScreen();
        ePOSApplication.isItaly = true;
        ePOSApplication.hasFiscal = true;
        ePOSApplication.AUTO_CLOSE = true;
        return screen;
    }

    @Test
    public void closedSaleIsExportedWithItsLinesTenderAndTotal() throws Exception {
        ScreenShowActivity screen = italianTill();
        press(screen, 3, 101); // Flat White 4.50 + 0.68 VAT
        Order o = ePOSApplication.getCurrentOrder();
        SaleTest.payCash(screen, "1000"); // Cash 10.00
        // The order id is null until the order is saved, so it is checked before the file name is
        // built from it.
        waitFor(() -> o.id != null && new File(ItalyFiscalPrint.FOLDER, o.id + ".txt").exists());
        File f = new File(ItalyFiscalPrint.FOLDER, o.id + ".txt");
        List<String> lines = Files.readAllLines(f.toPath());
        // The total is 4.50 + 0.68 VAT = 5.18, and the change of 10.00 - 5.18 = 4.82 is written as
        // a negative payment.
        assertEquals(Arrays.asList("ITEM;Flat White;1.000;4.50", "PAY;Cash;10.00", "PAY;Change;-4.82", "TOTAL;5.18"), lines);
    }

    @Test
    public void exportThatCannotBeWrittenIsShownToTheCashier() throws Exception {
        ScreenShowActivity screen = italianTill();
        String folder = ItalyFiscalPrint.FOLDER;
        // With a plain file at this path, no folder can be created beneath it, so the export
        // fails.
        File unmounted = new File("/sdcard/fiscal-unmounted"); // a file where the folder should be
        Files.write(unmounted.toPath(), new byte[0]);
        ItalyFiscalPrint.FOLDER = unmounted + "/fiscal/";
        try {
            press(screen, 3, 101);
            SaleTest.payCash(screen, "1000");
            waitFor(() -> CardSale.shows(screen.getWindow().getDecorView(), "Fiscal receipt not exported"));
        } finally {
            // Restored in finally so that later tests write to the real folder even if the wait
            // times out.
            ItalyFiscalPrint.FOLDER = folder;
            unmounted.delete();
        }
    }
}
