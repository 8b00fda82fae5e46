/*
 * Builds print jobs as JSON strings: each builder fills a PrintRoot with an ordered list of Row
 * entries and serializes it with fastjson. getPrintData lays out a receipt for an Order. The
 * receipt runs through an optional logo, header messages from the SystemPrinter record, order
 * details, item lines, amounts, tenders and footer messages. getPrintXData turns a list of report
 * entries into text rows, and getPrintReport wraps one bitmap as a single image row. All three set
 * the same page settings, and text rows go through addText or addLeftRight, which rewrite colons.
 */
package me.torvilix.epos.hardware.igtpv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.StringUtil;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.SystemPrinter;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.igtpv.data.print.PrintRoot;
import me.torvilix.epos.hardware.igtpv.data.print.Row;
import me.torvilix.epos.report.NameQtyTotalLabel;
import me.torvilix.epos.report.NameTotalLabel;
import me.torvilix.epos.report.TitleLabel;
import me.torvilix.epos.ui.activity.MultipleItem;

public class OrderPrinter {

    /**
     * Shared static formatter used for the receipt's start-time row, e.g. "05/03/2024 14:07",
     * whose colon later becomes a semicolon in replaceColon.
     */
    public static DateFormat DF = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    /**
     * Alignment comes from the align argument; item lines pass "LEFT". Text goes
     * through replaceColon, so null prints as an empty row.
     */
    private static void addText(String st, PrintRoot root,int sz, boolean bold, String align){
                Row row = new Row();
                row.type = "TEXT";
                row.text = replaceColon( st);
                row.align = align;
                row.fontSize = sz;
                row.isBold = bold;
                row.isUnderline = false;
                root.rows.add(row);
    }

    /**
     * replaceAll takes a regex, but ":" has no special meaning there, so every literal colon
     * becomes a semicolon: "mesa:" prints as "mesa;". Every text row gets this, so labels never
     * show a colon.
     */
    private static String replaceColon(String t){
        if(t==null) return "";
        String ret ;
        ret = t.replaceAll(":", ";");
        Log.e("TPVTPV", "replace " + ret);
       return ret;
    }

    /**
     * Two-column row: the left text goes in text and the right text in rightText, both
     * colon-replaced. Unlike addText it leaves align unset.
     */
    private static void addLeftRight(String left,String right, PrintRoot root,int sz,boolean bold){
        Row row = new Row();
        row.type = "TEXT";
        row.text = replaceColon( left);
        row.rightText =replaceColon( right); ;
        row.fontSize = sz;
        row.isBold = bold;
        row.isUnderline = false;
        root.rows.add(row);
    }

    /**
     * Printer settings cached across calls; getPrintData loads record id 1 only while this is
     * null, so a failed or empty lookup is retried on the next receipt.
     */
    private static SystemPrinter sysPrinter;

