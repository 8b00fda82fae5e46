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
     * The trailing Z is a literal character. The time is formatted in the default time zone, not
     * converted to UTC.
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
    }

    // Settings are loaded once, the first time a job is handled.
    private void loadSetting() {
        // Settings load only while sysPrinter is null. If the lookup fails or returns null, every
        // later job reloads them. getLPQ also assigns sysPrinter, so a null result there triggers
        // a reload on the next job too.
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
                    encoding = "cp1253";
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
                    sysPrinter = printer;
                    if (printer != null && printer.Name.toUpperCase().contains("RECEIPT")) {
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

        String line = "<p><span class='f1 right'>" + d + "</span><span class='f1 t1'>" + qty + "</span><span class='f1 t2 right'>" + price + "</span></p>";

        return  line;
    }
    public String getLine(String d, String price){

        String line = "<p><span class='f1'>" + d + "</span><span class='f1 t2 right'>" + price + "</span></p>";

        return  line;
    }

}
