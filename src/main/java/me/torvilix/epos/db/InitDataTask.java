package me.torvilix.epos.db;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Discount;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.stock.StockManager;
import me.torvilix.epos.ui.activity.LoginActivity;

/**
 * Loads the menu (DataSource) when the app starts, behind the login screen. Until it is loaded
 * DataSource.inited is false and the login screen refuses logins. It also picks the discounts the
 * order uses by themselves: the service charge (the discount marked as one), and the rounding,
 * GST and card tips discounts that the settings name by id.
 */
public class InitDataTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "InitDataTask";
    private final LoginActivity activity;

    public InitDataTask(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            DAO.getInstance();
            DataSource.reset();
            ePOSApplication.SERVICE_CHARGE = null;
            Dao<Discount, Long> dao = DAO.getInstance().getDao(Discount.class);
            for (Discount d : dao.queryForAll()) {
                if (Boolean.TRUE.equals(d.ServiceCharge)) {
                    ePOSApplication.SERVICE_CHARGE = d;
                    break;
                }
            }
            ePOSApplication.ROUNDING = discount("ROUNDINGID");
            ePOSApplication.GST = discount("GSTID");
            ePOSApplication.CARD_TIPS = discount("CARDTIPSID");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "init data " + e.getMessage());
            return false;
        }
    }

    private static Discount discount(String key) {
        long id = SettingUtils.getInstance().getSetting(key, 0L);
        return id > 0 ? DataSource.getDiscount(id) : null;
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        ePOSApplication.started = ok;
        if (ok) StockManager.getInstance().init(); // the counts of the stock-tracked items
        // the login screen of the menu (if it has one) can only be chosen now that it is loaded
        if (ok && activity != null && !activity.isFinishing()
                && DataSource.getScreen(ePOSApplication.LOGIN_SCREEN_ID) != null) {
            activity.recreate();
        }
    }
}
