package me.torvilix.epos.ui.setting;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.torvilix.epos.R;
import me.torvilix.epos.SaleTest;
import me.torvilix.epos.StartApp;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.activity.ChangeDialog;
import me.torvilix.epos.ui.activity.SettingsActivity;

/**
 * Back office settings: a new terminal ID asks whether to reset the sales and, with the reset
 * password, empties the sales tables.
 */
@RunWith(RobolectricTestRunner.class)
public class WBOSettingTest {

    @Test
    public void newTerminalIdResetsSalesWithThePassword() throws Exception {
        StartApp.freshDatabases();
        SaleTest.orderScreen();
        ePOSApplication.AUTO_CLOSE = true;
        press(ePOSApplication.currentActivity, 3, 101);
        ePOSApplication.qty = "2000";
        press(ePOSApplication.currentActivity, 5, 1);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChangeDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnChangeOK).performClick();
        waitFor(() -> count(Order.class) == 1);

        PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context).edit()
                .putString("RESET_PASSWORD", "4321").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.open(0);
        waitFor(() -> settings.getFragmentManager().findFragmentById(android.R.id.content) instanceof WBOSettingFragment);
        PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context).edit()
                .putString("TERMID", "7").commit();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog password = (MaterialDialog) ShadowDialog.getLatestDialog();
        password.getInputEditText().setText("4321");
        password.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> count(Order.class) == 0);
        assertEquals(0, count(me.torvilix.epos.data.Orderitem.class));
    }

    private static long count(Class c) {
        try {
            return DAO.getInstance().getDao(c).countOf();
        } catch (Exception e) {
            return -1;
        }
    }
}
