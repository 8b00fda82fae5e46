// Stand-in for com.flyco.dialog.widget.base.BaseDialog (FlycoDialog_Lib, an AAR not served by
// Maven Central): a Dialog sized as a fraction of the screen, with the background dim on or off.
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

@SuppressWarnings("unchecked")
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    private float widthScale = 0.88f;
    private float heightScale = 0f;
    private boolean dimEnabled = true;

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Width as a share of the screen width (0 to 1). */
    public T widthScale(float widthScale) {
        this.widthScale = widthScale;
        return (T) this;
    }

    /** Height as a share of the screen height (0 to 1); 0 wraps the content. */
    public T heightScale(float heightScale) {
        this.heightScale = heightScale;
        return (T) this;
    }

    public T dimEnabled(boolean dimEnabled) {
        this.dimEnabled = dimEnabled;
        return (T) this;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int width = (int) (dm.widthPixels * widthScale);
        int height = heightScale > 0 ? (int) (dm.heightPixels * heightScale) : WindowManager.LayoutParams.WRAP_CONTENT;
        window.setLayout(width, height);
        if (dimEnabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
}
