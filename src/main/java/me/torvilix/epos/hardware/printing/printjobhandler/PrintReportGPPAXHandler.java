/*
 * Prints a report on a card terminal's printer as one image. printReport builds HTML from the
 * report rows through getHtmlPrint and drawReport58, renders it to a bitmap and sends it to the
 * EVOPAX or PaxPositive service, depending on the card vendor. Each row is a MultipleItem whose
 * item type picks its markup: a title, an item line with name, qty and total, or a total line.
 * Absolutely positioned spans in the style sheet put qty and total into fixed columns.
 */
package me.torvilix.epos.hardware.printing.printjobhandler;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;

import com.izettle.html2bitmap.Html2Bitmap;
import com.izettle.html2bitmap.content.WebViewContent;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.StringUtil;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.evopax.CreditCardService4EVOPAX;
import me.torvilix.epos.hardware.paxpositive.CreditCardService4PaxPositive;
import me.torvilix.epos.report.NameQtyTotalLabel;
import me.torvilix.epos.report.NameTotalLabel;
import me.torvilix.epos.report.ReportPAXFormat;
import me.torvilix.epos.report.TitleLabel;
import me.torvilix.epos.ui.activity.MultipleItem;
import me.torvilix.epos.utils.LogUtils;

public class PrintReportGPPAXHandler extends AbstractPrintHandler {
    public int BITMAP_WIDTH = 480;
    @Override
    public void handle(Object o) {
        printReport((ReportPAXFormat)o);
    }
    private void printReport(ReportPAXFormat o) {
        String html = getHtmlPrint(o.datas);
        Bitmap bm = getBitmap(html);
        // The vendor name is compared ignoring case, and both services get 10 as the second
        // argument.
        if("EVOPAX".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)) {
            CreditCardService4EVOPAX.getInstance().print(bm,10);
        }else{
            CreditCardService4PaxPositive.getInstance().print(bm,10);
        }
    }
    private Bitmap getBitmap(String html) {
        // The bitmap is 410 pixels wide, so the qty and total columns at 180 and 230 pixels fall
        // inside it.
        return new Html2Bitmap.Builder().setContext(ePOSApplication.context).setContent(WebViewContent.html(html)).setBitmapWidth(410).build().getBitmap();
    }

    public String getHtmlPrint(List<MultipleItem> datas) {
        List<String> html = new ArrayList<>();
        // If drawReport58 throws, the error is logged and the page holds only the head part. The
        // rows, breaks and closing tags are missing.
        try {
            // The .t1 and .t2 classes put qty at 180 px and total at 230 px from the left. The .f1
            // monospace font keeps padded totals lined up.
            html.add("<html><head><style>h1 {color:black;}h2 {color:black;line-height:70%;}p {color:black;line-height:90%;font-size:22px}.f1 {font-size:22px;font-family:monospace}.t1 {position:absolute;left:180px;}.t2 {position:absolute;left:230px;}.center {text-align:center;}.right {text-align:right;}</style><body>");
            html.add(drawReport58(datas));
            // Four breaks add blank paper below the last row.
            html.add("<br><br><br><br>");
            html.add("</body></html>");
        } catch (Exception e) {
            Log.e("HKHK","NCS Report Error "+e.getMessage());
        }
        String allHtml = "";
        for (int i = 0; i < html.size(); i++) {
            allHtml += html.get(i);
        }
        LogUtils.e("TZZPRINT","html "+allHtml);
        return allHtml;
    }

    /**
     * Type 1 rows are titles, and types 2 and 3 are label rows rendered the same way. Type 5 and
     * unknown types add nothing. Type 1 content is cast to TitleLabel, so any other content
     * throws, and getHtmlPrint catches that. Label rows whose content is neither label class add
     * nothing.
     */
    public String drawReport58(List<MultipleItem> datas) {
        String html = "";
        for (int i = 0; i < datas.size(); i++) {
            MultipleItem mi = datas.get(i);
            switch (mi.getItemType()) {
                case 1:
                    TitleLabel tl = (TitleLabel) mi.getContent();
                    // The dash check comes before the gravity check, so a centred "-----" title
                    // still becomes a rule.
                    if (tl.name.startsWith("-----")) {
                        html += getLine();
                    } else
                    if(tl.gravity == Gravity.CENTER){
                        html += centerString("p", tl.name);
                    }else {
                        html += "<p><b>"+tl.name+"</b></p>";
                    }
                    break;
                case 5:
                    break;
                case 2:
                    if (mi.getContent() instanceof NameQtyTotalLabel) {
                        NameQtyTotalLabel nqtL = (NameQtyTotalLabel) mi.getContent();
                        html += getLine(nqtL.name, nqtL.qty, nqtL.total);
                    } else if (mi.getContent() instanceof NameTotalLabel) {
                        NameTotalLabel ntL = (NameTotalLabel) mi.getContent();
                        html += getTotal(ntL.name, ntL.total);
                    }
                    break;
                case 3:
                    if (mi.getContent() instanceof NameQtyTotalLabel) {
                        NameQtyTotalLabel nqtL = (NameQtyTotalLabel) mi.getContent();
                        html += getLine(nqtL.name, nqtL.qty, nqtL.total);
                    } else if (mi.getContent() instanceof NameTotalLabel) {
                        NameTotalLabel ntL = (NameTotalLabel) mi.getContent();
                        html += getTotal(ntL.name, ntL.total);
                    }
                    break;
                default:
                    System.out.println("");
                    break;
            }
        }
        return html;
    }
    /**
     * Same as drawReport58 except that type 3 rows have no case, so they add nothing. This class
     * never calls it.
     */
    public String drawReport80(List<MultipleItem> datas) {
        String html = "";
        for (int i = 0; i < datas.size(); i++) {
            MultipleItem mi = datas.get(i);
            switch (mi.getItemType()) {
                case 1:
                    TitleLabel tl = (TitleLabel) mi.getContent();
                    if (tl.name.startsWith("-----")) {
                        html += getLine();
                    } else
                    if(tl.gravity == Gravity.CENTER){
                        html += centerString("p", tl.name);
                    }else {
                        html += "<p><b>"+tl.name+"</b></p>";
                    }
                    break;
                case 5:
                    break;
                case 2:
                    if (mi.getContent() instanceof NameQtyTotalLabel) {
                        NameQtyTotalLabel nqtL = (NameQtyTotalLabel) mi.getContent();
                        html += getLine(nqtL.name, nqtL.qty, nqtL.total);
                    } else if (mi.getContent() instanceof NameTotalLabel) {
                        NameTotalLabel ntL = (NameTotalLabel) mi.getContent();
                        html += getTotal(ntL.name, ntL.total);
                    }
                    break;
                default:
                    System.out.println("");
                    break;
            }
        }
        return html;
    }
    public String getLine(String name, String qty,String total) {
        // The log shows the total padded with spaces to 10 in brackets, for checking the width.
        LogUtils.e("TZZREPROT","["+StringUtil.rightAdjust(total,10," ")+"]");
        // Name, qty and total are inserted as raw HTML, so '<' or '&' in them is parsed as markup.
        // The total is padded to 10 with "&nbsp" units.
        return "<p><b><span class='f1'><b>"+name+"</b></span><span class='f1 t1 right'><b>"+qty+"</b></span><span class='f1 t2 right'><b>"+StringUtil.rightAdjust(total,10,"&nbsp")+"</b></span></b></p>";
    }
    /**
     * Has no qty span. The total uses the same .t2 column as item lines, so totals line up under
     * item totals.
     */
    public String getTotal(String name, String total) {
        return "<p><b><span class='f1'><b>"+name+"</b></span><span class='f1 t2 right'><b>"+StringUtil.rightAdjust(total,10,"&nbsp")+"</b></span></b></p>";
    }
    /**
     * Example: centerString("p", "Sales") gives <p class='center'><b>Sales</b></p>; data is
     * inserted as raw HTML.
     */
    public String centerString(String tag, String data) {
        return "<"+tag+" class='center'><b>"+data+"</b></"+tag+">";
    }
    public String getLine(){
        // Used for titles that start with "-----". The empty paragraph after the rule adds
        // spacing.
        return "<hr style='border: 1px solid black;line-height:50%;'/><p></p>";
    }
}
