// Stand-in for com.philliphsu.numberpadtimepicker.NumberPadTimePickerDialog as the till uses it
// (a modified fork of NumberPadTimePicker turned into a cash keypad, not published): shows the
// balance, takes the tendered amount on a number pad or a quick cash button and hands it to the
// OnTimeSetListener as the text tag of the view, in minor units ("2000" is 20.00 with 2 decimals).
package com.philliphsu.numberpadtimepicker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DecimalFormat;

public class NumberPadTimePickerDialog extends Dialog {
    public static String currencySymbol = "$";
    public static String[] quickCashs = new String[0];
    public static DecimalFormat DF = new DecimalFormat("0.00");
    public static int decimal = 2;

    private final TimePickerDialog.OnTimeSetListener listener;
    private final boolean autoClose;
    private final String symbol;
    private final StringBuilder digits = new StringBuilder();
    private final TextView tvTotal;
    private final TextView tvAmount;

    /**
     * The is24HourMode argument is ignored here, while the library's dialog uses it to choose
     * between 12-hour and 24-hour input.
     */
    public NumberPadTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener listener,
                                     boolean is24HourMode, String symbol, boolean autoClose) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.listener = listener;
        this.autoClose = autoClose;
        this.symbol = symbol;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        tvTotal = new TextView(context);
        tvTotal.setTextSize(22);
        tvAmount = new TextView(context);
        tvAmount.setTextSize(36);
        tvAmount.setGravity(Gravity.END);
        root.addView(tvTotal);
        root.addView(tvAmount);

        LinearLayout quick = new LinearLayout(context);
        for (final String q : quickCashs) {
            Button b = new Button(context);
            b.setText(symbol + q);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    digits.setLength(0);
                    digits.append(toMinor(q));
                    showAmount();
                    if (NumberPadTimePickerDialog.this.autoClose)
                        done();
                }
            });
            quick.addView(b);
        }
        root.addView(quick);

        GridLayout pad = new GridLayout(context);
        pad.setColumnCount(3);
        String[] keys = {"7", "8", "9", "4", "5", "6", "1", "2", "3", "C", "0", "OK"};
        for (final String k : keys) {
            Button b = new Button(context);
            b.setText(k);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("OK".equals(k)) {
                        done();
                    } else if ("C".equals(k)) {
                        digits.setLength(0);
                    } else {
                        digits.append(k);
                    }
                    showAmount();
                }
            });
            pad.addView(b);
        }
        root.addView(pad);
        setContentView(root);
        showAmount();
    }

    /** The balance of the check and, under split pay, the share left to pay now. */
    public void setTotal(double balance, double remain) {
        tvTotal.setText(symbol + " " + DF.format(balance)
                + (remain != balance ? " / " + symbol + " " + DF.format(remain) : ""));
    }

    private String toMinor(String major) {
        return new java.math.BigDecimal(major).movePointRight(decimal).toBigInteger().toString();
    }

    private void showAmount() {
        double v = digits.length() == 0 ? 0 : Double.parseDouble(digits.toString()) / Math.pow(10, decimal);
        tvAmount.setText(symbol + " " + DF.format(v));
    }

    /**
     * The library's dialog reports the entered hour and minute to onTimeSet, but here both are
     * always 0 and the amount reaches the listener only as the picker's tag.
     */
    private void done() {
        TimePicker tp = new TimePicker(getContext());
        tp.setTag(digits.toString());
        listener.onTimeSet(tp, 0, 0);
    }
}
