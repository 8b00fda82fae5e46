package me.torvilix.epos.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import me.torvilix.epos.ui.setting.AdvancedSettingFragment;
import me.torvilix.epos.ui.setting.BackupSettingFragment;
import me.torvilix.epos.ui.setting.ExtensionSettingFragment;
import me.torvilix.epos.ui.setting.HardwareSettingFragment;
import me.torvilix.epos.ui.setting.SearchSettingFragment;
import me.torvilix.epos.ui.setting.WBOSettingFragment;

/**
 * The settings screen (global menu "Settings"): a list of the settings screens, each opening its
 * setting fragment. The running instance is the context that the settings dialogs and progress use
 * (UIManager, FISManager, RsyncUtils, ExportCSV).
 */
public class SettingsActivity extends BaseActivity {
    public static SettingsActivity instance;
    public static final String[] SCREENS = {"Back Office", "Hardware", "Extension", "Advanced", "Search", "Backup"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        final ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, SCREENS));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(position);
            }
        });
        setContentView(list);
        // the list shows only while no settings screen is open over it
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                list.setVisibility(getFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** Shows the settings screen at index of SCREENS. */
    public void open(int index) {
        Fragment[] fragments = {new WBOSettingFragment(), new HardwareSettingFragment(),
                new ExtensionSettingFragment(), new AdvancedSettingFragment(), new SearchSettingFragment(), new BackupSettingFragment()};
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragments[index])
                .addToBackStack(null).commit();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
