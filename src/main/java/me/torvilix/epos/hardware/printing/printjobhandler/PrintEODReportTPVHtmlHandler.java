/*
 * Reuses PrintReportHKHandler's HTML for the ReportTPVFormat rows and renders it with Html2Bitmap.
 * It then converts the bitmap to a GS v 0 raster and sends all chunks to LP1 in one writeSlowly
 * call.
 */
package me.torvilix.epos.hardware.printing.printjobhandler;

import com.izettle.html2bitmap.Html2Bitmap;
import com.izettle.html2bitmap.content.WebViewContent;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.ESCUtil;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.report.ReportTPVFormat;
import me.torvilix.epos.utils.LogUtils;

/**
 * Prints the TPV end-of-day report rows in the HTML layout of PrintReportHKHandler, rendered to a
 * 480-pixel-wide bitmap and written as ESC/POS raster to LP1.
 */
public class PrintEODReportTPVHtmlHandler extends AbstractPrintHandler {
    @Override
    public void handle(Object o) {
        try {
            String html = new PrintReportHKHandler().getHtmlPrint(((ReportTPVFormat) o).datas);
            List<byte[]> bytes = new ArrayList<>();
            bytes.add(ESCUtil.init_printer());
            bytes.add(ESCUtil.nextLine(5));
            bytes.add(ESCUtil.alignCenter());
            // A 480-pixel bitmap is within MAX_DOTS (576), so compressPic leaves it as it is, and
            // alignCenter centres the narrower image on the paper.
            bytes.add(draw2PxPoint(compressPic(new Html2Bitmap.Builder().setContext(ePOSApplication.context)
                    .setContent(WebViewContent.html(html)).setBitmapWidth(480).build().getBitmap())));
            HardwareManager.getHM(ePOSApplication.context).writeSlowly(bytes, "LP1");
        } catch (Exception e) {
            LogUtils.e("EODTPV", "print error " + e.getMessage());
        }
    }
}