    /**
     * The JSON is returned even if building stops on an exception, because the catch only logs;
     * the rows added before the failure are what gets serialized.
     */
    public static String getPrintData(Order order){
        PrintRoot root = new PrintRoot();
        root.advancePaper = true;
        root.typeFace = "Monospace";
        root.letterSpacing = 4;
        root.grayLevel = 2;
        root.rows= new ArrayList<>();

        // A lookup failure is swallowed here; every header and footer block below checks for null,
        // so the receipt then prints without those messages.
        if(sysPrinter ==null){
            try {
                sysPrinter = (SystemPrinter) DAO.getInstance().getDao(SystemPrinter.class).queryForId(1);
            }catch (Exception e){}
        }

        try {
            // The first path wins; the second is tried only when the first file is absent, and
            // with neither no image row is added.
            String imgPath = "/sdcard/wbo/out/receiptlogo.jpg";
            String imgPath2 = "/sdcard/wbo/out/f1receiptlogo.jpg";
            File file = new File(imgPath);
            if (!file.exists()){
                file = new File(imgPath2);
                if (!file.exists()){
                    file = null;
                }
            }
            if ((file !=null)&&file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                Row row = new Row();
                row.type = "IMAGE";
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The logo is re-encoded as PNG and carried as Base64 text in the row;
                // Base64.DEFAULT breaks the output into lines.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] byteArrayImage = baos.toByteArray();

                row.image = Base64.encodeToString(byteArrayImage,
                        Base64.DEFAULT);
                row.align = "CENTER";
                root.rows.add(row);
            }


            // Refunds get a large bold title at size 32 ahead of everything else.
            if (order.is_refund) {
                addText( "reembolso", root,32, true, "CENTER");
            }
            // An empty text row works as a blank spacer line.
            addText("", root,22, true, "CENTER");

                // Nine optional header slots, printed in order 1 to 9, each only when its text is
                // non-null and non-empty, centered at size 22.
                if(sysPrinter!=null){
                    if(sysPrinter.topMess1Text!=null&&sysPrinter.topMess1Text.length()>0) {
                        addText(sysPrinter.topMess1Text, root,22, false, "CENTER");
                    }
                }
                if(sysPrinter!=null){
                    if(sysPrinter.topMess2Text!=null&&sysPrinter.topMess2Text.length()>0)
                        addText(sysPrinter.topMess2Text, root,22, false, "CENTER");
                }
                if(sysPrinter!=null){
                    if(sysPrinter.topMess3Text!=null&&sysPrinter.topMess3Text.length()>0)
                        addText(sysPrinter.topMess3Text, root,22, false, "CENTER");
                }
                if(sysPrinter!=null){
                    if(sysPrinter.topMess4Text!=null&&sysPrinter.topMess4Text.length()>0)
                        addText(sysPrinter.topMess4Text, root,22, false, "CENTER");
                }
                if(sysPrinter!=null){
                    if(sysPrinter.topMess5Text!=null&&sysPrinter.topMess5Text.length()>0)
                        addText(sysPrinter.topMess5Text, root,22, false, "CENTER");
                }
                if(sysPrinter!=null){
                    if(sysPrinter.topMess6Text!=null&&sysPrinter.topMess6Text.length()>0)
                        addText(sysPrinter.topMess6Text, root,22, false, "CENTER");
                }
                if(sysPrinter!=null){
                    if(sysPrinter.topMess7Text!=null&&sysPrinter.topMess7Text.length()>0)
                        addText(sysPrinter.topMess7Text, root,22, false, "CENTER");
                }
                if(sysPrinter!=null){
                    if(sysPrinter.topMess8Text!=null&&sysPrinter.topMess8Text.length()>0)
                        addText(sysPrinter.topMess8Text, root,22, false, "CENTER");
                }
                if(sysPrinter!=null&&(sysPrinter.topMess9Text!=null&&sysPrinter.topMess9Text.length()>0)){
                    addText(sysPrinter.topMess9Text, root,22, false, "CENTER");
                }

                // Tab and table rows appear only when the order carries those names.
                if(order.tabName!=null&& order.tabName.length()>0){
                    addLeftRight("pestaña:",order.tabName, root,22,false);
                }

                if(order.tableName!=null&& order.tableName.length()>0){
                    addLeftRight("mesa:",order.tableName, root,22,false);
                }

                // Site name and store number joined by one space in the right column.
                addLeftRight("almacenar:",ePOSApplication.WBO_SITE_NAME+" "+ePOSApplication.WBO_STORE_NUMBER, root,22,false);
                addLeftRight("estación:",( ePOSApplication.termID)+"", root,22,false);
                // Any exception while formatting the start time drops just the date row, not the
                // rest of the receipt.
                try{
                    addLeftRight("fecha:",DF.format(order.startTime), root,22,false);
                }catch (Exception e){}
                addLeftRight("orden:",(order.id)+"", root,22,false);
                // A null last name becomes "" so the waiter row does not show "null"; the first
                // name is used as is.
                addLeftRight("mesero:", ePOSApplication.employee.FirstName + " " + (ePOSApplication.employee.LastName == null ? "" : ePOSApplication.employee.LastName), root,22,false);

            addText("", root,22, true, "CENTER");
            // Dash rule separating the header from the item lines.
            addText( StringUtil.leftAdjust("-", 64, "-"), root,21, false, "CENTER");

            List<Orderitem> items = order.orderitems;
            // order type 11 is a void order
            if (order.orderType.longValue() == 11L && items.size() == 0) {
                // Printed only for a type-11 order with no items at all; the loop below then adds
                // nothing.
                addText("Item(s) Voided!", root,20, true, "CENTER");
            }
            for (int i = 0; i < items.size(); i++) {
                Orderitem item = items.get(i);
                // Skips items that resolve in DataSource yet have a zero line total and no
                // subitems.
                if (DataSource.getItem(item.itemID) != null && item.linetotal == 0 && item.getSubitem().size() == 0) {
                    continue;
                }
                // Modifiers (level above zero) are printed only when they carry a price.
                if (item.modifierLevel > 0 && item.price == 0) continue;
                // Item line in three fixed columns: quantity width 3, name width 15, total
                // right-aligned in 12. The total is qty * price, e.g. qty 2 at 3.50 gives 7.00 in
                // the currency format. The (int) cast truncates the shown quantity, so 1.5 prints
                // as 1.
                String qtyS = StringUtil.leftAdjust(((int) item.qty) + "", 3);
                String name = StringUtil.leftAdjust(item.name, 15);
                String ltotal = StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(item.qty * item.price), 12);
                addText(qtyS + " " + name + " " + ltotal, root,20, false, "LEFT");
                // A discounted item gets a second line with a blank quantity column, the discount
                // name and the discount amount.
                if (item.discAmount != 0) {
                    String qtyS1 = StringUtil.leftAdjust("", 3);
                    String name1 = StringUtil.leftAdjust(item.discName, 15);
                    String tot1 = StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(item.discAmount), 12);
                    addText(qtyS1 + " " + name1 + " " + tot1, root,20, false, "LEFT");
                }

            }

