// Stand-in for com.izettle.html2bitmap.Html2Bitmap (iZettle html2bitmap, an AAR not served by Maven
// Central). The library renders HTML in an off-screen WebView; this stand-in draws the HTML's text
// (android.text.Html: line breaks, bold, font sizes, no CSS layout) black on white into a bitmap
// of the given width.
package com.izettle.html2bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.izettle.html2bitmap.content.WebViewContent;

@SuppressWarnings("deprecation") // the API 21 forms of Html.fromHtml and StaticLayout
public final class Html2Bitmap {

    private final Context context;
    private final WebViewContent content;
    private final int bitmapWidth;

    private Html2Bitmap(Context context, WebViewContent content, int bitmapWidth) {
        this.context = context;
        this.content = content;
        this.bitmapWidth = bitmapWidth;
    }

    /** The drawn page, or null when there is no content. */
    public Bitmap getBitmap() {
        if (content == null || content.getHtml() == null) {
            return null;
        }
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(20 * (context != null ? context.getResources().getDisplayMetrics().scaledDensity : 1f));
        // Html.fromHtml would print a <style> block's rules as text
        String html = content.getHtml().replaceAll("(?is)<(style|script)[^>]*>.*?</\\1>", "");
        CharSequence text = Html.fromHtml(html);
        StaticLayout layout = new StaticLayout(text, paint, bitmapWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, Math.max(1, layout.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        layout.draw(canvas);
        return bitmap;
    }

    public static class Builder {
        private Context context;
        private WebViewContent content;
        private int bitmapWidth = 480;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setContent(WebViewContent content) {
            this.content = content;
            return this;
        }

        public Builder setBitmapWidth(int bitmapWidth) {
            this.bitmapWidth = bitmapWidth;
            return this;
        }

        public Html2Bitmap build() {
            return new Html2Bitmap(context, content, bitmapWidth);
        }
    }
}
