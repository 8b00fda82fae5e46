/*
 * Prints a report on LP1 as one image. printHKReport queues printer init, bold on, five feeds and
 * centre alignment. It then builds HTML through getHtmlPrint and drawReport80, renders it
 * BITMAP_WIDTH pixels wide and appends the image bytes before one write to LP1. Rows follow their
 * item type: titles, item lines and totals, with qty and total in absolutely positioned columns
 * and totals padded to 8.
 */
package me.torvilix.epos.hardware.printing.printjobhandler;

import android.graphics.Bitmap;
import android.view.Gravity;

import com.izettle.html2bitmap.Html2Bitmap;
import com.izettle.html2bitmap.content.WebViewContent;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.ESCUtil;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.report.NameQtyTotalLabel;
import me.torvilix.epos.report.NameTotalLabel;
import me.torvilix.epos.report.ReportFormat;
import me.torvilix.epos.report.TitleLabel;
import me.torvilix.epos.ui.activity.MultipleItem;
import me.torvilix.epos.utils.LogUtils;

public class PrintReportHKHandler extends AbstractPrintHandler {
    private String encoding = "big5";
    /**
     * getBitmap reads this on every render, so a change takes effect on the next print.
     */
    public int BITMAP_WIDTH = 480;
    /**
     * getLine() adds an opening table tag after each rule only while this is true.
     */
    public boolean TABLE_STARTED=false;
    @Override
    public void handle(Object o) {
        printReport((ReportFormat)o);
    }
    private void printReport(ReportFormat o) {
        List<MultipleItem> items  = o.datas;
        printHKReport(items);
    }
    private Bitmap getBitmap(String html) {
        return new Html2Bitmap.Builder().setContext(ePOSApplication.context).setContent(WebViewContent.html(html)).setBitmapWidth(BITMAP_WIDTH).build().getBitmap();
    }
    private void printHKReport(List<MultipleItem> items) {
        try {
            List<byte[]> bytes = new ArrayList<>();
            bytes.add(ESCUtil.init_printer());
            bytes.add(ESCUtil.boldOn());
            bytes.add(ESCUtil.nextLine(5));
            bytes.add(ESCUtil.alignCenter());
            // Reset before the HTML is built, so no earlier value reaches this print.
            TABLE_STARTED=false;
            Bitmap bm = compressPic(getBitmap(getHtmlPrint(items)));
            bytes.add(draw2PxPoint(bm));
            HardwareManager.getHM(ePOSApplication.context).writeSlowly(bytes,
                    "LP1");
        }catch (Exception e){
            // A failure anywhere, rendering included, is logged with its stack trace, and nothing
            // is written.
            LogUtils.e("TZZPRINT","print report error "+android.util.Log.getStackTraceString(e));
        }
    }
    public String getHtmlPrint(List<MultipleItem> datas) {
        String html = "";
        List<String> htmls = new ArrayList<String>();
        // If drawReport80 throws, the exception is swallowed and the page holds only the head
        // part.
        try {
            // Columns sit at 340 and 380 px. Names use .f1 at 19 px, and long names use .f2 at 17
            // px.
            htmls.add("<html><head><style>h1 {color:black;}h2 {color:black;line-height:70%;}p {color:black;line-height:70%;font-size:22px}.f1 {font-size:19px;font-family:monospace}.f2 {font-size:17px;font-family:monospace}.t1 {position:absolute;left:340px;}.t2 {position:absolute;left:380px;}.center {text-align:center;}.right {text-align:right;}</style><body>");
            htmls.add(drawReport80(datas));
            htmls.add("</body></html>");
        }catch(Exception e){}
        for(int i=0;i<htmls.size();i++){
            html += htmls.get(i);
        }
        LogUtils.e("TZZPRINT","html "+html);
        return html;
    }
    /**
     * Type 1 rows are titles, type 2 rows are labels, and type 5 and other types, type 3 among
     * them, add nothing. Untitled rows are plain paragraphs without bold.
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
                    }else if(tl.gravity == Gravity.CENTER){
                        html += centerString("p", tl.name);
                    }else {
                        html += "<p>"+tl.name+"</p>";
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
    public String getLine(){
        return "<hr style='border: 1px solid black;line-height:50%;'/><p></p>" +
                ""+(TABLE_STARTED?"<table>":"");
    }
    public String getLine(String name, String qty,String total) {
        // The limit is strict: a 25-character name stays on one line, and a 26-character name goes
        // in a smaller .f2 paragraph above a row with an empty name span and a trailing break.
        if(name.length()>25){
            // long names get their own line above the qty and total
            return "<p class='f2'>"+name+"</p>" +
                    "<p>" +
                    "<span class='f1'></span><span class='f1 t1 right'>"+qty+"</span><span class='f1 t2 right'>"+StringUtil.rightAdjust(total,8,"&nbsp")+"</span></p><br/>";
        }else{
            return "<p><span class='f1'>"+name+"</span><span class='f1 t1 right'>"+qty+"</span><span class='f1 t2 right'>"+StringUtil.rightAdjust(total,8,"&nbsp")+"</span></p>";
        }
    }
    public String getTotal(String name, String total) {
        // Has no qty span. The total sits in the .t2 column at 380 px, padded to 8 with "&nbsp"
        // units like item totals.
        return "<p><span class='f1'>"+name+"</span><span class='f1 t2 right'>"+StringUtil.rightAdjust(total,8,"&nbsp")+"</span>" +
                "</p>";
    }
    public String centerString(String tag, String data) {
        // Example: centerString("p", "Sales") gives <p class='center'>Sales</p>, not bolded; data
        // is inserted as raw HTML.
        return "<"+tag+" class='center'>"+data+"</"+tag+">";
    }

}
