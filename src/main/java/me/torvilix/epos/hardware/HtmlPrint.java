package me.torvilix.epos.hardware;

/**
 * Print job holding an HTML page; PrintHtmlHandler renders it to a bitmap and prints it.
 */
public class HtmlPrint {
    private final String html;

    public HtmlPrint(String html) {
        this.html = html;
    }

    public String getHtml() {
        return html;
    }
}