            // Closing rule before the amounts section.
            addText( StringUtil.leftAdjust("-", 64, "-"), root,21, false, "CENTER");
            //subtotal
            addLeftRight("subtotal", ePOSApplication.currency.getDF().format(order.calcSubTotal()), root,22,false);
            //financials
            List<OrderFinancial> fis = order.orderFinancials;
            // One row per financial line, each valued by calcTotal against the whole order.
            for (int i = 0; i < fis.size(); i++) {
                OrderFinancial fi = fis.get(i);
                addLeftRight(fi.name, ePOSApplication.currency.getDF().format(fi.calcTotal(order)), root,22,false);
            }
            // The total row appears only when there are financial lines; without them the subtotal
            // is the last amount shown.
            if(order.orderFinancials.size()!=0){
                //total
                addLeftRight("total", ePOSApplication.currency.getDF().format(order.calcTotal()), root,22,false);
            }
            // Each tender prints its name and amount, followed by its sn text, if any.
            List<OrderTender> ots = order.orderTenders;
            for (int i = 0; i < ots.size(); i++) {
                OrderTender ot = ots.get(i);
                addLeftRight(ot.name, ePOSApplication.currency.getDF().format(ot.total), root,22,false);

                Log.e("TPVTPV", "adding name " + ot.name);
                if (ot.sn != null && ot.sn.length() > 0) {
                    // The sn text is split on single spaces, and each piece becomes its own
                    // left-only row with colons turned to spaces. "AUTH:12 REF:9" gives rows "AUTH
                    // 12" and "REF 9". A double space yields an empty piece and so an empty row.
                    String[] sls = ot.sn.split(" ");
                    for (int j = 0; j < sls.length; j++) {
                        String stt = sls[j];
                        if (stt.length() > 0) {
                            stt = stt.replaceAll(":", " ");
                        }
                        Log.e("TPVTPV", "adding " + stt);
                        addLeftRight(stt, " ", root,22,false);
                    }
                }
            }

