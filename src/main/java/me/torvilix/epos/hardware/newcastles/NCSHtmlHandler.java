/*
 * Builds receipt documents as HTML strings and turns them into printable bitmaps. getHtmlPrint
 * assembles a sales receipt from an Order in a fixed order: header messages from the printer
 * settings row loaded in the constructor, then consolidated item lines, totals, tenders, an
 * optional VAT block, fiscal signature lines and footer messages. getCardHtmlPrint builds a card
 * payment slip from a JSON response stored on one of the order's tenders. Small helpers wrap text
 * in elements whose class names only take effect through the CSS embedded at the top of each
 * document, and getPrintBM renders any such string to a Bitmap of MAX_WIDTH pixels. getPH lazily
 * creates one shared instance, so the printer row and formatters are loaded once.
 */
package me.torvilix.epos.hardware.newcastles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.izettle.html2bitmap.Html2Bitmap;
import com.izettle.html2bitmap.content.WebViewContent;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import me.torvilix.epos.ObjectUtils;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.connect.fiskaly.data.tx.TxResponse;
import me.torvilix.epos.currency.Currency;
import me.torvilix.epos.currency.CurrencyUtils;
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
import me.torvilix.epos.utils.LogUtils;
import me.torvilix.epos.utils.SettingsUtils;

/**
 * Holds no per-order state, so one instance built by getPH serves every receipt; the only instance
 * state is the printer settings row and the UTC fiscal formatter.
 */
public class NCSHtmlHandler {
    /**
     * Formats the receipt's Date line in the device's default time zone, unlike FDF, which the
     * constructor switches to UTC.
     */
    public static DateFormat DF = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    public static DateFormat DFW = new SimpleDateFormat("dd/MM/yy HH:mm");
    /**
     * Always two decimals, at least one integer digit and no grouping, with a leading minus for
     * negatives: 12.5 gives "12.50" and -3 gives "-3.00".
     */
    public static DecimalFormat EF = new DecimalFormat("###0.00;-###0.00");

    /**
     * Read once when the class loads, defaulting to true; while true, getHtmlPrint drops item
     * lines whose total is zero and that have no subitems.
     */
    public static boolean SKIP_ZERO_ITEM =  SettingsUtils.getValue("SKIPZEROITEM",true);
    /**
     * Set on the first getPH call and returned by every later call.
     */
    public static NCSHtmlHandler instance;
    /**
     * Printer settings row with id 1, supplying the nine header and nine footer messages; it stays
     * null if the lookup throws, which is why every header and footer check tests it first.
     */
    SystemPrinter sysPrinter = null;
    /**
     * The 'Z' is quoted literal text. The formatter is set to UTC in the constructor.
     */
    public DateFormat FDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    /**
     * Switches FDF to UTC so the fiscal start and stop times agree with the literal Z in its
     * pattern, then loads the printer row; a failed load is only logged.
     */
    public NCSHtmlHandler() {
        FDF.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            sysPrinter = (SystemPrinter) DAO.getInstance().getDao(SystemPrinter.class).queryForId(1);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }
    /**
     * Renders the HTML through an Android WebView with the Html2Bitmap library at a fixed width of
     * MAX_WIDTH pixels, using the application context.
     */
    private Bitmap getBitmap(String html) {
        Html2Bitmap bitmapMaker = new Html2Bitmap.Builder().setContext(ePOSApplication.context).setContent(WebViewContent.html(html)).setBitmapWidth(MAX_WIDTH).build();
        return bitmapMaker.getBitmap();
    }

    /**
     * Returns a new list of copies, so the order's own items are never changed: the fields of each
     * item go into a fresh Orderitem, and quantities are added to those copies. Combinable items
     * sharing an itemID fold into the first copy at its position, while all others keep their own
     * line. Example: A qty 1, B discounted, A qty 2 gives A qty 3 then B. The merged copy keeps
     * the first copy's linetotal, and getHtmlPrint calls updateLineTotal on every line before
     * reading it.
     */
    private List<Orderitem> consolidate(List<Orderitem> sitems)
    {
        List<Orderitem> re = new ArrayList<Orderitem>();

        Map<Object, Orderitem> mm = new HashMap<Object, Orderitem>();

        for(int i=0; i<sitems.size(); i++) {
            Orderitem item = sitems.get(i);
            Orderitem nitem = new Orderitem();
            ObjectUtils.fieldCopy(item, nitem);

            //item qty > 0, ignore modifiers then combine same itemID ones
            //item with discount, and zero items ignored
            if(isCombinable(item)) {
                // The map is keyed by the itemID value itself, so two items merge only when their
                // ids are equal by equals().
                if( mm.containsKey(nitem.itemID)) {
                    Orderitem mi = mm.get(nitem.itemID);
                    mi.qty += nitem.qty;
                }else {
                    mm.put(nitem.itemID, nitem);
                    re.add(nitem);
                }
            }else{
                re.add(nitem);
            }
        }
        return re;
    }

