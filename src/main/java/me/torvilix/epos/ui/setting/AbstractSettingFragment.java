/*
 * Base for the settings screens: onCreate inflates the XML that a subclass names through getXml,
 * so subclasses may look up preferences only after super.onCreate. While resumed, the fragment
 * listens for shared preference changes and shows edited text values as summaries, masking
 * password fields. onResume refreshes those summaries for the whole screen. It also handles clicks
 * on the USB backup and restore entries for every subclass.
 */
package me.torvilix.epos.ui.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.util.Log;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import me.torvilix.epos.RsyncUtils;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.event.RsyncEvent;

public abstract class AbstractSettingFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    String TAG = "WHYWHYWHYWHY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(getXml());
    }

    @Override
    public void onResume() {
        super.onResume();
        // only the shown screen answers setting changes (a screen left keeps no activity)
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        // Walks the top-level entries and one level into each group. Each update is wrapped so
        // that a failing preference is logged and the rest still get their summaries.
        for(int x = 0; x < getPreferenceScreen().getPreferenceCount(); x ++){
            Preference p = getPreferenceScreen().getPreference(x);
            Log.e(TAG, "update preference "+p.getTitle() );
            if(p instanceof PreferenceGroup) {
                PreferenceGroup pg = (PreferenceGroup)p;
                for (int y = 0; y < pg.getPreferenceCount(); y++) {
                    Preference pp = pg.getPreference(y);
                    try {
                        updatePreference(pp, pp.getKey());
                    }catch (Exception e){
                        Log.e(TAG, "preference update error "+e.toString() );
                    }
                }
            }else{

                    try {updatePreference(p, p.getKey());
                    }catch (Exception e){
                        Log.e(TAG, "preference update error "+e.toString() );
                    }

            }
        }

    }

    @Override
    public void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for a key not on this screen, and updatePreference ignores
        // null.
        updatePreference(findPreference(key), key);
    }

    void updatePreference(Preference preference, String key) {
        if (preference == null) return;
        if (preference instanceof EditTextPreference) {
            // Only EditTextPreferences whose key does not contain PASSWORD get a summary. A
            // missing value reads as a single space.
            if(!preference.getKey().contains("PASSWORD")) {
                SharedPreferences sharedPrefs = getPreferenceManager().getSharedPreferences();
                TextView edit = ((EditTextPreference) preference).getEditText();
                String value = sharedPrefs.getString(key, " ");
                // Masking applies only when the input type is exactly text plus the password
                // variation. A value longer than 8 characters keeps its first 4 and passes the
                // remaining length to centerAdjust, so 12 characters give 4 and 8. Shorter values
                // are masked in full.
                if ((edit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD))) {
                    if (value.length() > 8) {
                        preference.setSummary(value.substring(0, 4) + StringUtil.centerAdjust("*", value.length() - 4, "*"));
                    } else {
                        preference.setSummary(StringUtil.centerAdjust("*", value.length(), "*"));
                    }
                } else {
                    preference.setSummary(value);
                }

            }
        }
    }

    /** The USB backup and restore entries of the backup screen (also found by the search screen). */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if ("USBBACKUP".equals(preference.getKey())) {
            RsyncUtils.getInstance().init(true);
            EventBus.getDefault().post(new RsyncEvent("BACKUP", null, null));
            // Returning true marks the click handled, so super is not called for these keys.
            return true;
        }
        if ("USBRESTORE".equals(preference.getKey())) {
            RsyncUtils.getInstance().updateFromUSB(getActivity());
            return true;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Resource id of the preference XML that onCreate inflates.
     */
    public abstract int getXml();
}
