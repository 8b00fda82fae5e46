package me.torvilix.epos.hardware.printing.printjobhandler;

import android.graphics.Bitmap;
import com.izettle.html2bitmap.Html2Bitmap;
import com.izettle.html2bitmap.content.WebViewContent;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import me.torvilix.epos.R;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.data.SystemPrinter;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.printing.BarcodeMap;
import me.torvilix.epos.ui.LocaleManager;

public class ToPrintSTDHandler extends AbstractPrintHandler {
    public static DateFormat DF = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    /**
     * This gives two decimals with no grouping: 1234.5 becomes "1234.50" and -3 becomes "-3.00".
     */
    public static DecimalFormat EF = new DecimalFormat("###0.00;-###0.00");

    private String encoding;
    public static boolean SPLIT_MULTIPLE_CHECK = true;

    SystemPrinter sysPrinter;
    

    protected HashMap<Long, Double> combined;
    private boolean NO_CONSOLIDATION;

    public String getHtmlPrint(Order o) {

        List<String> html = new ArrayList<String>();
        String ret = "";
        combineItem(o);

        try {
            html.add("<html><head><style>" +
                    "h1 {color:black;}" +
                    "h2 {color:black;line-height:60%;}" +
                    "p {color:black;line-height:60%;font-size:26px}" +
                    ".f1 {font-size:26px}" +
                    ".t1 {position:absolute;left:50px;}" +
                    ".t2 {position:absolute;left:400px;}" +
                    ".center {text-align:center;}" +
                    ".right {text-align:right;}" +
                    "</style>" +
                    "<body>");
            // The REFUND header needs both the refund flag and a negative total.
            if (o.is_refund && o.getTotal() < 0) {
                html.add(getEmptyLine());
                html.add(getEmptyLine());
                html.add(centerString("h1","REFUND"));
            }
            html.add(getEmptyLine());

            if (sysPrinter != null) {
                if(sysPrinter.topMess1Text != null && sysPrinter.topMess1Text.length() > 0)
                    html.add(centerString("h1",sysPrinter.topMess1Text));
            }

            if (sysPrinter != null) {
                if(sysPrinter.topMess2Text != null && sysPrinter.topMess2Text.length() > 0)
                    html.add(centerString(sysPrinter.topMess2Text));
            }
            if (sysPrinter != null) {
                if(sysPrinter.topMess3Text != null && sysPrinter.topMess3Text.length() > 0)
                    html.add(centerString(sysPrinter.topMess3Text));
            }
            if (sysPrinter != null) {
                if(sysPrinter.topMess4Text != null && sysPrinter.topMess4Text.length() > 0)
                    html.add(centerString(sysPrinter.topMess4Text));
            }
            if (sysPrinter != null) {
                if(sysPrinter.topMess5Text != null && sysPrinter.topMess5Text.length() > 0)
                    html.add(centerString(sysPrinter.topMess5Text));
            }

            if (sysPrinter != null) {
                if(sysPrinter.topMess6Text != null && sysPrinter.topMess6Text.length() > 0)
                    html.add(centerString(sysPrinter.topMess6Text));
            }
            if (sysPrinter != null) {
                if(sysPrinter.topMess7Text != null && sysPrinter.topMess7Text.length() > 0)
                    html.add(centerString(sysPrinter.topMess7Text));
            }
            if (sysPrinter != null) {
                if(sysPrinter.topMess8Text != null && sysPrinter.topMess8Text.length() > 0)
                    html.add(centerString(sysPrinter.topMess8Text));
            }
            if (sysPrinter != null) {
                if(sysPrinter.topMess9Text != null && sysPrinter.topMess9Text.length() > 0)
                    html.add(centerString(sysPrinter.topMess9Text));
            }

            if(o.tabName != null && o.tabName.length() > 0)
                html.add(normalString("Tab: "+o.tabName));
            if(o.tableName != null && o.tableName.length() > 0)
                html.add(normalString(LocaleManager.getLocaleString(R.string.msg_table)+": "+o.tableName));

            // Store name, store number and terminal ID come from application-wide settings, not
            // from the order.
            html.add(normalString("Store:"+ePOSApplication.WBO_SITE_NAME+" " +ePOSApplication.WBO_STORE_NUMBER+" Station:"+ePOSApplication.termID));
            // A closed order shows its close time. Otherwise the receipt shows the current time.
            if (o.closeTime != null)
                html.add(normalString(" Date:" + DF.format(o.closeTime)));
            else
                html.add(normalString(" Date:" + DF.format(new Date())));

            // Guests are printed whenever either name is non-null, even if it is empty.
            if(o.tableName != null || o.tabName != null)
                html.add(normalString(" Guests: " + o.guests));
            html.add(normalString(" Check:" + o.id));
            html.add(normalString(" Server:" + ePOSApplication.employee.FirstName+" "+ (ePOSApplication.employee.LastName == null ? "":ePOSApplication.employee.LastName)));
            html.add(getLine());
            html.add(getEmptyLine());

            List<Orderitem> orderitems = o.orderitems;
            // order type 11 with no items left: everything was voided
            if (o.orderType.longValue() == 11L && orderitems.size() == 0) {
                html.add(normalString("Item(s) Voided!"));
            }

            for (int i = 0; i < orderitems.size();i++) {
                Orderitem oi = orderitems.get(i);

                double qty = oi.qty;
                // The first item of a combinable group prints the summed quantity and sets its
                // entry to -1, so later lines of the same itemID are skipped. For example, lines
                // of 2 and 3 of one item print once, as 5, at the first line's position.
                if (isCombinable( oi)) {
                    Double ql = combined.get(oi.itemID);
                    if (ql > 0) {
                        qty = ql;
                        combined.put(oi.itemID, -1.0);
                    }else
                        continue;
                }

                PLU plu = DataSource.getItem(oi.itemID);

                String item_desc = oi.name;
                // With a non-zero order language, the PLU's barCode field is printed as the item
                // text instead of the item name.
                if (o.language != 0 && plu != null)
                    item_desc = plu.barCode;
                // The quantity is right-adjusted to 3 characters, and the amount is quantity times
                // unit price. A combined quantity of 5 at 2.50 prints 12.50.
                html.add(getLine(StringUtil.rightAdjust(getQty(qty), 3) + " ",item_desc ,ePOSApplication.currency.getDF().format(qty*oi.price)));

                if (plu != null && plu.barCode!=null) {
                    // no barcode line for HKD
		            if (ePOSApplication.currency.getCode().equalsIgnoreCase("HKD"))
		            	;
		            else{
			            try {
			                if(BarcodeMap.pluMap.containsKey(plu.id)) {
			                    html.add(normalString("  " + BarcodeMap.pluMap.get(plu.id)));
			                } else {
			                    // Without a mapped value, only the part of barCode before the
			                    // first ':' is printed.
			                    html.add(normalString("  " + plu.barCode.split(":")[0]));
			                }
			            } catch (Exception e) {
			                // Any exception while building the barcode line falls back to the
			                // mapped value.
			                html.add(normalString("  " + BarcodeMap.pluMap.get(plu.id)));
			            }
		            }
            	}

                if (oi.discAmount != 0) {
                    html.add("");
                    html.add(getLine(oi.discName, ePOSApplication.currency.getDF().format(oi.discAmount)));
                }
            }

            html.add(getLine());
            html.add(getLine("Sub Total: ", ePOSApplication.currency.getDF().format(o.calcSubTotal())));
            List<OrderFinancial> orderFinancials = o.orderFinancials;
            for(int i = 0;i < orderFinancials.size();i++) {
                OrderFinancial of = orderFinancials.get(i);
                html.add(getLine(of.name, ePOSApplication.currency.getDF().format(of.calcTotal(o))));
            }
            // Without financial lines, the sub total is the last amount printed before the
            // tenders.
            if(o.orderFinancials.size() != 0){
                html.add(getLine("Total: ", ePOSApplication.currency.getDF().format(o.calcTotal())));
                html.add(getEmptyLine());
            }

            List<OrderTender> orderTenders = o.orderTenders;
            for(int j = 0;j < orderTenders.size();j++) {
                OrderTender ot = orderTenders.get(j);
                // Tenders with a zero total are left off the receipt.
                if(ot.total != 0.0) {

                    byte[] tn = ot.name.getBytes(encoding);
                    // an empty tender name ends the receipt here
                    byte first = tn[0];
                    html.add(getLine(ot.name, ePOSApplication.currency.getDF().format(ot.total)));
                    if(ot.sn != null && ot.sn.length() >0) {
                        // Serial numbers are comma-separated, and each one is added as raw text
                        // with no paragraph wrapper.
                        String[] sn = ot.sn.split(",");
                        for (int s = 0; s < sn.length; s++) {
                            html.add(sn[s]);
                        }
                    }
                }
            }

            html.add(getEmptyLine());

            if(ePOSApplication.PRINT_VAT_ON_BILL) {
                // For EUR the vatable amount is labelled "Total". All three VAT figures are padded
                // to 7 characters.
                if (ePOSApplication.currency.getCode().equalsIgnoreCase("EUR")) {
                    html.add(normalString("Total   :" + StringUtil.rightAdjust(EF.format(o.getVatable()), 7)));
                } else {
                    html.add(normalString("Vatable Amt :" + StringUtil.rightAdjust(EF.format(o.getVatable()), 7)));
                }
                html.add(normalString("Net Total   :" + StringUtil.rightAdjust(EF.format(o.getNetTotal()), 7)));
                html.add(normalString("Vat/Tax     :" + StringUtil.rightAdjust(EF.format(o.getVATTotal()), 7)));
                html.add(getEmptyLine());
            }


            html.add(getEmptyLine());
            html.add(getEmptyLine());
            html.add(getEmptyLine());

            if (sysPrinter != null) {
                if(sysPrinter.botMess1Text != null && sysPrinter.botMess1Text.length() > 0)
                    html.add(centerString(sysPrinter.botMess1Text));
            }
            if (sysPrinter != null) {
                if(sysPrinter.botMess2Text != null && sysPrinter.botMess2Text.length() > 0)
                    html.add(centerString(sysPrinter.botMess2Text));
            }
            if (sysPrinter != null) {
                if(sysPrinter.botMess3Text != null && sysPrinter.botMess3Text.length() > 0)
                    html.add(centerString(sysPrinter.botMess3Text));
            }
            if (sysPrinter != null) {
                if(sysPrinter.botMess4Text != null && sysPrinter.botMess4Text.length() > 0)
                    html.add(centerString(sysPrinter.botMess4Text));
            }
            if (sysPrinter != null) {
                if(sysPrinter.botMess5Text != null && sysPrinter.botMess5Text.length() > 0)
                    html.add(centerString(sysPrinter.botMess5Text));
            }

            if (sysPrinter != null) {
                if(sysPrinter.botMess6Text != null && sysPrinter.botMess6Text.length() > 0)
                    html.add(centerString(sysPrinter.botMess6Text));
            }
            if (sysPrinter != null) {
                if(sysPrinter.botMess7Text != null && sysPrinter.botMess7Text.length() > 0)
                    html.add(centerString(sysPrinter.botMess7Text));
            }
            if (sysPrinter != null) {
                if(sysPrinter.botMess8Text != null && sysPrinter.botMess8Text.length() > 0)
                    html.add(centerString(sysPrinter.botMess8Text));
            }
            if (sysPrinter != null) {
                if(sysPrinter.botMess9Text != null && sysPrinter.botMess9Text.length() > 0)
                    html.add(centerString(sysPrinter.botMess9Text));
            }

            html.add("</body></html>");
        } catch (Exception e) {
            // the lines built so far are still returned
        }
        for (String s : html ) {
            ret += s;
        }
        return ret;
    }

