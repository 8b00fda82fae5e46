/*
 * Turns a batch settlement result, given as JSON, into an HTML report and prints it. handle builds
 * the page through getHtml, which returns an empty string when the batch record is absent, and
 * then nothing is printed. On an NCS printer, printLocal renders the page to a bitmap. It prints
 * that bitmap either through the shared NCSCLPrint from a JPEG file or directly through CtPrint,
 * as the NCSCL setting read by handle decides. Otherwise processPrint queues ESC bytes for the LP1
 * device. The tag helpers build the HTML lines that the style sheet in getHtml lays out.
 */
package me.torvilix.epos.hardware.printing.printjobhandler;

import CTOS.CtPrint;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.global.cl.print.PrintKey;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.torvilix.epos.ESCUtil;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.newcastles.NCSCLPrint;
import me.torvilix.epos.hardware.newcastles.NCSUtils;
import me.torvilix.epos.hardware.newcastles.data.Data2;
import me.torvilix.epos.hardware.newcastles.data.Root;
import me.torvilix.epos.hardware.newcastles.data.data.BatchRecord;
import me.torvilix.epos.hardware.newcastles.data.data.BatchTransaction;
import me.torvilix.epos.hardware.newcastles.data.data.Data;
import me.torvilix.epos.hardware.printing.NCSBatchReport;

public class NCSReportHandler extends ToPrintSTDHandler{
    /**
     * Set from the NCSCL setting (default true) on each handle call, before printLocal reads it; a
     * direct printLocal call sees the value from the last handle call, or false if there was none.
     */
    boolean USE_CL_VERIFONE = false;
    /**
     * Static, so all instances of this handler share one NCSCLPrint, created on first use by
     * printLocal.
     */
    static NCSCLPrint print;

    /**
     * Reused argument map for printImage; printLocal clears it before each job.
     */
    Map<String, Object> map = new HashMap<>();


    @Override
    public void handle(Object job) {
        NCSBatchReport report = (NCSBatchReport) job;
        String data = getHtml(report.result);
        USE_CL_VERIFONE = SettingUtils.getInstance().getSetting("NCSCL",true);

        // An empty string means getHtml found no batch record, so nothing is printed.
        if(data.length() > 0) {
            if (NCSUtils.isNCSPrinter()) {
                printLocal(data);
            } else {
                processPrint(data);
            }
        }
    }

    public String tagString(String tag, String content){
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(tag).append(">").append(content).append("</").append(tag).append(">");
        return sb.toString();
    }

    public String tagString(String tag, String tagStyle, String content){
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(tag).append(" class='").append(tagStyle).append("'>")
                .append(content).append("</").append(tag).append(">");
        return sb.toString();
    }

    /**
     * Three columns on one h4 line: the first span sits at the left, t2 is placed at 250px, and t3
     * at 300px right-aligned, per the style sheet in getHtml; used for column headings and each
     * count/amount row.
     */
    public String get3Line(String t1, String t2, String t3){
        StringBuilder sb = new StringBuilder();
        sb.append("<h4 class='s20'><span >").append(t1).append("</span>")
                .append("<span class='t2 center'>").append(t2).append("</span>")
                .append("<span class='t3 right'>").append(t3).append("</span></h4>");
        return sb.toString();
    }

    /**
     * Label on the left and value right-aligned in the t3 column, inside an h5 that the style
     * sheet draws larger and stretched vertically.
     */
    public String get2Line(String t1, String t2){
        StringBuilder sb = new StringBuilder();
        sb.append("<h5 class='s20'><span >").append(t1).append("</span>")
                .append("<span class='t3 right'>").append(t2).append("</span></h5>");
        return sb.toString();
    }

