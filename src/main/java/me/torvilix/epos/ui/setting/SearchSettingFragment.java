/*
 * Settings search screen. Once a search string is confirmed, it clears the screen down to the
 * search entry, inflates every settings XML into it, then removes what does not match. A category
 * stays when at least one of its own entries has a matching title, and keeps only those entries.
 * Other top-level entries stay only on a title match. Matching is a case-insensitive substring
 * test on titles, and the search entry itself is never removed.
 */
package me.torvilix.epos.ui.setting;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.text.InputType;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.R;

public class SearchSettingFragment extends AbstractSettingFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Opens the search dialog; every screen is inflated once the search is confirmed, so the
        // filter sees every screen's preferences. Returning false leaves default click handling in place.
        findPreference("SEARCH_SETTINGS").setOnPreferenceClickListener((preference) -> {

                           inputSearch(null);

                    return false;
        });
    }

    // drops everything but the search entry, so a new search starts from a clean screen
    private void clearAll() {
        PreferenceGroup root = getPreferenceScreen();
        // Runs backwards so each removal does not shift the indices still to be visited.
        for (int i = root.getPreferenceCount() - 1; i >= 0; i--) {
            Preference p = root.getPreference(i);
            if (!isSearch(p))
                root.removePreference(p);
        }
    }

    private void addAll(){
        // Each call appends to the current screen, so clearAll must run first or an earlier
        // search's results would remain beside fresh copies.
        addPreferencesFromResource(R.xml.advanced_setting);
        addPreferencesFromResource(R.xml.hardware_setting);
        addPreferencesFromResource(R.xml.extension_setting);
        addPreferencesFromResource(R.xml.system_setting);
        addPreferencesFromResource(R.xml.wbo_setting);
        addPreferencesFromResource(R.xml.screen_setting);
        addPreferencesFromResource(R.xml.backup_setting);
    }

    // keeps only preferences whose title contains the search text
    private void hideAll(String search) {
        try {
            // Removals are applied after the loop, because removing while indexing would skip the
            // entry that shifts into the freed slot.
            List<Preference> toRemove = new ArrayList();
            PreferenceGroup root = getPreferenceScreen();

            for(int i=0;i<root.getPreferenceCount();i++){
                Preference pref = root.getPreference(i);
                if(isSearch(pref))
                    continue;
                if(pref instanceof PreferenceCategory) {
                    PreferenceCategory category = (PreferenceCategory) pref;
                    int cnt = category.getPreferenceCount();
                    Log.e("HKHK", "cat "+category.getTitle() + " "+cnt);
                    // If nothing in the category matches, the whole category goes; otherwise only
                    // its non-matching entries go. For example, searching "ip" over entries titled
                    // "Card IP" and "Vendor" keeps the category with just "Card IP".
                    boolean remove = true;
                    List<Preference> toRemoveSub = new ArrayList();
                    for(int z=0;z<cnt;z++){
                        Preference sub = category.getPreference(z);
                        if(match(sub, search)) {
                            Log.e("HKHK", "show " + sub.getTitle());
                            remove = false;
                        }else{
                            toRemoveSub.add(sub);
                        }

                    }

                    if(remove){
                        toRemove.add(category);
                    }else {
                        for (int z = 0; z < toRemoveSub.size(); z++) {
                            category.removePreference(toRemoveSub.get(z));
                        }
                    }

                }else{
                    if(!match(pref, search)){
                        toRemove.add(pref);
                    }

                }
            }

            Log.e("HKHK", "to remove "+toRemove.size()+" items");
            for(int l=0; l<toRemove.size(); l++){
                root.removePreference(toRemove.get(l));
            }

        }catch (Exception e){
            Log.e("HKHK", "hide all error "+e.getMessage());
        }
    }

    /**
     * An entry without a title never matches.
     */
    private boolean match(Preference p, String t){
        if(p.getTitle() != null &&
           p.getTitle().toString() != null &&
           p.getTitle().toString().toLowerCase().contains(t.toLowerCase())
                )
            return true;
        return false;
    }

    /**
     * Identifies the search entry by its title, ignoring case.
     */
    private boolean isSearch(Preference p){
        if(p.getTitle() != null &&
                p.getTitle().toString() != null &&
                p.getTitle().toString().equalsIgnoreCase("search")
                )
            return true;
        return false;
    }


    public void inputSearch(View v) {
        // In this library the third input argument is allowEmptyInput, so OK stays disabled while
        // the field is empty. The text is read in onPositive, not in the input callback.
        new MaterialDialog.Builder(getActivity())
                .theme(Theme.LIGHT)
                .positiveText("OK")
                .negativeText("Cancel")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        String search = dialog.getInputEditText().getText().toString();
                        Log.e("HKHK", "need fidn  "+search);
                        // Order matters: drop the old result, inflate every screen, then filter.
                        clearAll();
                        addAll();
                        hideAll(search);
                    }
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .content("Input Search String")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("", "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                    }
                })
                .show();
    }

    @Override
    public int getXml(){
        // The search screen's own XML, which onCreate inflates first.
        return R.xml.search_setting;
    }
}
