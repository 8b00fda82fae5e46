package me.torvilix.epos.ui;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import org.xml.sax.XMLReader;

/**
 * Html tag handler for a &lt;size&gt; tag: the text between two size tags is drawn at the size
 * given (pixels). Callers write "&lt;size&gt;text&lt;size&gt;", so each tag, opening or closing,
 * toggles the span.
 */
public class SizeLabel implements Html.TagHandler {
    private final int size;
    private int start = -1;

    public SizeLabel(int size) {
        this.size = size;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!tag.equalsIgnoreCase("size")) {
            return;
        }
        if (start < 0) {
            start = output.length();
        } else {
            output.setSpan(new AbsoluteSizeSpan(size), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = -1;
        }
    }
}
