package me.torvilix.epos.hardware.paxpositive;

import android.app.Activity;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

/**
 * Opened instead of posting the sale result directly when a Mastercard was used and GPPAXMC is
 * on. The app holds no Mastercard animation, so it passes the held result on at once and closes.
 */
public class MasterActivity extends Activity {

    public static FinishSaleEvent finishSaleEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FinishSaleEvent event = finishSaleEvent;
        finishSaleEvent = null;
        if (event != null) {
            EventBus.getDefault().post(event);
        }
        finish();
    }
}
