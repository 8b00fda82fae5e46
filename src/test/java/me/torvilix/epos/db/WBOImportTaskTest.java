package me.torvilix.epos.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.data.Screen;
import me.torvilix.epos.ePOSApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Loads the back office's sample menu (stubs/wbo/out/menu.upd) the way the app does after a
 * download: the file sits in <external storage>/wbo/out and WBOImportTask imports it.
 */
@RunWith(RobolectricTestRunner.class)
public class WBOImportTaskTest {

    @Test
    public void importsTheMenuAndReadsItBackThroughDataSource() throws Exception {
        importMenu(Files.readAllBytes(new File("stubs/wbo/out/menu.upd").toPath()));
        assertFalse(ePOSApplication.WBO_IMPORTING);
        assertTrue(DataSource.inited);
        Employee bob = DataSource.getUserByLoginCode("2222");
        assertEquals("Bob", bob.FirstName);
        assertTrue(bob.RequireClockIn);
        Screen main = DataSource.getScreen(1);
        assertEquals(34, main.buttons.size()); // with the Offers, Checks, Back Office, Tables, Loyalty and Card Terminal buttons
        PLU sandwich = DataSource.getItem("9400000000028");
        assertEquals("Ham Sandwich", sandwich.itemDesc);
        // department 2 carries tax tables 1 and 2
        assertEquals(2, DataSource.getDepartmentTaxes(sandwich.department).size());
        assertEquals(15.0, DataSource.GST.Rate, 0.001);
    }

    @Test
    public void htmlEntitiesInItemNamesAreDecoded() throws Exception {
        String menu = new String(Files.readAllBytes(new File("stubs/wbo/out/menu.upd").toPath()),
                StandardCharsets.ISO_8859_1);
        // the shop's currency is NZD; GBP alone has a rule of its own for item names
        importMenu(menu.replace("Ham Sandwich", "Ham &amp; Cheese").getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("Ham & Cheese", DataSource.getItem("9400000000028").itemDesc);
    }

    private static void importMenu(byte[] menu) throws Exception {
        ePOSApplication.context = RuntimeEnvironment.getApplication();
        new File("/sdcard").mkdirs();
        File out = new File(Environment.getExternalStorageDirectory(), "wbo/out");
        out.mkdirs();
        Files.write(new File(out, "menu.upd").toPath(), menu);
        ePOSApplication.WBO_IMPORTING = true;

        WBOImportTask task = new WBOImportTask(ePOSApplication.context);
        task.execute();
        assertTrue(task.get(60, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
