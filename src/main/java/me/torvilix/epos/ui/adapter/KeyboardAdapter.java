/*
 * Serves the keys of KEYS as Buttons, in the order 1 to 9, C, 0, Enter, and reuses a convertView
 * only when it is a Button. Every tap goes through press, which clears the display, appends a
 * digit, or passes the typed text to LoginActivity.login. Each key's height is recomputed from the
 * holder's current height every time a key is bound.
 */
package me.torvilix.epos.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import me.torvilix.epos.ui.activity.LoginActivity;

/**
 * The login keypad: digits, C (clear) and Enter. The digits go to the display field; Enter logs
 * in with what was typed. The keys share the height of the holder in four rows.
 */
public class KeyboardAdapter extends BaseAdapter {
    public static final String CLEAR = "C";
    public static final String ENTER = "Enter";
    /**
     * getItem and getView index this array by position, so its order is the order of the keys on
     * screen.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", CLEAR, "0", ENTER};

    private final Context context;
    private final ViewGroup holder;
    private final EditText display;

    public KeyboardAdapter(Context context, ViewGroup holder, EditText display) {
        this.context = context;
        this.holder = holder;
        this.display = display;
    }

    @Override
    public int getCount() {
        return KEYS.length;
    }

    @Override
    public Object getItem(int position) {
        return KEYS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Button b = convertView instanceof Button ? (Button) convertView : new Button(context);
        final String key = KEYS[position];
        b.setText(key);
        b.setTextSize(30);
        b.setGravity(Gravity.CENTER);
        if (ENTER.equals(key)) {
            b.setTextColor(Color.WHITE);
            b.setBackgroundColor(0xFF2E7D32);
        }
        // Four rows have three gaps between them, so three vertical spacings are taken out of the
        // holder height.
        int gap = parent instanceof GridView ? ((GridView) parent).getVerticalSpacing() : 0;
        // For example, a holder height of 500 and a gap of 20 give (500 - 60) / 4 = 110. A null
        // holder, or one not yet measured (height 0), falls back to 120.
        int h = holder != null && holder.getHeight() > 0 ? (holder.getHeight() - 3 * gap) / 4 : 120;
        b.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        // The listener is set on every bind so that a recycled button presses the key it now
        // shows.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                press(key);
            }
        });
        return b;
    }

    /** What a key does. */
    public void press(String key) {
        if (CLEAR.equals(key)) {
            display.setText("");
        } else if (ENTER.equals(key)) {
            // In any other context, Enter does nothing.
            if (context instanceof LoginActivity) {
                ((LoginActivity) context).login(display.getText().toString());
            }
        } else {
            // Digits are appended with no limit on length.
            display.append(key);
        }
    }
}
