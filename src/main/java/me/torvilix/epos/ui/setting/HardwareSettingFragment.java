/*
 * Hardware settings screen that shows only the settings category of the selected card terminal
 * vendor. When the view is created, and after every setting change, updateSetting reads
 * CREDITCARDVENDOR, removes every known vendor category and adds the chosen one back with fresh
 * summaries. findPreference cannot find removed categories, so catPrefs keeps them between calls.
 */
package me.torvilix.epos.ui.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;
import android.preference.EditTextPreference;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;

import java.util.HashMap;

import me.torvilix.epos.R;
import me.torvilix.epos.utils.SettingsUtils;

public class HardwareSettingFragment extends AbstractSettingFragment {
    /**
     * Maps each upper-cased category key to its category; hideAll fills it and showCategory reads
     * it.
     */
    private final HashMap<String, Preference> catPrefs = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SwitchPreference swTIDPrefix = (SwitchPreference) findPreference("NCSTIDPREFIX");
        swTIDPrefix.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The switch has already toggled when this runs, so isChecked is the new state,
                // and switching it on copies TID into TERMID. Returning false lets the click
                // continue to tree handling.
                if (swTIDPrefix.isChecked()) {
                    SettingsUtils.setValue("TERMID", SettingsUtils.getValue("TID"));
                }
                return false;
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateSetting();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // super refreshes the changed entry's summary first. The categories are then rebuilt,
        // because the change may be the vendor itself.
        super.onSharedPreferenceChanged(sharedPreferences, key);

        updateSetting();
    }

    private void updateSetting() {
        // With the default GLOBAL the IP entry is disabled, and since no category is named GLOBAL,
        // none is shown.
        String vendor = getPreferenceManager().getSharedPreferences().getString("CREDITCARDVENDOR", "GLOBAL");
        findPreference("CREDITCARDIP").setEnabled(!vendor.equalsIgnoreCase("GLOBAL"));

        hideAll(vendor);
        showCategory(vendor);
    }

    private void updateAllSummary(PreferenceCategory category) { // its own items: the list adapter syncs later
        for (int i = 0; i < category.getPreferenceCount(); i++) {
            Object obj = category.getPreference(i);
            if (obj instanceof EditTextPreference) {
                EditTextPreference textPreference = (EditTextPreference) obj;
                updatePreference(textPreference, textPreference.getKey());
            }
        }
    }


    private void showCategory(String vendor) {
        // For vendor "adyen", this finds the ADYEN category that hideAll stored.
        Preference p = catPrefs.get(vendor.toUpperCase());
        if (p != null) {
            getPreferenceScreen().addPreference(p);
            updateAllSummary((PreferenceCategory) p);
        }
    }

    // removes every vendor category except the selected one, remembering them for showCategory
    private void hideAll(String vendor) {
        try {
            String[] catArrays = {
                    "PCCW",
                    "CLOVER",
                    "FCC",
                    "FCCUK",
                    "ADYEN",
                    "EVOLANE",
                    "GPPAXMP",
                    "EVOPAX",
                    "COMERCIA",
                    "NCS",
                    "KPAY"
            };
            for (int i = 0; i < catArrays.length; i++) {
                String catTitle = catArrays[i];
                // Only categories still on the screen are found, so entries stored on earlier
                // calls stay in the map after removal.
                PreferenceCategory prefCat = (PreferenceCategory) findPreference(catTitle);
                if (prefCat != null) {
                    catPrefs.put(catTitle.toUpperCase(), prefCat);
                    if (!vendor.equalsIgnoreCase(catTitle))
                        getPreferenceScreen().removePreference(prefCat);
                }
            }

        }catch (Exception e){
            Log.e("HKHK", "hide all error "+e.getMessage());
        }
    }


    @Override
    public int getXml(){
        return R.xml.hardware_setting;
    }
}