    /**
     * Rejects open-price PLUs first, then any modifier line, and otherwise allows merging only a
     * plain positive sale: no discount, qty above zero, non-negative line total, zero weight, not
     * part of a promotion main or set, and no subitems. Summing quantities of any rejected kind
     * under one line would hide its own price, discount or children.
     */
    protected boolean isCombinable(Orderitem nitem)
    {
        PLU plu = DataSource.getItem(nitem.itemID);
        if(plu !=null && plu.openPrice != null && plu.openPrice){
            return false;
        }

        if(nitem.modifierLevel != 0L)  return false;

        return nitem.discAmount == 0 && nitem.qty > 0 && (nitem.linetotal >= 0) && nitem.weight == 0 && nitem.modifierLevel == 0L
                && !nitem.checkStatus(Orderitem.PROMOTION_MAIN)
                && !nitem.checkStatus(Orderitem.PROMOTION_SET)
                && nitem.getSubitem().size() == 0;
    }

    /**
     * Public entry point that renders a string from getHtmlPrint or getCardHtmlPrint to a bitmap.
     */
    public Bitmap getPrintBM(String PM){
        return getBitmap(PM);
    }

    /**
     * Creates the shared instance on the first call, which also loads the printer row; later calls
     * return the same object.
     */
    public static NCSHtmlHandler getPH(){
        if(instance == null){
            instance = new NCSHtmlHandler();
        }
        return instance;
    }
    /**
     * Left text in the normal flow, right text in an absolutely positioned span; the t2 offset is
     * 300px under the receipt CSS but 200px under the card slip CSS, so the column moves with the
     * document it lands in.
     */
    public String getLine(String left, String right){
        return "<p><span class='f1'>" + left + "</span><span class='f1 t2 right'>" + right + "</span></p>";
    }
    /**
     * Three-column row used for the card slip's amount lines; the s20 line height and the t2
     * (200px) and t3 (300px) offsets come from the card slip CSS.
     */
    public String get3Line(String left, String center, String right){
        return "<h4 class='s20'><span >" + left + "</span><span class='t2 center'>" + center + "</span><span class='t3 right'>" + right + "</span></h4>";
    }
    public String getCardLine(String cardName, String price){
        return "<p><span class='f1'>" + cardName + "</span><span class='f1 left'>" + price + "</span></p>";
    }

    /**
     * Key and value in the smaller f2 font, the value placed at the t3 offset; the card slip uses
     * it for the host's date and time pieces.
     */
    public String getKV(String k, String v){
        return "<p><span class='f2'>" + k + "</span><span class='f2 t3 right'>" + v + "</span></p>";
    }

    /**
     * Builds the text with StringUtil.leftAdjust at width 24 and centres it with the tighter
     * shorter line height; the card slip calls it with "-" and an empty title, and with "_" and
     * "x" before the debit line.
     */
    public String getUnderLine(String tag, String mesg, String title){
        String u = StringUtil.leftAdjust(title, 24, mesg);
        return "<" + tag + " class='center shorter'>" + u + "</" + tag + ">";
    }

    /**
     * Centred element of the given tag; the one-argument form below uses h2, which the receipt CSS
     * squeezes to 40% line height.
     */
    public String centerString(String tag, String mesg){
        return "<" + tag + " class='center'>" + mesg + "</" + tag + ">";
    }
    public String centerString(String tag, String f, String mesg){
        return "<" + tag + " class='center " + f + "'>" + mesg + "</" + tag + ">";
    }

    public String rightString(String tag, String mesg){
        return "<" + tag + " class='right'>" + mesg + "</" + tag + ">";
    }
    public String tagString(String tag, String mesg){
        return "<" + tag + ">" + mesg + "</" + tag + ">";
    }
    public String tagString(String tag, String f, String mesg){
        return "<" + tag + " class='" + f + "'>" + mesg + "</" + tag + ">";
    }

