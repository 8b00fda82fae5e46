/*
 * Shows a search box whose text drives a list adapter, with the mode picked from the launching
 * intent. A "type" extra equal to "preauth" in any case swaps in SearchPreauthListAdapter with
 * text input; otherwise the ISBARCODE extra switches to numeric input and barcode lookups. Each
 * text change sends the typed key and the barcode flag to the current adapter's updateData, or
 * resets the adapter when the box is empty. The button handlers close the screen, either posting
 * an OrderUIUpdateEvent or calling UIManager.updateOrder first.
 */
package me.torvilix.epos.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import me.torvilix.epos.R;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.adapter.SearchListAdapter;
import me.torvilix.epos.ui.adapter.SearchPreauthListAdapter;
import me.torvilix.epos.utils.KeyboardUtils;

import org.greenrobot.eventbus.EventBus;

public class SearchActivity extends BaseActivity {

    ListView list;
    /**
     * Starts as the plain search adapter; onCreate replaces it in preauth mode, and the text
     * watcher and clear() use whichever adapter the field holds.
     */
    SearchListAdapter sa;
    EditText txtName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        list = findViewById(R.id.list_item);
        list.setAdapter(sa = new SearchListAdapter(this));
        txtName = this.findViewById(R.id.inputsearch);
        txtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed, to hide the keyboard; other actions return
                // false and keep their default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    KeyboardUtils.hideSoftInput(SearchActivity.this);
                    return true;
                }
                return false;
            }
        });

        boolean applySearchOnTable = false;

        try {
            if (getIntent().getStringExtra("type") != null) {
                applySearchOnTable = getIntent().getStringExtra("type").equalsIgnoreCase("preauth");
            }
        } catch (Exception ignored) {}

        boolean needBarcode = false;

        try {

            // Preauth mode wins over the barcode flag: ISBARCODE true with type "PREAUTH" still
            // gives text search.
            if (getIntent().getBooleanExtra("ISBARCODE", false)) {
                if (applySearchOnTable) {
                    needBarcode = false;
                } else {
                    needBarcode = true;
                }
            }
        } catch (Exception ignored) {}

        if (needBarcode)
            txtName.setInputType(InputType.TYPE_CLASS_NUMBER);
        else
            txtName.setInputType(InputType.TYPE_CLASS_TEXT);

        showMessage(needBarcode ? "Type Barcode" : "Type Search Item", false, false);


        //Search on table class: so changing adapter
        if (applySearchOnTable) {
            txtName.setInputType(InputType.TYPE_CLASS_TEXT);
            showMessage("Search Table", false, false);
            sa = new SearchPreauthListAdapter(this);
            sa.reset();
            list.setAdapter(sa);

            hideKeyboard();
        }


        // Final copy so the anonymous watcher can capture it.
        final boolean finalNeedBarcode = needBarcode;
        txtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (txtName.getText().toString().length() > 0) {
                    String key = txtName.getText().toString();
                    // A trailing "q" is dropped before searching when the key is longer than one
                    // character: "123q" searches "123", while a lone "q" is kept.
                    if (key.endsWith("q") && key.length() > 1)
                        key = key.substring(0, key.length()-1);

                    sa.updateData(key, finalNeedBarcode);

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

        list.requestFocus();

        KeyboardUtils.hideSoftInput(this);
        hideKeyboard();
    }

    /**
     * Finishes, then posts an OrderUIUpdateEvent on the default EventBus.
     */
    public void review(View v){
        finish();
        EventBus.getDefault().post(new OrderUIUpdateEvent());
    }
    /**
     * Unlike review(), updates the order through UIManager before finishing and posts no event.
     */
    public void menu(View v){
        UIManager.updateOrder();
        finish();
    }

    public void clear(View v){
        txtName.setText("");

        sa.reset();

    }

    public void close(View v){
        review(v);
    }
}
