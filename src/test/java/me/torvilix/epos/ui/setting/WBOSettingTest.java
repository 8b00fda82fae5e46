package me.torvilix.epos.ui.setting;

import static me.torvilix.epos.SaleTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.torvilix.epos.StartApp;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.activity.SettingsActivity;

/**
 * Back office settings: a new terminal ID asks whether to reset the sales and, with the reset
 * password, empties the sales tables.
 */
@RunWith(RobolectricTestRunner.class)
public class WBOSettingTest {

    @Test
    public void newTerminalIdResetsSalesWithThePassword() throws Exception {
        changeTerminalId("4321");
        waitFor(() -> count(Order.class) == 0);
        assertEquals(0, count(me.torvilix.epos.data.Orderitem.class));
    }

    @Test
    public void aWrongPasswordKeepsTheSales() throws Exception {
        changeTerminalId("1234");
        StartApp.tasksDone();
        assertEquals(1, count(Order.class));
        assertEquals(1, count(me.torvilix.epos.data.Orderitem.class));
    }

    /**
     * With a sale saved, sets terminal id 7 in the back office screen, opened a second time, and
     * answers the reset with pw.
     */
    private static void changeTerminalId(String pw) throws Exception {
        SettingsTest.payFlatWhite();
        PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context).edit()
                .putString("RESET_PASSWORD", "4321").commit();
        WBOSettingFragment left = SettingsTest.open(0);
        SettingsActivity settings = (SettingsActivity) left.getActivity();
        settings.getFragmentManager().popBackStackImmediate(); // back: the screen left must not answer the change
        SettingsTest.open(settings, 0);
        PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context).edit()
                .putString("TERMID", "7").commit();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog password = (MaterialDialog) ShadowDialog.getLatestDialog();
        password.getInputEditText().setText(pw);
        password.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static long count(Class c) {
        try {
            return DAO.getInstance().getDao(c).countOf();
        } catch (Exception e) {
            return -1;
        }
    }
}
