/*
 * Prints one two-item order through each job handler the PJOBH setting can select and reads the
 * single file each one spools into /sdcard/spooler/LP1. Text layouts are decoded with their
 * encoding and checked for lines and totals. Raster layouts are checked only for the GS v 0
 * command, and their getHtmlPrint output is checked for the text instead. A second test moves a
 * table order and reads the change slip through spooled().
 */
package me.torvilix.epos.hardware.printing;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import me.torvilix.epos.SaleTest;
import me.torvilix.epos.data.TableStatus;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.printing.printjobhandler.IPrintJobHandler;
import me.torvilix.epos.table.handler.ChangeTableNoHandler;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.utils.SettingsUtils;

/**
 * The receipt of Flat White 4.50 and Ham Sandwich 8.00 (VAT 1.88) on the sample menu in each
 * layout the PJOBH setting selects, as its handler spools it for the receipt printer LP1.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptLayoutTest {
    /**
     * The handler's class name is this prefix, the PJOBH value and "Handler", for example
     * ToPrintSTDHandler.
     */
    private static final String HANDLERS = "me.torvilix.epos.hardware.printing.printjobhandler.ToPrint";
    public static final File LP1 = new File("/sdcard/spooler/LP1");

    @Test
    public void eachLayoutPrintsTheOrdersLinesAndTotals() throws Exception {
        ScreenShowActivity screen = SaleTest.orderScreen();
        SaleTest.press(screen, 3, 101);
        SaleTest.press(screen, 3, 103);
        Order order = ePOSApplication.getCurrentOrder();
        // text layouts and their encodings; the others draw getHtmlPrint and spool a GS v 0 raster
        String[][] layouts = {{"STD", "Cp850"}, {"STDHK", "UTF-8"}, {"HKBAR", null}, {"HKENJOY", null}, {"HKP", null}, {"RX", null}, {"STK", null}};
        for (String[] layout : layouts) {
            SettingsUtils.setValue("PJOBH", layout[0]);
            // The spool is emptied first so the one-file check below counts only this layout's
            // job.
            for (File f : LP1.exists() ? LP1.listFiles() : new File[0]) f.delete();
            // The layout is read back from the setting with default STD, so the handler comes from
            // the stored value and not from the array.
            IPrintJobHandler h = (IPrintJobHandler) Class.forName(HANDLERS + SettingsUtils.getString("PJOBH", "STD") + "Handler").newInstance();
            h.handle(ToPrint.getToPrint(order, PrintMode.PRINT_INVOICE));
            File[] spooled = LP1.listFiles();
            assertTrue(layout[0] + " spooled nothing", spooled != null && spooled.length == 1);
            // ISO-8859-1 maps every byte to one char, so the raster bytes stay intact and the GS v
            // 0 bytes can be found.
            String receipt = new String(Files.readAllBytes(spooled[0].toPath()), layout[1] != null ? layout[1] : "ISO-8859-1");
            if (layout[1] == null) {
                assertTrue(layout[0], receipt.contains("\u001Dv0"));
                receipt = (String) h.getClass().getMethod("getHtmlPrint", Order.class).invoke(h, order);
            } else {
                // The total is 12.50 + 1.88 VAT = 14.38.
                assertTrue(receipt, receipt.contains("Total Tax:") && receipt.contains("1.88") && receipt.contains("14.38"));
            }
            assertTrue(receipt, receipt.contains("Flat White") && receipt.contains("4.50") && receipt.contains("Ham Sandwich")
                    && receipt.contains("8.00") && receipt.contains("Sub Total:") && receipt.contains("12.50"));
        }
    }

    @Test
    public void movingATableOrderPrintsTheTableChangeSlip() throws Exception {
        SaleTest.orderScreen();
        Order order = ePOSApplication.getCurrentOrder();
        // The id and table are set so the slip's "Order: 55" and "From table: 5" lines are known
        // ahead.
        order.id = 55L;
        order.tableID = "5";
        SettingsUtils.setValue("PRINTCHANGETABLE", true);
        new ChangeTableNoHandler().handleTable(new TableStatus(), "7");
        // The slip is polled for, because the test goes on without waiting for the move to print.
        SaleTest.waitFor(() -> spooled().contains("TABLE CHANGE"));
        String slip = spooled();
        assertTrue(slip, slip.contains("Order: 55") && slip.contains("From table: 5") && slip.contains("To table:   7"));
    }

    /** The text of the spool files waiting for the receipt printer LP1. */
    public static String spooled() {
        StringBuilder sb = new StringBuilder();
        // A missing spool folder gives an empty string rather than an error.
        for (File f : LP1.exists() ? LP1.listFiles() : new File[0]) {
            try {
                sb.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
            } catch (Exception e) {
                // a file moved away meanwhile
            }
        }
        return sb.toString();
    }
}
