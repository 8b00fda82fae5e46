/*
 * Advanced settings screen that wires click actions to its entries: an app update download, a CSV
 * export, and the fiskaly store setup and TSS check.
 */
package me.torvilix.epos.ui.setting;

import android.os.Bundle;
import android.preference.Preference;

import com.wbo.apk.DownloadAPKTask;

import me.torvilix.epos.R;
import me.torvilix.epos.connect.fiskaly.FISManager;
import me.torvilix.epos.db.ExportCSV;

public class AdvancedSettingFragment extends AbstractSettingFragment{

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run after super.onCreate has inflated the XML, or findPreference has nothing
        // to find. Each listener returns true to mark its click handled.
        findPreference("UPDATEAPKNOW").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new DownloadAPKTask(getActivity(), null, false)
                        .execute();
                return true;
            }
        });

        findPreference("EXPORTCSV").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ExportCSV.export();
                return true;
            }
        });

        // Both keys share one kind of listener. The captured key picks setupNewStore for
        // FISKALYSETUP and checkTSS for FISKALYCHECK.
        for (final String key : new String[]{"FISKALYSETUP", "FISKALYCHECK"}) {
            findPreference(key).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    initOrCheckTSS("FISKALYSETUP".equals(key));
                    return true;
                }
            });
        }
    }

    private void initOrCheckTSS(boolean init){
        if(init) {
            FISManager.INSTANCE.setupNewStore(1, 30);
        }else {
            FISManager.INSTANCE.checkTSS();
        }
    }


    public int getXml(){
        return R.xml.advanced_setting;
    }
}
