/*
 * Points the POSMEDIA pole display at a plain file on external storage and checks that ringing up
 * an item writes a frame holding the order. The display manager is a static instance, so it is
 * cleared before the order screen opens, which makes it read the new preferences, and again after
 * the test.
 */
package me.torvilix.epos;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;

import android.os.Environment;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;

import me.torvilix.epos.ui.activity.ScreenShowActivity;

/**
 * The POSMEDIA pole display on its serial port (POSMEDIAPORT, here a file) shows the order as it
 * is rung up on the order screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PoleDisplayTest {

    @After
    public void dropDisplay() {
        // The next test builds its display again from its own settings.
        PiDisplayManager.instance = null;
    }

    @Test
    public void poleDisplayGetsTheOrder() throws Exception {
        File pole = new File(Environment.getExternalStorageDirectory(), "ttyPL0");
        pole.getParentFile().mkdirs();
        // Deleting the file first means it holds only this test's output.
        pole.delete();
        PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context).edit()
                .putString("POLEDISPLAYTYPE", "POSMEDIA").putString("POSMEDIAPORT", pole.getPath()).commit();
        ShadowBuild.setFingerprint("SUNMI/t2/t2:7.1.1/release-keys"); // a till, not an emulator
        PiDisplayManager.instance = null;
        ScreenShowActivity screen = SaleTest.orderScreen();
        press(screen, 3, 103);
        // The wait ends when the item is shown and the last frame is complete, ending in "!E!".
        waitFor(() -> shown(pole).contains("Ham Sandwich") && shown(pole).endsWith("!E!"));
        String frame = shown(pole).substring(shown(pole).lastIndexOf("!S!"));
        // 8.00 plus 1.20 VAT; City Tax does not apply under its 10.00 base sale.
        org.junit.Assert.assertTrue(frame, frame.contains("\"orderTotal\":9.2"));
    }

    /**
     * Returns "" while the file is missing or cannot be read, so the wait goes on polling.
     */
    private static String shown(File pole) {
        try {
            return new String(Files.readAllBytes(pole.toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