    public String centerString(String mesg){
        return centerString("h2", mesg);
    }
    /**
     * Footer variant: the ff class makes the text smaller, bold and condensed.
     */
    public String centerStringFooter(String mesg){
        return centerString("h2", "ff", mesg);
    }
    public String normalString(String mesg){
        return normalString("p", mesg);
    }

    /**
     * Left-aligned paragraph-style element; most header fields on the receipt use the one-argument
     * form, which picks p.
     */
    public String normalString(String tag, String mesg){
        return "<" + tag + " class='left'>" + mesg + "</" + tag + ">";
    }

    public String normalString(String tag, String f, String mesg){
        return "<" + tag + " class='left " + f + "'>" + mesg + "</" + tag + ">";
    }

    public String normalHuge(String tag, String mesg){
        return "<" + tag + " class='left break'>" + mesg + "</" + tag + ">";
    }

    /**
     * Casting to int truncates toward zero, so 2.7 prints "2" and -1.5 prints "-1"; fractional
     * quantities lose their fraction on the receipt.
     */
    private String geQtyString(double q)
    {
        return "" + (int)q;
    }

    public String getEmptyLine() {
        return "<br/>";
    }
    /**
     * Solid black horizontal rule separating receipt sections.
     */
    public String getLine() {
        return "<hr style='border: 1px solid black;line-height:50%;'/>";
    }

    /**
     * Item row: qty in the normal flow, name at t1 (50px) and price at t2 (300px) under the
     * receipt CSS.
     */
    public String getLine(String qty, String name, String price){
        return "<p><span class='f1 right'>" + qty + "</span><span class='f1 t1'>" + name + "</span><span class='f1 t2 right'>" + price +"</span></p>";
    }

    private String TAG = "SYSPRN";
    /**
     * Pixel width passed to Html2Bitmap; the absolute column offsets in both CSS blocks must fit
     * inside it.
     */
    int MAX_WIDTH = 370;

    /**
     * Reads a fixed image file on external storage; returns null when the file is absent, and
     * BitmapFactory.decodeFile also returns null for a file it cannot decode.
     */
    public Bitmap getLogo() {
        File logo = new File("/sdcard/wbo/out/receiptlogo.jpg");
        if(logo.exists()) {
            return BitmapFactory.decodeFile(logo.getAbsolutePath());
        } else {
            return null;
        }
    }

