package me.torvilix.epos.connect;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static org.junit.Assert.assertEquals;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.torvilix.epos.SaleTest;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.utils.SettingsUtils;
import guestline.GuestlineStandIn;

/**
 * The room-charge media (Room Charge, service type 4, on the Loyalty screen) against the Guestline
 * stand-in: the room number asked, then the PMS login of the site's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestlineTest {

    @Test
    public void roomChargeAsksTheRoomAndLogsIntoThePms() throws Exception {
        GuestlineStandIn pms = new GuestlineStandIn("SITE1", "EPOS", "OP1", "pw");
        pms.start(21950);
        try {
            for (String[] kv : new String[][]{{"GLSERVER", "http://127.0.0.1:21950/"}, {"GLSITEID", "SITE1"},
                    {"GLINTERFACEID", "EPOS"}, {"GLOPERATOR", "OP1"}, {"GLPASSWORD", "pw"}})
                SettingUtils.getInstance().putSetting(kv[0], kv[1]);
            SettingsUtils.setValue("COMOURL", "http://127.0.0.1:21903"); // the Loyalty screen starts Como too (ComoTest's address)
            ScreenShowActivity screen = SaleTest.orderScreen();
            press(screen, 3, 101); // Flat White
            press(screen, 6, 19); // Loyalty
            press(screen, 5, 1950); // Room Charge
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
            MaterialDialog room = (MaterialDialog) ShadowDialog.getLatestDialog();
            room.getInputEditText().setText("101");
            room.getActionButton(DialogAction.POSITIVE).performClick();
            waitFor(() -> !pms.sessions.isEmpty());
            assertEquals("S1000", pms.sessions.get(0));
            Thread.sleep(500); // the reply read before the stand-in stops
        } finally {
            pms.stop();
            ComoTest.dropManager(); // no later test's order close goes to Como
        }
    }
}