    /**
     * Centered divider with the shorter line height; each call in getHtml passes '-' and an empty
     * string, with 36 handed to StringUtil.leftAdjust.
     */
    public String getUnderLine(String tag, String line, String space){
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(tag).append(" class='center shorter'>");
        sb.append(StringUtil.leftAdjust(space,36,line));
        sb.append("</").append(tag).append(">");
        return sb.toString();
    }

    private String getHtml(String jsonData ){
        Root root = JSON.parseObject(jsonData,Root.class);
        StringBuilder str = new StringBuilder();
        // Any missing level of root.data.data.batchRecord ends the build with an empty string,
        // which handle treats as nothing to print.
        if(root == null || root.data == null || root.data.data == null || root.data.data.batchRecord == null){
            return "";
        }
        List<String> sList = new ArrayList<>();
        // Style sheet for the fragments below: t1, t2 and t3 place columns by absolute left
        // offsets, and s20 and shorter tighten the line height.
        sList.add("<html><head><style>"+
                "h1 {color:black;font-size:18px}" +
                "h2 {color:black;font-size:18px;font-stretch:ultra-condensed;font-weight:bold;}" +
                "h3 {color:black;font-size:22px;font-weight:bold;}" +
                "h4 {color:black;font-size:18px;font-stretch:ultra-condensed;font-weight:bold;}" +
                "h5 {color:black;font-size:22px;font-stretch:ultra-condensed;font-weight:bold;transform: scaleY(1.3)}" +
                "p {color:black;line-height:40%;font-size:20px}" +
                ".f1 {font-size:25px}" +
                ".f2 {font-size:22px}" +
                ".fb {color:black;font-size:25px;font-weight:bold;}" +
                ".fc {color:black;font-size:22px;font-weight:bold;font-stretch:ultra-condensed;}" +
                ".fapp {color:black;font-size:35px;font-weight:bold;}" +
                ".t1 {position:absolute;left:50px;}" +
                ".t2 {position:absolute;left:250px;}" +
                ".t3 {position:absolute;left:300px;}" +
                ".center {text-align:center;}" +
                ".right {text-align:right;}" +
                ".shorter {line-height:20%;}" +
                ".s20 {line-height:20%;}" +
                ".s40 {line-height:40%;}" +
                ".break {word-break:break-all;line-height:100%}" +
                "</style><body>");
        BatchRecord record = root.data.data.batchRecord;
        sList.add(centerString("h4",record.openUtcDateTime));
        sList.add(centerString("h4","BATCH #:"+record.batchSeqNbr
                +"TERM #:"+"1"));
        sList.add(centerString("h4","TERMINAL ID:"+record.openTnxId));
        sList.add(getEmptyLine());
        sList.add(centerString("h3","SUMMARY REPORT"));
        sList.add(centerString("h3","CARD TOTAL"));
        sList.add(get3Line("CARD TYPE", "COUNT" , "AMOUNT"));
        sList.add(getUnderLine("h4", "-", ""));
        // One block per card type: a heading, then Credit, Debit, Return and Total rows. A null
        // count prints as 0; for example, a null debitCnt gives the row ' Debit' with count '0'.
        if(record.batchTransactions != null){
            for(int i = 0; i< record.batchTransactions.size(); i++){
                BatchTransaction transaction = record.batchTransactions.get(i);
                sList.add(centerString("h2",transaction.cardType));
                sList.add(get3Line(" Credit", (transaction.creditCnt == null? 0: transaction.creditCnt) +"",
                        StringUtil.rightAdjust(transaction.creditAmt+"",10)));
                sList.add(get3Line(" Debit", (transaction.debitCnt == null? 0: transaction.debitCnt) +"",
                        StringUtil.rightAdjust(transaction.debitAmt,10)));
                sList.add(get3Line(" Return",( transaction.returnCnt == null? 0: transaction.returnCnt) +"",
                        StringUtil.rightAdjust(transaction.returnAmt,10)));
                sList.add(get3Line(" Total", (transaction.totalCount == null? 0: transaction.totalCount)+"",
                        StringUtil.rightAdjust(transaction.totalAmount,10)));
            }
        }
        sList.add(getUnderLine("h4", "-", ""));
        sList.add(getEmptyLine());
        sList.add(centerString("h3","TRANSACTION TOTAL"));
        sList.add(get3Line("TRAN TYPE", "COUNT" , "AMOUNT"));
        sList.add(getUnderLine("h4", "-", ""));
        sList.add(get3Line("SALES", record.saleCnt+"", record.saleAmt));
        sList.add(get3Line("TOTAL SALES", record.totalCount+"", record.totalAmount));
        sList.add(getUnderLine("h4", "-", ""));
        sList.add(getEmptyLine());
        sList.add(get2Line("TRANSACTIONS", record.totalCount+""));
        sList.add(get2Line("TOTAL AMOUNT", record.totalAmount));
        sList.add(getEmptyLine());
        // Batch id and status close the report; the six empty lines after it leave blank space
        // below it on the printout.
        sList.add(centerString("h3","BATCH#"+record.batchId+" "+ record.batchStatus));
        sList.add(getEmptyLine());
        sList.add(getEmptyLine());
        sList.add(getEmptyLine());
        sList.add(getEmptyLine());
        sList.add(getEmptyLine());
        sList.add(getEmptyLine());
        sList.add("</body></html>");

        // Fragments are joined in the order they were added, so the report reads top to bottom as
        // built above.
        for(int i = 0; i< sList.size(); i++){
            str.append(sList.get(i));
        }
        return str.toString();
    }