    /**
     * Runs only when ePOSApplication.isFiskaly is set. It parses order.response into a TxResponse
     * and adds signature, transaction number, start and stop times, serial number, algorithm,
     * public key and client id. Start and stop are multiplied by 1000 because Date takes
     * milliseconds: 90 seconds becomes 90000 ms before FDF prints them in UTC. A null parse result
     * prints a failure notice; an exception, such as a missing signature object, prints a similar
     * notice after whatever lines were already added, which stay in the list.
     */
    private void printFiskaly(Order order, List<String> prln) {
        if(ePOSApplication.isFiskaly) {
            try {
                TxResponse res = JSON.parseObject(order.response, TxResponse.class);
                if(res!=null) {
                    prln.add(getEmptyLine());
                    prln.add(getEmptyLine());
                    prln.add(getLine("TSE-Signatur", "" + res.getSignature().getValue()));
                    prln.add(getLine("TSE-Transaktion", "" + res.getNumber()));
                    prln.add(getLine("TSE-Start", FDF.format(new Date(res.getTime_start() * 1000L))));
                    prln.add(getLine("TSE-Stop", FDF.format(new Date(res.getTime_end() * 1000L))));
                    prln.add(getLine("TSE-Seriennummer", "" + res.getTss_serial_number()));
                    prln.add(getLine("TSE-Zeitformat", "unixTime"));
                    prln.add(getLine("TSE-Hashalgorithmus", res.getSignature().getAlgorithm()));
                    prln.add(getLine("PublicKey", res.getSignature().getPublic_key()));
                    prln.add(getLine("ClientID", res.getClient_id()));
                    prln.add(getLine("TSE-Erstbestellung", "BLEEP"));
                } else {
                    prln.add(getEmptyLine());
                    prln.add(getEmptyLine());
                    prln.add(centerString("Fiscal upload failed!!"));
                    prln.add(centerString("Please Contact Manager!"));
                    prln.add(getEmptyLine());
                }
            } catch (Exception e) {
                try {
                    prln.add(getEmptyLine());
                    prln.add(getEmptyLine());
                    prln.add(centerString("Fiscal data upload failed"));
                    prln.add(centerString("Please contact manager!"));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * A split of -1 prints every non-zero tender and the unscaled VAT figures.
     */
    public String getHtmlPrint(Order order) {
        return getHtmlPrint(order, -1);
    }

    // seperate payment by 0 to n
    public String getHtmlPrint(Order order, int split) {
        // Collects the receipt as a list of HTML fragments and joins them only after every step
        // succeeds. A split of 0 or more prints just that tender index and scales the VAT block to
        // it. Any exception along the way discards the partial list and returns an empty string.
        String result = "";
        Log.e("NCS", "why not splite "+split);

        List<String> prln = new ArrayList<String>();

        try {
            // Opening tags and CSS for the whole receipt; the helpers' class names (f1, f2, ff,
            // t1, t2, t3, center, right, break) only mean anything because of these rules, and
            // here t2 sits at 300px with t3 at 200px.
            prln.add(("<html><head><style>h1 {color:black;}h2 {color:black;line-height:40%;}p {color:black;line-height:50%;font-size:20px}.f1 {font-size:22px}.f2 {font-size:18px}.ff {color:black;font-size:16px;font-weight:bold;font-stretch:ultra-condensed;}.t1 {position:absolute;left:50px;}.t2 {position:absolute;left:300px;}.t3 {position:absolute;left:200px;}.center {text-align:center;}.right {text-align:right;}.tall {line-height:120%;}.break {word-break:break-all;line-height:100%}</style><body>"));
            // Refund orders get a large banner above everything else.
            if(order.is_refund)
            {
                prln.add(getEmptyLine());
                prln.add(getEmptyLine());
                prln.add(centerString("h1", "REFUND"));
            }

            prln.add(getEmptyLine());

            // The first header message is printed as h1 and the other eight as h2 through
            // centerString; each is skipped when the settings row is missing or the text is null
            // or empty.
            if(sysPrinter!=null&&sysPrinter.topMess1Text!=null&&sysPrinter.topMess1Text.length()>0) {
                prln.add(centerString("h1", sysPrinter.topMess1Text));
            }
            if(sysPrinter!=null&&sysPrinter.topMess2Text!=null&&sysPrinter.topMess2Text.length()>0) {
                prln.add(centerString(sysPrinter.topMess2Text));
            }
            if(sysPrinter!=null&&sysPrinter.topMess3Text!=null&&sysPrinter.topMess3Text.length()>0) {
                prln.add(centerString(sysPrinter.topMess3Text));
            }
            if(sysPrinter!=null&&sysPrinter.topMess4Text!=null&&sysPrinter.topMess4Text.length()>0) {
                prln.add(centerString(sysPrinter.topMess4Text));
            }
            if(sysPrinter!=null&&sysPrinter.topMess5Text!=null&&sysPrinter.topMess5Text.length()>0) {
                prln.add(centerString(sysPrinter.topMess5Text));
            }
            if(sysPrinter!=null&&sysPrinter.topMess6Text!=null&&sysPrinter.topMess6Text.length()>0) {
                prln.add(centerString(sysPrinter.topMess6Text));
            }
            if(sysPrinter!=null&&sysPrinter.topMess7Text!=null&&sysPrinter.topMess7Text.length()>0) {
                prln.add(centerString(sysPrinter.topMess7Text));
            }
            if(sysPrinter!=null&&sysPrinter.topMess8Text!=null&&sysPrinter.topMess8Text.length()>0) {
                prln.add(centerString(sysPrinter.topMess8Text));
            }
            if(sysPrinter!=null&&sysPrinter.topMess9Text!=null&&sysPrinter.topMess9Text.length()>0) {
                prln.add(centerString(sysPrinter.topMess9Text));
            }



            // Tab and table lines appear only for non-empty names.
            if(order.tabName!=null && order.tabName.length()>0){
                prln.add(normalString("Tab: "+order.tabName));
            }
            if(order.tableName!=null && order.tableName.length()>0){
                prln.add(normalString("Table: "+order.tableName));
            }
            prln.add(normalString("Store:" + ePOSApplication.WBO_SITE_NAME + " " + ePOSApplication.WBO_STORE_NUMBER));
            prln.add(normalString("Station:" + ePOSApplication.termID));

            // With no close time set, the current time is printed instead.
            if(order.closeTime != null) {
                prln.add(normalString(" Date:" + DF.format(order.closeTime)));
            }else{
                prln.add(normalString(" Date:" + DF.format(new Date())));
            }
            // Tests only for null, so an empty but non-null tab or table name still prints the
            // guest count even though its own line was skipped above.
            if(order.tableName!=null || order.tabName!=null){
                prln.add(normalString(" Guests: "+ order.guests));
            }
            prln.add(normalString(" Check:"+order.id));
            // ePOSApplication.employee must be non-null or the whole receipt collapses to an empty
            // string through the catch; a null last name prints as nothing.
            prln.add(normalString(" Server:"+ePOSApplication.employee.FirstName + " " +(ePOSApplication.employee.LastName==null?"":ePOSApplication.employee.LastName)));
            prln.add(getLine());



            prln.add(getEmptyLine());

            // Works on copies from consolidate, so updateLineTotal and qty merging below never
            // touch order.orderitems.
            List<Orderitem> sitems = consolidate(order.orderitems);

            // For orderType 11 with no lines left, a voided notice replaces the item list.
            if(order.orderType == 11L && sitems.size() == 0){
                prln.add(normalString("Item(s) Voided!"));
            }

            for(int i=0; i<sitems.size(); i++){

                Orderitem orderitem = sitems.get(i);
                // updateLineTotal runs before both the zero-total test and the price column, which
                // read linetotal.
                orderitem.updateLineTotal();

                // Zero-total lines are kept when they carry subitems.
                if(SKIP_ZERO_ITEM && orderitem.linetotal == 0 && orderitem.getSubitem().size() == 0){
                    continue;
                }

                PLU plu = DataSource.getItem(orderitem.itemID);

                String iname;
                // Language 0, or an item with no PLU, prints the line's own name; any other
                // language prints the PLU's barCode field in its place.
                if(order.language==0 || plu==null){
                    iname = orderitem.name;
                }else {
                    iname = plu.barCode;
                }
                // Top-level lines put the quantity, padded to 3 characters by rightAdjust, in the
                // qty column and the name padded to 22. Modifier lines leave the qty column blank,
                // move the quantity into the name column and shorten the name to 19 so the price
                // column still lines up, then add an empty line.
                if(orderitem.modifierLevel==0) {
                    prln.add(getLine(StringUtil.rightAdjust(geQtyString(orderitem.qty), 3) + " ",
                            StringUtil.leftAdjust(iname, 22),
                            ePOSApplication.currency.getDF().format(orderitem.linetotal)));
                }else{
                    prln.add(getLine("  ", StringUtil.rightAdjust(geQtyString(orderitem.qty), 3) + " " + StringUtil.leftAdjust(iname, 19), ePOSApplication.currency.getDF().format(orderitem.linetotal)));
                    prln.add(getEmptyLine());
                }

                // A discounted line gets an extra row with the discount name and amount.
                if(orderitem.discAmount != 0){
                    prln.add(normalString(""));
                    prln.add(getLine(orderitem.discName,ePOSApplication.currency.getDF().format(orderitem.discAmount)));
                }

            }

            prln.add(getEmptyLine());
            prln.add(getLine());

            // Each financial line is priced through calcTotal(order); the Total line is printed
            // only when at least one financial line exists.
            prln.add(getLine("Sub Total: ", ePOSApplication.currency.getDF().format(order.getSubTotal())));

            List<OrderFinancial> finas = order.orderFinancials;
            for(int i=0; i<finas.size(); i++){
                OrderFinancial oa = finas.get(i);
                prln.add(getLine(oa.name, ePOSApplication.currency.getDF().format(oa.calcTotal(order))));
            }

            if(order.orderFinancials.size()!=0)
            {
                prln.add(getLine("Total: ", ePOSApplication.currency.getDF().format(order.getTotal(false))));
                prln.add(getEmptyLine());
            }
            // Stays 0 unless a split tender is printed, and the VAT block below uses it to decide
            // whether to scale.
            double subTotal = 0;
            Log.e("NCS", "split is "+split);
            // An index past the end of orderTenders throws inside this try and is swallowed: the
            // banner is kept, no tender line is added, and subTotal stays 0.
            if(split>=0) {
                try {
                    prln.add(centerString("h1", "*** Split " + (split + 1) + " ***"));
                    OrderTender ot = order.orderTenders.get(split);
                    subTotal += ot.total;
                    prln.add(getLine(ot.name, ePOSApplication.currency.getDF().format(ot.total)));
                    if (ot.sn != null && !ot.sn.isEmpty()) {
                        // Serial or reference text is printed one piece per line, split on colons
                        // when it holds any, otherwise on spaces: "AB:12 34" gives "AB" and "12
                        // 34", while "AB 12" gives "AB" and "12".
                        String[] lines = ot.sn.split(" ");
                        if (ot.sn.contains(":")) {
                            lines = ot.sn.split(":");
                        }

                        for (String line : lines) {
                            prln.add(normalString("p", line));
                        }
                    }
                }catch(Exception e1){

                }
            } else
            {
                List<OrderTender> orderTenders = order.orderTenders;
                // Zero-value tenders are left off the full receipt.
                for (int i = 0; i < orderTenders.size(); i++) {
                    OrderTender ot = orderTenders.get(i);

                    if(ot.total!=0){
                        prln.add(getLine(ot.name, ePOSApplication.currency.getDF().format(ot.total)));
                        if(ot.sn !=null && !ot.sn.isEmpty()){
                            String[] lines = ot.sn.split(" ");
                            if(ot.sn.contains(":")){
                                lines = ot.sn.split(":");
                            }

                            for(String line: lines) {
                                prln.add(normalString("p", line));
                            }
                        }
                    }
                }
            }

            prln.add(getEmptyLine());
            // Printed only when ePOSApplication.PRINT_VAT_ON_BILL is set. For a split with a
            // positive tender total, each figure is scaled by that tender's share: a 25.00 tender
            // on a 100.00 total gives rate 0.25, so 20.00 VAT prints as "5.00". A full receipt, or
            // a split whose tender total is not positive, prints the whole-order figures.
            if (ePOSApplication.PRINT_VAT_ON_BILL) {
                if (subTotal > 0) {
                    // scale the VAT figures to this split's share of the total
                    double rate = subTotal / order.getTotal(false);
                    prln.add(centerString("h1", "***VAT Split " + (split + 1) + "***"));
                    // Each figure is formatted by EF and right-adjusted to 7 characters so the
                    // three values line up.
                    prln.add(getLine("Vatable Amt :", StringUtil.rightAdjust(EF.format(order.getVatable() * rate), 7)));
                    prln.add(getLine("Net Total   :", StringUtil.rightAdjust(EF.format(order.getNetTotal() * rate), 7)));
                    prln.add(getLine("Vat/Tax     :", StringUtil.rightAdjust(EF.format(order.getVATTotal() * rate), 7)));
                    prln.add(getEmptyLine());
                } else {
                    prln.add(getLine("Vatable Amt :", StringUtil.rightAdjust(EF.format(order.getVatable()), 7)));
                    prln.add(getLine("Net Total   :", StringUtil.rightAdjust(EF.format(order.getNetTotal()), 7)));
                    prln.add(getLine("Vat/Tax     :", StringUtil.rightAdjust(EF.format(order.getVATTotal()), 7)));
                    prln.add(getEmptyLine());
                }
            }
            prln.add(getEmptyLine());
            prln.add(getEmptyLine());
            prln.add(getEmptyLine());
            // Fiscal lines go after the VAT block and before the footer messages.
            printFiskaly(order, prln);

            // All nine footer messages use the smaller ff style, each skipped when the settings
            // row is missing or the text is null or empty.
            if(sysPrinter!=null&&sysPrinter.botMess1Text!=null&&sysPrinter.botMess1Text.length()>0) {
                prln.add(centerStringFooter(sysPrinter.botMess1Text));
            }
            if(sysPrinter!=null&&sysPrinter.botMess2Text!=null&&sysPrinter.botMess2Text.length()>0) {
                prln.add(centerStringFooter(sysPrinter.botMess2Text));
            }
            if(sysPrinter!=null&&sysPrinter.botMess3Text!=null&&sysPrinter.botMess3Text.length()>0) {
                prln.add(centerStringFooter(sysPrinter.botMess3Text));
            }
            if(sysPrinter!=null&&sysPrinter.botMess4Text!=null&&sysPrinter.botMess4Text.length()>0) {
                prln.add(centerStringFooter(sysPrinter.botMess4Text));
            }
            if(sysPrinter!=null&&sysPrinter.botMess5Text!=null&&sysPrinter.botMess5Text.length()>0) {
                prln.add(centerStringFooter(sysPrinter.botMess5Text));
            }
            if(sysPrinter!=null&&sysPrinter.botMess6Text!=null&&sysPrinter.botMess6Text.length()>0) {
                prln.add(centerStringFooter(sysPrinter.botMess6Text));
            }
            if(sysPrinter!=null&&sysPrinter.botMess7Text!=null&&sysPrinter.botMess7Text.length()>0) {
                prln.add(centerStringFooter(sysPrinter.botMess7Text));
            }
            if(sysPrinter!=null&&sysPrinter.botMess8Text!=null&&sysPrinter.botMess8Text.length()>0) {
                prln.add(centerStringFooter(sysPrinter.botMess8Text));
            }
            if(sysPrinter!=null&&sysPrinter.botMess9Text!=null&&sysPrinter.botMess9Text.length()>0) {
                prln.add(centerStringFooter(sysPrinter.botMess9Text));
            }

            // Blank lines pad the end of the rendered image before the closing tags.
            prln.add(getEmptyLine());
            prln.add(getEmptyLine());
            prln.add(getEmptyLine());
            prln.add(getEmptyLine());
            prln.add(getEmptyLine());
            prln.add(getEmptyLine());
            prln.add(getEmptyLine());
            prln.add(getEmptyLine());
            prln.add("</body></html>");

        } catch (Exception e) {
            // Returning an empty string rather than a partial receipt; callers get either a
            // complete document or nothing.
            Log.e(TAG, "Receipt could not be built", e);
            return "";
        }

        // Joins the fragments in the order they were added.
        for(int i = 0; i<prln.size(); i++) {
            result += prln.get(i);
        }

        return result;
    }
    /**
     * Uses the last tender whose vendor tag matches, parsing its response into Root; every
     * tender's vendor must be non-null, and with no match the method returns an empty string. Type
     * 0 produces the merchant copy with a signature line and debit wording, while any other type
     * produces the customer copy. Unlike getHtmlPrint, nothing here catches exceptions other than
     * the pre-auth check, so a missing field in the response propagates to the caller.
     */
    public String getCardHtmlPrint(Order order, int type) {
        List<OrderTender> tenders = order.orderTenders;
        String result = "";
        Root res = null;
        for(int i=0;i<tenders.size();i++){
            OrderTender ot = tenders.get(i);
            if(ot.vendor.equalsIgnoreCase("NCS")){
                res = JSON.parseObject(ot.response, Root.class);
            }
        }
        if(res==null){
            return result;
        }
        // A missing data object or response value throws inside the try, leaving preAuth false.
        boolean preAuth = false;
        try{
            preAuth = res.data.response.equalsIgnoreCase("PreAuth");
        }catch(Exception ex){

        }
        List<String> prln = new ArrayList<String>();

        // Separate CSS for the slip: here t2 sits at 200px and t3 at 300px, the reverse of the
        // receipt, and h2 through h5 get their own sizes.
        prln.add(("<html><head><style>h1 {color:black;}h2 {color:black;font-size:18px;font-stretch:ultra-condensed;font-weight:bold;}h3 {color:black;font-size:30px;font-weight:bold;}h4 {color:black;font-size:25px;font-stretch:ultra-condensed;font-weight:bold;}h5 {color:black;font-size:20px;font-stretch:ultra-condensed;font-weight:bold;transform: scaleY(1.3)}p {color:black;line-height:40%;font-size:20px}.f1 {font-size:25px}.f2 {font-size:22px}.fb {color:black;font-size:25px;font-weight:bold;}.fc {color:black;font-size:22px;font-weight:bold;font-stretch:ultra-condensed;}.fapp {color:black;font-size:35px;font-weight:bold;}.t1 {position:absolute;left:50px;}.t2 {position:absolute;left:200px;}.t3 {position:absolute;left:300px;}.center {text-align:center;}.right {text-align:right;}.shorter {line-height:20%;}.s20 {line-height:20%;}.s40 {line-height:40%;}.break {word-break:break-all;line-height:100%}</style><body>"));
        prln.add(centerString("h1",ePOSApplication.WBO_SITE_NAME));

        prln.add(getEmptyLine());
        prln.add(getEmptyLine());
        prln.add(tagString("p","TERMINAL ID: " + res.data.EcrId));
        prln.add(getUnderLine("h1", "-",""));
        // respDateTime must contain a space, since the first two pieces become the key and value;
        // without one, dts[1] throws.
        String[] dts = res.data.data.host.respDateTime.split(" ");
        prln.add(getKV(dts[0], dts[1]));
        prln.add(getEmptyLine());
        prln.add(tagString("p","MERCHANT #: 1234" ));
        prln.add(tagString("p",res.data.data.payment.cardType));
        prln.add(tagString("p",res.data.data.payment.cardAcquisition));
        prln.add(getEmptyLine());
        // EMV tag fields from the response are printed under the labels shown, without conversion.
        prln.add(tagString("p","AID: " + res.data.data.emv._4F));
        prln.add(tagString("p","ACCT #: " + res.data.data.payment.maskedPan));
        // Card group and response text are printed together in upper case as the large heading.
        prln.add(tagString("h3", "s40",(res.data.data.payment.cardGroup +" "+ res.data.response).toUpperCase()));
        // Pre-authorisations show PREAUTH in place of the transaction number.
        prln.add(tagString("h2","s40", "TRAN #:" + (preAuth?"PREAUTH":res.data.data.host.tranNo)+" REF #:"+res.data.data.host.referenceNumber));
        prln.add(rightString("p", "AUTH #" + res.data.data.host.approvalCode));
        prln.add(getEmptyLine());

        // The currency comes from the ISO code in the response and must resolve to a non-null
        // Currency, since its code and symbol are read below.
        Currency cy = CurrencyUtils.getCurrencyFromISO(res.data.data.emv._5F2A);
        if(preAuth) {
            prln.add(get3Line("AMOUNT", cy.getCode(),cy.getSymbol()+res.data.data.host.amount));
        }else{
            // Base and tip lines appear only when a base amount exists and differs, as text
            // ignoring case, from the total. Base "10.00" and total "12.00" print Base Amt, Tip
            // and AMOUNT, and because the test compares text, "10.00" against "10.0" would also
            // print them.
            if(res.data.data.host.baseAmount!=null&&!res.data.data.host.baseAmount.equalsIgnoreCase(res.data.data.host.totalAmount)) {
                prln.add(get3Line("Base Amt", cy.getCode(), cy.getSymbol() + res.data.data.host.baseAmount));
                prln.add(get3Line("Tip", cy.getCode(), cy.getSymbol() + res.data.data.host.tipAmount));
            }
            prln.add(get3Line("AMOUNT", cy.getCode(), cy.getSymbol() + res.data.data.host.totalAmount));
        }
        prln.add(centerString("p", "fapp", res.data.data.host.responseText));
        // The merchant copy gets a signature rule and the debit wording, and every other type gets
        // the thank-you lines.
        if(type==0){
            prln.add(getUnderLine("h1", "_","x"));
            prln.add(getEmptyLine());
            prln.add(centerString("p","PLEASE DEBIT MY ACCOUNT"));
        } else {
            prln.add(getEmptyLine());
            prln.add(centerString("p","THANK YOU"));
            prln.add(centerString("p","PLEASE RETAIN RECEIPT"));
        }

        prln.add(getEmptyLine());
        prln.add(tagString("p","TC: " + res.data.data.emv._9F26));
        prln.add(tagString("p","TVR: " + res.data.data.emv._95));
        prln.add(tagString("p","TSI: " + res.data.data.emv._9B));
        prln.add(getEmptyLine());
        // The copy label and trailing spacing are the only other difference between the two
        // copies.
        if(type==0){
            prln.add(centerString("h3","MERCHANT COPY"));
            prln.add("<p/>");
            prln.add("<br/>");
            prln.add("<br/>");
            prln.add("<br/>");
        } else {
            prln.add(centerString("h3","CUSTOMER COPY"));
            prln.add(centerString("p","RETAIN THIS COPY FOR"));
            prln.add(centerString("p","STATEMENT VERIFICATION"));
            prln.add("<p/>");
            prln.add("<br/>");
            prln.add("<br/>");
            prln.add("<br/>");
        }
        prln.add("</body></html>");

        // Joins the fragments in order into the final document.
        for(int i = 0; i<prln.size(); i++) {
            result += prln.get(i);
        }

        return result;
    }

    /**
     * Cuts text into consecutive pieces of size characters, the last one possibly shorter:
     * "abcdefg" with size 3 gives "abc", "def", "g", and an initial capacity of (7 + 2) / 3 = 3.
     * Empty text gives an empty list, and size must be positive, since 0 throws an
     * ArithmeticException in the capacity division.
     */
    public List<String> splitEqually(String text, int size) {
        // Give the list the right capacity to start with.
        List<String> ret = new ArrayList<String>((text.length() + size - 1) / size);

        for (int start = 0; start < text.length(); start += size) {
            ret.add(text.substring(start, Math.min(text.length(), start + size)));
        }
        return ret;
    }
}
