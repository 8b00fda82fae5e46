/*
 * Parses text wrapped in a pair of size tags with Html.fromHtml, passing SizeLabel(130) as the tag
 * handler. It checks that only the inner words remain and that they carry exactly one
 * AbsoluteSizeSpan of size 130.
 */
package me.torvilix.epos.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.Html;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * CreditcardManager's bigger text: "&lt;size&gt;text&lt;size&gt;" through Html with SizeLabel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SizeLabelTest {

    @Test
    public void textBetweenSizeTagsGetsTheSize() {
        Spanned s = Html.fromHtml("<size>Total 12.50<size>", null, new SizeLabel(130));
        AbsoluteSizeSpan[] spans = s.getSpans(0, s.length(), AbsoluteSizeSpan.class);
        assertEquals("Total 12.50", s.toString().trim());
        assertEquals(1, spans.length);
        assertEquals(130, spans[0].getSize());
        // trim drops any whitespace at the span's edges, so only the words themselves are
        // compared.
        assertEquals("Total 12.50", s.subSequence(s.getSpanStart(spans[0]), s.getSpanEnd(spans[0])).toString().trim());
    }
}
