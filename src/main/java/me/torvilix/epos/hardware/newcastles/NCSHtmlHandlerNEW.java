/*
 * Builds receipt markup as HTML strings and can turn that markup into a bitmap for printing.
 * getHtmlPrint lays out a sales receipt from an Order, and the two getCardHtmlPrint methods lay
 * out a card-payment slip from the JSON response stored on an "NCS" tender. Each builder appends
 * fragments to a list through small helpers such as getLine, centerString and tagString, then
 * joins the list in order, so the style block must come first and the closing tags last.
 * getPrintBM renders such HTML into a 410-pixel-wide bitmap. One shared instance from getPH holds
 * the SystemPrinter settings row loaded once in its constructor, and those settings supply the
 * header and footer messages of each sales receipt.
 */
package me.torvilix.epos.hardware.newcastles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSON;
import com.izettle.html2bitmap.Html2Bitmap;
import com.izettle.html2bitmap.content.WebViewContent;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import me.torvilix.epos.StringUtil;
import me.torvilix.epos.connect.fiskaly.data.tx.TxResponse;
import me.torvilix.epos.currency.Currency;
import me.torvilix.epos.currency.CurrencyUtils;
import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.data.SystemPrinter;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.newcastles.data.Root;
import me.torvilix.epos.hardware.printing.BarcodeMap;
import me.torvilix.epos.utils.LogUtils;

public class NCSHtmlHandlerNEW {
    /**
     * Set by getPH on its first call and returned on every later call.
     */
    public static NCSHtmlHandlerNEW instance;
    /**
     * Receipt date layout, applied to the order close time or, when that is null, to the current
     * time.
     */
    public static DateFormat DF = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    public static DateFormat DFW = new SimpleDateFormat("dd/MM/yy HH:mm");
    /**
     * Two-decimal format without grouping, used for the VAT block: 1234.5 gives "1234.50" and -3
     * gives "-3.00".
     */
    public static DecimalFormat EF = new DecimalFormat("###0.00;-###0.00");
    /**
     * Printer settings row with id 1, read once in the constructor. It stays null if the lookup
     * throws, and then every header and footer message is skipped.
     */
    SystemPrinter sysPrinter = null;
    /**
     * The 'Z' is literal text. The formatter is set to UTC in the constructor.
     */
    public DateFormat FDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private String TAG = "SYSPRN";

    public NCSHtmlHandlerNEW() {
        FDF.setTimeZone(TimeZone.getTimeZone("UTC"));
        try{
            // A failed query is only logged through LogUtils, so construction does not fail
            // because the settings row cannot be read.
            sysPrinter = (SystemPrinter) DAO.getInstance().getDao(SystemPrinter.class).queryForId(1);
        }catch (Exception e){
            LogUtils.e(TAG,e.getMessage());
        }
    }

    /**
     * Renders the HTML through Html2Bitmap with WebView content and the application context, at a
     * fixed bitmap width of 410 pixels.
     */
    private Bitmap getBitmap(String html){
        return new Html2Bitmap.Builder()
                .setContext(ePOSApplication.context)
                .setContent(WebViewContent.html(html))
                .setBitmapWidth(410)
                .build()
                .getBitmap();
    }
    public Bitmap getPrintBM(String html){
        return getBitmap(html);
    }
    /**
     * Creates the instance on the first call and reuses it afterwards, so sysPrinter keeps the
     * settings as they were read at that first call.
     */
    public static NCSHtmlHandlerNEW getPH(){
        if(instance ==null){
            instance = new NCSHtmlHandlerNEW();
        }
        return instance;
    }