    private void processPrint(String data){
        if(data.length() > 0){
            List<byte[]> list = new ArrayList<byte[]>();

            // Centers the image, adds the bitmap passed through compressPic and converted by
            // draw2PxPoint, then four line feeds, and sends all three parts in one writeSlowly
            // call to LP1 before addWOJobs.
            list.add(ESCUtil.alignCenter());
            Bitmap b = compressPic(getBitmap(data));
            list.add(draw2PxPoint(b));
            list.add("\n\n\n\n".getBytes());

            HardwareManager.getHM(ePOSApplication.context).writeSlowly(list,"LP1");
            HardwareManager.getHM(ePOSApplication.context).addWOJobs();
            // The image bytes are already in list, so the bitmap is freed after the write.
            b.recycle();
        }
    }

    /**
     * Always writes to the one shared file /sdcard/print.jpg and returns that path, or null when
     * writing fails. Two jobs that write and print this file must not interleave.
     */
    private String bmpToFile(Bitmap bmp){
        try {
            File file = new File("/sdcard/print.jpg");
            if(file.exists())
                file.delete();
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            // compress reports failure as false rather than by an exception, so both outcomes are
            // turned into null.
            boolean written = bmp.compress(Bitmap.CompressFormat.JPEG,100,out);
            // Closed before returning so the whole JPEG is flushed before printImage reads the
            // path.
            out.close();
            if(!written)
                return null;
        } catch (Exception e) {
            return null;
        }
        return "/sdcard/print.jpg";
    }

    public void printLocal(String data){
        if(USE_CL_VERIFONE){
            if(print == null){
                print = new NCSCLPrint(ePOSApplication.context);
            }
            // If the JPEG cannot be written, the job is dropped without printing.
            if(bmpToFile(getBitmap(data)) == null)
                return;
            map.clear();
            // Must be the same path bmpToFile writes, since the printer reads the image from the
            // file, not from the bitmap.
            map.put(PrintKey.Path.name(), "/sdcard/print.jpg");
            print.printImage(map);
        } else {
            CtPrint print = new CtPrint();
            Bitmap bp = getBitmap(data);
            // The page is sized to the bitmap height so the whole report fits on one page, drawn
            // from the top-left corner.
            print.initPage(bp.getHeight());
            print.drawImage(bp,0,0);
            print.printPage();
            bp.recycle();
        }
    }



}
