package me.torvilix.epos.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Colours and pictures of the buttons built from the menu database. The menu stores a colour as
 * 0x00BBGGRR (blue in the high byte); pictures are /sdcard/wbo/out/<image>.jpg. Drawables are
 * kept by their key ("COLOR@<colour>", "BITMAP<path>@<size>") so each is made once.
 */
public class UIUtils {
    private static final Map<String, Drawable.ConstantState> cache = new HashMap<String, Drawable.ConstantState>();

    /** The menu colour (0x00BBGGRR) as an opaque Android colour. */
    public static int getColor(int color) {
        return Color.rgb(color & 0xFF, (color >> 8) & 0xFF, (color >> 16) & 0xFF);
    }

    public static Drawable getColorDrawable(String key, int color) {
        return cached(key, new ColorDrawable(getColor(color)));
    }

    /** A colour already given as 0xRRGGBB. */
    public static Drawable getOrgColorDrawable(String key, int color) {
        return cached(key, new ColorDrawable(0xFF000000 | color));
    }

    /** key is "BITMAP" + file path + "@" + size; a missing picture gives a white background. */
    public static Drawable getBitMapDrawable(String key, String image) {
        synchronized (cache) {
            Drawable.ConstantState s = cache.get(key);
            if (s != null) return s.newDrawable();
        }
        String path = key.startsWith("BITMAP") ? key.substring(6) : key;
        int at = path.lastIndexOf('@');
        if (at > 0) path = path.substring(0, at);
        Bitmap bm = null;
        if (image != null && image.length() > 0 && new File(path).exists()) {
            bm = BitmapFactory.decodeFile(path);
        }
        if (bm == null) return new ColorDrawable(Color.WHITE);
        return cached(key, new BitmapDrawable(Resources.getSystem(), bm));
    }

    private static Drawable cached(String key, Drawable d) {
        synchronized (cache) {
            Drawable.ConstantState s = cache.get(key);
            if (s == null) {
                cache.put(key, d.getConstantState());
                return d;
            }
            return s.newDrawable();
        }
    }
}