    /**
     * Two-column row with the label at the left and the value in class t2. t2 sits at 300px in the
     * receipt stylesheet and at 200px in the card stylesheet.
     */
    public String getLine(String s1, String s2){
        return "<p><span class='f1'>"+s1+"</span><span class='f1 t2 right'>"+s2+"</span></p>";
    }
    /**
     * Three-column heading used on card slips for label, currency code and amount. Its t2 and t3
     * classes sit at 200px and 300px in the card stylesheet.
     */
    public String get3Line(String s1, String s2, String s3){
        return "<h4 class='s20'><span >"+s1+"</span><span class='t2 center'>"+s2+"</span><span class='t3 right'>"+s3+"</span></h4>";
    }
    public String getCardLine(String s1, String s2){
        return "<p><span class='f1'>"+s1+"</span><span class='f1 left'>"+s2+"</span></p>";
    }
    /**
     * Smaller (f2) key/value row. The card slips use it to show the two space-separated halves of
     * respDateTime.
     */
    public String getKV(String s1, String s2){
        return "<p><span class='f2'>"+s1+"</span><span class='f2 t3 right'>"+s2+"</span></p>";
    }
    /**
     * Builds a centered line from StringUtil.leftAdjust with width 24 and s1 as the third
     * argument. The card slips call it with ("-", "") for a divider and ("_", "x") for the
     * signature line.
     */
    public String getUnderLine(String tag, String s1, String s2){
        return "<"+tag+" class='center shorter'>"+ StringUtil.leftAdjust(s2, 24, s1)+"</"+tag+">";
    }
    public String centerString(String tag, String s){
        return "<"+tag+" class='center'>"+s+"</"+tag+">";
    }
    public String centerString(String tag, String className, String s){
        return "<"+tag+" class='center "+className+"'>"+s+"</"+tag+">";
    }
    public String rightString(String tag, String s){
        return "<"+tag+" class='right'>"+s+"</"+tag+">";
    }
    public String tagString(String tag, String s){
        return "<"+tag+">"+s+"</"+tag+">";
    }
    public String tagString(String tag, String className, String s){
        return "<"+tag+" class='"+className+"'>"+s+"</"+tag+">";
    }
    /**
     * Shortcut that centers text in an h2. The receipt uses it for header messages 2 to 9 and for
     * all footer messages.
     */
    public String centerString(String s){
        return centerString("h2", s);
    }
    public String normalString(String s){
        return normalString("p", s);
    }
    public String normalString(String tag, String s){
        return "<"+tag+" class='left'>"+s+"</"+tag+">";
    }
    public String normalHuge(String tag, String s){
        return "<"+tag+" class='left break'>"+s+"</"+tag+">";
    }
    /**
     * The int cast truncates toward zero, so 2.7 prints as "2" and -1.5 prints as "-1".
     */
    private String geQtyString(double d){
        return (int) d+"";
    }

    /**
     * Item row with the quantity column first, the name in class t1 (50px) and the line total in
     * class t2.
     */
    public String getLine(String qty, String name, String price){
        return "<p><span class='f1 right'>"+qty +"</span><span class='f1 t1'>"+name+"</span><span class='f1 t2 right'>"+price+"</span></p>";
    }

    /**
     * Returns null when the logo file does not exist; otherwise it decodes the file directly.
     */
    public Bitmap getLogo(){
        File imgFile = new  File("/sdcard/wbo/out/receiptlogo.jpg");
        if(imgFile.exists()){
            return BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }
        return null;
    }

