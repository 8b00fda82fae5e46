package me.torvilix.epos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import me.torvilix.epos.R;

/**
 * Asks for a bar tab's name and returns it to the order screen as extra "TAB"; an empty name
 * returns nothing.
 */
public class BarTabActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_tab);
        final EditText input = (EditText) findViewById(R.id.inputTab);
        findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tab = input.getText().toString().trim();
                if (tab.length() > 0) {
                    Intent data = new Intent();
                    data.putExtra("TAB", tab);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });
    }
}
