/*
 * Turns a report given as a list of typed rows into an HTML page, renders it to a bitmap and hands
 * the bitmap to CreditCardService4EVOPAX for printing. handle passes the rows to getHtmlPrint,
 * which wraps the fragments from drawReport58 in a fixed style sheet whose classes place each
 * row's name, quantity and total. getBitmap renders that page 410 pixels wide. No state is kept
 * between calls, so each report is built from scratch.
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
import me.torvilix.epos.report.NameQtyTotalLabel;
import me.torvilix.epos.report.NameTotalLabel;
import me.torvilix.epos.report.ReportPAXFormat;
import me.torvilix.epos.report.TitleLabel;
import me.torvilix.epos.ui.activity.MultipleItem;
import me.torvilix.epos.utils.LogUtils;

public class PrintReportPAXHandler extends AbstractPrintHandler {
    public int BITMAP_WIDTH = 480;
    @Override
    public void handle(Object data) {
        // Any payload other than a ReportPAXFormat fails the cast with ClassCastException.
        printReport((ReportPAXFormat) data);
    }

    private void printReport(ReportPAXFormat data) {
        Bitmap b = getBitmap(getHtmlPrint(data.datas));
        // The bitmap goes straight to the service together with the value 10; no file is written
        // on this path.
        CreditCardService4EVOPAX.getInstance().print(b, 10);
    }

    /**
     * The fixed width of 410 pixels leaves room for the absolute column offsets of 180 and 230
     * pixels in the style sheet.
     */
    private Bitmap getBitmap(String html){
        return new Html2Bitmap.Builder().setContext(ePOSApplication.context).setContent(WebViewContent.html(html)).setBitmapWidth(410).build()
                .getBitmap();
    }

    /**
     * Builds one page: a style sheet defining the row classes, the body from drawReport58, four
     * line breaks of trailing space, then the closing tags.
     */
    public String getHtmlPrint(List<MultipleItem> items) {
        List<String> list = new ArrayList<>();
        //format header to output
        try {
            String head = "<html><head><style>h1 {color:black;}h2 {color:black;line-height:70%;}p {color:black;line-height:90%;font-size:22px}.f1 {font-size:22px;font-family:monospace}.t1 {position:absolute;left:180px;}.t2 {position:absolute;left:230px;}.center {text-align:center;}.right {text-align:right;}</style><body>";
            list.add(head);
            list.add(drawReport58(items));
            String endWrapper = "<br><br><br><br>";
            list.add(endWrapper);
            list.add("</body></html>");
        }catch(Exception e){
            Log.e("HKHK", "NCS Report Error " + e.getMessage());
        }
        String output = "";
        for(int i=0;i<list.size();i++){
            output = output+list.get(i);
        }
        LogUtils.e("TZZPRINT", "html " + output);
        return output;
    }


    /**
     * Maps each row by item type: 1 is a title, 2 and 3 are data rows, 5 and unknown types add
     * nothing; an empty list gives an empty string.
     */
    public String drawReport58(List<MultipleItem> items) {
        String data = "";
        for (int i = 0; i < items.size(); i++) {
            MultipleItem mi = items.get(i);
            switch (mi.getItemType()) {
                case 1:
                    TitleLabel tl = (TitleLabel) mi.getContent();
                    // A title starting with five dashes becomes a horizontal rule; otherwise
                    // center gravity gives a centered bold paragraph and any other gravity a bold
                    // left paragraph.
                    if (tl.name.startsWith("-----")) {
                        data += getLine();
                    } else {
                        if (tl.gravity == Gravity.CENTER) {
                            data += centerString("p", tl.name);
                        } else {
                            data += "<p><b>" + tl.name + "</b></p>";
                        }
                    }
                    break;
                case 2:
                    // Rows with a quantity use the three-column getLine, rows with only a total
                    // use getTotal; other content types add nothing.
                    if (mi.getContent() instanceof NameQtyTotalLabel) {
                        NameQtyTotalLabel obj = (NameQtyTotalLabel) mi.getContent();
                        data += getLine(obj.name, obj.qty, obj.total);
                    } else if (mi.getContent() instanceof NameTotalLabel) {
                        NameTotalLabel obj = (NameTotalLabel) mi.getContent();
                        data += getTotal(obj.name, obj.total);
                    }
                    break;
                case 3:
                    if (mi.getContent() instanceof NameQtyTotalLabel) {
                        NameQtyTotalLabel obj = (NameQtyTotalLabel) mi.getContent();
                        data += getLine(obj.name, obj.qty, obj.total);
                    } else if (mi.getContent() instanceof NameTotalLabel) {
                        NameTotalLabel obj = (NameTotalLabel) mi.getContent();
                        data += getTotal(obj.name, obj.total);
                    }
                    break;
                case 5:
                    break;
                default:
                    // Only prints a blank line to standard output; nothing is added to the page.
                    System.out.println();
            }
        }
        return data;
    }

    /**
     * Same mapping as drawReport58 but without case 3, so type 3 rows fall to the default and are
     * left out.
     */
    public String drawReport80(List<MultipleItem> items) {
        String data = "";

        for (int i = 0; i < items.size(); i++) {
            MultipleItem mi = items.get(i);
            switch (mi.getItemType()) {
                case 1:
                    TitleLabel tl = (TitleLabel) mi.getContent();
                    if (tl.name.startsWith("-----")) {
                        data += getLine();
                    } else {
                        if (tl.gravity == Gravity.CENTER) {
                            data += centerString("p", tl.name);
                        } else {
                            data += "<p><b>" + tl.name + "</b></p>";
                        }
                    }
                    break;
                case 2:
                    if (mi.getContent() instanceof NameQtyTotalLabel) {
                        NameQtyTotalLabel obj = (NameQtyTotalLabel) mi.getContent();
                        data += getLine(obj.name, obj.qty, obj.total);
                    } else if (mi.getContent() instanceof NameTotalLabel) {
                        NameTotalLabel obj = (NameTotalLabel) mi.getContent();
                        data += getTotal(obj.name, obj.total);
                    }
                    break;
                case 5:
                    break;
                default:
                    System.out.println();
            }
        }
        return data;
    }

    /**
     * Example: centerString("p", "Total") gives <p class='center'><b>Total</b></p>; text goes in
     * without HTML escaping.
     */
    public String centerString(String tag, String text) {
        return "<" + tag + " class='center'>" + "<b>" + text + "</b></" + tag + ">";
    }

    public String getLine(String left, String mid, String right) {
        // Logs the total padded with plain spaces inside brackets, so the padding can be checked
        // apart from the HTML fill.
        LogUtils.e("TZZREPROT", "[" + StringUtil.rightAdjust(right, 10, " ") + "]");
        // The name goes at the left, the quantity at .t1 and the total at .t2. The total goes
        // through StringUtil.rightAdjust with width 10 and "&nbsp" as the fill.
        return "<p><b><span class='f1'><b>" + left + "</b></span><span class='f1 t1 right'><b>" + mid + "</b></span><span class='f1 t2 right'><b>" + StringUtil.rightAdjust(right, 10, "&nbsp") + "</b></span></b></p>";
    }

    /**
     * Two-column row: the name at the left and the value in the .t2 column, padded as in getLine,
     * with no quantity column.
     */
    public String getTotal(String left, String mid) {
        return "<p><b><span class='f1'><b>" + left + "</b></span><span class='f1 t2 right'><b>" + StringUtil.rightAdjust(mid, 10, "&nbsp") + "</b></span></b></p>";
    }

    /**
     * Separator row: a solid black rule plus an empty paragraph for spacing.
     */
    public String getLine() {
        return "<hr style='border: 1px solid black;line-height:50%;'/><p></p>";
    }

}
