package me.torvilix.epos.ui.activity;

import android.os.Bundle;

/**
 * The settings screen (global menu "Settings"). The running instance is the context that the
 * settings dialogs and progress use (UIManager, FISManager, RsyncUtils, ExportCSV).
 */
public class SettingsActivity extends BaseActivity {
    public static SettingsActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
