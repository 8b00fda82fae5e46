package me.torvilix.epos.ktor;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static org.junit.Assert.assertEquals;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.torvilix.epos.SaleTest;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

/**
 * The menu and settings server (port 8282) that every till starts with the app, asked by another
 * till. In one Robolectric process the other till is this same app's server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuServerTest {

    private static String dialogText() {
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog
                ? String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText()) : "";
    }

    @Test
    public void menuFromServerComparesTheServersMenuVersion() throws Exception {
        ScreenShowActivity screen = SaleTest.orderScreen();
        SettingUtils.getInstance().setMenuVersion("1500");
        ePOSApplication.MENU_SERVER_IP = "127.0.0.1"; // setting SERVERSECCTIONFULL
        press(screen, 6, 0); // Back Office screen
        press(screen, 1, 4002); // Menu from Server
        waitFor(() -> dialogText().startsWith("Menu is already up-to-date"));
    }
}
