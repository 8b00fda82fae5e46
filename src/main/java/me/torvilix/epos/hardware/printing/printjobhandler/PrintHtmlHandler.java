/*
 * Prints an HtmlPrint job on LP1 as one image. handle pulls out the HTML. printIt queues printer
 * init, bold on, five feeds and centre alignment ahead of the image bytes, then writes the list to
 * LP1 in one call.
 */
package me.torvilix.epos.hardware.printing.printjobhandler;

import android.graphics.Bitmap;
import android.util.Log;

import com.izettle.html2bitmap.Html2Bitmap;
import com.izettle.html2bitmap.content.WebViewContent;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.ESCUtil;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.HtmlPrint;

public class PrintHtmlHandler extends AbstractPrintHandler {
    @Override
    public void handle(Object o) {
        printIt(((HtmlPrint) o).getHtml());
    }
    /**
     * Renders the HTML to a 550-pixel-wide bitmap and writes it centred to LP1. Any failure is
     * logged, and nothing prints.
     */
    private void printIt(String html) {
        try {
            List<byte[]> bytes = new ArrayList<>();
            bytes.add(ESCUtil.init_printer());
            bytes.add(ESCUtil.boldOn());
            bytes.add(ESCUtil.nextLine(5));
            bytes.add(ESCUtil.alignCenter());
            bytes.add(draw2PxPoint(compressPic(getBitmap(html))));
            HardwareManager.getHM(ePOSApplication.context).writeSlowly(bytes,
                    "LP1");
        }catch (Exception e){
            Log.e("PrintHtmlHandler", "HTML print failed", e);
        }
    }
    private Bitmap getBitmap(String html) {
        // Every job renders at a fixed width of 550 pixels, whatever the HTML asks for.
        return new Html2Bitmap.Builder().setContext(ePOSApplication.context).setContent(WebViewContent.html(html)).setBitmapWidth(550).build().getBitmap();
    }
}
