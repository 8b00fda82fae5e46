/*
 * Checks that sales and invoices sent through the print handlers come out on printers listening on
 * localhost, read back as cp1252 text. The static fields are shared by every test and by other
 * test classes. startPrinters starts the printers once, points the LP1 to LP3 settings at their
 * ports and clears the HardwareManager singleton so it is rebuilt on those settings. Each later
 * call only deletes LP1 and LP2 output. Tests then poll waitForText, which keeps idling the main
 * looper, and stopPrinters closes the printers and clears the singleton again.
 */
package me.torvilix.epos.hardware.printing;

import static me.torvilix.epos.SaleTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import me.torvilix.epos.ESCUtil;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.SaleTest;
import me.torvilix.epos.currency.NZD;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.Tax;
import me.torvilix.epos.hardware.printing.printjobhandler.ToPrintSTDHKHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.ToPrintSTDHandler;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.utils.SettingsUtils;
import printer.PrinterStandIn;

/**
 * The printers LP1 (receipt), LP2 (kitchen) and LP3 (no paper, falls back to LP1) are printer
 * stand-ins on localhost; the print pipeline is started once on these settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPrintTest {
    /**
     * printers serves LP1 and LP2 and noPaper serves LP3. printers being null means startPrinters
     * has not run yet, or stopPrinters has run since.
     */
    public static PrinterStandIn printers, noPaper;
    /**
     * Address of LP2 is kept so a test can put the LP2 setting back before a layout reads it.
     */
    private static String lp2;
    private ScreenShowActivity screen;

    @Before
    public void startPrintersAndOrderScreen() throws Exception {
        // Printers, settings and the rebuilt HardwareManager come first. The order screen opened
        // by SaleTest is then taken from UIManager.
        startPrinters();
        new SaleTest().openOrderScreen();
        screen = UIManager.getSA();
    }

    /** Starts the printer stand-ins and the pipeline on them once; drops what earlier tests printed. */
    public static void startPrinters() throws Exception {
        // Runs only while printers is null, so a class's tests reuse one set of listeners until
        // stopPrinters nulls the field.
        if (printers == null) {
            printers = new PrinterStandIn(new File("target/printer-test"));
            // The no-paper printer writes in its own subdirectory, so its LP3 file is kept apart
            // from LP1 and LP2.
            noPaper = new PrinterStandIn(new File("target/printer-test/nopaper"));
            noPaper.paper = false;
            // An LP3 file left by an earlier run would break the assertion that LP3 received zero
            // bytes.
            noPaper.file("LP3").delete();
            SettingsUtils.setValue("LP1", "127.0.0.1:" + printers.listen("LP1", 0));
            lp2 = "127.0.0.1:" + printers.listen("LP2", 0);
            SettingsUtils.setValue("LP2", lp2);
            SettingsUtils.setValue("LP3", "127.0.0.1:" + noPaper.listen("LP3", 0));
            // LP3ROUTE names LP1 as the printer that takes LP3's jobs, which the no-paper test
            // checks.
            SettingsUtils.setValue("LP3ROUTE", "LP1");
            // Clears the spool directory before the print pipeline is made again.
            deleteAll(new File("/sdcard/spooler"));
            dropPrinting(); // the app started it before these settings were made
            // After dropPrinting nulled the hm field, getHM builds a new manager that reads the
            // settings made above.
            HardwareManager.getHM(ePOSApplication.context);
        }
        // Runs on every call, so each test starts with empty LP1 and LP2 output.
        for (String lp : new String[]{"LP1", "LP2"}) printers.file(lp).delete(); // what earlier tests printed
    }

    @Test
    public void cashSalePrintsReceiptKitchenTicketAndKicksDrawer() throws Exception {
        ePOSApplication.AUTO_CLOSE = true;
        FiscalSigningTest.cashSale(screen); // the Ham Sandwich goes to the kitchen printer LP2
        // The footer line is the wait condition, so the whole receipt has been written before the
        // checks run.
        String receipt = waitForText("LP1", "Please come again");
        // The figures tie up as follows: 12.50 sub total plus 1.88 tax is 14.38, and 14.38 less
        // the 20.00 tendered is shown as change -5.62.
        assertTrue(receipt, receipt.contains("Sample Cafe\n1 Main Street") && receipt.contains("Flat White")
                && receipt.matches("(?s).*Sub Total: +12\\.50\n.*Total Tax: +1\\.88\n.*Cash: +20\\.00\n.*Change: +-5\\.62\n.*")
                && receipt.contains("Thank you"));
        // the receipt's pulse, then the drawer kick of a cash tender (Cash opens the drawer)
        assertTrue(waitForText("LP1", "[cut]\n[drawer]").contains("[drawer]\nSample Cafe"));
        String kitchen = waitForText("LP2", "Ham Sandwich");
        // The kitchen ticket carries the check number and only kitchen items, so the Flat White
        // must not be on it.
        assertTrue(kitchen, kitchen.contains("CHK#:") && !kitchen.contains("Flat White"));
    }

    @Test
    public void poundAndEuroReceiptsTakeTheWesternCodePage() throws Exception {
        // Type 3 with link 101 adds the Flat White, as in the other tests.
        press(screen, 3, 101);
        Order o = ePOSApplication.getCurrentOrder();
        // A non-ASCII name makes the output depend on the code page that was selected.
        o.orderitems.get(0).name = "Crème";
        for (String code : new String[]{"GBP", "EUR"}) { // both select WPC1252 (ESC t 16)
            printers.file("LP1").delete();
            ((NZD) ePOSApplication.currency).code = code;
            // The finally puts back NZD because the currency object is shared by all later tests.
            try {
                new ToPrintSTDHandler().handle(ToPrint.getToPrint(o, PrintMode.PRINT_INVOICE));
            } finally {
                ((NZD) ePOSApplication.currency).code = "NZD";
            }
            // The test only waits for the job after addWOJobs on the manager.
            HardwareManager.getHM(ePOSApplication.context).addWOJobs();
            // The printed text is decoded as cp1252, so the check needs the è to come out as its
            // cp1252 byte.
            assertTrue(code, waitForText("LP1", "[cut]").contains("Crème"));
            byte[] lp1 = printers.bytes("LP1");
            // Boxing both arrays lets Collections.indexOfSubList search the raw LP1 bytes for the
            // code-page selection sequence.
            assertTrue(Collections.indexOfSubList(Arrays.asList(box(lp1)), Arrays.asList(box(ESCUtil.SELECT_POUND_CODE))) >= 0);
        }
    }

    @Test
    public void canadianReceiptWithGstAndNoQstPrintsItsTaxesAndFooter() throws Exception {
        press(screen, 3, 101);
        Order o = ePOSApplication.getCurrentOrder();
        // The shared GST and QST taxes are saved here and restored in the finally.
        Tax gst = DataSource.GST, qst = DataSource.QST;
        String receipt;
        DataSource.GST = new Tax();
        DataSource.GST.Name = "GST";
        DataSource.GST.Rate = 5.0;
        DataSource.QST = null; // a store outside Quebec: GST only
        ((NZD) ePOSApplication.currency).code = "CAD";
        try {
            // First pass: STD layout with CAD, which prints the GST line and the footer.
            new ToPrintSTDHandler().handle(ToPrint.getToPrint(o, PrintMode.PRINT_INVOICE));
            HardwareManager.getHM(ePOSApplication.context).addWOJobs();
            receipt = waitForText("LP1", "[cut]");
            assertTrue(receipt, receipt.contains("GST TAX") && receipt.contains("Please come again"));
            // Deleting LP1 output means the next wait sees only the second receipt.
            printers.file("LP1").delete();
            ((NZD) ePOSApplication.currency).code = ""; // the layout that splits the tax into GST and QST
            // Second pass: HK layout with an empty currency code.
            new ToPrintSTDHKHandler().handle(ToPrint.getToPrint(o, PrintMode.PRINT_INVOICE));
        } finally {
            ((NZD) ePOSApplication.currency).code = "NZD";
            DataSource.GST = gst;
            DataSource.QST = qst;
        }
        // The second job is released after the finally, once the taxes and currency are restored.
        HardwareManager.getHM(ePOSApplication.context).addWOJobs();
        receipt = waitForText("LP1", "[cut]");
        // The text GST(5%) comes from the Rate of 5.0 set above.
        assertTrue(receipt, receipt.contains("GST(5%) Included") && receipt.contains("Please come again"));
    }

    @Test
    public void splitCheckOn58mmPrinterWithMoreLinesThanTenders() throws Exception {
        press(screen, 3, 101);
        // Two items give two order lines. The single cash tender of 14.38 covers their 12.50 plus
        // 1.88 tax.
        press(screen, 3, 103);
        Order o = ePOSApplication.getCurrentOrder();
        OrderTender cash = new OrderTender();
        cash.name = "Cash";
        cash.total = 14.38;
        o.orderTenders.add(cash);
        // The split-pay bit selects the split-check printing path.
        o.setStatusBit(Order.STATUS_SPLIT_PAY, true);
        HardwareManager.BT = true; // a Bluetooth receipt printer takes the 58 mm layout
        try {
            new ToPrintSTDHandler().handle(ToPrint.getToPrint(o, PrintMode.PRINT_INVOICE));
            HardwareManager.getHM(ePOSApplication.context).addWOJobs();
            assertTrue(waitForText("LP1", "Ham Sandwich").contains("Flat White"));
            // the HK layout's receipt and kitchen ticket together: the ticket follows the 58 mm receipt
            SettingsUtils.setValue("LP2", lp2); // the HK layout asks the kitchen printer's setting
            // PRINT_BOTH asks the HK handler for the receipt and the kitchen ticket in one call.
            new ToPrintSTDHKHandler().handle(ToPrint.getToPrint(o, PrintMode.PRINT_BOTH));
        } finally {
            // BT is static, so it is reset even if printing throws.
            HardwareManager.BT = false;
        }
        HardwareManager.getHM(ePOSApplication.context).addWOJobs();
        assertTrue(waitForText("LP2", "Ham Sandwich").contains("Ham Sandwich"));
    }

    @Test
    public void printerWithoutPaperIsRetriedThenTheJobGoesToItsFallback() throws Exception {
        // The job is written straight to LP3, whose printer has no paper. The LP3ROUTE setting
        // made in startPrinters sends it on to LP1.
        HardwareManager.getHM(ePOSApplication.context)
                .writeSlowly(Arrays.asList("Soup for table 4\n".getBytes()), "LP3", true);
        String lp1 = waitForText("LP1", "Soup for table 4");
        assertTrue(lp1, lp1.contains("LP3\n")); // the caption over a fallback job
        // The no-paper printer kept nothing of the job.
        assertEquals(0, noPaper.bytes("LP3").length);
    }

    @AfterClass
    public static void stopPrinters() throws Exception {
        printers.close();
        noPaper.close();
        // Nulling printers makes the next startPrinters call start new listeners.
        printers = null;
        dropPrinting(); // the next app start makes it on its own settings
    }

    private static void dropPrinting() throws Exception {
        // Reflection sets the private static field hm to null, so the next getHM creates a new
        // manager.
        Field hm = HardwareManager.class.getDeclaredField("hm");
        hm.setAccessible(true);
        hm.set(null, null);
    }

    public static String waitForText(String port, String part) throws Exception {
        // Each call decodes the port's whole output again as cp1252.
        Callable<String> text = () -> printers.text(port, "cp1252");
        // Polls for up to 300 000 ms, idling the main looper and sleeping 50 ms on each pass. It
        // returns the text even when the part never shows up, so the caller's assertion message
        // shows what was printed.
        for (long end = System.currentTimeMillis() + 300_000; !text.call().contains(part) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return text.call();
    }

    /**
     * Copies each byte into a Byte array, because Arrays.asList needs objects.
     */
    private static Byte[] box(byte[] b) {
        Byte[] r = new Byte[b.length];
        for (int i = 0; i < b.length; i++) r[i] = b[i];
        return r;
    }

    private static void deleteAll(File f) {
        // listFiles returns null for a plain file or a missing path, so recursion stops there and
        // delete is still tried.
        File[] l = f.listFiles();
        if (l != null) for (File c : l) deleteAll(c);
        f.delete();
    }
}
