// Stand-in for com.tapadoo.alerter.Alerter (Tapadoo "Alerter" library, an AAR not served by Maven
// Central). It shows a coloured banner with an icon and the title across the top of the activity's
// window, removed after the duration or by hide(). Only the members this project calls.
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class Alerter {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static WeakReference<LinearLayout> current = new WeakReference<>(null);

    private final WeakReference<Activity> activity;
    private String title = "";
    private int backgroundColorRes;
    private int iconRes;
    private long duration = 3000;

    private Alerter(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter setTitle(String title) {
        this.title = title;
        return this;
    }

    public Alerter setBackgroundColorRes(int colorRes) {
        this.backgroundColorRes = colorRes;
        return this;
    }

    public Alerter setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public Alerter setDuration(long milliseconds) {
        this.duration = milliseconds;
        return this;
    }

    /** Adds the banner to the activity's decor view (on the main thread); a shown banner is replaced. */
    public void show() {
        final Activity act = activity.get();
        if (act == null) {
            return;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any banner already showing is taken off at once, and the new one appears with no
                // animation, unlike the Alerter library, which slides its alerts in and out.
                removeCurrent();
                LinearLayout banner = new LinearLayout(act);
                banner.setOrientation(LinearLayout.HORIZONTAL);
                banner.setGravity(Gravity.CENTER_VERTICAL);
                int pad = (int) (16 * act.getResources().getDisplayMetrics().density);
                banner.setPadding(pad, pad, pad, pad);
                banner.setBackgroundColor(backgroundColorRes != 0
                        ? act.getResources().getColor(backgroundColorRes) : Color.DKGRAY);
                if (iconRes != 0) {
                    ImageView icon = new ImageView(act);
                    icon.setImageResource(iconRes);
                    banner.addView(icon, new LinearLayout.LayoutParams(pad * 2, pad * 2));
                }
                TextView text = new TextView(act);
                text.setText(title);
                text.setTextColor(Color.WHITE);
                text.setTextSize(20);
                text.setPadding(pad, 0, 0, 0);
                banner.addView(text);
                ViewGroup decor = (ViewGroup) act.getWindow().getDecorView();
                decor.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
                current = new WeakReference<>(banner);
                final WeakReference<LinearLayout> shown = current;
                HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (current == shown) {
                            removeCurrent();
                        }
                    }
                }, duration);
            }
        });
    }

    /** Removes the banner that is showing, if any. */
    public static void hide() {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                removeCurrent();
            }
        });
    }

    private static void removeCurrent() {
        LinearLayout banner = current.get();
        if (banner != null && banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        current = new WeakReference<>(null);
    }
}
