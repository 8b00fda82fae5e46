package me.torvilix.epos;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.Orderitem;

/**
 * The customer display on a second screen (POLEDISPLAYTYPE DUAL): the lines of the order and its
 * total. The pole display manager hands it every change of the order.
 */
public class DualPresentation extends Presentation {
    private static DualPresentation instance;
    private TextView tvLines;
    private TextView tvTotal;

    public DualPresentation(Context outerContext, Display display) {
        super(outerContext, display);
        instance = this;
    }

    public static DualPresentation getInsstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        ScrollView sv = new ScrollView(getContext());
        tvLines = new TextView(getContext());
        tvLines.setTextSize(28);
        tvLines.setTextColor(Color.BLACK);
        sv.addView(tvLines);
        root.addView(sv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        tvTotal = new TextView(getContext());
        tvTotal.setTextSize(48);
        tvTotal.setTextColor(Color.BLACK);
        tvTotal.setGravity(Gravity.END);
        root.addView(tvTotal);
        setContentView(root);
    }

    public void updateOrder(final Order order) {
        if (tvLines == null || order == null) return;
        tvLines.post(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                for (Orderitem oi : order.orderitems) {
                    sb.append(StringUtil.leftAdjust((int) oi.qty + " " + oi.name, 30))
                            .append(ePOSApplication.currency.getDF().format(oi.linetotal)).append("\n");
                }
                tvLines.setText(sb.toString());
                tvTotal.setText("TOTAL " + ePOSApplication.currency.getSymbol()
                        + ePOSApplication.currency.getDF().format(order.getTotal()));
            }
        });
    }
}