    /**
     * The HTML is rendered in a WebView through Html2Bitmap, using the application context.
     */
    public Bitmap getBitmap(String html) {
        Html2Bitmap b = new Html2Bitmap.Builder()
                .setContext(ePOSApplication.context)
                .setContent(WebViewContent.html(html)).build();
        return b.getBitmap();

    }



    /**
     * This must run before the item loop in getHtmlPrint, which reads and overwrites these sums.
     * Clearing first keeps totals from a previous order out of this one.
     */
    protected void combineItem(Order o) {
        combined.clear();
        List<Orderitem> orderitems = o.orderitems;

        for (int i = 0; i < orderitems.size();i++) {
            Orderitem oi = orderitems.get(i);
            if (isCombinable(oi)) {
                Double ql = combined.get(oi.itemID);
                if (ql == null) {
                    combined.put(oi.itemID, (double) oi.qty);
                } else {
                    combined.put(oi.itemID, (double) oi.qty + ql);
                }
            }
        }
    }

    /**
     * This must give the same answer here and in the print loop for each line. A line that is
     * combinable in the loop but was not summed in combineItem has no map entry, and unboxing that
     * null throws into the outer catch.
     */
    protected boolean isCombinable(Orderitem oi) {
        if (ePOSApplication.KIOSK_MODE || NO_CONSOLIDATION)
            return false;
        PLU plu = DataSource.getItem(oi.itemID);
        if (plu != null && plu.openPrice != null && plu.openPrice)
            return false;
        if (oi.modifierLevel != 0)
            return false;
        // Only plain lines merge: no discount, positive quantity, non-negative line total, no
        // weight, not part of a promotion and without subitems.
        if (oi.discAmount == 0 && oi.qty > 0 && oi.linetotal >= 0 && oi.weight == 0
                && oi.modifierLevel == 0
                && !oi.checkStatus(Orderitem.PROMOTION_MAIN)
                && !oi.checkStatus(Orderitem.PROMOTION_SET)
                && oi.getSubitem().size() == 0) {
            return true;
        }

        return false;
    }


    protected void printOrderB(Order o,boolean reprint) {
        // A split-paid order with more than one tender prints one check per tender whose total is
        // not negative. Tenders with negative totals get no check of their own.
        if (o.getStatusBit(Order.STATUS_SPLIT_PAY) && SPLIT_MULTIPLE_CHECK) {
            int size = o.orderTenders.size();
            if(size <=1 ){
                // A single tender, or no tender, prints the whole order once with index -1.
                printOrderB(o, reprint, null, -1);
            }else{
                for(int i =0;i < size;i++) {
                    if (o.orderTenders.get(i).total >= 0) {
                        printOrderB(o, reprint, null, i);
                    }
                }
            }
        }else{
            printOrderB(o, reprint, null, -1);
        }
    }


}
