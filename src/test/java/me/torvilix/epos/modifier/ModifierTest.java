/*
 * Imports the sample menu and opens the order screen in HKNEW mode, then checks that choosing a
 * modifier in the dialog adds a linked sub-line. It also checks that the HK receipt prints the
 * item's own barcode. Before each test the menu file is copied into wbo/out and imported. The
 * employee with login code 2222 is logged in, and the current order is cleared so the new screen
 * creates one. POS is saved first and restored after each test.
 */
package me.torvilix.epos.modifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static me.torvilix.epos.SaleTest.waitFor;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import me.torvilix.epos.LoginManager;
import me.torvilix.epos.SaleTest;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.db.WBOImportTask;
import me.torvilix.epos.hardware.printing.PrintMode;
import me.torvilix.epos.hardware.printing.ReceiptLayoutTest;
import me.torvilix.epos.hardware.printing.ToPrint;
import me.torvilix.epos.hardware.printing.printjobhandler.ToPrintSTDHKHandler;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.activity.ModDialog;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

/**
 * HK (new) mode with the sample menu (stubs/wbo/out/menu.upd): adding Flat White opens the
 * modifier dialog with the group "Coffee Extras" (Extra Shot 0.50); tapping Extra Shot adds it as a
 * sub-line of the Flat White line.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifierTest {
    private ScreenShowActivity screen;
    private String pos;

    @Before
    public void openOrderScreen() throws Exception {
        File out = new File(Environment.getExternalStorageDirectory(), "wbo/out");
        out.mkdirs();
        Files.copy(new File("stubs/wbo/out/menu.upd").toPath(), new File(out, "menu.upd").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The test waits until item 101 exists, which shows the import has loaded the menu.
        new WBOImportTask(ePOSApplication.context).execute();
        waitFor(() -> DataSource.getItem(101L) != null);
        pos = ePOSApplication.POS;
        ePOSApplication.POS = "HKNEW";
        ePOSApplication.employee = DataSource.getUserByLoginCode("2222");
        LoginManager.getLM().loadJobCode(ePOSApplication.employee);
        // Clearing the current order makes the new activity create its own order, which the next
        // wait checks for.
        ePOSApplication.setCurrentOrder(null);
        screen = Robolectric.buildActivity(ScreenShowActivity.class).setup().get();
        waitFor(() -> ePOSApplication.getCurrentOrder() != null);
    }

    @After
    public void restorePos() {
        ePOSApplication.POS = pos;
    }

    @Test
    public void chosenModifierBecomesSubLineOfTheItem() throws Exception {
        press(3, 101);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ModDialog && d.isShowing());
        // Idling lays out the dialog's views so the text search can find Extra Shot.
        shadowOf(Looper.getMainLooper()).idle();
        View shot = findText(d.getWindow().getDecorView(), "Extra Shot");
        assertNotNull(shot);
        shot.performClick();

        Order o = ePOSApplication.getCurrentOrder();
        assertEquals(2, o.orderitems.size());
        Orderitem item = o.orderitems.get(0), mod = o.orderitems.get(1);
        assertEquals("Extra Shot", mod.name);
        // The modifier line points to its item through parent_index, at modifier level 1.
        assertEquals(item.itemIndex, mod.parent_index);
        assertEquals(1L, (long) mod.modifierLevel);
        assertEquals(1, item.getSubitem().size());
        // The first modifier in the dialog has been counted once.
        assertEquals(1, ModifierManager.getInstance().getCount(ModDialog.itemAdapter.getDatas().get(0)));

        // on the receipt the item's barcode, printed after its modifier's line, is its own
        PLU flatWhite = DataSource.getItem(item.itemID);
        String barCode = flatWhite.barCode;
        // The PLU is shared, so its barcode is changed only for this print and restored in the
        // finally.
        flatWhite.barCode = "9400000000101";
        // Spooled LP1 files from earlier tests are removed before printing, and an LP1 folder that
        // is not there yet is skipped.
        for (File f : ReceiptLayoutTest.LP1.exists() ? ReceiptLayoutTest.LP1.listFiles() : new File[0]) f.delete();
        try {
            new ToPrintSTDHKHandler().handle(ToPrint.getToPrint(o, PrintMode.PRINT_INVOICE));
        } finally {
            flatWhite.barCode = barCode;
        }
        String receipt = ReceiptLayoutTest.spooled();
        assertTrue(receipt, receipt.contains("Extra Shot") && receipt.contains("9400000000101"));
    }

    private static View findText(View v, String text) {
        // Depth-first search that returns the first TextView whose text equals the given string,
        // or null.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private void press(int type, long link) throws InterruptedException {
        SaleTest.press(screen, type, link);
    }
}
