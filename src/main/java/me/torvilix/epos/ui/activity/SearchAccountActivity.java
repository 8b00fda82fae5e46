/*
 * Binds a list to a SearchAccountAdapter and a search box. Each text change either searches with
 * the typed text or resets the adapter when the box is empty. The adapter is reset once at start,
 * so the list is filled before anything is typed.
 */
package me.torvilix.epos.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import me.torvilix.epos.R;
import me.torvilix.epos.ui.adapter.SearchAccountAdapter;

/**
 * Charge-account search: the text box drives SearchAccountAdapter, whose row tap sets the account
 * and finishes this screen.
 */
public class SearchAccountActivity extends BaseActivity {

    ListView list;
    SearchAccountAdapter sa;
    EditText txtName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        list = findViewById(R.id.list_item);
        // sa is assigned here, before the watcher is added, because the watcher calls it.
        list.setAdapter(sa = new SearchAccountAdapter(this));
        txtName = this.findViewById(R.id.inputsearch);
        txtName.setInputType(InputType.TYPE_CLASS_TEXT);
        showMessage("Search Account", false, false);
        txtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Deleting the last character leaves the box empty, which calls reset instead of
                // searching with an empty string.
                if (txtName.getText().toString().length() > 0) {
                    sa.updateData(txtName.getText().toString());
                } else {
                    sa.reset();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Setting the input type and adding the watcher do not change the text, so no
        // onTextChanged fires. This call gives the list its first contents.
        sa.reset();
    }
}
