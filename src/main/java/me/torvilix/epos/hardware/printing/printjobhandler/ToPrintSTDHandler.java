package me.torvilix.epos.hardware.printing.printjobhandler;

import android.graphics.Bitmap;
import android.util.Log;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import me.torvilix.epos.ESCUtil;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.SystemPrinter;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.CloverPrint;
import me.torvilix.epos.hardware.CreditcardManager;
import me.torvilix.epos.hardware.clover.CloverUtils;
import me.torvilix.epos.hardware.clover.CreditCardService4CloverNative;
import me.torvilix.epos.hardware.printing.PrintMode;
import me.torvilix.epos.hardware.printing.ToPrint;
import me.torvilix.epos.utils.LogUtils;
import me.torvilix.epos.utils.SettingsUtils;
import android.graphics.BitmapFactory;
import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.izettle.html2bitmap.Html2Bitmap;
import com.izettle.html2bitmap.content.WebViewContent;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import me.torvilix.epos.ObjectUtils;
import me.torvilix.epos.R;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.area.Area;
import me.torvilix.epos.area.AreaConfig;
import me.torvilix.epos.area.AreaManager;
import me.torvilix.epos.connect.fiskaltrust.data.FtSaleResponse;
import me.torvilix.epos.connect.fiskaltrust.data.FtSignature;
import me.torvilix.epos.connect.fiskaly.data.tx.TxResponse;
import me.torvilix.epos.currency.SGPUtils;
import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderTax;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.OrderVoidLog;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.data.PriceLevelManager;
import me.torvilix.epos.esc.BytesUtil;
import me.torvilix.epos.hardware.printing.BarcodeMap;
import me.torvilix.epos.hardware.printing.PrintConfig;
import me.torvilix.epos.promotion.PromotionManager;
import me.torvilix.epos.service.db.IDType;
import me.torvilix.epos.service.db.SPIDUtils;
import me.torvilix.epos.ui.LocaleManager;
import me.torvilix.epos.utils.BitUtils;
import org.apache.commons.lang3.StringEscapeUtils;

public class ToPrintSTDHandler extends AbstractPrintHandler {
    public static boolean SKIP_PANSCH = true;
    public static byte[] logobyte = new byte[0];
    public static byte[] bottombyte = new byte[0];
    /**
     * For example "05/03/2024 14:07", day first unless USD switches it.
     */
    public static DateFormat DF = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    public static DateFormat DFW = new SimpleDateFormat("dd/MM/yy HH:mm");
    public static boolean PRINT_QUICK_VOID = false;
    public static boolean PRINT_VOID = false;
    public static int FIRST_AREA_PRINTER_ID = 48;
    public static int PRINTER_TYPE = 0;
    /**
     * No grouping separator, always two decimals; for example -3.5 gives "-3.50" and 1234.5 gives
     * "1234.50".
     */
    public static DecimalFormat EF = new DecimalFormat("###0.00;-###0.00");
    public static boolean ORDER_BY_COURSE = false;
    public static String[] SUMMARY_AT_BOTTOM_PORTS = new String[0];
    public static boolean SKIP_ZERO_ITEM = false;
    public static boolean PRINT_GRATUITY = false;
    public static boolean SKIP_ZERO_INVOICE = true;
    public static boolean PRINT_SPLIT_BOTTOM = false;
    public static boolean SPLIT_MULTIPLE_CHECK = true;

    /**
     * The trailing Z is a literal character. The formatter's time zone is set to UTC in the
     * constructor.
     */
    public DateFormat FDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    public boolean KVS = false;
    public boolean needKickDrawer = false;
    protected HashMap<Long, Double> combined = new HashMap<>();

    private final int PRICE_DIGIT = 11;
    String TAG = "PJMM";
    boolean PICTURE_MODE = false;

        SystemPrinter sysPrinter = null;

    private String encoding = "SHIFT_JIS";
    private int PRICE_POSITION = 400;
    private Comparator<Orderitem> cbycourse = null;
    public boolean RECALC_SPLIT = true;
    private String qrcode = "";
    private String qrcode2 = "";
    private String qrcode3 = "";
    private boolean FISKQR = true;
    private boolean NO_CONSOLIDATION = false;

    public ToPrintSTDHandler() {
        FDF.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    // Settings are loaded once, the first time a job is handled.
    private void loadSetting() {
        // Settings load only while sysPrinter is null. If the lookup fails or returns null, every
        // later job reloads them. getLPQ also assigns sysPrinter when it finds the receipt
        // printer.
        if (sysPrinter == null) {
            try {
                sysPrinter = (SystemPrinter) DAO.getInstance().getDao(SystemPrinter.class).queryForId(1);
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage());
            }
            // printer text encoding depends on the device and the currency in use
            if (ePOSApplication.is3288()) {
                encoding = "GB18030";
            } else if (ePOSApplication.currency.getCode().equalsIgnoreCase("JPY")) {
                encoding = "SHIFT_JIS";
            } else if (!ePOSApplication.isHK() && !ePOSApplication.currency.getCode().equalsIgnoreCase("HKD0")
                    && !ePOSApplication.currency.getCode().equalsIgnoreCase("HKD1")) {
                if (ePOSApplication.currency.getCode().equalsIgnoreCase("EUR")) {
                    encoding = "cp1252";
                } else if (ePOSApplication.currency.getCode().equalsIgnoreCase("GBP")) {
                    encoding = "cp1252";
                } else {
                    encoding = "Cp850";
                }
            } else {
                encoding = "Big5";
            }
            // USB or type 1 printers override the currency-based encoding with GBK and pin
            // PRINTER_TYPE to 1, so this must stay after the currency checks. Type 2 then switches
            // to utf8.
            if (PRINTER_TYPE == 1 || HardwareManager.USB) {
                PRINTER_TYPE = 1;
                encoding = "GBK";
            }
            if (PRINTER_TYPE == 2) {
                encoding = "utf8";
            }
            PICTURE_MODE = false;
            ORDER_BY_COURSE = SettingsUtils.getValue("WOORDERBYCOURSE", false);
            SUMMARY_AT_BOTTOM_PORTS = SettingsUtils.getString("WOSUMPORTS", "").split(",");
            SKIP_ZERO_ITEM = SettingsUtils.getValue("SKIPZEROITEM", true);
            PRINT_SPLIT_BOTTOM = SettingsUtils.getValue("PRINTSPLIT", false);
            SKIP_ZERO_INVOICE = SettingsUtils.getValue("SKIPZEROINVOICE", true);
            PRINT_GRATUITY = SettingsUtils.getValue("PRINTGRATUITY", false);
            SPLIT_MULTIPLE_CHECK = SettingsUtils.getValue("LPMULTICHECK", true);
            RECALC_SPLIT = SettingsUtils.getValue("LPRECALCSPLIT", true);
            try {
                // A non-numeric setting falls back to 48, the same as the default.
                FIRST_AREA_PRINTER_ID = Integer.parseInt(SettingsUtils.getString("PRINTERIDAREASTART", "48"));
            } catch (Exception e) {
                FIRST_AREA_PRINTER_ID = 48;
            }
            qrcode = SettingsUtils.getString("PRINTQR", "");
            qrcode2 = SettingsUtils.getString("PRINTQRSHOW", "");
            // DF and DFW are static, so switching to month-first dates here changes them for every
            // handler. They are only replaced for USD and never switched back.
            if (ePOSApplication.currency.getCode().equalsIgnoreCase("USD")) {
                DF = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                DFW = new SimpleDateFormat("MM/dd/yy HH:mm");
            }
            PRINT_QUICK_VOID = SettingsUtils.getValue("PRINTQVOID", false);
            PRINT_VOID = SettingsUtils.getValue("PRINTVOID", true);
            NO_CONSOLIDATION = !SettingsUtils.getValue("CONSOLIDATE", true);
            FISKQR = SettingsUtils.getValue("FISKQR", true);
        }
    }