            // Nine optional footer slots, same rule as the header: non-empty ones only, in order,
            // centered at size 22.
            if(sysPrinter!=null){
                if(sysPrinter.botMess1Text!=null&&sysPrinter.botMess1Text.length()>0){
                    addText( sysPrinter.botMess1Text, root,22,false,"CENTER");
                }
            }
            if(sysPrinter!=null){
                if(sysPrinter.botMess2Text!=null&&sysPrinter.botMess2Text.length()>0){
                    addText( sysPrinter.botMess2Text, root,22,false,"CENTER");
                }
            }
            if(sysPrinter!=null){
                if(sysPrinter.botMess3Text!=null&&sysPrinter.botMess3Text.length()>0){
                    addText( sysPrinter.botMess3Text, root,22,false,"CENTER");
                }
            }
            if(sysPrinter!=null){
                if(sysPrinter.botMess4Text!=null&&sysPrinter.botMess4Text.length()>0){
                    addText( sysPrinter.botMess4Text, root,22,false,"CENTER");
                }
            }
            if(sysPrinter!=null){
                if(sysPrinter.botMess5Text!=null&&sysPrinter.botMess5Text.length()>0){
                    addText( sysPrinter.botMess5Text, root,22,false,"CENTER");
                }
            }
            if(sysPrinter!=null){
                if(sysPrinter.botMess6Text!=null&&sysPrinter.botMess6Text.length()>0){
                    addText( sysPrinter.botMess6Text,root, 22,false,"CENTER");
                }
            }
            if(sysPrinter!=null){
                if(sysPrinter.botMess7Text!=null&&sysPrinter.botMess7Text.length()>0){
                    addText( sysPrinter.botMess7Text, root,22, false,"CENTER");
                }
            }
            if(sysPrinter!=null){
                if(sysPrinter.botMess8Text!=null&&sysPrinter.botMess8Text.length()>0){
                    addText( sysPrinter.botMess8Text, root,22, false,"CENTER");
                }
            }
            if(sysPrinter!=null){
                if(sysPrinter.botMess9Text!=null&&sysPrinter.botMess9Text.length()>0){
                    addText( sysPrinter.botMess9Text, root,22, false,"CENTER");
                }
            }



        }catch (Exception e){
            Log.e("TPVTPV","Print Order Error"+e.getMessage());
        }

        // Serializes the whole PrintRoot, page settings and rows, to the JSON handed to the
        // printer.
        String result = JSON.toJSONString(root);
        Log.e("TPVTPV", "Print Order result " + result);

        return result;
    }


    /**
     * Content type decides the layout: type 1 is a title, type 2 a name/value line, type 5 is
     * dropped, and any other type prints an empty line to standard output and adds no row.
     */
    public static String getPrintXData(List<MultipleItem> list){

        PrintRoot root = new PrintRoot();
        root.advancePaper = true;
        root.typeFace = "Monospace";
        root.letterSpacing = 4;
        root.grayLevel = 2;
        root.rows= new ArrayList<>();


        for(int i=0;i<list.size();i++){
            MultipleItem item =list.get(i);
            switch (item.getItemType()){
                case 1:
                    TitleLabel titleLabel = (TitleLabel)item.getContent();
                    // Titles beginning with five dashes become a bold dash rule at size 20 instead
                    // of their own text.
                    if (titleLabel.name.startsWith("-----")) {
                        addText(StringUtil.leftAdjust("-", 30, "-"), root,20,true,"LEFT");
                    } else {
                        // Centered titles stay centered; any other gravity goes into the left
                        // column with an empty right column.
                        if (titleLabel.gravity == Gravity.CENTER) {
                            addText(titleLabel.name, root,22, false,"CENTER");
                        } else {
                                addLeftRight(titleLabel.name, "", root,22,false);
                        }
                    }
                    break;
                case 2:
                    // Right column is qty right-adjusted to 4 plus a space plus total
                    // right-adjusted to 8. Type-2 content of any other class adds no row.
                    if(item.getContent() instanceof NameQtyTotalLabel){
                        NameQtyTotalLabel nqtl = (NameQtyTotalLabel)item.getContent();
                        addLeftRight(nqtl.name,
                                StringUtil.rightAdjust(nqtl.qty, 4)+" "+StringUtil.rightAdjust(nqtl.total, 8),
                                root,22,false);
                    }else if(item.getContent() instanceof NameTotalLabel){
                        NameTotalLabel ntl = (NameTotalLabel)item.getContent();
                        addLeftRight(ntl.name,ntl.total,root,22,false);

                    }
                    break;
                case 5:
                    break;
                default:
                    System.out.println();
            }
        }
        Log.e("TPV","report size pr rows  "+root.rows.size());
        String result = JSON.toJSONString(root);
        Log.e("TPV","report to send "+result);
        return result;

    }

    /**
     * Wraps a rendered report bitmap as one centered image row, encoded the same way as the
     * receipt logo; the bitmap must be non-null.
     */
    public static String getPrintReport(Bitmap bitmap){
        PrintRoot root = new PrintRoot();
        root.advancePaper = true;
        root.typeFace = "Monospace";
        root.letterSpacing = 4;
        root.grayLevel = 2;
        root.rows= new ArrayList<>();
        Row row = new Row();
        row.type = "IMAGE";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] byteArrayImage = baos.toByteArray();
        row.image = Base64.encodeToString(byteArrayImage,
                Base64.DEFAULT);
        row.align = "CENTER";
        root.rows.add(row);
        return JSON.toJSONString(root);
    }
}
