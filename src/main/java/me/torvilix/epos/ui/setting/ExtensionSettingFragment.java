/*
 * Extension settings screen whose FISKALYLIST entry, when tapped, has FISManager list clients and
 * reports the click as handled.
 */
package me.torvilix.epos.ui.setting;

import android.os.Bundle;
import android.preference.Preference;

import me.torvilix.epos.R;
import me.torvilix.epos.connect.fiskaly.FISManager;

public class ExtensionSettingFragment extends AbstractSettingFragment{

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findPreference("FISKALYLIST").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FISManager.INSTANCE.listClient();
                return true;
            }
        });
    }

    public int getXml(){
        return R.xml.extension_setting;
    }
}