    // Finds the first enabled printer whose name marks it as the receipt printer.
    private String getLPQ() {
        // Only printer ids 1 to 8 are scanned, and only enabled ones. The name is matched
        // case-insensitively.
        for (int i = 1; i <= 8; i++) {
            if (isPrinterEnabled("" + i)) {
                try {
                    SystemPrinter printer = (SystemPrinter) DAO.getInstance().getDao(SystemPrinter.class).queryForId(i);
                    if (printer != null && printer.Name.toUpperCase().contains("RECEIPT")) {
                        sysPrinter = printer;
                        return "LP" + i;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // When no enabled printer has RECEIPT in its name, output goes to LP1.
        return "LP1";
    }

    @Override
    public void handle(Object printObj) {
        try {
            loadSetting();
        } catch (Exception e) {
            Log.e(TAG, "load settinng error " + e.getMessage());
        }
        ToPrint toPrint = (ToPrint) printObj;
        Order order = toPrint.order;
        Log.e(TAG, "toprintstdhandler got  " + toPrint.mode);
        // Cleared on every job so a QR value from a previous order is not printed again.
        qrcode3 = "";

        if(toPrint.mode == PrintMode.PRINT_BOTH || toPrint.mode == PrintMode.PRINT_INVOICE){
            Log.e(TAG, "is clover" +  CloverUtils.isCLOVERPrinter());

            if (CloverUtils.isCLOVERPrinter() ) {
                // The Clover service is initialised on demand when no card service is current.
                if (CreditcardManager.getCM().currentCS == null) {
                    CreditCardService4CloverNative.getInstance().init(null);
                }
                String html = CloverPrint.getInstance().getHtmlPrint(order, ""+order.id);
                Log.e(TAG, "html is " + html);
                CreditCardService4CloverNative.getInstance().printHtml(html);

            }
            else{
                if(HardwareManager.BT){
                    Log.e("WEI","print58");
                    printOrder58(order);
                }
                else {
                    // The flag is reset before the main print and again before the extra copies,
                    // which are all printed as reprints.
                    needKickDrawer = false;
                    if (PICTURE_MODE) {
                        printOrderP(order);
                    } else if (toPrint.isGiftMode) {
                        printGift(order);
                    } else {
                        printOrderB(order, order.isReprint);
                    }

                    if (ePOSApplication.EXTRA_COPY > 0) {
                        needKickDrawer = false;
                        for (int g = 0; g < ePOSApplication.EXTRA_COPY; g++)
                            printOrderB(order, true);
                    }
                }
            }
        }

        if(toPrint.mode==PrintMode.PRINT_CALLNO){
            if(ePOSApplication.PRINT_CALL_NO_TICKET){
                printCallNO(order);
            }
            else{
                // Without a call-number ticket, the number is still obtained.
                getCallNO(order);
            }
        }
        // With PRINT_BOTH, the work order and voids print after the invoice.
        if(toPrint.mode==PrintMode.PRINT_BOTH || toPrint.mode==PrintMode.PRINT_WORK_ORDER){
            printWO(order, toPrint.orderitems);
            printVoids(order, toPrint.orderVoids);
        }
    }
    // Renders the order as HTML, turns it into a bitmap and sends it to the receipt printer.
    private void printOrderP(Order o){
        try {
            // Printer init comes first, then bold, a five-line feed and centring, so the bitmap
            // prints centred below the feed.
            List<byte[]> data = new ArrayList<>();
            data.add(ESCUtil.init_printer());
            data.add(ESCUtil.boldOn());
            data.add(ESCUtil.nextLine(5));
            data.add(ESCUtil.alignCenter());
            Bitmap bitmap = getBitmap(getHtmlPrint(o));
            bitmap = compressPic(bitmap);
            data.add(draw2PxPoint(bitmap));
            HardwareManager.getHM(ePOSApplication.context).writeSlowly(data, getLPQ());
        } catch (Exception e) {
        }

    }


    public String centerString(String inv){
        return centerString("h2",inv);
    }
    /**
     * Text is inserted as given inside the tag.
     */
    public String centerString(String tag, String inv){
        return "<"+tag+" class='center'>"+inv+"</"+tag+">";
    }
    public String normalString(String inv){
        return normalString("p",inv);
    }
    public String normalString(String tag, String inv){
        return "<"+tag+" class='left'>"+inv+"</"+tag+">";
    }
    /**
     * Three columns: description, quantity and price, with the price right-aligned.
     */
    public String getLine(String d, String qty, String price){

        return "<p><span class='f1 right'>" + d + "</span><span class='f1 t1'>" + qty + "</span><span class='f1 t2 right'>" + price + "</span></p>";
    }
    public String getLine(String d, String price){

        return "<p><span class='f1'>" + d + "</span><span class='f1 t2 right'>" + price + "</span></p>";
    }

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
                    combined.put(oi.itemID, oi.qty);
                } else {
                    combined.put(oi.itemID, oi.qty + ql);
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

    /**
     * A splitIndex below 0 prints every tender; 0 or more prints one split's tenders. When extra
     * is not empty, its lines are printed before the footer messages. isDup suppresses the drawer
     * kick.
     */
    protected void printOrderB(Order order, boolean isDup, List<String> extra, int splitIndex){
		// This returns before serviceRound is incremented, so a skipped zero-subtotal receipt does
		// not count as a print round.
		if(SKIP_ZERO_INVOICE && order.calcSubTotal() == 0) {
			return;
		}
		// The round is counted as soon as printing starts, even if building the receipt fails
		// later.
		order.serviceRound++;
        List<byte[]> tmpPrintJob = new ArrayList<>();
		try{
            setPrintStatus(order);
            combineItem(order);
			tmpPrintJob.add(ESCUtil.init_printer());
			if(ePOSApplication.currency.getCode().equalsIgnoreCase("EUR")){
			    tmpPrintJob.add(ESCUtil.SELECT_EURO_CODE);
            }else if(ePOSApplication.currency.getCode().equalsIgnoreCase("GBP")){
                tmpPrintJob.add(ESCUtil.SELECT_POUND_CODE);
            }
            tmpPrintJob.add(ESCUtil.boldOff());
			tmpPrintJob.add(ESCUtil.nextLine(5));
			// ESC p: drawer pulse, not on reprints and duplicates
			if(!order.isReprint && !ePOSApplication.hasFiscal && !isDup
					&& !ePOSApplication.isFiskalTrust && order.orderTotal != 0)
				tmpPrintJob.add("\u001bp\0dd".getBytes());

			tmpPrintJob.add(ESCUtil.alignCenter());

			// call number in double size
			if(ePOSApplication.PRINT_CALL_NO)
				try{
                    // GS ! 0x11 selects double width and height for the call number; the line
                    // after resets it with GS ! 0.
                    tmpPrintJob.add("\u001D!\u0011".getBytes());
					tmpPrintJob.add((getCallNO(order)+"\n").getBytes(encoding));
                    tmpPrintJob.add("\u001D!\0".getBytes());
				}catch(Exception e){
					e.printStackTrace();
				}
			// The logo is decoded once and cached in the static logobyte for all later receipts. A
			// logo wider than 500 is replaced by a text line, and that text is cached too. If
			// neither file exists, logobyte stays empty, so the files are checked again on every
			// print.
			if(logobyte.length == 0) {
				File file = new File("/sdcard/wbo/out/receiptlogo.jpg");
				File file2 = new File("/sdcard/wbo/out/f1receiptlogo.jpg");
				if(!file.exists()){
					if(file2.exists()){
						file=file2;
					}else{
						file = null;
					}
				}
					if(file != null && file.exists()) {
						Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
						if(bitmap == null){
							logobyte = new byte[0];
						}else if(bitmap.getWidth()>500){
							logobyte="Logo Too BIG\n".getBytes();
						}else
						{
							bitmap = compressPic(bitmap);
							logobyte = draw2PxPoint(bitmap);
							bitmap.recycle();
						}
					}
			}
			tmpPrintJob.add(logobyte);
			if(order.is_refund && order.getTotal()<0){
			    tmpPrintJob.add("\n\nREFUND\n".getBytes(encoding));
            }
			tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));

			tmpPrintJob.add(("\n").getBytes(encoding));
			tmpPrintJob.add(ESCUtil.alignCenter());
			if(sysPrinter != null && sysPrinter.topMess1Text != null && sysPrinter.topMess1Text.length() >0)
			tmpPrintJob.add((sysPrinter.topMess1Text +"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.topMess2Text != null && sysPrinter.topMess2Text.length() >0)
			tmpPrintJob.add((sysPrinter.topMess2Text +"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.topMess3Text != null && sysPrinter.topMess3Text.length() >0)
			tmpPrintJob.add((sysPrinter.topMess3Text +"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.topMess4Text != null && sysPrinter.topMess4Text.length() >0)
			tmpPrintJob.add((sysPrinter.topMess4Text +"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.topMess5Text != null && sysPrinter.topMess5Text.length() >0)
			tmpPrintJob.add((sysPrinter.topMess5Text +"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.topMess6Text != null && sysPrinter.topMess6Text.length() >0)
			tmpPrintJob.add((sysPrinter.topMess6Text +"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.topMess7Text != null && sysPrinter.topMess7Text.length() >0)
			tmpPrintJob.add((sysPrinter.topMess7Text +"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.topMess8Text != null && sysPrinter.topMess8Text.length() >0)
			tmpPrintJob.add((sysPrinter.topMess8Text +"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.topMess9Text!= null && sysPrinter.topMess9Text.length() >0)
			tmpPrintJob.add((sysPrinter.topMess9Text +"\n").getBytes(encoding));
			tmpPrintJob.add(ESCUtil.alignCenter());
            if(order.tabName!= null && order.tabName.length()>0){
                tmpPrintJob.add(ESCUtil.fontSizeSetBig(4));
                tmpPrintJob.add(("Tab: "+order.tabName+"\n").getBytes(encoding));
                tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
            }
			if(order.tableName!= null && order.tableName.length()>0 && PrintConfig.PRINT_TABLE_NUMBER) {
				tmpPrintJob.add(ESCUtil.fontSizeSetBig(4));
				tmpPrintJob.add((LocaleManager.getLocaleString(R.string.msg_table)+": " + order.tableName + "\n").getBytes(encoding));
				tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
			}
			tmpPrintJob.add(("Store:"+ePOSApplication.WBO_SITE_NAME+" "+ePOSApplication.WBO_STORE_NUMBER+" Station:"+ePOSApplication.termID+"\n").getBytes());
			if(order.closeTime !=null)
				tmpPrintJob.add((" Date:"+DF.format(order.closeTime)+"\n").getBytes(encoding));
			else
				tmpPrintJob.add((" Date:"+DF.format(new Date())+"\n").getBytes(encoding));
			if((order.tableName != null || order.tabName != null ) && PrintConfig.PRINT_GUEST_NUMBER){
				tmpPrintJob.add((" Guests: "+order.guests+"\n").getBytes(encoding));
			}
			if(PrintConfig.PRINT_CHECK_NUMBER){
			tmpPrintJob.add((" Check:"+order.getID()+"\n").getBytes());
			}
			if(PrintConfig.PRINT_USER_NAME) {
				tmpPrintJob.add((" Server:" + ePOSApplication.employee.FirstName + " " + (ePOSApplication.employee.LastName == null ? "" : ePOSApplication.employee.LastName) + "\n").getBytes(encoding));
			}
			tmpPrintJob.add(ESCUtil.alignLeft());
				tmpPrintJob.add(ESCUtil.underlineWithTwoDotWidthOn());
			tmpPrintJob.add(ESCUtil.underlineOff());
			tmpPrintJob.add(ESCUtil.boldOn());
			tmpPrintJob.add(ESCUtil.fontSizeSetBig(3));
			tmpPrintJob.add(ESCUtil.boldOff());
			tmpPrintJob.add(StringUtil.leftAdjust("-",21,"-").getBytes());
			tmpPrintJob.add(ESCUtil.nextLine(1));
			tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
			List<Orderitem>orderitems = order.orderitems;
			// An orderType 11 order with no items prints a single notice in place of item lines.
			if(order.orderType == 11 && orderitems.size()==0){
				tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
				tmpPrintJob.add(ESCUtil.alignCenter());
				tmpPrintJob.add(("Item(s) Voided!"+"\n").getBytes(encoding));
				tmpPrintJob.add(ESCUtil.alignLeft());
			}
			for (int i = 0; i < orderitems.size(); i++) {
				Orderitem orderitem = orderitems.get(i);
				PLU plu = DataSource.getItem(orderitem.itemID);
				// A zero-total item is dropped only when SKIP_ZERO_ITEM is set, its PLU exists, it
				// has no subitems and it is not part of a promotion set.
				if(plu!=null && orderitem.linetotal == 0 && SKIP_ZERO_ITEM && orderitem.getSubitem().size()==0 && !BitUtils.getBit(orderitem.status, Orderitem.PROMOTION_SET))
					continue;
				// Items with modifierLevel above 0 are never printed as top-level lines.
				if(orderitem.modifierLevel>0)
					continue;

				// For HKD, zero-priced items are always dropped, regardless of SKIP_ZERO_ITEM.
				if(ePOSApplication.currency.getCode().equalsIgnoreCase("HKD") && orderitem.price==0){
					continue;
				}
                double qty = orderitem.qty;
				// The first line of a combinable item prints the quantity stored in combined for
				// its itemID, then stores -1.0 there. Every later line with the same itemID takes
				// the else branch and is skipped, so the merged quantity is printed once. This
				// relies on combineItem having filled the map at the start of the method.
				if(this.isCombinable(orderitem)) {
                    Double x = combined.get(orderitem.itemID);
                    if (x > 0) {
                            qty = x;
                            combined.put(orderitem.itemID, -1.0);
                    }else
                        continue;
                }

				tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
				tmpPrintJob.add(ESCUtil.alignLeft());
				if(orderitem.modifierLevel== 0)
				tmpPrintJob.add(getQty(qty).getBytes());


				// Column layout, given as absolute positions to setCusorPosition: 56 for item
				// text, 90 and 92 for subitem detail, 360 for item prices, 220 for totals.
				tmpPrintJob.add(BytesUtil.setCusorPosition(56));

				// When language is 0 or there is no PLU, the item name is printed; otherwise
				// plu.barCode is printed in the name column. Text is padded to 28 characters.
				tmpPrintJob.add((StringUtil.leftAdjust((order.language==0||plu==null?orderitem.name:plu.barCode),28)).getBytes(Charset.forName(encoding)));
				// PRICE_POSITION is set only here and inside the subitem loop, always to 360. The
				// total lines use PRICE_POSITION-140, which is 220.
				PRICE_POSITION = 360;
				if(PromotionManager.getInstance().HAVE_PROMOTION){
					// When promotions are on and retail printing is off, a promotion main item
					// prints getItemTotal() instead of price times quantity.
					if(!PromotionManager.getInstance().PRINT_PROMOTION_RETAIL && orderitem.checkStatus(Orderitem.PROMOTION_MAIN)){
						tmpPrintJob.add(BytesUtil.setCusorPosition(PRICE_POSITION));
						tmpPrintJob.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(orderitem.getItemTotal()),PRICE_DIGIT)+"\n").getBytes(encoding));
					}else{
						tmpPrintJob.add(BytesUtil.setCusorPosition(PRICE_POSITION));
						// qty may be the merged quantity, so the price covers all combined lines.
						// For example, 2.50 x 3 prints 7.50.
						tmpPrintJob.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(orderitem.price * qty),PRICE_DIGIT)+"\n").getBytes(encoding));
					}
				}else{
					tmpPrintJob.add(BytesUtil.setCusorPosition(PRICE_POSITION));
					tmpPrintJob.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(((orderitem.price * qty))),PRICE_DIGIT)+"\n").getBytes(encoding));
				}
				List<Orderitem>subitem = orderitem.getSubitem();
				// The weight is taken from the parent before the subitem loop, so the weight line
				// describes the parent item.
				double weight = orderitem.weight;
				for(int j = 0; j< subitem.size(); j++){
					Orderitem orderitem2 = subitem.get(j);
					// plu is reassigned for each subitem and set back to the parent's PLU after
					// this loop, before the weight price and barcode lines.
					plu = DataSource.getItem(orderitem2.itemID);
					double p = orderitem2.price;
					double itemT = orderitem2.qty * p;
					if(!(itemT==0 && SKIP_ZERO_ITEM)){

						// The subitem quantity is printed as an int, so 1.5 prints as 1.
						tmpPrintJob.add(("    "+StringUtil.rightAdjust(""+(int)orderitem2.qty,3)+ " "
								+ (StringUtil.leftAdjust((order.language==0||plu==null?orderitem2.name:plu.barCode),28))).getBytes(Charset.forName(encoding)));
						if(PromotionManager.getInstance().HAVE_PROMOTION){
							// Promotion set components print without a price when retail printing
							// is off. The line ends with a bare newline instead.
							if(!PromotionManager.getInstance().PRINT_PROMOTION_RETAIL && orderitem2.checkStatus(Orderitem.PROMOTION_SET)){
								itemT = 0;
							}
						}
						if(itemT!=0) {
							PRICE_POSITION = 360;
							tmpPrintJob.add(BytesUtil.setCusorPosition(360));
							tmpPrintJob.add((StringUtil.rightAdjust((ePOSApplication.currency.getDF()).format(itemT), PRICE_DIGIT) + "\n").getBytes(encoding));
						}else
							tmpPrintJob.add("\n".getBytes(encoding));


					}
					// The subitem barcode line sits outside the zero-item check, so it prints even
					// when the subitem line itself was skipped. A BarcodeMap entry takes priority;
					// otherwise the text before the first ':' is used, and any exception falls
					// back to the full barCode.
					if(plu != null && plu.barCode != null && !ePOSApplication.currency.getCode().equalsIgnoreCase("HKD")) {
						tmpPrintJob.add(BytesUtil.setCusorPosition(92));
						try{
							if(BarcodeMap.pluMap.containsKey(plu.id))
								tmpPrintJob.add((BarcodeMap.pluMap.get(plu.id)+"\n").getBytes(encoding));
							else
								tmpPrintJob.add((plu.barCode.split(":")[0]+"\n").getBytes(encoding));
						}catch(Exception e){
							tmpPrintJob.add((plu.barCode + "\n").getBytes(encoding));
						}
					}
					Log.e("PCPC", "discamt > " + orderitem.name + " " + orderitem.discAmount);
					if(orderitem2.discAmount!=0){
						tmpPrintJob.add(BytesUtil.setCusorPosition(90));
						tmpPrintJob.add(orderitem2.discName.getBytes(encoding));
						tmpPrintJob.add(BytesUtil.setCusorPosition(PRICE_POSITION));
						tmpPrintJob.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(orderitem2.discAmount),PRICE_DIGIT)+"\n").getBytes(encoding));
					}
					String subRemark = orderitem2.remark;
					if(subRemark != null && subRemark.length() >0 ){
						tmpPrintJob.add(BytesUtil.setCusorPosition(92));
						tmpPrintJob.add((subRemark+"\n").getBytes(encoding));
					}
				}

				plu = DataSource.getItem(orderitem.itemID);
				if(weight > 0){
					tmpPrintJob.add(BytesUtil.setCusorPosition(56));
					// For example, a weight of 0.5 prints "( 0.5kg x 12.00)", where the price
					// comes from PriceLevelManager for plu.
					tmpPrintJob.add(("( "+weight+"kg x "+ePOSApplication.currency.getDF().format(PriceLevelManager.getInstance().getPrice(plu))+")\n").getBytes(encoding));
				}

				// Promotion main items never get a barcode line.
				if(PromotionManager.getInstance().HAVE_PROMOTION && orderitem.checkStatus(Orderitem.PROMOTION_MAIN)) {
					System.out.println("skip bar code");
				}else if(plu != null && plu.barCode != null && !ePOSApplication.currency.getCode().equalsIgnoreCase("HKD")) {
					tmpPrintJob.add(BytesUtil.setCusorPosition(56));
					try{
						if(BarcodeMap.pluMap.containsKey(plu.id))
							tmpPrintJob.add((BarcodeMap.pluMap.get(plu.id)+"\n").getBytes(encoding));
						else
							tmpPrintJob.add((plu.barCode.split(":")[0]+"\n").getBytes(encoding));
					}catch(Exception e){
						tmpPrintJob.add((plu.barCode + "\n").getBytes(encoding));
					}
				}

				if(orderitem.discAmount!=0){
					tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
					tmpPrintJob.add(ESCUtil.alignLeft());
					tmpPrintJob.add(BytesUtil.setCusorPosition(56));
					tmpPrintJob.add(orderitem.discName.getBytes(encoding));
					tmpPrintJob.add(BytesUtil.setCusorPosition(PRICE_POSITION));
					tmpPrintJob.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(orderitem.discAmount),PRICE_DIGIT)+"\n").getBytes(encoding));
				}


				String remark = orderitem.remark;
				if(remark != null && remark.length() >0 ){
					tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
					tmpPrintJob.add(ESCUtil.alignLeft());
					tmpPrintJob.add(BytesUtil.setCusorPosition(56));
					tmpPrintJob.add((orderitem.remark+"\n").getBytes(encoding));
				}
				handleExchangeAndRefund(orderitem, tmpPrintJob, false);
			}
			tmpPrintJob.add(ESCUtil.fontSizeSetBig(3));
			tmpPrintJob.add(StringUtil.centerAdjust("-",21,"-").getBytes());
			tmpPrintJob.add(ESCUtil.boldOn());
			tmpPrintJob.add(ESCUtil.nextLine(1));
			tmpPrintJob.add(ESCUtil.fontSizeSetBig(3));
			// For JPY, the subtotal line is labelled "Total".
			if(ePOSApplication.currency.getCode().equalsIgnoreCase("JPY")) {
				tmpPrintJob.add(StringUtil.leftAdjust("Total: ", 12).getBytes());
			}else
				tmpPrintJob.add(StringUtil.leftAdjust("Sub Total: ", 12).getBytes());

			tmpPrintJob.add(BytesUtil.setCusorPosition(PRICE_POSITION-140));
			tmpPrintJob.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(order.calcSubTotal()),PRICE_DIGIT)+"\n").getBytes());

			List<OrderFinancial> orderFinancials = order.orderFinancials;
			for (int i = 0; i < orderFinancials.size(); i++) {
				OrderFinancial orderFinancial = orderFinancials.get(i);
				tmpPrintJob.add(("\u001D!\0").getBytes());
				if(orderFinancial.name.length() <=10){
					tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
					tmpPrintJob.add((orderFinancial.name+": ").getBytes(encoding));
				}else{
					tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
					tmpPrintJob.add((orderFinancial.name+" : ").getBytes(encoding));
				}
				tmpPrintJob.add(ESCUtil.fontSizeSetBig(3));
					tmpPrintJob.add(BytesUtil.setCusorPosition(PRICE_POSITION-140));
				tmpPrintJob.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(orderFinancial.calcTotal(order)),PRICE_DIGIT)+"\n").getBytes());
				if(orderFinancial.sn != null && orderFinancial.sn.length() >0){
					tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
					tmpPrintJob.add((orderFinancial.sn+"\n").getBytes());
				}
			}
			List<OrderTax> ordertaxs = order.ordertaxs;
			double totaltax = 0;
			for(int i =0;i<ordertaxs.size();i++){
				OrderTax ordertax = ordertaxs.get(i);
				totaltax+=ordertax.getCalcTotal();
			}

			// Total Tax appears only when the summed tax is positive.
			if(totaltax > 0) {
					tmpPrintJob.add(ESCUtil.fontSizeSetBig(2));
					tmpPrintJob.add("\u001D!\0".getBytes());
					tmpPrintJob.add(StringUtil.leftAdjust("Total Tax: ", 30).getBytes(encoding));
					tmpPrintJob.add(ESCUtil.fontSizeSetBig(3));
					tmpPrintJob.add(BytesUtil.setCusorPosition(PRICE_POSITION-140));
					tmpPrintJob.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(totaltax),PRICE_DIGIT)+"\n").getBytes());
			}



			// The Total line appears only when there are financial lines; otherwise Sub Total is
			// the last amount printed.
			if(order.orderFinancials.size()!=0){
				tmpPrintJob.add("\u001D!\u0011".getBytes());
				tmpPrintJob.add(StringUtil.leftAdjust("Total: ", 12).getBytes(encoding));
				tmpPrintJob.add(BytesUtil.setCusorPosition(PRICE_POSITION-140));
				tmpPrintJob.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(order.calcTotal()),PRICE_DIGIT)+"\n").getBytes());
				tmpPrintJob.add("\u001D!\0".getBytes(encoding));
				tmpPrintJob.add(("\n").getBytes());
			}

			double splitT = 0.0d;
			// With splitIndex 0 or more, only that tender is printed, plus the next one when its
			// total is not positive. splitIndex must be below orderTenders.size(). splitT collects
			// the printed tender totals for the VAT-by-split section.
			if(splitIndex >= 0) {


				tmpPrintJob.add(ESCUtil.fontSizeSetBig(3));
				tmpPrintJob.add(ESCUtil.alignCenter());
				tmpPrintJob.add(("*** Split " + (splitIndex + 1) + " ***\n").getBytes());
				tmpPrintJob.add(ESCUtil.alignLeft());
				OrderTender orderTender = order.orderTenders.get(splitIndex);
				printTender(orderTender, tmpPrintJob, isDup);
				splitT+=orderTender.total;
				// a following non-positive tender is printed with this split
				int s = splitIndex + 1;
				if(s <= order.orderTenders.size() -1 ){
					orderTender = order.orderTenders.get(s);
					if(orderTender.total <= 0){
						printTender(orderTender, tmpPrintJob, isDup);
						splitT+=orderTender.total;
					}
				}

			}else { //for non split
				for (int i = 0; i < order.orderTenders.size(); i++) {
					if(order.getStatusBit(Order.STATUS_SPLIT_PAY)){
						tmpPrintJob.add(ESCUtil.alignCenter());
						tmpPrintJob.add(("\u001D!\0").getBytes());
						tmpPrintJob.add(("\n").getBytes());
						tmpPrintJob.add(("*** Split " + (i+1) + " ***\n").getBytes());
						tmpPrintJob.add(ESCUtil.alignLeft());
					}
					OrderTender orderTender = order.orderTenders.get(i);
					// A CRYPTO tender's response is kept in qrcode3; with several such tenders,
					// the last one wins.
					if(orderTender.vendor.equalsIgnoreCase("CRYPTO")) {
						qrcode3 = orderTender.response;
					}
					printTender(orderTender, tmpPrintJob, isDup);
				}
			}

			// The small threshold keeps floating-point leftovers from printing a zero balance.
			if(order.calcBalance() >0.00001){
				tmpPrintJob.add(("\n").getBytes());
				tmpPrintJob.add("\u001D!\u0011".getBytes());
				tmpPrintJob.add(StringUtil.leftAdjust("Balance: ", 12).getBytes(encoding));
				tmpPrintJob.add(BytesUtil.setCusorPosition(PRICE_POSITION-140));
				tmpPrintJob.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(order.calcBalance()),PRICE_DIGIT)+"\n").getBytes());
				tmpPrintJob.add("\u001D!\0".getBytes(encoding));
				tmpPrintJob.add(("\n").getBytes());
			}
			tmpPrintJob.add(("\n").getBytes());
				if (!order.isClosed && PRINT_GRATUITY)
					printGratuity(tmpPrintJob, order.calcBalance());

			if(ePOSApplication.currency.getCode().equalsIgnoreCase("SGD")) {
				if(DataSource.GST  != null && DataSource.GST.Rate != null && DataSource.GST.Rate.doubleValue() > 0) {
					tmpPrintJob.add(("\n").getBytes());
					tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
					tmpPrintJob.add((DataSource.GST.Name+"("+ DataSource.GST.Rate.intValue()+"%) Included").getBytes());
					tmpPrintJob.add(ESCUtil.fontSizeSetBig(3));
					tmpPrintJob.add(BytesUtil.setCusorPosition(PRICE_POSITION - 140));
					tmpPrintJob.add((StringUtil.rightAdjust("" + SGPUtils.getTaxString(order, DataSource.GST), PRICE_DIGIT) + "\n").getBytes());
					tmpPrintJob.add(("\n").getBytes());
				}
			}
			if(ePOSApplication.currency.getCode().equalsIgnoreCase("CAD")) {
				tmpPrintJob.add("\u001D!\u0010".getBytes());
				tmpPrintJob.add(ESCUtil.alignLeft());
				tmpPrintJob.add(ESCUtil.boldOn());
				double gst=0;
				if (DataSource.GST != null) {
					// The CAD VAT total is divided between GST and QST in proportion to their
					// rates. With rates 5 and 9.975 and a VAT total of 14.98, gst is about 5.00
					// and qst is about 9.98.
					gst = BeeScale.getValue((order.getVATTotal() * DataSource.GST.Rate.doubleValue()) / ((DataSource.QST == null ? 0 : DataSource.QST.Rate.doubleValue())+DataSource.GST.Rate.doubleValue()));
				}
				double qst=0;
				if (DataSource.QST != null) {
					qst = BeeScale.getValue((order.getVATTotal() * DataSource.QST.Rate.doubleValue()) / (DataSource.QST.Rate.doubleValue()+(DataSource.GST == null ? 0 : DataSource.GST.Rate.doubleValue())));
				}
				tmpPrintJob.add(("GST TAX :  " + StringUtil.rightAdjust(EF.format(gst), 9) + "\n").getBytes());
				tmpPrintJob.add(("QST TAX :  " + StringUtil.rightAdjust(EF.format(qst), 9) + "\n").getBytes());
				tmpPrintJob.add(("\n").getBytes());
				tmpPrintJob.add(ESCUtil.boldOff());
			}

			// Errors in the guest split section are logged and the rest of the receipt is still
			// printed.
			try{
				if(!order.isClosed && PRINT_SPLIT_BOTTOM && order.splitinput>0){
					tmpPrintJob.add(("\n").getBytes());
					tmpPrintJob.add(("\n").getBytes());
					tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
					tmpPrintJob.add(ESCUtil.alignLeft());
					tmpPrintJob.add(("Split by : "+order.splitinput+" guest(s)\n").getBytes());
					tmpPrintJob.add(("\n").getBytes());
					int guest = order.splitinput;
					// Each guest gets the amount rounded to two places, and the last guest absorbs
					// the difference. For example, 100.00 split 3 ways prints 33.33, 33.33, 33.34.
					double each = BeeScale.getValue(order.getSplitAmt()/order.splitinput,2);
					double dTotal = 0;
					for(int i =1;i<=guest;i++){
						tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
						// last guest takes the rounding remainder
						if(i==guest)
							each = BeeScale.getValue(order.getSplitAmt()-dTotal,2);
						else
							dTotal+=each;
						tmpPrintJob.add(("Guest "+i+" : "+ StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(each),9)+"\n").getBytes());
					}
					tmpPrintJob.add(("\n").getBytes());
				}
				// The guest-count split is printed only when no explicit splitinput was given and
				// this is not a single-split receipt. The guest count must be greater than 1.
				if((!order.isClosed) && PRINT_SPLIT_BOTTOM && (order.guests >1 && splitIndex < 0 && order.splitinput==0)){
					tmpPrintJob.add(("\n").getBytes());
					tmpPrintJob.add(("\n").getBytes());
					tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
					tmpPrintJob.add(ESCUtil.alignLeft());
					tmpPrintJob.add(("Split by : "+order.guests+" guest(s)\n").getBytes());
					tmpPrintJob.add(("\n").getBytes());
					int guest = order.guests.intValue();
					// RECALC_SPLIT divides the outstanding balance; otherwise the full order total
					// is divided among the guests.
					double balance = RECALC_SPLIT?order.calcBalance():order.calcTotal();
					double each = BeeScale.getValue(balance/order.guests.intValue(),2);
					double dTotal = 0;
					for(int i =1;i<=guest;i++){
						tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
						if(i==guest)
							each = BeeScale.getValue(balance-dTotal,2);
						else
							dTotal+=each;
						tmpPrintJob.add(("Guest "+i+" : "+ StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(each),9)+"\n").getBytes());
					}
					tmpPrintJob.add(("\n").getBytes());
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			if(ePOSApplication.PRINT_VAT_ON_BILL){
				if(ePOSApplication.currency.getCode().equalsIgnoreCase("JPY")){
					tmpPrintJob.add("\u001D!\0".getBytes());
					tmpPrintJob.add(ESCUtil.alignLeft());
					tmpPrintJob.add(("Incl. Tax "+(int)ePOSApplication.vat+"% :").getBytes());
					tmpPrintJob.add(BytesUtil.setCusorPosition(PRICE_POSITION-140));
					tmpPrintJob.add(("\u001D!\u0010").getBytes());
					// The included tax is taken out of a tax-inclusive total. For example, 1100 at
					// 10% gives 1100*10/110 = 100.
					tmpPrintJob.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(BeeScale.getValue(order.calcTotal()*ePOSApplication.vat/(100+ePOSApplication.vat))),PRICE_DIGIT) + "\n").getBytes());
				}else {
					double vatable = order.getVatable();
					double netTotal = order.getNetTotal();
					double vatTotal = order.getVATTotal();
					tmpPrintJob.add(("\u001D!\u0010").getBytes());
					tmpPrintJob.add(ESCUtil.alignLeft());
					tmpPrintJob.add(ESCUtil.boldOn());
					if (splitIndex >= 0) {

						tmpPrintJob.add(("*** VAT By Splits ***\n").getBytes());
						double total = order.getTotal(false);
						// On a split receipt, VAT figures are scaled by this split's share of the
						// order total. For example, splitT 40 of total 100 gives k = 0.4, so
						// vatable 100 prints as 40.00.
						double k = (splitT / total);
						vatable = BeeScale.getValue(vatable * k);
						netTotal = BeeScale.getValue(netTotal * k);
						vatTotal = BeeScale.getValue(vatTotal * k);
					}
					if (ePOSApplication.currency.getCode().equalsIgnoreCase("EUR")) {
					tmpPrintJob.add(("Total       :" + StringUtil.rightAdjust(EF.format(vatable), 7) + "\n").getBytes());
					}else
						tmpPrintJob.add(("Vatable Amt :" + StringUtil.rightAdjust(EF.format(vatable), 7) + "\n").getBytes());

					tmpPrintJob.add(("Net Total   :" + StringUtil.rightAdjust(EF.format(netTotal), 7) + "\n").getBytes());
					tmpPrintJob.add(("Vat/Tax     :" + StringUtil.rightAdjust(EF.format(vatTotal), 7) + "\n").getBytes());
					tmpPrintJob.add(("\n").getBytes());
					tmpPrintJob.add(ESCUtil.boldOff());
				}
			}

			Log.e("VOIDVOID",PRINT_QUICK_VOID+" "+order.voids.size());

			if((PRINT_QUICK_VOID && order.getVoidCount(true) > 0) ||
					(PRINT_VOID && order.getVoidCount(false) > 0 )  ){
				tmpPrintJob.add(ESCUtil.alignCenter());
				tmpPrintJob.add(("*** VOIDS ***\n").getBytes());
				tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
				List<OrderVoidLog> voids = order.voids;
				Log.e("VOIDVOID","total void "+order.voids.size());
				tmpPrintJob.add(ESCUtil.alignLeft());
				for(int i =0;i<voids.size();i++){
					try{
						OrderVoidLog log = voids.get(i);
						Log.e("VOIDVOID",log.voidType+" "+log.name);
						// Void logs with voidType 0 are printed only when PRINT_QUICK_VOID is set.
						if(log.voidType!=0 || PRINT_QUICK_VOID){
							tmpPrintJob.add((log.voidReason+"\n").getBytes());
							tmpPrintJob.add(("Void By:"+log.voidByName+" "+DF.format(log.voidTime)+"\n").getBytes());
							tmpPrintJob.add((log.name + " x "+(int)log.qty+" "+ePOSApplication.currency.getDF().format(log.linetotal)+ "\n").getBytes());
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
			tmpPrintJob.add("\u001D!\0".getBytes());
			tmpPrintJob.add(ESCUtil.alignCenter());
            if(extra != null && extra.size() > 0) {
                tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
                tmpPrintJob.add(ESCUtil.nextLine(1));
                tmpPrintJob.add(ESCUtil.alignLeft());
                for (int i = 0; i < extra.size(); i++) {
                    tmpPrintJob.add((extra.get(i) + "\n").getBytes());
                }

                tmpPrintJob.add(ESCUtil.nextLine(1));
            }
            tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
            tmpPrintJob.add(ESCUtil.nextLine(1));
			tmpPrintJob.add(ESCUtil.alignCenter());
			tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
			if(sysPrinter != null &&  sysPrinter.botMess1Text != null && sysPrinter.botMess1Text.length() >0)
			tmpPrintJob.add((sysPrinter.botMess1Text+"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.botMess2Text != null && sysPrinter.botMess2Text.length() >0)
			tmpPrintJob.add((sysPrinter.botMess2Text+"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.botMess3Text != null && sysPrinter.botMess3Text.length() >0)
			tmpPrintJob.add((sysPrinter.botMess3Text+"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.botMess4Text != null && sysPrinter.botMess4Text.length() >0)
			tmpPrintJob.add((sysPrinter.botMess4Text+"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.botMess5Text != null && sysPrinter.botMess5Text.length() >0)
			tmpPrintJob.add((sysPrinter.botMess5Text+"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.botMess6Text != null && sysPrinter.botMess6Text.length() >0)
			tmpPrintJob.add((sysPrinter.botMess6Text+"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.botMess7Text != null && sysPrinter.botMess7Text.length() >0)
			tmpPrintJob.add((sysPrinter.botMess7Text+"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.botMess8Text != null && sysPrinter.botMess8Text.length() >0)
			tmpPrintJob.add((sysPrinter.botMess8Text+"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.botMess9Text != null && sysPrinter.botMess9Text.length() >0)
			tmpPrintJob.add((sysPrinter.botMess9Text+"\n").getBytes(encoding));
			printFiskaly(order, tmpPrintJob);
			printFiskalTrust(order, tmpPrintJob);
			printQRCode(qrcode, qrcode2,  tmpPrintJob);
		}catch(Exception ex){
			Log.e(TAG, "print order b error " + ex.getMessage());
		}
		HardwareManager.getHM(ePOSApplication.context).writeSlowly(tmpPrintJob, this.getLPQ());
		// The drawer is kicked only on a first print, not a duplicate or reprint, and only without
		// a fiscal device and when needKickDrawer is set. It is also skipped under FiskalTrust and
		// when orderTotal is zero.
		if(!order.isReprint && !ePOSApplication.hasFiscal && !isDup && needKickDrawer){
			if(!ePOSApplication.isFiskalTrust  && order.orderTotal != 0){
				HardwareManager.getHM(ePOSApplication.context).kickDrawer();
			}
		}
	}

	/**
	 * Returns a size x size bitmap with one pixel per matrix cell, or null if zxing cannot encode
	 * the content.
	 */
	public Bitmap getQRCode(String content, int size) {
		QRCodeWriter writer = new QRCodeWriter();
		try {
			BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, size, size);
			Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
			for(int x=0;x<size;x++) {
				for(int y=0;y<size;y++) {
					// black for set modules, white otherwise
					bmp.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
				}
			}
			return bmp;
		} catch(WriterException e) {
			return null;
		}
	}

	/**
	 * Prints the title at the current cursor position. The value is cut into 28-character pieces,
	 * and each piece goes at column PRICE_POSITION-120 followed by a newline. An empty value
	 * produces no pieces, so no newline follows the title.
	 */
	private void printLine(String title, String val, List<byte[]> cmds) {
		cmds.add(title.getBytes());
		List<String> qr = splitEqually(val, 28);
		for(int i=0;i<qr.size();i++) {
			String v = qr.get(i);
			cmds.add(BytesUtil.setCusorPosition(PRICE_POSITION-120));
			cmds.add((v+"\n").getBytes());
		}
	}

	/**
	 * Capacity is the ceiling of length/size. For example, 60 chars with size 28 gives 3 pieces of
	 * 28, 28 and 4 chars. Empty text returns an empty list. Size must be positive.
	 */
	public List<String> splitEqually(String text, int size) {
	    List<String> ret = new ArrayList<String>((text.length() + size - 1) / size);

	    for (int start = 0; start < text.length(); start += size) {
	        ret.add(text.substring(start, Math.min(text.length(), start + size)));
	    }
	    return ret;
	}

	/**
	 * Does nothing unless fiskaly is active. Any exception appends the failure text after whatever
	 * this method already added, so partial output can come before it.
	 */
	private void printFiskaly(Order o, List<byte[]> cmds) {
		if(!ePOSApplication.isFiskaly)
			return;
		
		try {
			TxResponse r = JSON.parseObject(o.response, TxResponse.class);
			if(r!=null) {
				Log.e("FISKALY", "signature is "+o.response);
				// FISKQR chooses between a QR block and the labelled text lines.
				if(FISKQR) {
					cmds.add(ESCUtil.alignCenter());
					cmds.add("\n".getBytes());
					cmds.add(("TSS:"+r.getTss_id()+"\n").getBytes());
					cmds.add(("CLIENT:"+r.getClient_id()+"\n").getBytes());
					cmds.add("\n".getBytes());
					
					Bitmap bmp = getQRCode(r.getQr_code_data(), 350);
					bmp = compressPic(bmp);
					byte[] data = draw2PxPoint(bmp);
					bmp.recycle();
					cmds.add(data);
					cmds.add("\n".getBytes());
					cmds.add("\n".getBytes());
					cmds.add("\n".getBytes());
				} else {
					cmds.add(ESCUtil.alignLeft());
					cmds.add("\n\n".getBytes());
					printLine("TSE-Signatur", ""+r.getSignature().getValue(), cmds);
					printLine("TSE-Transaktion", ""+r.getNumber(), cmds);
					// The times are seconds; multiplying by 1000L gives the milliseconds Date
					// expects, in long arithmetic. For example, 90 s becomes 90000 ms.
					printLine("TSE-Start", FDF.format(new Date(r.getTime_start()*1000L)), cmds);
					printLine("TSE-Stop", FDF.format(new Date(r.getTime_end()*1000L)), cmds);
					printLine("TSE-Seriennummer", ""+r.getTss_serial_number(), cmds);
					printLine("TSE-Zeitformat", "unixTime", cmds);
					printLine("TSE-Hashalgorithmus", r.getSignature().getAlgorithm(), cmds);
					printLine("PublicKey", r.getSignature().getPublic_key(),cmds);
					printLine("ClientID", r.getClient_id(),cmds);
					printLine("TSE-Erstbestellung", "BLEEP", cmds);
				}
			} else {
				cmds.add(ESCUtil.alignCenter());
				cmds.add("\n\n".getBytes());
				cmds.add("Fiscal upload failed!!\n\n".getBytes());
				cmds.add("Please Contact Manager!\n\n".getBytes());
			
			}
		} catch(Exception e) {
			try {
				cmds.add(ESCUtil.alignCenter());
				cmds.add("\n\n".getBytes());
				cmds.add("Fiscal data upload failed!\n\n".getBytes());
				cmds.add("Please contact manager!\n\n".getBytes());				
			} catch(Exception ee) {
				
			}
		}
	}

	/**
	 * Unlike printFiskaly, this leaves centre alignment on after success and prints the raw
	 * response when it fails.
	 */
	private void printFiskalyOLD(Order o, List<byte[]> cmds) {
		if(!ePOSApplication.isFiskaly)
			return;
		try {
			TxResponse r = JSON.parseObject(o.response, TxResponse.class);

			if(r!=null) {
				cmds.add(ESCUtil.alignLeft());
				cmds.add("\n\n".getBytes());
				printLine("TSE-Signatur", ""+r.getSignature().getValue(), cmds);
				printLine("TSE-Transaktion", ""+r.getNumber(), cmds);
				printLine("TSE-Start", FDF.format(new Date(r.getTime_start()*1000L)), cmds);
				printLine("TSE-Stop", FDF.format(new Date(r.getTime_end()*1000L)), cmds);
				printLine("TSE-Seriennummer", ""+r.getTss_serial_number(), cmds);
				printLine("TSE-Zeitformat", "unixTime", cmds);
				printLine("TSE-Hashalgorithmus", r.getSignature().getAlgorithm(), cmds);
				printLine("PublicKey", r.getSignature().getPublic_key(),cmds);
				printLine("ClientID", r.getClient_id(),cmds);
				printLine("TSE-Erstbestellung", "BLEEP", cmds);
				cmds.add(ESCUtil.alignCenter());
			} else {
				cmds.add(ESCUtil.alignCenter());
				cmds.add("\n\n".getBytes());
				cmds.add("Fiscal upload failed!!\n\n".getBytes());
				cmds.add("Please Contact Manager!\n\n".getBytes());
			
			}
		} catch(Exception e) {
			try {
				cmds.add(ESCUtil.alignCenter());
				cmds.add("\n\n".getBytes());
				cmds.add("Fiscal date upload failed!\n\n".getBytes());
				cmds.add((o.response+"\n").getBytes());
				cmds.add("Please contact manager!\n\n".getBytes());				
			} catch(Exception ee) {
				ee.printStackTrace();
			}
		}
	}

	/**
	 * The first entry of ftSignatures is required; if it is missing, the failure text is printed
	 * through the catch. The second entry is optional.
	 */
	private void printFiskalTrust(Order o, List<byte[]> cmds) {
		if(!ePOSApplication.isFiskalTrust)
			return;
		try {
			Log.e("FTRUST", "before parese "+o.response);
			FtSaleResponse r = JSON.parseObject(o.response, FtSaleResponse.class);

			if(r!=null) {
				FtSignature ft0;
				FtSignature ft1;
				ft0 = r.ftSignatures.get(0);
				if(r.ftSignatures.size()>=2) {
					ft1 = r.ftSignatures.get(1);
				} else {
					ft1 = null;
				}				
				cmds.add(("\n\n"+ft0.caption+"\n").getBytes());
				cmds.add(ESCUtil.init_printer());

				Bitmap blogo = BitmapFactory.decodeResource(ePOSApplication.context.getResources(), R.drawable.blank);
				logobyte = draw2PxPoint(blogo);
				blogo.recycle();
			    
				// The list stores this array reference, so reassigning logobyte below does not
				// change what was already queued.
				cmds.add(logobyte);
				cmds.add(logobyte);
				logobyte = new byte[0];
				
				Bitmap bmp = getQRCode(ft0.data, 400);
				bmp = compressPic(bmp);
				
			    logobyte = draw2PxPoint(bmp);
				bmp.recycle();				
				
				cmds.add(ESCUtil.alignCenter());
				cmds.add(logobyte);
				
			    logobyte = new byte[0];
			    
			    // Resets the printer after the raster image and before the left-aligned text
			    // lines.
			    cmds.add(ESCUtil.init_printer());
				cmds.add(ESCUtil.alignLeft());
				cmds.add("\n\n".getBytes());
				if(ft1!=null)
					printLine(ft1.caption, ""+ft1.data, cmds);
				printLine("CB Identi.", ""+r.ftCashBoxIdentification, cmds);
				printLine("Receipt Number", ""+r.ftReceiptIdentification, cmds);
				printLine("Date", ""+r.ftReceiptMoment, cmds);
				
			} else {
				cmds.add(ESCUtil.alignCenter());
				cmds.add("\n\n".getBytes());
				cmds.add("Failed to obtain fiscal signature\n\n".getBytes());
			
			}
		} catch(Exception e) {
			try {
				Log.e("Ftrust", "error parse "+e.getMessage());
				cmds.add(ESCUtil.alignCenter());
				cmds.add("\n\n".getBytes());
				cmds.add("Failed to obtain fiscal signature\n\n".getBytes());
			} catch(Exception ee) {
				Log.e("FTRUST", "std error "+ee.toString());
			}
		}
	}

	/**
	 * Produces the same output as printFiskalTrust; only the log text differs.
	 */
	private void printFiskalTrustIT(Order o, List<byte[]> cmds) {
		if(!ePOSApplication.isFiskalTrust)
			return;
		try {
			Log.e("FTRUST", "before parese pj "+o.response);
			FtSaleResponse r = JSON.parseObject(o.response, FtSaleResponse.class);

			if(r!=null) {
				FtSignature ft0;
				FtSignature ft1;
				ft0 = r.ftSignatures.get(0);
				if(r.ftSignatures.size()>=2) {
					ft1 = r.ftSignatures.get(1);
				} else {
					ft1 = null;
				}				
				cmds.add(("\n\n"+ft0.caption+"\n").getBytes());
				cmds.add(ESCUtil.init_printer());

				Bitmap blogo = BitmapFactory.decodeResource(ePOSApplication.context.getResources(), R.drawable.blank);
				logobyte = draw2PxPoint(blogo);
				blogo.recycle();
			    
				cmds.add(logobyte);
				cmds.add(logobyte);
				
				Bitmap bmp = getQRCode(ft0.data, 400);
				bmp = compressPic(bmp);
				
			    logobyte = draw2PxPoint(bmp);
				bmp.recycle();				
				
				cmds.add(ESCUtil.alignCenter());
				cmds.add(logobyte);
				
			    logobyte = new byte[0];
			    
			    cmds.add(ESCUtil.init_printer());
				cmds.add(ESCUtil.alignLeft());
				cmds.add("\n\n".getBytes());
				if(ft1!=null)
					printLine(ft1.caption, ""+ft1.data, cmds);
				printLine("CB Identi.", ""+r.ftCashBoxIdentification, cmds);
				printLine("Receipt Number", ""+r.ftReceiptIdentification, cmds);
				printLine("Date", ""+r.ftReceiptMoment, cmds);
				
			} else {
				cmds.add(ESCUtil.alignCenter());
				cmds.add("\n\n".getBytes());
				cmds.add("Failed to obtain fiscal signature\n\n".getBytes());
			
			}
		} catch(Exception e) {
			try {
				Log.e("Ftrust", "error parse "+e.getMessage());
				cmds.add(ESCUtil.alignCenter());
				cmds.add("\n\n".getBytes());
				cmds.add("Failed to obtain fiscal signature\n\n".getBytes());
			} catch(Exception ee) {
				Log.e("FTRUST", "std error "+ee.toString());
			}
		}
	}

	/**
	 * needKickDrawer is only ever set to true here, so it accumulates across tenders. A failed
	 * media lookup sets it back to false. Drawer kicks are never requested when isFiskaly is true.
	 */
	private void printTender(OrderTender tender, List<byte[]> cmds, boolean isFiskaly) {
		try {
			try {
				Media m = DataSource.getMedia(tender.payID);
				if(m!=null && !isFiskaly) {
					if(m.OpenDrawer !=null && m.OpenDrawer){
						needKickDrawer = true;
					}
				}
			} catch(Exception e) {
				needKickDrawer = false;
			}
			cmds.add(ESCUtil.fontSizeSetBig(3));
			
			int peu  = (int)tender.name.getBytes()[0];

			
			// The name is padded to 12 chars in the configured encoding. The amount is
			// right-adjusted to 11 chars at PRICE_POSITION-140.
			cmds.add(StringUtil.leftAdjust(tender.name+": ",12).getBytes(encoding));
			cmds.add(BytesUtil.setCusorPosition(PRICE_POSITION-140));
			cmds.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(tender.total),PRICE_DIGIT)+"\n").getBytes());
			
			String accountnum = "";
			if(ePOSApplication.CARD_VENDOR.contains("PAX")) {
				// PAX: print each space-separated part of the card data on its own line
				if(tender.sn!=null && !tender.sn.isEmpty()) {
					String [] Sn = tender.sn.split(" ");
					for(String sn : Sn) {
						cmds.add((sn+"\n").getBytes());
					}
				}
			} else if(tender.sn!=null && tender.sn.length()>0) {
				String accountinf = tender.sn;
				// The marker must come after position 0. The number starts 7 chars after it,
				// skipping "PANSCH" plus one separator, and runs to the next comma. For example,
				// "A;PANSCH=1234,B" gives "1234".
				int index = accountinf.indexOf("PANSCH");
				if(index>0) {
					try {
						accountnum = accountinf.substring(index+7).split(",")[0];
						String prefix = accountinf.substring(0, index);
					} catch (Exception e) {
					}
				}
				String [] Sn = tender.sn.split(";");
				// When a PAN is found, only the first ';' segment and the PAN are printed.
				// Otherwise every segment gets its own line.
				if(!accountnum.isEmpty()) {
					cmds.add((Sn[0] +"\n").getBytes());
					cmds.add(("PAN:"+accountnum +"\n").getBytes());
				} else {
					for(String sn : Sn) {
						cmds.add((sn+"\n").getBytes());
					}							
				}
			}
			
			
			// Values at or below 1e-7, including zero and negatives, print no EURO line.
			if (tender.value!=null && tender.value > 0.0000001) {
				cmds.add((StringUtil.rightAdjust("EURO:"+EF.format(tender.value),16)+"\n").getBytes());
			}

			if(tender.vendor.equalsIgnoreCase("FORTRESS")) {
				cmds.add("FanCash Bal.:".getBytes(encoding));
				cmds.add(BytesUtil.setCusorPosition(PRICE_POSITION-140));
				cmds.add((StringUtil.rightAdjust(tender.response,11)+"\n").getBytes());
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

    protected void printGift(Order o){
        if(SKIP_ZERO_INVOICE && o.calcSubTotal() == 0) return;
        o.serviceRound++;
        List<byte[]> toPrint = new ArrayList<byte[]>();
        try {
            setPrintStatus(o);
            combineItem(o);
            toPrint.add(ESCUtil.init_printer());
            if (ePOSApplication.currency.getCode().equalsIgnoreCase("EUR")) {
                toPrint.add(ESCUtil.SELECT_EURO_CODE);
            } else if (ePOSApplication.currency.getCode().equalsIgnoreCase("GBP")) {
                toPrint.add(ESCUtil.SELECT_POUND_CODE);
            }
            toPrint.add(ESCUtil.boldOff());
            toPrint.add(ESCUtil.nextLine(5));

            // ESC p: cash drawer pulse
            toPrint.add(new byte[]{0x1b, 0x70, 0x00, (byte) (100 + 0), (byte) (100 + 0)});

            toPrint.add(ESCUtil.alignCenter());
            if(logobyte.length == 0) {
                File file = new File("/sdcard/wbo/out/receiptlogo.jpg");
                if (!file.exists()) {
                    file = new File("/sdcard/wbo/out/f1receiptlogo.jpg");
                }
                if(!file.exists()){
                    file = null;
                }
                if (file != null && file.exists()) {
                    Bitmap logobmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (logobmp == null) {
                        logobyte = new byte[0];
                    } else if (logobmp.getWidth() > 500) {
                        logobyte = ("Logo Too BIG\n").getBytes();
                    } else {
                        logobyte = draw2PxPoint(compressPic(logobmp));
                    }
                }

            }
            toPrint.add(logobyte);
            toPrint.add("\n".getBytes(encoding));
            toPrint.add(ESCUtil.alignCenter());
            toPrint.add(new byte[]{0x1d, 0x21, 0x11});
            toPrint.add(("GIFT RECEIPT\n").getBytes());
            toPrint.add(ESCUtil.fontSizeSetBig(1));
            toPrint.add("\n".getBytes(encoding));
            toPrint.add(ESCUtil.alignCenter());

            if (sysPrinter != null && sysPrinter.topMess1Text != null && sysPrinter.topMess1Text.length() > 0) {
                toPrint.add((sysPrinter.topMess1Text + "\n").getBytes(encoding));
            }
            if (sysPrinter != null && sysPrinter.topMess2Text != null && sysPrinter.topMess2Text.length() > 0) {
                toPrint.add((sysPrinter.topMess2Text + "\n").getBytes(encoding));
            }
            if (sysPrinter != null && sysPrinter.topMess3Text != null && sysPrinter.topMess3Text.length() > 0) {
                toPrint.add((sysPrinter.topMess3Text + "\n").getBytes(encoding));
            }
            if (sysPrinter != null && sysPrinter.topMess4Text != null && sysPrinter.topMess4Text.length() > 0) {
                toPrint.add((sysPrinter.topMess4Text + "\n").getBytes(encoding));
            }
            if (sysPrinter != null && sysPrinter.topMess5Text != null && sysPrinter.topMess5Text.length() > 0) {
                toPrint.add((sysPrinter.topMess5Text + "\n").getBytes(encoding));
            }
            if (sysPrinter != null && sysPrinter.topMess6Text != null && sysPrinter.topMess6Text.length() > 0) {
                toPrint.add((sysPrinter.topMess6Text + "\n").getBytes(encoding));
            }
            if (sysPrinter != null && sysPrinter.topMess7Text != null && sysPrinter.topMess7Text.length() > 0) {
                toPrint.add((sysPrinter.topMess7Text + "\n").getBytes(encoding));
            }
            if (sysPrinter != null && sysPrinter.topMess8Text != null && sysPrinter.topMess8Text.length() > 0) {
                toPrint.add((sysPrinter.topMess8Text + "\n").getBytes(encoding));
            }
            if (sysPrinter != null && sysPrinter.topMess9Text != null && sysPrinter.topMess9Text.length() > 0) {
                toPrint.add((sysPrinter.topMess9Text + "\n").getBytes(encoding));
            }

            toPrint.add(ESCUtil.alignCenter());
            if (o.tabName != null && o.tabName.length() > 0) {
                toPrint.add(ESCUtil.fontSizeSetBig(4));
                toPrint.add(("Tab: " + o.tabName+"\n").getBytes(encoding));
                toPrint.add(ESCUtil.fontSizeSetBig(1));
            }
            if (o.tableName != null && o.tableName.length() > 0 && PrintConfig.PRINT_TABLE_NUMBER) {
                toPrint.add(ESCUtil.fontSizeSetBig(4));
                toPrint.add((LocaleManager.getLocaleString(R.string.msg_table) + ": " + o.tableName + "\n").getBytes(encoding));
                toPrint.add(ESCUtil.fontSizeSetBig(1));
            }


            toPrint.add(("Store:" + ePOSApplication.WBO_SITE_NAME + " " + ePOSApplication.WBO_STORE_NUMBER + " Station:" + ePOSApplication.termID + "\n").getBytes());
            if (o.closeTime != null) {
                toPrint.add((" Date:" + DF.format(o.closeTime) + "\n").getBytes(encoding));
            } else {
                toPrint.add((" Date:" + DF.format(new Date()) + "\n").getBytes(encoding));
            }
            if ((o.tableName != null || o.tabName != null) && PrintConfig.PRINT_GUEST_NUMBER) {
                toPrint.add((" Guests: " + o.guests + "\n").getBytes(encoding));
            }
            if (PrintConfig.PRINT_CHECK_NUMBER) {
                toPrint.add((" Check:" + o.getID() + "\n").getBytes());
            }
            if (PrintConfig.PRINT_USER_NAME) {
                toPrint.add((" Server:" + ePOSApplication.employee.FirstName + " " + (ePOSApplication.employee.LastName == null ? "" : ePOSApplication.employee.LastName) + "\n").getBytes(encoding));
            }

            toPrint.add(ESCUtil.alignLeft());

            toPrint.add(ESCUtil.underlineWithTwoDotWidthOn());
            toPrint.add(ESCUtil.underlineOff());
            toPrint.add(ESCUtil.boldOn());
            toPrint.add(ESCUtil.fontSizeSetBig(3));
            toPrint.add(ESCUtil.boldOff());
            toPrint.add(StringUtil.leftAdjust("-", 21, "-").getBytes());
            toPrint.add(ESCUtil.nextLine(1));
            toPrint.add(ESCUtil.fontSizeSetBig(1));
            List<Orderitem> printLines = o.orderitems;
            for (int i = 0; i < printLines.size(); i++) {
                Orderitem oi = printLines.get(i);

                if (!ePOSApplication.KIOSK_MODE && oi.modifierLevel > 0) {
                    continue;
                }
                if (ePOSApplication.currency.getCode().equalsIgnoreCase("HKD") && oi.price.doubleValue() == 0.0) {
                    continue;

                }
                PLU tempPlu = null;
                double tempQty = oi.qty;
                if (isCombinable(oi)){
                    tempQty = this.combined.get(oi.itemID);
                    if(tempQty > 0){
                        this.combined.put(oi.itemID,-1.0);
                    }else{
                        continue;
                    }
                }

                toPrint.add(ESCUtil.fontSizeSetBig(1));
                toPrint.add(ESCUtil.alignLeft());
                if (oi.modifierLevel == 0L) {
                    toPrint.add(getQty(tempQty).getBytes());
                }
                toPrint.add(BytesUtil.setCusorPosition(56));
                tempPlu = DataSource.getItem(oi.itemID);
                toPrint.add(((o.language == 0 || tempPlu == null ? oi.name : tempPlu.barCode) + "\n").getBytes(Charset.forName(encoding)));

                PRICE_POSITION = 36 * 10;


                List<Orderitem> subitems = oi.getSubitem();
                for (int x = 0; x < subitems.size(); x++) {
                    String name;
                    Orderitem s = subitems.get(x);
                    tempPlu = DataSource.getItem(s.itemID);
                    if((s.price.doubleValue() * s.qty != 0.0 || !SKIP_ZERO_ITEM)) {
                        name = o.language == 0 || tempPlu == null ? s.name : tempPlu.barCode;
                        toPrint.add(("    " + StringUtil.rightAdjust((int) s.qty + "", 3) + " " +
                                name).getBytes(Charset.forName(encoding)));

                        if (PromotionManager.getInstance().HAVE_PROMOTION && !PromotionManager.getInstance().PRINT_PROMOTION_RETAIL) {
                            s.checkStatus(Orderitem.PROMOTION_SET);
                        }
                        toPrint.add("\n".getBytes(encoding));
                    }
                    if(tempPlu != null && tempPlu.barCode != null && !ePOSApplication.currency.getCode().equalsIgnoreCase("HKD")) {
                        toPrint.add(BytesUtil.setCusorPosition(92));
                        try {
                            if (BarcodeMap.pluMap.containsKey(tempPlu.id)) {
                                toPrint.add((BarcodeMap.pluMap.get(tempPlu.id) + "\n").getBytes(encoding));
                            } else {
                                toPrint.add((tempPlu.barCode.split(":")[0] + "\n").getBytes(encoding));
                            }
                        } catch (Exception e) {
                            toPrint.add((tempPlu.barCode + "\n").getBytes(encoding));
                        }
                    }
                    if (s.remark != null && s.remark.length() > 0) {
                        toPrint.add(BytesUtil.setCusorPosition(92));
                        toPrint.add((s.remark + "\n").getBytes(encoding));
                    }
                }
                tempPlu = DataSource.getItem(oi.itemID);
                if (PromotionManager.getInstance().HAVE_PROMOTION && oi.checkStatus(Orderitem.PROMOTION_MAIN)) {
                    System.out.println("skip bar code");
                } else {
                    if(tempPlu != null && tempPlu.barCode != null && !ePOSApplication.currency.getCode().equalsIgnoreCase("HKD")) {
                        toPrint.add(BytesUtil.setCusorPosition(56));
                        try {
                            if (BarcodeMap.pluMap.containsKey(tempPlu.id)) {
                                toPrint.add((BarcodeMap.pluMap.get(tempPlu.id) + "\n").getBytes(encoding));
                            } else {
                                toPrint.add(((tempPlu.barCode.split(":"))[0] + "\n").getBytes(encoding));
                            }
                        } catch (Exception e) {
                            toPrint.add((tempPlu.barCode + "\n").getBytes(encoding));
                        }
                    }
                }
                if (oi.remark != null && oi.remark.length() > 0) {
                    toPrint.add(ESCUtil.fontSizeSetBig(1));
                    toPrint.add(ESCUtil.alignLeft());

                    toPrint.add(BytesUtil.setCusorPosition(56));
                    toPrint.add((oi.remark + "\n").getBytes(encoding));
                }
            }


            toPrint.add(ESCUtil.fontSizeSetBig(3));
            toPrint.add(StringUtil.centerAdjust("-", 21, "-").getBytes());
            toPrint.add(ESCUtil.boldOn());
            toPrint.add(ESCUtil.nextLine(1));
            toPrint.add(ESCUtil.fontSizeSetBig(1));
            toPrint.add(ESCUtil.nextLine(1));
            toPrint.add(ESCUtil.alignCenter());
            toPrint.add(ESCUtil.fontSizeSetBig(1));
            if (sysPrinter != null && sysPrinter.botMess1Text != null && sysPrinter.botMess1Text.length() > 0) {
                toPrint.add((sysPrinter.botMess1Text + "\n").getBytes(encoding));
            }
            if (sysPrinter != null && sysPrinter.botMess2Text != null && sysPrinter.botMess2Text.length() > 0) {
                toPrint.add((sysPrinter.botMess2Text + "\n").getBytes(encoding));
            }
            if (sysPrinter != null && sysPrinter.botMess3Text != null && sysPrinter.botMess3Text.length() > 0) {
                toPrint.add((sysPrinter.botMess3Text + "\n").getBytes(encoding));
            }
            if (sysPrinter != null && sysPrinter.botMess4Text != null && sysPrinter.botMess4Text.length() > 0) {
                toPrint.add((sysPrinter.botMess4Text + "\n").getBytes(encoding));
            }
            if (sysPrinter != null && sysPrinter.botMess5Text != null && sysPrinter.botMess5Text.length() > 0) {
                toPrint.add((sysPrinter.botMess5Text + "\n").getBytes(encoding));
            }
            if (sysPrinter != null && sysPrinter.botMess6Text != null && sysPrinter.botMess6Text.length() > 0) {
                toPrint.add((sysPrinter.botMess6Text + "\n").getBytes(encoding));
            }

            if (sysPrinter != null && sysPrinter.botMess7Text != null && sysPrinter.botMess7Text.length() > 0) {
                toPrint.add((sysPrinter.botMess7Text + "\n").getBytes(encoding));
            }

            if (sysPrinter != null && sysPrinter.botMess8Text != null && sysPrinter.botMess8Text.length() > 0) {
                toPrint.add((sysPrinter.botMess8Text + "\n").getBytes(encoding));
            }
            if (sysPrinter != null && sysPrinter.botMess9Text != null && sysPrinter.botMess9Text.length() > 0) {
                toPrint.add((sysPrinter.botMess9Text + "\n").getBytes(encoding));
            }

            printQRCode(qrcode,qrcode2,toPrint);
            printALIBarcode(o.ALI_TX_ID,o.id+"123456",toPrint);
        } catch (Exception e) {
            Log.e(TAG, "error "+e.getMessage());

        }
        HardwareManager.getHM(ePOSApplication.context).writeSlowly(toPrint,getLPQ());
    }

    private void printALIBarcode(String aliTxID, String orderId,List<byte[]> toPrinter){
        if(aliTxID != null){
            int len = aliTxID.length();
            try {
                if (len>14) {
                    toPrinter.add("\n".getBytes());
                    toPrinter.add(ESCUtil.alignCenter());
                    Bitmap b = getQRCode(aliTxID,150);
                    b = compressPic(b);

                    byte[] draw = draw2PxPoint(b);
                    b.recycle();
                    toPrinter.add(draw);
                    toPrinter.add(("ALIPAY TX ID\n").getBytes());
                    toPrinter.add((aliTxID + "\n ").getBytes());
                    toPrinter.add("\n".getBytes());
                }else{
                    toPrinter.add("\n".getBytes());
                    toPrinter.add(ESCUtil.alignCenter());

                    toPrinter.add(new byte[]{0x1d, 0x21, 0x01});
                    toPrinter.add(("Call No.:"+aliTxID).getBytes());

                    toPrinter.add("\n".getBytes());
                }
            }catch(Exception e){

            }
        }

    }

    private void printGratuity(List<byte[]> toPrinter,double price){
        toPrinter.add("\u001d!\u0000".getBytes());
        toPrinter.add(("\nThank you for your visit. If you\n").getBytes());
        toPrinter.add(("enjoyed your service, please allow\n").getBytes());
        toPrinter.add(("us to suggest a tip for your server. \n\n").getBytes());
        printGratuityLine(toPrinter,"20% Gratuity = ",price*20/100);
        printGratuityLine(toPrinter,"18% Gratuity = ",price*18/100);
        printGratuityLine(toPrinter,"15% Gratuity = ",price*15/100);
        toPrinter.add(("\n").getBytes());
        printGratuityLine(toPrinter,"    Purchase = ",price);
        toPrinter.add(("\n").getBytes());
        printGratuityLine(toPrinter,"Gratuity :  ",0.0);
        toPrinter.add(("\n").getBytes());
        printGratuityLine(toPrinter,"Total    :  ",0.0);
        toPrinter.add(("\n").getBytes());
        toPrinter.add(("\n").getBytes());
        printGratuityLine(toPrinter,"Signature:  ",0.0);
        toPrinter.add(("\n").getBytes());
    }

    private void printGratuityLine(List<byte[]> toPrinter,String prefix,double value){
        try {
            toPrinter.add((prefix).getBytes());
            if(value != 0) {
                toPrinter.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(value), 15) + "\n").getBytes());
            }else{
                toPrinter.add((StringUtil.rightAdjust("_", 20, "_") + "\n").getBytes());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void handleExchangeAndRefund(Orderitem oi, List<byte[]> toPrint, boolean active){
        if(oi.serviceRound != 0) {
            // service rounds 2311..2320 are refund reasons, 2351..2360 exchange reasons
            if (oi.serviceRound >= 2311 && oi.serviceRound <= 2320) {
                toPrint.add(BytesUtil.setCusorPosition(56));
                toPrint.add(("Refund Reason :" + (oi.serviceRound - 2311 + 1) + "\n").getBytes());
                if (oi.void_by_id > 0) {
                    toPrint.add(BytesUtil.setCusorPosition(56));
                    toPrint.add(("Approved By :" + oi.void_by_name + "\n").getBytes());
                }
            }else if (oi.serviceRound >= 2351 && oi.serviceRound <= 2360) {
                toPrint.add(BytesUtil.setCusorPosition(56));
                toPrint.add(("Exchange Reason :" + (oi.serviceRound - 2351 + 1) + "\n").getBytes());
                if (oi.void_by_id > 0) {
                    toPrint.add(BytesUtil.setCusorPosition(56));
                    toPrint.add(("Approved By :" + oi.void_by_name + "\n").getBytes());
                }
            }

        }
    }

    private void printQRCodeFT(String qrcode,int onLeftGap,List<byte[]> toPrint){
        if(qrcode.length() > 0){
            toPrint.add(ESCUtil.alignCenter());
            toPrint.add("\n".getBytes());

            toPrint.add(BytesUtil.getPrintQRCode(qrcode, onLeftGap, 0));
            toPrint.add("\n".getBytes());
        }
    }

    private void printQRCode(String qrcode,String reference,List<byte[]> toPrint){
        if(qrcode.length() > 0){
            toPrint.add(ESCUtil.alignCenter());
            toPrint.add("\n".getBytes());

            toPrint.add(me.torvilix.epos.BytesUtil.getQrCodeCmd(qrcode));
            toPrint.add("\n".getBytes());
            if(reference.length() > 0) {
                toPrint.add("\n".getBytes());
                toPrint.add(ESCUtil.fontSizeSetBig(1));
                toPrint.add(ESCUtil.alignCenter());
                toPrint.add((reference + "\n").getBytes());
            }
        }
        printSNQR(toPrint);
    }

    private void printSNQR(List<byte[]> toPrint){
        if(qrcode3.length() > 0){
            toPrint.add(ESCUtil.alignCenter());
            toPrint.add("\n".getBytes());

            toPrint.add(me.torvilix.epos.BytesUtil.getQrCodeCmd(qrcode3));
            toPrint.add("\n".getBytes());
            toPrint.add("\n".getBytes());
            toPrint.add(ESCUtil.fontSizeSetBig(1));
            toPrint.add(ESCUtil.alignCenter());
            toPrint.add((qrcode3+"\n").getBytes());

        }
    }

    private void printOrder58(Order o){
        if(o.getStatusBit(Order.STATUS_SPLIT_PAY)){
            int total = o.orderTenders.size();
            if(total <= 1){
                this.printOrder58(o,-1);
            }else{
                for(int i = 0 ; i< total ; i++){
                    if(o.orderTenders.get(i).total >= 0)
                        this.printOrder58(o, i);
                }
            }

        }else{
            this.printOrder58(o,-1);
        }
    }

    private void printOrder58(Order order, int split) {

        if (SKIP_ZERO_INVOICE && order.calcSubTotal() == 0) return;
        List<byte[]> buff = new ArrayList<>();
        try {


            Log.e("", "58 mode " + PRINTER_TYPE + " " + this.encoding);
            setPrintStatus(order);

            combineItem(order);
            buff.add(ESCUtil.init_printer());

            if (PRINTER_TYPE == 1) {
                buff.add("".getBytes());
            } else if (PRINTER_TYPE == 2) {
                buff.add("".getBytes());
            }

            buff.add(ESCUtil.boldOn());

            buff.add(ESCUtil.nextLine(5));
            buff.add(ESCUtil.alignCenter());

            //print logo first
            File f = new File("/sdcard/wbo/out/receiptlogo.jpg");
            File f1 = new File("");
            if (f.exists() == false) {
                if (f1.exists())
                    f = f1;
                else
                    f = null;
            }
            PLU logoPLU = ePOSApplication.plu;

            if (f != null && f.exists()) {
                Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
                if (b == null) {
                    Log.e(TAG, "logo not decoded");
                } else if (b.getWidth() > 450) {
                    buff.add("Logo Too BIG\n".getBytes());
                } else {
                    buff.add(draw2PxPoint(compressPic(b)));
                }

            }

            buff.add("\n".getBytes(this.encoding));


            if (order.is_refund) {

                buff.add("REFUND\n".getBytes());
            }

            //print header
            buff.add(ESCUtil.fontSizeSetBig(1)/*big*/);


            buff.add(ESCUtil.alignCenter());

            if (sysPrinter != null) {
                if (sysPrinter.topMess1Text != null && sysPrinter.topMess1Text.length() > 0)
                    buff.add((sysPrinter.topMess1Text + "\n").getBytes());
            }

            if (sysPrinter != null) {
                if (sysPrinter.topMess2Text != null && sysPrinter.topMess2Text.length() > 0)
                    buff.add((sysPrinter.topMess2Text + "\n").getBytes());
            }


            if (sysPrinter != null) {
                if (sysPrinter.topMess3Text != null && sysPrinter.topMess3Text.length() > 0)
                    buff.add((sysPrinter.topMess3Text + "\n").getBytes());
            }

            if (sysPrinter != null) {
                if (sysPrinter.topMess4Text != null && sysPrinter.topMess4Text.length() > 0)
                    buff.add((sysPrinter.topMess4Text + "\n").getBytes());
            }

            if (sysPrinter != null) {
                if (sysPrinter.topMess5Text != null && sysPrinter.topMess5Text.length() > 0)
                    buff.add((sysPrinter.topMess5Text + "\n").getBytes());
            }

            if (sysPrinter != null) {
                if (sysPrinter.topMess6Text != null && sysPrinter.topMess6Text.length() > 0)
                    buff.add((sysPrinter.topMess6Text + "\n").getBytes());
            }

            if (sysPrinter != null) {
                if (sysPrinter.topMess7Text != null && sysPrinter.topMess7Text.length() > 0)
                    buff.add((sysPrinter.topMess7Text + "\n").getBytes());
            }

            if (sysPrinter != null) {
                if (sysPrinter.topMess8Text != null && sysPrinter.topMess8Text.length() > 0)
                    buff.add((sysPrinter.topMess8Text + "\n").getBytes());
            }

            if (sysPrinter != null && sysPrinter.topMess9Text != null) {
                if (sysPrinter.topMess9Text.length() > 0)
                    buff.add((sysPrinter.topMess9Text + "\n").getBytes());
            }


            buff.add(ESCUtil.alignCenter());


            String tabname = order.tabName;
            if (tabname != null && tabname.length() > 0) {
                buff.add(ESCUtil.fontSizeSetBig(4 /*4*/));
                buff.add(("Tab: " + order.tabName + "\n").getBytes());
                buff.add(ESCUtil.fontSizeSetBig(1));
            }

            String tablename = order.tableName;
            if (tablename != null && tablename.length() > 0) {
                buff.add(ESCUtil.fontSizeSetBig(4 /*4*/));
                buff.add((LocaleManager.getLocaleString(R.string.msg_table) + ": " + order.tableName + "\n").getBytes());
                buff.add(ESCUtil.fontSizeSetBig(1));
            }

            buff.add(("Store:" + ePOSApplication.WBO_SITE_NAME + " " + ePOSApplication.WBO_STORE_NUMBER + " Station:" + ePOSApplication.termID + "\n").getBytes());
            try {
                buff.add((" Date:" + DF.format(order.startTime) + "\n").getBytes());
            } catch (Exception x) {
                //date time

            }
            buff.add((" Check:" + order.getID() + "\n").getBytes());
            buff.add((" Server:" + ePOSApplication.employee.FirstName + " " + (ePOSApplication.employee.LastName == null ? "" : ePOSApplication.employee.LastName) + "\n").getBytes());



                    buff.add(ESCUtil.alignLeft());
                    buff.add(ESCUtil.boldOn());
                    buff.add(ESCUtil.fontSizeSetBig(3 /*3*/));
            buff.add(ESCUtil.boldOn());
            buff.add("\n".getBytes());
            buff.add(StringUtil.leftAdjust("-", 16, "-").getBytes());


            buff.add(ESCUtil.nextLine(1));
            buff.add(ESCUtil.fontSizeSetBig(1));

            List<Orderitem> items = order.orderitems;


            if (order.orderType == 11 && items.size() == 0) {
                buff.add(ESCUtil.fontSizeSetBig(1));

                buff.add(ESCUtil.alignCenter());
                String tmp = "Item(s) Voided!";
                buff.add((tmp + "\n").getBytes());

                buff.add(ESCUtil.alignLeft());
            }
            for (int i = 0; i < items.size(); i++) {

                Orderitem item = items.get(i);
                PLU plu = DataSource.getItem(item.itemID);
                if (plu != null && item.linetotal.doubleValue() == 0 && SKIP_ZERO_ITEM && item.getSubitem().size() == 0)
                    continue;
                if (item.modifierLevel > 0 && item.price.doubleValue() == 0 && SKIP_ZERO_ITEM && !BitUtils.getBit(item.status, Orderitem.PROMOTION_SET)) {
                    continue;
                }

                double qty = item.qty;
                if (isCombinable(item)) {
                    Double remained = combined.get(item.itemID);
                    if (remained > 0d)
                        qty = remained;
                    else
                        continue;//qty still > 0, print it, else continue
                    combined.put(item.itemID, -1d);
                }

                buff.add(ESCUtil.fontSizeSetBig(1));
                buff.add(ESCUtil.alignLeft());

                if (item.modifierLevel == 0)
                    buff.add(getQty(qty).getBytes());
                buff.add(BytesUtil.setCusorPosition(7 * 8));
                buff.add((item.name + "\n").getBytes(encoding));
                plu = DataSource.getItem(item.itemID);
                if (item.weight > 0d) {
                    buff.add(BytesUtil.setCusorPosition(7 * 8));
                    String tmp1 = "( " + item.weight + "" + ePOSApplication.currency.getDF().format(PriceLevelManager.getInstance().getPrice(plu)) + ")";
                    buff.add((tmp1 + "\n").getBytes(encoding));

                }

                PRICE_POSITION = 300;


                if (plu != null && plu.barCode != null) {

                    buff.add(BytesUtil.setCusorPosition(7 * 8));
                    try {
                        if (BarcodeMap.pluMap.containsKey(plu.id))
                            buff.add((BarcodeMap.pluMap.get(plu.id) + "\n").getBytes(encoding));
                        else
                            buff.add((plu.barCode.split(":")[0] + "\n").getBytes(encoding));
                    } catch (Exception x) {
                        buff.add((plu.barCode + "\n").getBytes(encoding));
                    }
                }

                buff.add(ESCUtil.alignRight());

                buff.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(item.price.doubleValue() * qty), 12) + "\n").getBytes());

                if (item.discAmount.doubleValue() != 0) {
                    buff.add(ESCUtil.fontSizeSetBig(1));
                    buff.add(ESCUtil.alignLeft());
                    buff.add(BytesUtil.setCusorPosition(7 * 8));
                    buff.add((item.discName).getBytes(this.encoding));
                    buff.add(BytesUtil.setCusorPosition(PRICE_POSITION - 20));
                    buff.add((StringUtil.rightAdjust("" + ePOSApplication.currency.getDF().format(item.discAmount), 8) + "\n").getBytes());

                }
        }

            buff.add(ESCUtil.alignLeft());
            buff.add(ESCUtil.fontSizeSetBig(3));
            buff.add(StringUtil.centerAdjust("-", 16, "-").getBytes());

            buff.add(ESCUtil.boldOn());
            buff.add(ESCUtil.nextLine(1));

                buff.add(ESCUtil.fontSizeSetBig(1));

            PRICE_POSITION = 300;
            if (ePOSApplication.currency.getCode().equalsIgnoreCase(""))
                buff.add(StringUtil.leftAdjust("Total: ", 12).getBytes());
            else
                buff.add(StringUtil.leftAdjust("Sub Total: ", 12).getBytes());

            buff.add(BytesUtil.setCusorPosition(PRICE_POSITION - 180));

            buff.add(ESCUtil.fontSizeSetBig(3));
            buff.add((StringUtil.rightAdjust("" + ePOSApplication.currency.getDF().format(order.calcSubTotal()), PRICE_DIGIT) + "\n").getBytes());
            List<OrderFinancial> fs = order.orderFinancials;

            for (int i = 0; i < fs.size(); i++) {
                OrderFinancial fin = fs.get(i);

                buff.add("".getBytes());

                if (fin.name.length() <= 10)
                    buff.add(StringUtil.leftAdjust(fin.name + ": ", 30).getBytes());
                else
                    buff.add(StringUtil.leftAdjust(fin.name + " : ", 30).getBytes());


                buff.add(ESCUtil.fontSizeSetBig(3));
                buff.add(BytesUtil.setCusorPosition(PRICE_POSITION - 180));
                buff.add((StringUtil.rightAdjust("" + ePOSApplication.currency.getDF().format(fin.calcTotal(order)), PRICE_DIGIT) + "\n").getBytes());
            }

            if (order.orderFinancials.size() != 0) {
                buff.add("".getBytes());

                buff.add(StringUtil.leftAdjust("Total: ", 12).getBytes());

                buff.add(BytesUtil.setCusorPosition(PRICE_POSITION - 180));
                buff.add((StringUtil.rightAdjust("" + ePOSApplication.currency.getDF().format(order.calcTotal()), PRICE_DIGIT) + "\n").getBytes());

                buff.add("".getBytes());
                buff.add("\n".getBytes());
            }

            double payamount = 0;

            if (split >= 0) {
                buff.add(ESCUtil.fontSizeSetBig(3));
                buff.add(ESCUtil.alignCenter());
                buff.add(("* Split " + (split + 1) + " *\n").getBytes());
                buff.add(ESCUtil.alignLeft());
                OrderTender t = order.orderTenders.get(split);
                printTender58(t, buff);
                payamount += t.total;

                if ((split + 1) <= order.orderTenders.size() - 1) {
                    t = order.orderTenders.get(split + 1);
                    if (t.total <= 0) {
                        printTender58(t, buff);
                        payamount += t.total;
                    }
                }

            } else {
                List<OrderTender> ts = order.orderTenders;
                for (int i = 0; i < ts.size(); i++) {
                    OrderTender t = ts.get(i);
                    if (t.vendor.equalsIgnoreCase("CRYPTO")) {
                        qrcode3 = t.response;

                    }
                    printTender58(t, buff);

                }

            }


            buff.add("\n".getBytes());


            if (ePOSApplication.currency.getCode().equalsIgnoreCase("") && DataSource.GST != null) {
                if (DataSource.GST.Rate != null && DataSource.GST.Rate.doubleValue() > 0) {

                    buff.add("\n".getBytes());

                    buff.add(ESCUtil.fontSizeSetBig(1));
                    buff.add((DataSource.GST.Name + "(" + DataSource.GST.Rate.intValue() + "%) Included").getBytes());

                    buff.add(ESCUtil.fontSizeSetBig(3));
                    buff.add(BytesUtil.setCusorPosition(PRICE_POSITION - 140));
                    buff.add((StringUtil.rightAdjust("" + SGPUtils.getTaxString(order, DataSource.GST), PRICE_DIGIT) + "\n").getBytes());
                    buff.add("\n".getBytes());
                }
            }

            if (ePOSApplication.currency.getCode().equalsIgnoreCase("")) {

                buff.add("".getBytes());
                buff.add(ESCUtil.alignLeft());
                buff.add(ESCUtil.boldOn());

                double gst = 0, qst = 0;
                if (DataSource.GST != null) {
                    gst = (BeeScale.getValue(order.getVATTotal() * DataSource.GST.Rate.doubleValue() / ((DataSource.QST == null ? 0 : DataSource.QST.Rate.doubleValue()) + DataSource.GST.Rate.doubleValue())));
                }
                if (DataSource.QST != null) {
                    qst = (BeeScale.getValue(order.getVATTotal() * DataSource.QST.Rate.doubleValue() / (DataSource.QST.Rate.doubleValue() + (DataSource.GST == null ? 0 : DataSource.GST.Rate.doubleValue()))));
                }
                String str3 = (StringUtil.rightAdjust(EF.format(gst), 9));
                String str4 = (StringUtil.rightAdjust(EF.format(qst), 9));

                buff.add(("" + str3 + "\n").getBytes());
                buff.add(("" + str4 + "\n").getBytes());
                buff.add("\n".getBytes());

                buff.add(ESCUtil.boldOff());
            }
            if (ePOSApplication.PRINT_VAT_ON_BILL) {

                if (ePOSApplication.currency.getCode().equalsIgnoreCase("")) {
                    buff.add("".getBytes());
                    buff.add(ESCUtil.alignLeft());
                    int vat = (int) ePOSApplication.vat;
                    buff.add(("" + vat + "% :" + ePOSApplication.currency.getDF().format(BeeScale.getValue(order.calcTotal() * ePOSApplication.vat / (ePOSApplication.vat + 100)))  + "\n").getBytes());
                } else {
                    double pVatableAmt = order.getVatable();
                    double pNetAmt = order.getNetTotal();
                    double pVAT = order.getVATTotal();


                    buff.add("".getBytes());
                    buff.add(ESCUtil.alignLeft());
                    buff.add(ESCUtil.boldOn());

                    if (split >= 0) {
                        buff.add("*** VAT By Splits ***\n".getBytes());
                        double r = payamount / order.getTotal(false);
                        pVatableAmt = BeeScale.getValue(pVatableAmt * r);
                        pNetAmt = BeeScale.getValue(pNetAmt * r);
                        pVAT = BeeScale.getValue(pVAT * r);

                    }
                    buff.add("".getBytes());
                    buff.add(ESCUtil.alignLeft());
                    buff.add(ESCUtil.boldOn());

                    if (ePOSApplication.currency.getCode().equalsIgnoreCase("")) {
                        String str1 = ("Total       :" + StringUtil.rightAdjust(EF.format(pVatableAmt), 7));
                        buff.add((str1 + "\n").getBytes());

                    } else {
                        String str1 = ("Vatable Amt :" + StringUtil.rightAdjust(EF.format(pVatableAmt), 7));
                        buff.add((str1 + "\n").getBytes());

                    }


                    String str2 = ("Net Total   :" + StringUtil.rightAdjust(EF.format(pNetAmt), 7));
                    String str3 = (StringUtil.rightAdjust(EF.format(pVAT), 7));


                    buff.add((str2 + "\n").getBytes());
                    buff.add(("" + str3 + "\n").getBytes());
                    buff.add("\n".getBytes());

                    buff.add(ESCUtil.boldOff());
                }
            }
            buff.add(ESCUtil.fontSizeSetBig(1));

            buff.add("".getBytes());
            buff.add(ESCUtil.alignCenter());


            buff.add(ESCUtil.fontSizeSetBig(1));




            buff.add(ESCUtil.nextLine(1));
            //footer

            buff.add(ESCUtil.alignCenter());
            buff.add(ESCUtil.fontSizeSetBig(1));

            if (sysPrinter != null) {
                if (sysPrinter.botMess1Text != null && sysPrinter.botMess1Text.length() > 0)
                    buff.add((sysPrinter.botMess1Text + "\n").getBytes());
            }

            if (sysPrinter != null) {
                if (sysPrinter.botMess2Text != null && sysPrinter.botMess2Text.length() > 0)
                    buff.add((sysPrinter.botMess2Text + "\n").getBytes());
            }


            if (sysPrinter != null) {
                if (sysPrinter.botMess3Text != null && sysPrinter.botMess3Text.length() > 0)
                    buff.add((sysPrinter.botMess3Text + "\n").getBytes());
            }

            if (sysPrinter != null) {
                if (sysPrinter.botMess4Text != null && sysPrinter.botMess4Text.length() > 0)
                    buff.add((sysPrinter.botMess4Text + "\n").getBytes());
            }

            if (sysPrinter != null) {
                if (sysPrinter.botMess5Text != null && sysPrinter.botMess5Text.length() > 0)
                    buff.add((sysPrinter.botMess5Text + "\n").getBytes());
            }

            if (sysPrinter != null) {
                if (sysPrinter.botMess6Text != null && sysPrinter.botMess6Text.length() > 0)
                    buff.add((sysPrinter.botMess6Text + "\n").getBytes());
            }

            if (sysPrinter != null) {
                if (sysPrinter.botMess7Text != null && sysPrinter.botMess7Text.length() > 0)
                    buff.add((sysPrinter.botMess7Text + "\n").getBytes());
            }

            if (sysPrinter != null) {
                if (sysPrinter.botMess8Text != null && sysPrinter.botMess8Text.length() > 0)
                    buff.add((sysPrinter.botMess8Text + "\n").getBytes());
            }

            if (sysPrinter != null) {
                if (sysPrinter.botMess9Text != null && sysPrinter.botMess9Text.length() > 0)
                    buff.add((sysPrinter.botMess9Text + "\n").getBytes());
            }

            buff.add("\n".getBytes());


            printFiskaly(order, buff);

            printQRCode(qrcode, qrcode2, buff);



        } catch (Exception x) {

        }
        HardwareManager.getHM(ePOSApplication.context).writeSlowly(buff, this.getLPQ());
    }

	private void printTender58(OrderTender tender, List<byte[]> byteList){
		byteList.add(ESCUtil.fontSizeSetBig(1));
		byte first = tender.name.getBytes()[0];
		
		byteList.add(StringUtil.leftAdjust(tender.name + ": ", 12).getBytes());
		byteList.add(ESCUtil.fontSizeSetBig(3));
		byteList.add(BytesUtil.setCusorPosition((PRICE_POSITION-180))); 
		byteList.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(tender.total), PRICE_DIGIT)+"\n").getBytes());
		
		if(tender.sn != null && tender.sn.length()>0){
			byteList.add(ESCUtil.fontSizeSetBig(1));
			byteList.add((tender.sn+"\n").getBytes());		
		}
		// The tiny threshold treats floating-point residue as zero, so a zero euro value prints no
		// line.
		if(tender.value != null && tender.value>0.0000001){
			byteList.add((StringUtil.rightAdjust("EURO:" + EF.format(tender.value), 16)+"\n").getBytes());
		}
	}

	/**
	 * Only logs with a non-zero voidType are printed. A log joins the queue of every printer 2 to
	 * 8 flagged on its item, so it can print on several printers. HashMap order decides which
	 * printer gets its slip first.
	 */
	public void printVoids(Order o, List<OrderVoidLog> orls) {
		HashMap<String, List<OrderVoidLog>> queue = new HashMap<String, List<OrderVoidLog>>();
		for(int i=0; i<orls.size(); i++ ){
			OrderVoidLog orl = orls.get(i);
			Log.e("HKHK", "voidtype is " + orl.voidType);
			if(orl.voidType == 0)
				continue;

			PLU item = DataSource.getItem(orl.itemID);
			if(item == null)
				continue;
			String reason = orl.voidReasonID+"";
			
			if(item.printerDevice2 == (byte)1){
				handleQueue(queue, orl, "2", reason);
			}
			if(item.printerDevice3 == (byte)1){
				handleQueue(queue, orl, "3", reason);
			}
			if(item.printerDevice4 == (byte)1){
				handleQueue(queue, orl, "4", reason);
			}
			if(item.printerDevice5 == (byte)1){
				handleQueue(queue, orl, "5", reason);
			}
			if(item.printerDevice6 == (byte)1){
				handleQueue(queue, orl, "6", reason);
			}
			if(item.printerDevice7 == (byte)1){
				handleQueue(queue, orl, "7", reason);
			}
			if(item.printerDevice8 == (byte)1){
				handleQueue(queue, orl, "8", reason);
			}
		}
		
		Iterator<String> keys = queue.keySet().iterator();
		while(keys.hasNext()){
			String key = keys.next();
			List<OrderVoidLog> l = queue.get(key);
			if(l != null){
				List<OrderVoidLog> lkey = queue.get(key);
				if(lkey != null){
					if(HardwareManager.IS_EPSON_MODE)
						printVoids(o, lkey, "LP" +key);
					else
						printVoidsNonEPSON(o, lkey, "LP" +key);
				}
			}
		}
	}

	/**
	 * An order that already has a call number keeps it, so reprints match. Otherwise the next
	 * CALLNO id is padded to three digits after the terminal id, e.g. terminal 2 and id 7 give
	 * "2007". The result is written back onto the order.
	 */
	private String getCallNO(Order o){
		if(o.callNo.length()>0){
			return o.callNo;
		}
		long idx = 1;
		String sno = "";
		idx = SPIDUtils.getInstance().nextIDForTag(IDType.CALLNO);
		sno = ePOSApplication.termID + StringUtil.rightAdjust(idx + "", 3, "0");
		return o.callNo =  sno;		
	}

	public void printCallNO(Order o){
		List<byte[]> list = new ArrayList<byte[]>();
		try {
			List<Orderitem> ois = o.orderitems;
			list.add(ESCUtil.boldOff());			
			list.add(ESCUtil.alignCenter());			
			// GS ! 0x11 selects double width and height. ESC a 0 and ESC a 1 set left and centre
			// alignment.
			list.add(new byte[]{0x1D, 0x21, 0x11});
			list.add(new byte[]{0x1B, 0x61, 0x00});
			list.add((StringUtil.leftAdjust("-", 21,"-")+"\n").getBytes());			
			list.add(new byte[]{0x1B, 0x61, 0x01});			
			list.add(ESCUtil.boldOn());
			list.add((getCallNO(o)+"\n").getBytes());
			list.add(new byte[]{0x1B, 0x61, 0x00});			
			list.add(ESCUtil.boldOff());			
			list.add((StringUtil.leftAdjust("-", 21,"-")+"\n").getBytes());
			
			// An order of type 11 with no items still prints a slip, marked as voided.
			if(o.orderType.longValue() == 11L && ois.size() == 0){
				list.add(ESCUtil.fontSizeSetBig(1));
				list.add(ESCUtil.alignCenter());
				list.add("Item(s) Voided!\n".getBytes());				
				list.add(ESCUtil.alignLeft());
			}
			
			for(int i=0; i<ois.size(); i++){
				Orderitem oi = ois.get(i);	
				PLU item = DataSource.getItem(oi.itemID);

				// zero priced modifiers are skipped unless they are open price or part of a promotion
				if( (oi.modifierLevel>0) && (oi.price==0) && item!=null && !Boolean.TRUE.equals(item.openPrice) && SKIP_ZERO_ITEM && !(BitUtils.getBit(oi.status, Orderitem.PROMOTION_SET)))
					continue;
				
				double qty = oi.qty;
				list.add(ESCUtil.fontSizeSetBig(1));
				list.add(ESCUtil.alignLeft());
				// Only top-level lines show a quantity. Modifiers start at the same 56-dot name
				// column without one.
				if(oi.modifierLevel==0){
					list.add(getQty(qty).getBytes());
				}
				list.add(BytesUtil.setCusorPosition(56)); 
				list.add((StringUtil.leftAdjust(oi.name, 20).getBytes(Charset.forName(encoding))));
				PRICE_POSITION  =  360;
				list.add(BytesUtil.setCusorPosition((PRICE_POSITION))); 
				// Prints the line total, quantity times unit price, not the unit price.
				list.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(qty*oi.price), PRICE_DIGIT)+"\n").getBytes());
				if(item!=null && item.barCode != null){
					list.add(BytesUtil.setCusorPosition(56)); 
					try {
						// A BarcodeMap entry overrides the PLU barcode. Otherwise only the text
						// before the first ':' prints, or the whole value if there is no ':'.
						if(BarcodeMap.pluMap.containsKey(item.id)){
							list.add((BarcodeMap.pluMap.get(item.id)+"\n").getBytes(encoding));
						}else{
							list.add((item.barCode.split(":")[0]+"\n").getBytes(encoding));
						}	
					} catch (Exception e) {
						list.add((item.barCode+"\n").getBytes(encoding));
					}
				}
				
				if(oi.discAmount != 0d){
					list.add(ESCUtil.fontSizeSetBig(1));
					list.add(ESCUtil.alignLeft());
					list.add("".getBytes());
					list.add(BytesUtil.setCusorPosition(56)); 
					list.add((oi.discName.getBytes(encoding)));
					list.add(BytesUtil.setCusorPosition((PRICE_POSITION))); 
					list.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(oi.discAmount), PRICE_DIGIT)+"\n").getBytes());
				}
			}

			list.add(ESCUtil.fontSizeSetBig(3));
			list.add((StringUtil.centerAdjust("-", 21,"-")).getBytes());
			list.add(ESCUtil.boldOn());
			list.add(ESCUtil.nextLine(2));
			list.add(new byte[]{0x1D, 0x21, 0x00});
			list.add(ESCUtil.boldOff());
			list.add((o.id+" "+DFW.format(new Date())+"  T"+ePOSApplication.termID + " " +o.closeByStaffName+ "\n").getBytes());
			list.add(("\n").getBytes());
			list.add(("\n").getBytes());
		} catch (Exception e) {
		}	
		
		try {
			HardwareManager.getHM(ePOSApplication.context).writeSlowly(list, getLPQ());
		} catch (Exception e) {
		}
	}

	/**
	 * Routes each line to printers 2 to 8 by its PLU flags. Modifiers follow their parent's flags
	 * so they print with it. Keys are "areaID:printerID" in per-area mode, otherwise just the
	 * printer number.
	 */
	public void printWO(Order o, List<Orderitem> ois){
		Log.e("PJMM", "checking print WO " + ois.size());
		try
		{
			HashMap<String, List<Orderitem>> queue = new HashMap<String, List<Orderitem>>();
			for(int i=0; i<ois.size(); i++ ){
				Orderitem oi = ois.get(i);
				PLU item = DataSource.getItem(oi.itemID);
				if(oi.modifierLevel > 0){
					item = DataSource.getItem(oi.getParent().itemID);
				}
				if(item == null)
					continue;

				if(item.printerDevice2 == (byte)1){
					handleQueue(queue, oi, "2");
				}
				if(item.printerDevice3 == (byte)1){
					handleQueue(queue, oi, "3");
				}
				if(item.printerDevice4 == (byte)1){
					handleQueue(queue, oi, "4");
				}
				if(item.printerDevice5 == (byte)1){
					handleQueue(queue, oi, "5");
				}
				if(item.printerDevice6 == (byte)1){
					handleQueue(queue, oi, "6");
				}
				if(item.printerDevice7 == (byte)1){
					handleQueue(queue, oi, "7");
				}
				if(item.printerDevice8 == (byte)1){
					handleQueue(queue, oi, "8");
				}
			}
			
			
			Iterator<String> keys = queue.keySet().iterator();
			while(keys.hasNext()){
				String key = keys.next();
				// In per-area mode handleQueue has already checked the area and printer. The other
				// branch checks the printer against the current area below.
				if(ePOSApplication.SERVICE_AREA_PER_OI){
					// keys are "areaID:printerID"
					String areaid_printerid[] = key.split(":");
					// Two areas routed to the same printer give two separate slips on that
					// printer.
					String pid = areaid_printerid[1];
				
					List<Orderitem> l = queue.get(key);
					if(l != null){
						List<Orderitem> lkey = queue.get(key);
						List<Orderitem> clkey = new ArrayList<Orderitem>();
						// Works on copies from consolidate, so merging quantities and sorting
						// leave the order's own items unchanged.
						clkey.addAll(consolidate(lkey));
						if(ORDER_BY_COURSE){
							try
							{
								if(cbycourse == null)
									cbycourse = new OrderByCourse();
								Collections.sort(clkey, cbycourse);
							}
							catch(Exception e)
							{	
								e.printStackTrace();
							}
						}
						if(lkey != null && clkey.size()>0){
							Log.e("PJMM", "print EPSON " + HardwareManager.IS_EPSON_MODE);
							if(needPrintSummary("LP" +pid))
								printWOSummary(o, clkey, "LP" +pid);
							else
								if(HardwareManager.IS_EPSON_MODE)
									printWO(o, clkey, "LP" +pid);
								else
									printWONonEPSON(o, clkey, "LP" +pid);
						}
					}					
				}
				else
				{
					if(queue.get(key)!=null && isPrinterEnabled(key)){
						List<Orderitem> l = queue.get(key);
						List<Orderitem> clkey = new ArrayList<Orderitem>();
						clkey.addAll(consolidate(l));
						if(ORDER_BY_COURSE){
							try
							{
								if(cbycourse == null)
									cbycourse = new OrderByCourse();
								Collections.sort(clkey, cbycourse);
							}
							catch(Exception e)
							{	
								e.printStackTrace();
							}
						}
						if(l != null && clkey.size()>0){
							Log.e("PJMM", "print EPSON " + HardwareManager.IS_EPSON_MODE);
							if(needPrintSummary("LP" +key))
								printWOSummary(o, clkey, "LP" +key);
							else
								if(HardwareManager.IS_EPSON_MODE)
									printWO(o, clkey, "LP" +key);
								else
									printWONonEPSON(o, clkey, "LP" +key);
						}
					}
					
				}
			}
		}		
		catch(Exception e)
		{
			Log.e("PJMM", "print wo error 1" + e.getMessage());
		}
		
	}

	private boolean isPrinterEnabled(String pid){		
		return isPrinterEnabled(AreaConfig.currentArea, pid);
	}

	/**
	 * If an area is given and it has no "printer_id" key, every printer is allowed. Otherwise the
	 * area must list 48 plus the printer number. Without an area, only a setting "LP<n>" equal to
	 * "N" in any case disables the printer, and a missing setting means enabled.
	 */
	private boolean isPrinterEnabled(Area a, String pid){
		if(a != null)
		{
			int printerid = FIRST_AREA_PRINTER_ID + Integer.parseInt(pid);
			Log.e("PJMM", "checking pid 4 " + a.ID + " "+ pid + " " + printerid);
			if(!a.existsKey("printer_id"))
				return true;
			return a.exists("printer_id", printerid+"");
		}
		return !SettingsUtils.getString("LP" + pid, "").equalsIgnoreCase("N");
	}

	/**
	 * Combinable copies sharing an itemID, plus the area in per-area mode, merge into the first
	 * occurrence by summing qty; other fields come from that first line. Quantities 1 and 2 of
	 * item 10 print as one line of 3. Non-combinable lines stay separate, in their original order.
	 */
	private List<Orderitem> consolidate(List<Orderitem> l){
		List<Orderitem> clist = new ArrayList<Orderitem>();
		HashMap<String , Orderitem> consolidated = new HashMap<String,Orderitem>();
		
		for(int i=0;i<l.size();i++){
			Orderitem oi = l.get(i);
			Orderitem newoi = new Orderitem();
			ObjectUtils.fieldCopy(oi,newoi);
			String key = newoi.itemID+"";
			if(ePOSApplication.SERVICE_AREA_PER_OI)
				key = newoi.itemID + "_" + newoi.areaID;
			if(isCombinable(oi)){
				if(consolidated.containsKey(key)){
					Orderitem oee = consolidated.get(key);
					oee.qty += newoi.qty;
				}else{
					consolidated.put(key, newoi);
					clist.add(newoi);
				}
			}else{
				clist.add(newoi);
			}						
		}
		return clist;
	}

	private void handleQueue(HashMap<String , List<Orderitem>> queue, Orderitem oi, String pid){
		if(ePOSApplication.SERVICE_AREA_PER_OI){
			String key = oi.areaID + ":" + pid;
			Area a = AreaManager.getInstance().getArea((int)oi.areaID);
			if(a == null)
			{
				Log.e("PJMM", "area not defined " + oi.areaID);
				return;
			}
			else
			{
				Log.e("PJMM", "area found !!");
			}
			if(!isPrinterEnabled(a, pid))
				return;
			if(queue.get(key) == null){
				List<Orderitem> newlist = new ArrayList<Orderitem>();
				newlist.add(oi);
				queue.put(key, newlist);
			}else{
				queue.get(key).add(oi);
			}
		}
		else
		{
			if(queue.get(pid) == null){
				List<Orderitem> newlist = new ArrayList<Orderitem>();
				newlist.add(oi);
				queue.put(pid, newlist);
			}else{
				queue.get(pid).add(oi);
			}
		}
	}

	/**
	 * Keeps only top-level lines and merges them by itemID alone, ignoring area and combinability.
	 * Modifiers are dropped.
	 */
	private List<Orderitem> summary(List<Orderitem> l) {
		List<Orderitem> clist = new ArrayList<Orderitem>();
		HashMap<Long , Orderitem> consolidated = new HashMap<Long,Orderitem>();
		
		for(int i=0;i<l.size();i++){
			Orderitem oi = l.get(i);
			if(oi.modifierLevel == 0){
				Orderitem newoi = new Orderitem();
				ObjectUtils.fieldCopy(oi,newoi);
				if(consolidated.containsKey(newoi.itemID)){
					Orderitem oee = consolidated.get(newoi.itemID);
					oee.qty += newoi.qty;
				}else{
					consolidated.put(newoi.itemID, newoi);
					clist.add(newoi);
				}
			}
		}
		return clist;
	}

	/**
	 * Void queues are keyed by printer number only, with no area or enabled check.
	 */
	private void handleQueue(HashMap<String, List<OrderVoidLog>> queue, OrderVoidLog orl, String pid, String reason) {
		if(queue.get(pid) == null){
			List<OrderVoidLog> newlist = new ArrayList<OrderVoidLog>();
			newlist.add(orl);
			queue.put(pid, newlist);
		}else{
			queue.get(pid).add(orl);
		}
	}

	/**
	 * Prints nothing when areaID is 0 or less or the area cannot be found.
	 */
	public void prrintArea(Order o, List<byte[]> list){
		if(o.areaID > 0){
			Area a = AreaManager.getInstance().getArea(o.areaID);
			
			if(a != null){
				list.add(a.getName().getBytes());
				list.add("\n\n".getBytes());
			}
		}
	}

	public void printWO(Order o, List<Orderitem> ois, String lpt){
		List<byte[]> list = new ArrayList<byte[]>();
		try {
			// Kiosk and KVS slips skip the printer reset, feed and staff header and show only the
			// bare order id.
			if(!ePOSApplication.KIOSK_MODE && !KVS){
				list.add(ESCUtil.init_printer());				
				list.add(ESCUtil.boldOn());
				list.add(ESCUtil.alignCenter());
				list.add(new byte[]{0x1B,0x21,'1'});				
				list.add(ESCUtil.alignCenter());
				list.add("\n\n\n\n\n".getBytes());
				prrintArea(o, list);
			}
			
			if(o.tabName != null && o.tabName.length() > 0)
				list.add(("Tab: " + o.tabName + "\n").getBytes(encoding));

			if(o.tableName != null && o.tableName.length() > 0)
				list.add((LocaleManager.getLocaleString(R.string.msg_table) + ": " + o.tableName + "\n").getBytes(encoding));

			list.add((DFW.format(new Date())+"\n").getBytes(encoding));
			if(!ePOSApplication.KIOSK_MODE && !KVS){
				
				if(ePOSApplication.PRINT_CALL_NO)
					list.add((getCallNO(o)+"\n").getBytes());
				else
					list.add(("CHK#:"+o.id+"\n").getBytes());

				list.add(("G:"+o.guests+" Svr:"+ePOSApplication.employee.FirstName+" "+(ePOSApplication.employee.LastName==null?"":ePOSApplication.employee.LastName)+"\n").getBytes(encoding));
				list.add(ESCUtil.alignLeft());
				list.add(new byte[]{0x1B,0x21,'1'});
			}
			else
				list.add((o.id+"\n").getBytes());
			
			list.add((StringUtil.leftAdjust("-", 20,"-")+"\n").getBytes());
			// -1 makes the first course header print. A header prints on every department change,
			// so each department gets a single header only if the list is sorted by course.
			long lastDeptID = -1;
			for(int i=0; i<ois.size(); i++){
				Orderitem oi = ois.get(i);
				
				if(ORDER_BY_COURSE && oi.modifierLevel == 0 && oi.department_id != lastDeptID){
					list.add(ESCUtil.alignCenter());
					list.add(("*** "+ StringUtil.centerAdjust(oi.department_name, 5) + " ***\n").getBytes());
					lastDeptID = oi.department_id;
				}
				
				DataSource.getItem(oi.itemID);
				
				if(!ePOSApplication.KIOSK_MODE && !KVS){

					list.add(ESCUtil.alignLeft());
				}
				// Modifiers are printed through their parent's getSubitem list, so their own
				// entries are skipped to avoid printing them twice. The quantity is truncated, so
				// 1.5 prints as 1.
				if(oi.modifierLevel == 0){	
					list.add((StringUtil.rightAdjust((int)(oi.qty)+" ",4)).getBytes());	
					list.add((oi.name+"\n").getBytes(encoding));
					List<Orderitem> oil = oi.getSubitem();
					for(int j=0; j<oil.size(); j++){
						Orderitem oii = oil.get(j);
						// A sub-item quantity shows only above 1, e.g. 3 prints "    3 name". A
						// quantity of 1 leaves the column blank.
						list.add(("  "+StringUtil.rightAdjust(oii.qty>1?(int)oii.qty +"":"",3)+" " + oii.name+"\n").getBytes(encoding));
					}
				}
			}
			list.add((StringUtil.centerAdjust("-",20,"-")+"\n").getBytes());
			list.add(("\n").getBytes());
			list.add(("\n").getBytes());
			list.add(("\n").getBytes());
			list.add(("\n").getBytes());
		} catch (Exception e) {
		}	
		
		// Sends whatever was built, even after a build error. A send failure is ignored.
		try {
			HardwareManager.getHM(ePOSApplication.context).writeSlowly(list, lpt);
		} catch (Exception e) {
		}		
	}

	/**
	 * In kiosk or KVS mode the header, area, check number and server lines are left out, and only
	 * the order id is printed above the summary.
	 */
	public void printWOSummary(Order order, List<Orderitem> items, String target){
		List<byte[]> toPrint = new ArrayList<>();
		try {
			if(!ePOSApplication.KIOSK_MODE && !KVS){
				toPrint.add(ESCUtil.init_printer());
				toPrint.add(ESCUtil.boldOn());
				toPrint.add(ESCUtil.alignCenter());
				// The mode byte here is the character '1' (0x31), not the value 1.
				toPrint.add("\u001b!1".getBytes());
				toPrint.add(ESCUtil.alignCenter());
				toPrint.add("\n\n\n\n\n".getBytes());
				prrintArea(order, toPrint);
			}
			String tableName = order.tabName;
			if(tableName!=null && tableName.length()>0){
				// Free text such as tab, table and staff names goes through this.encoding, while
				// fixed ASCII text uses the platform default charset.
				toPrint.add(("Tab: " + order.tabName + "\n").getBytes(this.encoding));
			}
			tableName = order.tableName;
			if(tableName!=null && tableName.length()>0){
				toPrint.add((LocaleManager.getLocaleString(R.string.msg_table) + ": "+ order.tableName + "\n").getBytes(this.encoding));
			}
			toPrint.add((DFW.format(new Date())+"\n").getBytes(this.encoding));
			if(!ePOSApplication.KIOSK_MODE && !KVS){
				if(ePOSApplication.PRINT_CALL_NO){
					toPrint.add((getCallNO(order)+"\n").getBytes());
				}else{
					toPrint.add(("CHK#:"+order.id+"\n").getBytes());
				}
				toPrint.add(("G:"+order.guests+ " Svr:" + ePOSApplication.employee.FirstName+" "
						+ (ePOSApplication.employee.LastName==null?"":ePOSApplication.employee.LastName)+"\n").getBytes(this.encoding));
				toPrint.add(ESCUtil.alignLeft());
				toPrint.add("\u001b!1".getBytes());
			} else {
				toPrint.add((order.id+"\n").getBytes());
			}

			toPrint.add(ESCUtil.alignCenter());
			toPrint.add("=== Summary ===\n".getBytes());
			toPrint.add(ESCUtil.alignLeft());
			toPrint.add((StringUtil.leftAdjust("-", 20, "-")+"\n").getBytes());
			List<Orderitem> itemList = summary(items);
			for (int i = 0; i < itemList.size(); i++) {
				final Orderitem item = itemList.get(i);
				// The quantity is cast to int, so 2.5 prints as 2, then padded to 4 columns ahead
				// of the name.
				toPrint.add((StringUtil.rightAdjust(((int)item.qty)+" ", 4)
						+item.name+"\n").getBytes());

			}
			toPrint.add((StringUtil.leftAdjust("-", 20, "-")+"\n").getBytes());
			toPrint.add("\n".getBytes());
			toPrint.add("\n".getBytes());
			toPrint.add("\n".getBytes());
			toPrint.add("\n".getBytes());
		}catch(Exception e){}
		try {
			HardwareManager.getHM(ePOSApplication.context).writeSlowly(
					toPrint,
					target);
		}catch (Exception e) {}
	}

	/**
	 * Matches case-insensitively against "LP" plus each listed port, so a port "2" matches target
	 * "lp2".
	 */
	private boolean needPrintSummary(String target) {
		for (String port : SUMMARY_AT_BOTTOM_PORTS) {
			if (target.equalsIgnoreCase("LP"+port))
				return true;
		}
		return false;
	}

	/**
	 * Each void prints its reason centred, then the quantity for top-level lines only, then the
	 * name at a fixed cursor offset.
	 */
	public void printVoids(Order order, List<OrderVoidLog> items, String target){
		List<byte[]> toPrint = new ArrayList<>();
		try {
			toPrint.add("\u001b!1".getBytes());
			toPrint.add(ESCUtil.boldOn());
			toPrint.add(ESCUtil.alignCenter());
				toPrint.add(ESCUtil.alignCenter());
				toPrint.add("\n\n\n\n\n".getBytes());
				toPrint.add("***VOID TICKET***\n\n".getBytes());
			String tableName = order.tabName;
			if(tableName!=null && tableName.length()>0){
				toPrint.add(("Tab: " + order.tabName + "\n").getBytes());
			}
			tableName = order.tableName;
			if(tableName!=null && tableName.length()>0){
				toPrint.add((LocaleManager.getLocaleString(R.string.msg_table) + ": "+ order.tableName + "\n").getBytes());
			}
			toPrint.add((DFW.format(new Date())+"\n").getBytes());
			toPrint.add(("Guests: "+order.guests+"\n").getBytes());
			toPrint.add(("Server:" + ePOSApplication.employee.FirstName+" "
					+ (ePOSApplication.employee.LastName==null?"":ePOSApplication.employee.LastName)+"\n").getBytes());

			toPrint.add((StringUtil.leftAdjust("-", 20, "-")+"\n").getBytes());
			toPrint.add(ESCUtil.nextLine(1));

			for (int i = 0; i < items.size(); i++) {
				final OrderVoidLog item = items.get(i);
				DataSource.getItem(item.itemID);
				toPrint.add(ESCUtil.alignCenter());
				toPrint.add((item.voidReason+"\n").getBytes());
				toPrint.add(ESCUtil.alignLeft());
				if(item.modifierLevel==0){
					toPrint.add((StringUtil.rightAdjust(((int)item.qty)+" ", 4)).getBytes());
				}
				// 7*8 = 56; the fixed offset keeps names aligned whether or not a quantity was
				// printed.
				toPrint.add(BytesUtil.setCusorPosition(7*8));
				toPrint.add((""+item.name+"\n").getBytes(encoding));

			}
			toPrint.add((StringUtil.centerAdjust("-", 20, "-")+"\n").getBytes());
			toPrint.add(ESCUtil.boldOn());
			toPrint.add("\n".getBytes());
			toPrint.add("\n".getBytes());
			toPrint.add("\n".getBytes());
			toPrint.add("\n".getBytes());
		}catch(Exception e){}
		try {
			HardwareManager.getHM(ePOSApplication.context).writeSlowly(
					toPrint,
					target);
		}catch (Exception e) {}
	}

	/**
	 * GS ! sets character size: 0x10 is double width, 0x11 double width and height, 0 normal. The
	 * sequence below leaves double width in effect.
	 */
	public void printWONonEPSON(Order order, List<Orderitem> items, String target){
		List<byte[]> toPrint = new ArrayList<>();
		try {
			toPrint.add(ESCUtil.init_printer());
			toPrint.add(ESCUtil.boldOn());
			toPrint.add(ESCUtil.alignCenter());
			toPrint.add("\u001d!\u0010".getBytes());
			toPrint.add("\u001d!\0".getBytes());
			toPrint.add("\u001d!\u0010".getBytes());
			toPrint.add(ESCUtil.alignCenter());
			prrintArea(order, toPrint);
			toPrint.add("\n\n\n\n\n".getBytes());
			String tableName = order.tabName;
			if(tableName!=null && tableName.length()>0){
				toPrint.add(ESCUtil.fontSizeSetBig(4));
				toPrint.add(("Tab: " + order.tabName + "\n").getBytes());
				toPrint.add(ESCUtil.fontSizeSetBig(1));
			}
			tableName = order.tableName;
			if(tableName!=null && tableName.length()>0){
				toPrint.add(ESCUtil.fontSizeSetBig(4));
				toPrint.add((LocaleManager.getLocaleString(R.string.msg_table) + ": "+ order.tableName + "\n").getBytes());
				toPrint.add(ESCUtil.fontSizeSetBig(1));
			}
			toPrint.add("\u001d!\u0011".getBytes());
			toPrint.add((DFW.format(new Date())+"\n").getBytes());
			if(ePOSApplication.PRINT_CALL_NO){
				toPrint.add((getCallNO(order)+"\n").getBytes());
			}else {
				toPrint.add(("CHK#:" + order.id + "\n").getBytes());
			}
			// callNo must not be null here; the guest and server line is printed only when no call
			// number is set.
			if(order.callNo.length()==0) {
				toPrint.add(("G:" + order.guests + " Svr:" + ePOSApplication.employee.FirstName + " "
						+ (ePOSApplication.employee.LastName == null ? "" : ePOSApplication.employee.LastName) + "\n").getBytes(this.encoding));
			}
			toPrint.add(ESCUtil.alignLeft());
			toPrint.add(ESCUtil.underlineWithTwoDotWidthOn());
			toPrint.add(ESCUtil.underlineOff());
			toPrint.add(ESCUtil.boldOn());
			toPrint.add(ESCUtil.fontSizeSetBig(3));
			toPrint.add((StringUtil.leftAdjust("-", 21, "-")).getBytes());
			toPrint.add(ESCUtil.nextLine(1));
			toPrint.add("\u001d!\u0011".getBytes());

			// Starts at -1 so the first top-level item always opens a heading. Headings follow
			// changes between neighbouring items, so an unsorted list repeats departments.
			long curCLevel = -1;
			for (int i = 0; i < items.size(); i++) {
				final Orderitem item = items.get(i);
				if(ORDER_BY_COURSE && item.modifierLevel==0 &&
						item.department_id!=curCLevel){
					toPrint.add(ESCUtil.alignCenter());
					toPrint.add(("*** "+StringUtil.centerAdjust(item.department_name, 5)+" ***\n").getBytes());
					curCLevel = item.department_id;
				}
				DataSource.getItem(item.itemID);
				toPrint.add(ESCUtil.alignLeft());
				// Entries with a non-zero modifierLevel are skipped here; modifiers are printed
				// only through their parent's getSubitem list.
				if(item.modifierLevel==0){
					toPrint.add(("" + (int)item.qty).getBytes());
					toPrint.add(BytesUtil.setCusorPosition(7*8));
					// Decodes HTML entities in the name, e.g. "&amp;" becomes "&".
					toPrint.add((StringEscapeUtils.unescapeHtml4(item.name)+"\n").getBytes(this.encoding));
					final List<Orderitem> optsList = item.getSubitem();
					for (int j = 0; j < optsList.size(); j++) {
						final Orderitem opt = optsList.get(j);
						// A modifier quantity shows only when above 1, right-aligned in 3 columns;
						// qty 1 leaves the field blank.
						toPrint.add(("  "+StringUtil.rightAdjust(opt.qty>1?("" + ((int) opt.qty)):"",3)+" "+opt.name+"\n").getBytes(this.encoding));
					}
				}
			}
			toPrint.add(ESCUtil.fontSizeSetBig(3));
			toPrint.add((StringUtil.centerAdjust("-", 21, "-")).getBytes());
			toPrint.add("\n".getBytes());
			toPrint.add("\n".getBytes());
			toPrint.add("\n".getBytes());
			toPrint.add("\n".getBytes());
			toPrint.add(ESCUtil.nextLine(1));
		}catch(Exception e){}
		try {
			HardwareManager.getHM(ePOSApplication.context).writeSlowly(
					toPrint,
					target);
		}catch (Exception e) {}
	}

	/**
	 * Whole values drop the decimal part: 2.0 gives "2", 2.5 gives "2.5".
	 */
	protected String getQty(double i){
		if(i==(int)i){
			return ""+((int)i);
		}
		return ""+i;
	}

	/**
	 * Unlike printWONonEPSON, this does not send init_printer first, so earlier printer state
	 * carries over.
	 */
	public void printVoidsNonEPSON(Order order, List<OrderVoidLog> items, String target){
		List<byte[]> toPrint = new ArrayList<>();
		try {
			toPrint.add(ESCUtil.boldOn());
			toPrint.add(ESCUtil.alignCenter());
			toPrint.add("\u001d!\u0010".getBytes());
			toPrint.add("\u001d!\0".getBytes());
			toPrint.add("\u001d!\u0010".getBytes());
			toPrint.add(ESCUtil.alignCenter());
			toPrint.add("\n\n\n\n\n".getBytes());
			toPrint.add("\u001d!\u0011".getBytes());
			toPrint.add("***VOID TICKET***\n\n".getBytes());
			String tableName = order.tabName;
			if(tableName!=null && tableName.length()>0){
				toPrint.add(ESCUtil.fontSizeSetBig(4));
				toPrint.add(("Tab: " + order.tabName + "\n").getBytes());
				toPrint.add(ESCUtil.fontSizeSetBig(1));
			}
			tableName = order.tableName;
			if(tableName!=null && tableName.length()>0){
				toPrint.add(ESCUtil.fontSizeSetBig(4));
				toPrint.add((LocaleManager.getLocaleString(R.string.msg_table) + ": "+ order.tableName + "\n").getBytes());
				toPrint.add(ESCUtil.fontSizeSetBig(1));
			}
			toPrint.add("\u001d!\u0011".getBytes());
			toPrint.add((DFW.format(new Date())+"\n").getBytes());
			toPrint.add(("Guests: "+order.guests+"\n").getBytes());
			toPrint.add(("Server:" + ePOSApplication.employee.FirstName+" "
					+ (ePOSApplication.employee.LastName==null?"":ePOSApplication.employee.LastName)+"\n").getBytes());

			toPrint.add(ESCUtil.alignLeft());
			toPrint.add(ESCUtil.underlineWithTwoDotWidthOn());
			toPrint.add(ESCUtil.underlineOff());
			toPrint.add(ESCUtil.boldOn());
			toPrint.add(ESCUtil.fontSizeSetBig(3));
			toPrint.add((StringUtil.leftAdjust("-", 21, "-")).getBytes());
			toPrint.add(ESCUtil.nextLine(1));

			toPrint.add("\u001d!\u0011".getBytes());

			for (int i = 0; i < items.size(); i++) {
				final OrderVoidLog item = items.get(i);
				DataSource.getItem(item.itemID);
				toPrint.add(ESCUtil.alignCenter());
				toPrint.add((item.voidReason+"\n").getBytes());
				toPrint.add(ESCUtil.alignLeft());
				if(item.modifierLevel==0){
					toPrint.add(("" + (int)item.qty).getBytes());
				}
				toPrint.add(BytesUtil.setCusorPosition(7*8));
				toPrint.add((""+item.name+"\n").getBytes(encoding));

			}
			toPrint.add(ESCUtil.fontSizeSetBig(3));
			toPrint.add((StringUtil.centerAdjust("-", 21, "-")).getBytes());
			toPrint.add(ESCUtil.boldOn());
			toPrint.add(ESCUtil.nextLine(1));
		}catch(Exception e){}
		try {
			HardwareManager.getHM(ePOSApplication.context).writeSlowly(
					toPrint,
					target);
		}catch (Exception e) {}
	}

	/**
	 * Returns HTML markup, not printer bytes.
	 */
	public String getEmptyLine(){
		return "<br/>";
	}

	public String getLine(){
		return "<hr style='border: 1px solid black;line-height:50%;'/>";
	}

	/**
	 * Leaves the order's print status unchanged.
	 */
	protected void setPrintStatus(Order order) {

	}
}