    /**
     * Builds the sales receipt HTML. A split below 0 prints every non-zero tender. A split of 0 or
     * above prints only the tender at that index, plus a directly following tender whose total is
     * not positive, and scales the VAT block to that share. Any exception stops building, and the
     * fragments gathered so far are still joined and returned, so the result can lack its closing
     * tags.
     */
    public String getHtmlPrint(Order order, int split) {
        String ret="";
        List<String> out = new ArrayList<String>();
        try {
            // The style block must be the first fragment. In this stylesheet t1 (50px) places item
            // names and t2 (300px) places prices and values.
            out.add("<html><head><style>h1 {color:black;}h2 {color:black;line-height:40%;}p {color:black;line-height:50%;font-size:22px}.f1 {font-size:22px}.f2 {font-size:18px}.t1 {position:absolute;left:50px;}.t2 {position:absolute;left:300px;}.t3 {position:absolute;left:200px;}.center {text-align:center;}.right {text-align:right;}.break {word-break:break-all;line-height:100%}</style><body>");

            if(order.is_refund){
                out.add(getEmptyLine());
                out.add(getEmptyLine());
                out.add(centerString("h1", "REFUND"));// print refund
            }

            out.add(getEmptyLine());

            // Header message 1 is printed as an h1, and messages 2 to 9 use the smaller centered
            // h2. Each message is skipped when it is null or empty.
            if(sysPrinter!=null &&
                    sysPrinter.topMess1Text !=null &&
                    sysPrinter.topMess1Text.length()>0){
                out.add(centerString("h1", sysPrinter.topMess1Text));
            }

            if(sysPrinter!=null &&
                    sysPrinter.topMess2Text !=null &&
                    sysPrinter.topMess2Text.length()>0){
                out.add(centerString(sysPrinter.topMess2Text));
            }

            if(sysPrinter!=null &&
                    sysPrinter.topMess3Text !=null &&
                    sysPrinter.topMess3Text.length()>0){
                out.add(centerString(sysPrinter.topMess3Text));
            }

            if(sysPrinter!=null &&
                    sysPrinter.topMess4Text !=null &&
                    sysPrinter.topMess4Text.length()>0){
                out.add(centerString(sysPrinter.topMess4Text));
            }

            if(sysPrinter!=null &&
                    sysPrinter.topMess5Text !=null &&
                    sysPrinter.topMess5Text.length()>0){
                out.add(centerString(sysPrinter.topMess5Text));
            }

            if(sysPrinter!=null &&
                    sysPrinter.topMess6Text !=null &&
                    sysPrinter.topMess6Text.length()>0){
                out.add(centerString(sysPrinter.topMess6Text));
            }

            if(sysPrinter!=null &&
                    sysPrinter.topMess7Text !=null &&
                    sysPrinter.topMess7Text.length()>0){
                out.add(centerString(sysPrinter.topMess7Text));
            }

            if(sysPrinter!=null &&
                    sysPrinter.topMess8Text !=null &&
                    sysPrinter.topMess8Text.length()>0){
                out.add(centerString(sysPrinter.topMess8Text));
            }

            if(sysPrinter!=null &&
                    sysPrinter.topMess9Text !=null &&
                    sysPrinter.topMess9Text.length()>0){
                out.add(centerString(sysPrinter.topMess9Text));
            }

            if(order.tabName!=null&&order.tabName.length()>0){
                out.add(normalString("Tab: "+order.tabName));
            }

            if(order.tableName!=null&&order.tableName.length()>0){
                out.add(normalString("Table: "+order.tableName));
            }

            // The store line reads application-wide values rather than data from the order.
            out.add(normalString("Store:"+ePOSApplication.WBO_SITE_NAME+" "+ePOSApplication.WBO_STORE_NUMBER+" Station:"+ePOSApplication.termID));

            if(order.closeTime!=null){
                out.add(normalString(" Date:"+DF.format(order.closeTime)));
            }else{
                out.add(normalString(" Date:"+DF.format(new Date())));
            }

            // Guests are printed whenever either name is non-null, even when that name is empty
            // and its own line was skipped above.
            if(order.tableName!=null || order.tabName!=null){
                out.add(normalString(" Guests: "+order.guests));
            }

            out.add(normalString(" Check:"+order.id));
            // A null LastName prints as nothing, while FirstName is printed as it is.
            out.add(normalString(" Server:"+ePOSApplication.employee.FirstName+" "+(ePOSApplication.employee.LastName==null?"":ePOSApplication.employee.LastName)));


            out.add(getLine());
            out.add(getEmptyLine());

            List<Orderitem> list = order.orderitems;
            // order type 11 with no items left: everything was voided
            if(order.orderType.longValue() == 11L && list.size() ==0){
                out.add(normalString("Item(s) Voided!"));
            }

            for(int i =0; i<list.size();i++){
                Orderitem oi = list.get(i);
                // The catalogue item may be missing. In that case the order-line name is kept and
                // no barcode sub-line is printed.
                PLU item = DataSource.getItem(oi.itemID);
                String name = oi.name;

                // Any non-zero language setting prints the item's barCode in place of its name.
                if(order.language !=0 && item!=null){
                    name = item.barCode;
                }

                out.add(getLine(StringUtil.rightAdjust(geQtyString(oi.qty), 3)+" ", name, ePOSApplication.currency.getDF().format(oi.linetotal)));

                // The barcode sub-line is left out when the currency code is HKD, compared without
                // regard to case.
                if(item!=null && item.barCode !=null&& !ePOSApplication.currency.getCode().equalsIgnoreCase("HKD")){
                    {
                        try {
                            // A mapping in BarcodeMap.pluMap takes precedence. Otherwise the text
                            // before the first colon of barCode is printed, so "ABC:12" prints as
                            // "ABC".
                            if(BarcodeMap.pluMap.containsKey(item.id)){
                                out.add(normalString("  " +BarcodeMap.pluMap.get(item.id)));
                            }else{
                                out.add(normalString("  " +item.barCode.split(":")[0]));
                            }
                        }catch (Exception e){
                            // If either lookup throws, the mapped value from pluMap is printed
                            // instead.
                            out.add(normalString("  "+BarcodeMap.pluMap.get(item.id)));
                        }
                    }
                }
                // A discount line follows its item and appears only when the discount amount is
                // non-zero.
                if(oi.discAmount!=0){
                    out.add("");
                    out.add(getLine(oi.discName, ePOSApplication.currency.getDF().format(oi.discAmount)));
                }
            }
            out.add(getLine());

            out.add(getLine("Sub Total: ", ePOSApplication.currency.getDF().format(order.getSubTotal())));
            List<OrderFinancial> list2 = order.orderFinancials;
            // Each financial row prints the result of its own calcTotal for this order.
            for(int i=0;i<list2.size();i++){
                OrderFinancial of = list2.get(i);
                out.add(getLine(of.name, ePOSApplication.currency.getDF().format(of.calcTotal(order))));
            }
            // The grand total line appears only when at least one financial row exists.
            if(order.orderFinancials.size()!=0){
                out.add(getLine("Total: ", ePOSApplication.currency.getDF().format(order.getTotal(false))));
                out.add(getEmptyLine());
            }

            double splitTotal = 0;
            double splitRatio = 0;
            // The split header is 1-based, so split 0 prints "* Split 1 *". For example, with
            // tenders of 20.00, -2.00 and 15.00 and split 0, the first two tenders are printed and
            // splitTotal becomes 18.00.
            if(split>=0){
                out.add("* Split "+(split+1)+" *");
                OrderTender ta = order.orderTenders.get(split);
                printTender(ta,out);
                splitTotal+=ta.total;

                // This check ensures that split+1 is still a valid index before the next tender is
                // read.
                if(split+1<=order.orderTenders.size()-1){
                    OrderTender ta1 = order.orderTenders.get(split+1);
                    if(ta1.total<=0){
                        printTender(ta1,out);
                        splitTotal+=ta1.total;
                    }
                }
            }else{
                List<OrderTender> tenders = order.orderTenders;
                for(int i=0; i<tenders.size();i++){
                    OrderTender ta = tenders.get(i);
                    // Tenders with a total of exactly zero are left off the full receipt.
                    if(ta.total!=0){
                        printTender(ta,out);
                    }
                }
            }

            out.add(getEmptyLine());

            // Global switch: when it is false, the whole VAT block is omitted.
            if(ePOSApplication.PRINT_VAT_ON_BILL) {
                double vatable = order.getVatable();
                double netTotal = order.getNetTotal();
                double vat = order.getVATTotal();

                if (split >= 0) {
                    out.add(centerString("* VAT By Splits *"));

                    // For example, a splitTotal of 18.00 against an order total of 40.00 gives a
                    // ratio of 0.45, so a VAT of 8.00 becomes 3.60 before it goes through
                    // BeeScale.getValue.
                    splitRatio = splitTotal / order.getTotal(false);

                    vatable = BeeScale.getValue(vatable * splitRatio);
                    netTotal = BeeScale.getValue(netTotal * splitRatio);
                    vat = BeeScale.getValue(vat * splitRatio);
                }

                // The labels are padded by hand and the values go through rightAdjust with width
                // 7, so the colons and amounts line up.
                out.add(normalString("Vatable Amt :" + StringUtil.rightAdjust(EF.format(vatable), 7)));
                out.add(normalString("Net Total   :" + StringUtil.rightAdjust(EF.format(netTotal), 7)));
                out.add(normalString("Vat/Tax     :" + StringUtil.rightAdjust(EF.format(vat), 7)));
                out.add(getEmptyLine());
            }
            out.add(getEmptyLine());
            out.add(getEmptyLine());
            out.add(getEmptyLine());
            // The fiscal block sits after the VAT section and before the footer messages. It adds
            // nothing unless ePOSApplication.isFiskaly is set.
            printFiskaly(order, out);

            // Footer messages 1 to 9 follow the same rule as the header: each is skipped when
            // sysPrinter, or the message itself, is null or empty.
            if(sysPrinter!=null &&sysPrinter.botMess1Text !=null && sysPrinter.botMess1Text.length()>0){
                out.add(centerString(sysPrinter.botMess1Text));
            }

            if(sysPrinter!=null &&sysPrinter.botMess2Text !=null && sysPrinter.botMess2Text.length()>0){
                out.add(centerString(sysPrinter.botMess2Text));
            }

            if(sysPrinter!=null &&sysPrinter.botMess3Text !=null && sysPrinter.botMess3Text.length()>0){
                out.add(centerString(sysPrinter.botMess3Text));
            }

            if(sysPrinter!=null &&sysPrinter.botMess4Text !=null && sysPrinter.botMess4Text.length()>0){
                out.add(centerString(sysPrinter.botMess4Text));
            }

            if(sysPrinter!=null &&sysPrinter.botMess5Text !=null && sysPrinter.botMess5Text.length()>0){
                out.add(centerString(sysPrinter.botMess5Text));
            }

            if(sysPrinter!=null &&sysPrinter.botMess6Text !=null && sysPrinter.botMess6Text.length()>0){
                out.add(centerString(sysPrinter.botMess6Text));
            }

            if(sysPrinter!=null &&sysPrinter.botMess7Text !=null && sysPrinter.botMess7Text.length()>0){
                out.add(centerString(sysPrinter.botMess7Text));
            }

            if(sysPrinter!=null &&sysPrinter.botMess8Text !=null && sysPrinter.botMess8Text.length()>0){
                out.add(centerString(sysPrinter.botMess8Text));
            }

            if(sysPrinter!=null &&sysPrinter.botMess9Text !=null && sysPrinter.botMess9Text.length()>0){
                out.add(centerString(sysPrinter.botMess9Text));
            }

            out.add(getEmptyLine());
            out.add(getEmptyLine());
            out.add("</body></html>");

        } catch (Exception e) {

        }
        // Fragments are joined in insertion order, so the order of the add calls is the order in
        // which lines are printed.
        for(int i =0; i<out.size();i++){
            ret+=out.get(i);
        }
        return ret;
    }

