// Stand-in for com.flyco.dialog.widget.NormalDialog (FlycoDialog_Lib, an AAR not served by Maven
// Central): a message dialog with one to three buttons in a row; button i calls the i-th listener
// given to setOnBtnClickL, or dismisses the dialog when it has none.
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.base.BaseDialog;

/**
 * Builds the whole dialog in code once in onCreate from the builder fields. When titleShow is true
 * the title shown is always the empty string here, since nothing sets it, whereas the library's
 * dialogs take a title through title(String).
 */
public class NormalDialog extends BaseDialog<NormalDialog> {

    public static final int STYLE_ONE = 0;
    public static final int STYLE_TWO = 1;

    private boolean titleShow = true;
    private String title = "";
    private String content = "";
    private float contentTextSize = 17;
    private int contentGravity = Gravity.CENTER_VERTICAL;
    private int contentTextColor = Color.parseColor("#383838");
    private int dividerColor = Color.parseColor("#DCDCDC");
    private float cornerRadius = 3;
    private int style = STYLE_ONE;
    private int btnNum = 2;
    private String[] btnTexts = {"Cancel", "OK", "Continue"};
    private float[] btnTextSizes = {15, 15, 15};
    private OnBtnClickL[] listeners = new OnBtnClickL[0];

    public NormalDialog(Context context) {
        super(context);
    }

    public NormalDialog isTitleShow(boolean show) {
        this.titleShow = show;
        return this;
    }

    public NormalDialog content(String content) {
        this.content = content;
        return this;
    }

    public NormalDialog contentTextSize(float sp) {
        this.contentTextSize = sp;
        return this;
    }

    public NormalDialog contentGravity(int gravity) {
        this.contentGravity = gravity;
        return this;
    }

    public NormalDialog contentTextColor(int color) {
        this.contentTextColor = color;
        return this;
    }

    public NormalDialog dividerColor(int color) {
        this.dividerColor = color;
        return this;
    }

    public NormalDialog cornerRadius(float dp) {
        this.cornerRadius = dp;
        return this;
    }

    /** STYLE_ONE puts the title at the left, STYLE_TWO centres it. */
    public NormalDialog style(int style) {
        this.style = style;
        return this;
    }

    /** Number of buttons, 1 to 3. */
    public NormalDialog btnNum(int num) {
        // Counts outside 1 to 3 are clamped here, for example 5 becomes 3; the library's btnNum
        // throws IllegalStateException for them instead.
        this.btnNum = Math.max(1, Math.min(3, num));
        return this;
    }

    public NormalDialog btnText(String... texts) {
        for (int i = 0; i < texts.length && i < btnTexts.length; i++) {
            btnTexts[i] = texts[i];
        }
        return this;
    }

    public NormalDialog btnTextSize(float... sizes) {
        for (int i = 0; i < sizes.length && i < btnTextSizes.length; i++) {
            btnTextSizes[i] = sizes[i];
        }
        return this;
    }

    /** Listeners in button order (left to right). */
    public void setOnBtnClickL(OnBtnClickL... listeners) {
        this.listeners = listeners;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context ctx = getContext();
        float density = ctx.getResources().getDisplayMetrics().density;
        int pad = (int) (15 * density);

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(cornerRadius * density);
        root.setBackground(bg);

        if (titleShow) {
            TextView tvTitle = new TextView(ctx);
            tvTitle.setText(title);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            tvTitle.setTextColor(Color.parseColor("#61AEDC"));
            tvTitle.setGravity(style == STYLE_TWO ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
            tvTitle.setPadding(pad, pad, pad, 0);
            root.addView(tvTitle);
        }

        TextView tvContent = new TextView(ctx);
        tvContent.setText(content);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
        tvContent.setTextColor(contentTextColor);
        tvContent.setGravity(contentGravity);
        tvContent.setPadding(pad, pad, pad, pad);
        ScrollView scroll = new ScrollView(ctx);
        scroll.setFillViewport(true);
        scroll.addView(tvContent);
        LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        root.addView(scroll, scrollLp);

        View line = new View(ctx);
        line.setBackgroundColor(dividerColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

        LinearLayout buttons = new LinearLayout(ctx);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < btnNum; i++) {
            if (i > 0) {
                View sep = new View(ctx);
                sep.setBackgroundColor(dividerColor);
                buttons.addView(sep, new LinearLayout.LayoutParams(Math.max(1, (int) density), ViewGroup.LayoutParams.MATCH_PARENT));
            }
            Button b = new Button(ctx);
            b.setText(btnTexts[i]);
            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnTextSizes[i]);
            b.setTextColor(Color.parseColor("#8A000000"));
            b.setBackgroundColor(Color.TRANSPARENT);
            final int index = i;
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index < listeners.length && listeners[index] != null) {
                        listeners[index].onBtnClick();
                    } else {
                        dismiss();
                    }
                }
            });
            buttons.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(buttons);

        setContentView(root);
    }
}
