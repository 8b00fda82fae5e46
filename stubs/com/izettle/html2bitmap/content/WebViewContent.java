// Stand-in for com.izettle.html2bitmap.content.WebViewContent (iZettle html2bitmap, an AAR not
// served by Maven Central): the HTML that Html2Bitmap draws.
package com.izettle.html2bitmap.content;

public final class WebViewContent {

    private final String html;

    private WebViewContent(String html) {
        this.html = html;
    }

    public static WebViewContent html(String html) {
        return new WebViewContent(html);
    }

    public String getHtml() {
        return html;
    }
}