    /**
     * Prints the tender row, then each comma-separated part of sn as its own raw fragment with no
     * wrapping tag.
     */
    private void printTender(OrderTender t, List<String> out){
        byte[] sb;
        sb = t.name.getBytes();
        byte first = sb[0];
        out.add(getLine(t.name, ePOSApplication.currency.getDF().format(t.total)));
        if(t.sn!=null&&t.sn.length()>0){
            String[] str = t.sn.split(",");
            for(int j=0; j<str.length; j++){
                out.add(str[j]);
            }
        }
    }

    /**
     * Parses the stored transaction response and prints the TSE fields. Start and stop times are
     * seconds, multiplied by 1000L to get the milliseconds Date expects, so 90 becomes 90000.
     */
    private void printFiskaly(Order order, List<String> out){
        if(ePOSApplication.isFiskaly){
            try{
                TxResponse tx = JSON.parseObject(order.response, TxResponse.class);
                // A null parse result prints a failure notice with the raw response in place of
                // the fields.
                if(tx!=null){
                    out.add(getEmptyLine());
                    out.add(getEmptyLine());
                    out.add(getLine("TSE-Signatur", ""+tx.getSignature().getValue()));
                    out.add(getLine("TSE-Transaktion", ""+tx.getNumber()));
                    out.add(getLine("TSE-Start", FDF.format(new Date(tx.getTime_start()*1000L))));
                    out.add(getLine("TSE-Stop", FDF.format(new Date(tx.getTime_end()*1000L))));
                    out.add(getLine("TSE-Seriennummer", ""+tx.getTss_serial_number()));
                    out.add(getLine("TSE-Zeitformat", "unixTime"));
                    out.add(getLine("TSE-Hashalgorithmus", tx.getSignature().getAlgorithm()));
                    out.add(getLine("PublicKey", tx.getSignature().getPublic_key()));
                    out.add(getLine("ClientID", tx.getClient_id()));
                    out.add(getLine("TSE-Erstbestellung","BLEEP"));
                }else{
                    out.add(getEmptyLine());
                    out.add(getEmptyLine());
                    out.add(centerString("Fiscal upload failed!!"));
                    out.add(centerString(order.response));
                    out.add(centerString("Please Contact Manager!"));
                    out.add(getEmptyLine());
                }
            }catch (Exception e){
                // Parse errors and missing nested values, such as a null signature, end up here.
                // The inner try stops an error raised while adding the notice from leaving the
                // method.
                try{
                    out.add(getEmptyLine());
                    out.add(getEmptyLine());
                    out.add(centerString("Fiscal date upload failed"));
                    out.add(centerString(order.response));
                    out.add(centerString("Please contact manager!"));
                }catch (Exception e2){
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a card slip for one tender. Only a vendor of "NCS", in any case, is parsed, and any
     * other vendor or a null parse result returns an empty string. A type of 0 gives the merchant
     * copy with a signature line; any other value gives the customer copy.
     */
    public String getCardHtmlPrint(OrderTender tender, int type){
        Root root = null;
        if(tender.vendor.equalsIgnoreCase("NCS")){
            root= JSON.parseObject(tender.response, Root.class);
        }
        String ret = "";
        if(root==null) return ret;
        List<String> out = new ArrayList<String>();
        // Uses the same class names as the receipt stylesheet, but here t2 and t3 sit at 200px and
        // 300px, which get3Line relies on.
        out.add("<html><head><style>h1 {color:black;}h2 {color:black;font-size:18px;font-stretch:ultra-condensed;font-weight:bold;}h3 {color:black;font-size:30px;font-weight:bold;}h4 {color:black;font-size:25px;font-stretch:ultra-condensed;font-weight:bold;}h5 {color:black;font-size:20px;font-stretch:ultra-condensed;font-weight:bold;transform: scaleY(1.3)}p {color:black;line-height:40%;font-size:20px}.f1 {font-size:25px}.f2 {font-size:22px}.fb {color:black;font-size:25px;font-weight:bold;}.fc {color:black;font-size:22px;font-weight:bold;font-stretch:ultra-condensed;}.fapp {color:black;font-size:35px;font-weight:bold;}.t1 {position:absolute;left:50px;}.t2 {position:absolute;left:200px;}.t3 {position:absolute;left:300px;}.center {text-align:center;}.right {text-align:right;}.shorter {line-height:20%;}.s20 {line-height:20%;}.s40 {line-height:40%;}.break {word-break:break-all;line-height:100%}</style><body>");
        out.add(centerString("h1", ePOSApplication.WBO_SITE_NAME));
        out.add(getEmptyLine());
        out.add(getEmptyLine());
        out.add(tagString("p", "TERMINAL ID: "+root.data.EcrId));
        out.add(getUnderLine("h1", "-", ""));
        // respDateTime must contain a space-separated date and time. Without a space, reading
        // date[1] throws ArrayIndexOutOfBoundsException.
        String[] date = root.data.data.host.respDateTime.split(" ");
        out.add(getKV(date[0], date[1]));
        out.add(getEmptyLine());
        out.add(tagString("p", "MERCHANT #: 1234"));
        out.add(tagString("p", root.data.data.payment.cardType));
        out.add(tagString("p", root.data.data.payment.cardAcquisition));
        out.add(getEmptyLine());
        // EMV tag 4F is the application identifier. The tags 9F26, 95 and 9B printed further down
        // are the application cryptogram, the TVR and the TSI.
        out.add(tagString("p", "AID: "+root.data.data.emv._4F));
        out.add(tagString("p", "ACCT #: "+root.data.data.payment.maskedPan));
        out.add(tagString("h3", "s40", (root.data.data.payment.cardGroup +" "+root.data.response).toUpperCase()));
        out.add(tagString("h2", "s40", "TRAN #:"+root.data.data.host.tranNo+" REF #:"+root.data.data.host.referenceNumber));
        out.add(rightString("p", "AUTH #"+root.data.data.host.approvalCode));
        out.add(getEmptyLine());

        // 5F2A is the EMV transaction currency code. It is mapped to a Currency to supply the code
        // and symbol printed with each amount.
        Currency cur = CurrencyUtils.getCurrencyFromISO(root.data.data.emv._5F2A);
        // Base and tip lines appear only when a base amount exists and its text differs from the
        // total, ignoring case. For example, a base of "10.00" with a total of "12.00" prints both
        // lines.
        if(root.data.data.host.baseAmount!=null && !root.data.data.host.baseAmount.equalsIgnoreCase(root.data.data.host.totalAmount)){
            out.add(get3Line("Base Amt", cur.getCode(), cur.getSymbol()+root.data.data.host.baseAmount));
            out.add(get3Line("Tip", cur.getCode(), cur.getSymbol()+root.data.data.host.tipAmount));
        }

        out.add(get3Line("AMOUNT", cur.getCode(), cur.getSymbol()+root.data.data.host.totalAmount));
        out.add(centerString("p", "fapp", root.data.data.host.responseText));

        // The merchant copy gets a signature line and debit wording; the customer copy gets
        // retention wording.
        if(type==0){
            out.add(getUnderLine("h1", "_", "x"));
            out.add(getEmptyLine());
            out.add(centerString("p", "PLEASE DEBIT MY ACCOUNT"));
        }else{
            out.add(getEmptyLine());
            out.add(centerString("p", "THANK YOU"));
            out.add(centerString("p", "PLEASE RETAIN RECEIPT"));
        }
        out.add(getEmptyLine());
        out.add(tagString("p", "TC: "+root.data.data.emv._9F26));
        out.add(tagString("p", "TVR: "+root.data.data.emv._95));
        out.add(tagString("p", "TSI: "+root.data.data.emv._9B));
        out.add(getEmptyLine());
        // The trailing breaks add paper feed after the copy label.
        if(type==0) {
            out.add(centerString("h3", "MERCHANT COPY"));
            out.add("<p/><br/><br/><br/>");
        }else{
            out.add(centerString("h3", "CUSTOMER COPY"));
            out.add(centerString("p", "RETAIN THIS COPY FOR"));
            out.add(centerString("p", "STATEMENT VERIFICATION"));
            out.add("<p/><br/><br/><br/>");
        }
        out.add("</body></html>");
        for(int i =0; i<out.size();i++){
            ret+=out.get(i);
        }
        return ret;
    }

    /**
     * Produces the same slip as the tender version, but scans all tenders. Each NCS tender
     * overwrites root, so the last NCS tender in the list is the one printed.
     */
    public String getCardHtmlPrint(Order order, int type){
        List<OrderTender> list2 = order.orderTenders;
        Root root = null;
        for(int i=0; i<list2.size();i++) {
            OrderTender t = list2.get(i);
            if(t.vendor.equalsIgnoreCase("NCS")){
                root= JSON.parseObject(t.response, Root.class);
            }
        }
        String ret = "";
        if(root==null) return ret;
        List<String> out = new ArrayList<String>();
        // The layout below mirrors the tender version line for line, so any change needs to be
        // made in both.
        out.add("<html><head><style>h1 {color:black;}h2 {color:black;font-size:18px;font-stretch:ultra-condensed;font-weight:bold;}h3 {color:black;font-size:30px;font-weight:bold;}h4 {color:black;font-size:25px;font-stretch:ultra-condensed;font-weight:bold;}h5 {color:black;font-size:20px;font-stretch:ultra-condensed;font-weight:bold;transform: scaleY(1.3)}p {color:black;line-height:40%;font-size:20px}.f1 {font-size:25px}.f2 {font-size:22px}.fb {color:black;font-size:25px;font-weight:bold;}.fc {color:black;font-size:22px;font-weight:bold;font-stretch:ultra-condensed;}.fapp {color:black;font-size:35px;font-weight:bold;}.t1 {position:absolute;left:50px;}.t2 {position:absolute;left:200px;}.t3 {position:absolute;left:300px;}.center {text-align:center;}.right {text-align:right;}.shorter {line-height:20%;}.s20 {line-height:20%;}.s40 {line-height:40%;}.break {word-break:break-all;line-height:100%}</style><body>");
        out.add(centerString("h1", ePOSApplication.WBO_SITE_NAME));
        out.add(getEmptyLine());
        out.add(getEmptyLine());
        out.add(tagString("p", "TERMINAL ID: "+root.data.EcrId));
        out.add(getUnderLine("h1", "-", ""));
        String[] date = root.data.data.host.respDateTime.split(" ");
        out.add(getKV(date[0], date[1]));
        out.add(getEmptyLine());
        out.add(tagString("p", "MERCHANT #: 1234"));
        out.add(tagString("p", root.data.data.payment.cardType));
        out.add(tagString("p", root.data.data.payment.cardAcquisition));
        out.add(getEmptyLine());
        out.add(tagString("p", "AID: "+root.data.data.emv._4F));
        out.add(tagString("p", "ACCT #: "+root.data.data.payment.maskedPan));
        out.add(tagString("h3", "s40", (root.data.data.payment.cardGroup +" "+root.data.response).toUpperCase()));
        out.add(tagString("h2", "s40", "TRAN #:"+root.data.data.host.tranNo+" REF #:"+root.data.data.host.referenceNumber));
        out.add(rightString("p", "AUTH #"+root.data.data.host.approvalCode));
        out.add(getEmptyLine());

        Currency cur = CurrencyUtils.getCurrencyFromISO(root.data.data.emv._5F2A);
        if(root.data.data.host.baseAmount!=null && !root.data.data.host.baseAmount.equalsIgnoreCase(root.data.data.host.totalAmount)){
            out.add(get3Line("Base Amt", cur.getCode(), cur.getSymbol()+root.data.data.host.baseAmount));
            out.add(get3Line("Tip", cur.getCode(), cur.getSymbol()+root.data.data.host.tipAmount));
        }

        out.add(get3Line("AMOUNT", cur.getCode(), cur.getSymbol()+root.data.data.host.totalAmount));
        out.add(centerString("p", "fapp", root.data.data.host.responseText));

        if(type==0){
            out.add(getUnderLine("h1", "_", "x"));
            out.add(getEmptyLine());
            out.add(centerString("p", "PLEASE DEBIT MY ACCOUNT"));
        }else{
            out.add(getEmptyLine());
            out.add(centerString("p", "THANK YOU"));
            out.add(centerString("p", "PLEASE RETAIN RECEIPT"));
        }
        out.add(getEmptyLine());
        out.add(tagString("p", "TC: "+root.data.data.emv._9F26));
        out.add(tagString("p", "TVR: "+root.data.data.emv._95));
        out.add(tagString("p", "TSI: "+root.data.data.emv._9B));
        out.add(getEmptyLine());
        if(type==0) {
            out.add(centerString("h3", "MERCHANT COPY"));
            out.add("<p/><br/><br/><br/>");
        }else{
            out.add(centerString("h3", "CUSTOMER COPY"));
            out.add(centerString("p", "RETAIN THIS COPY FOR"));
            out.add(centerString("p", "STATEMENT VERIFICATION"));
            out.add("<p/><br/><br/><br/>");
        }
        out.add("</body></html>");
        for(int i =0; i<out.size();i++){
            ret+=out.get(i);
        }
        return ret;
    }

    /**
     * Cuts text into consecutive pieces of size characters, with the last piece holding the
     * remainder. The capacity is the ceiling of length/size, so "abcdefghij" with size 4 gives
     * capacity (10+4-1)/4 = 3 and the pieces "abcd", "efgh" and "ij". Empty text gives an empty
     * list.
     */
    public List<String> splitEqually(String text, int size) {

        // Give the list the right capacity to start with.
        List<String> ret = new ArrayList<String>((text.length() + size - 1)
                / size);

        for (int start = 0; start < text.length(); start += size) {
            ret.add(text.substring(start, Math.min(text.length(), start + size)));
        }
        return ret;
    }

    /**
     * Each break is a separate fragment, and several in a row add vertical space.
     */
    public String getEmptyLine(){
        return "<br/>";
    }

    /**
     * Horizontal rule used as a section divider. This no-argument getLine is unrelated to the two-
     * and three-argument overloads, which build text rows.
     */
    public String getLine(){
        return "<hr style='border: 1px solid black;line-height:50%;'/>";
    }
}
