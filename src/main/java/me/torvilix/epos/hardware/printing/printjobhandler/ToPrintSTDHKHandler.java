/*
 * Turns a queued print job for an order into printer output: customer receipts, gift receipts,
 * call-number slips, and kitchen work orders and void tickets sent to numbered line printers.
 * handle and _handle load settings into mostly static fields, then choose what to print from the
 * job's PrintMode. Each print method appends ESC/POS command arrays and encoded text to a
 * byte-array list and passes the whole list, with a port name such as "LP3", to
 * HardwareManager.writeSlowly. combineItem fills the shared combined map before the item loops so
 * repeated plain items print once with their summed quantity. The fields PRICE_POSITION,
 * needKickDrawer, logobyte, sysPrinter and qrcode3 carry state from one step or job to the next,
 * so the order of calls matters.
 */
package me.torvilix.epos.hardware.printing.printjobhandler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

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
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import me.torvilix.epos.ESCUtil;
import me.torvilix.epos.HardwareManager;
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
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderTax;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.OrderVoidLog;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.data.PriceLevelManager;
import me.torvilix.epos.data.SystemPrinter;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.esc.BytesUtil;
import me.torvilix.epos.hardware.CloverPrint;
import me.torvilix.epos.hardware.CreditcardManager;
import me.torvilix.epos.hardware.clover.CloverUtils;
import me.torvilix.epos.hardware.clover.CreditCardService4CloverNative;
import me.torvilix.epos.hardware.printing.BarcodeMap;
import me.torvilix.epos.hardware.printing.PrintConfig;
import me.torvilix.epos.hardware.printing.PrintMode;
import me.torvilix.epos.hardware.printing.ToPrint;
import me.torvilix.epos.promotion.PromotionManager;
import me.torvilix.epos.service.db.IDType;
import me.torvilix.epos.service.db.SPIDUtils;
import me.torvilix.epos.ui.LocaleManager;
import me.torvilix.epos.utils.BitUtils;
import me.torvilix.epos.utils.LogUtils;
import me.torvilix.epos.utils.SettingsUtils;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Print handler whose settings live in static fields, so every instance sees the values the last
 * loadSetting call wrote. The receipt methods print the selected order, while printWO and
 * printVoids fan items out to kitchen ports named "LP" plus a digit from 2 to 8.
 */
public class ToPrintSTDHKHandler extends AbstractPrintHandler {
    /**
     * Maps itemID to the summed quantity of that item's combinable lines. After the first such
     * line prints, the value becomes -1 so later lines of the same item are skipped. combineItem
     * clears and refills it at the start of each receipt.
     */
    protected HashMap<Long, Double> combined = new HashMap<Long, Double>();
    String TAG = "";
    /**
     * Starts false and loadSetting sets it to false again, so _handle takes the bitmap receipt
     * path (printOrderP) only if other code sets this to true.
     */
    boolean PICTURE_MODE = false;
    public static boolean SKIP_PANSCH = true;
    /**
     * Cached raster of the receipt logo. It is built once while empty and reused by later receipts
     * and gift receipts. printFiskalTrust uses it as scratch space and then empties it, which
     * makes the next receipt decode the logo again.
     */
    public static byte[] logobyte = new byte[0];
    public static byte[] bottombyte = new byte[0];
    /**
     * Printer record that supplies the header and footer message lines. loadSetting loads record
     * 1, but getLPQ overwrites it with each record it queries, so a later receipt reads the
     * messages of the receipt printer getLPQ found.
     */
    SystemPrinter sysPrinter = null;
    /**
     * Date and time format for receipt and void-log lines. loadSetting may swap in a month-first
     * pattern depending on the currency code.
     */
    public static DateFormat DF = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    public static DateFormat DFW = new SimpleDateFormat("");
    public  DateFormat FDF = new SimpleDateFormat("");
    /**
     * When true, work-order tickets skip the init, bold and heading block and print only the order
     * id, the same as kiosk mode.
     */
    public boolean KVS = false;
    public static boolean PRINT_QUICK_VOID = false;
    public static boolean PRINT_VOID = false;
    /**
     * Offset added to a line-printer number to get the printer id stored in an area's
     * configuration; see isPrinterEnabled. loadSetting reads it from PRINTERIDAREASTART and falls
     * back to 48.
     */
    public static int FIRST_AREA_PRINTER_ID = 48;
    public static int PRINTER_TYPE = 0;

    public static DecimalFormat EF = new DecimalFormat("");
    /**
     * Charset for text bytes. handle sets it to "utf8" for every job, and printOrder58V2 may
     * switch it to "utf-8" on handheld devices.
     */
    private String encoding = "SHIFT_JIS";
    /**
     * Width in characters that price strings are right-aligned to before printing, so decimal
     * points line up under one another.
     */
    private final int PRICE_DIGIT = 11;
    /**
     * Cursor column, in printer dots, where item prices start. The item loops set it to 360, or
     * 260 in printOrder58V2, and total lines are placed at this value minus 140 or 180. The totals
     * therefore use whatever value the last item loop left, which is the initial 400 if no loop
     * has run yet.
     */
    private int PRICE_POSITION = 400;
    private Comparator<Orderitem> cbycourse = null;
    static public boolean ORDER_BY_COURSE = false;
    /**
     * Port numbers, taken from the comma-separated WOSUMPORTS setting, whose work orders print as
     * a merged summary rather than line by line.
     */
    static public String[] SUMMARY_AT_BOTTOM_PORTS = new String[0];
    static public boolean SKIP_ZERO_ITEM = false;
    static public boolean PRINT_GRATUITY = false;
    static public boolean SKIP_ZERO_INVOICE = true;
    static public boolean PRINT_SPLIT_BOTTOM = false;
    static public boolean SPLIT_MULTIPLE_CHECK = true;
    public boolean RECALC_SPLIT = true;
    public boolean needKickDrawer = false;
    /**
     * Text encoded as a QR code at the bottom of receipts (PRINTQR setting). qrcode2 is a caption
     * printed under it. Both are skipped when empty.
     */
    private String qrcode = "";
    private String qrcode2 = "";
    /**
     * QR payload taken from a tender whose vendor is CRYPTO. It is reset per job in _handle and
     * printed by printSNQR.
     */
    private String qrcode3 = "";
    private boolean FISKQR = true;
    /**
     * True when the CONSOLIDATE setting is false. isCombinable then refuses every line, so
     * receipts print each line separately and work orders are not merged.
     */
    private boolean NO_CONSOLIDATION = false;

    /**
     * Copies printer and receipt settings into fields. The body runs only while sysPrinter is
     * null, so the settings are read once after a successful query. If the query fails or finds no
     * record, they are read again on each job.
     */
    private void loadSetting()
    {
        if(sysPrinter==null)
        {
            try
            {
                // Record 1 is loaded as the default source of header and footer messages until
                // getLPQ replaces it.
                sysPrinter = (SystemPrinter) DAO.getInstance().getDao(SystemPrinter.class).queryForId(1);
            } catch ( Exception ex )
            {
                LogUtils.e(TAG, ex.getMessage());
            }
            PICTURE_MODE = false;
            ORDER_BY_COURSE =  SettingsUtils.getValue("WOORDERBYCOURSE", false);
            // Splitting an empty setting gives a one-element array holding an empty string, which
            // matches no port id from printWO, so no port prints a summary.
            SUMMARY_AT_BOTTOM_PORTS = SettingsUtils.getString("WOSUMPORTS", "").split(",");
            SKIP_ZERO_ITEM = SettingsUtils.getValue("SKIPZEROITEM", true);
            PRINT_SPLIT_BOTTOM = SettingsUtils.getValue("PRINTSPLIT",false);
            SKIP_ZERO_INVOICE = SettingsUtils.getValue("SKIPZEROINVOICE",true);
            PRINT_GRATUITY = SettingsUtils.getValue("PRINTGRATUITY",false);
            SPLIT_MULTIPLE_CHECK = SettingsUtils.getValue("LPMULTICHECK", true);
            RECALC_SPLIT = SettingsUtils.getValue("LPRECALCSPLIT", true);
            try
            {
                // A missing or non-numeric value falls back to 48 in the catch below.
                FIRST_AREA_PRINTER_ID = Integer.parseInt(SettingsUtils.getString("PRINTERIDAREASTART", "48"));
            }   catch (Exception ex) {
                FIRST_AREA_PRINTER_ID = 48;
            }
            qrcode = SettingsUtils.getString("PRINTQR","");
            qrcode2 = SettingsUtils.getString("PRINTQRSHOW","");
            if(ePOSApplication.currency.getCode().equalsIgnoreCase("")) {
                DF = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                DFW = new SimpleDateFormat("");
            }
            PRINT_QUICK_VOID = SettingsUtils.getValue("PRINTQVOID",false);
            PRINT_VOID = SettingsUtils.getValue("PRINTVOID",true);
            NO_CONSOLIDATION = !SettingsUtils.getValue("CONSOLIDATE", true);
            // Chooses whether fiscal-signature data prints as a QR code (true) or as labeled text
            // lines in printFiskaly.
            FISKQR = SettingsUtils.getValue("",true);
        }
    }

    /**
     * Finds the port of the receipt printer. It checks printers 1 to 8 in order and returns "LP"
     * plus the number of the first enabled printer whose record name contains RECEIPT, ignoring
     * case. For example, with printer 1 named Kitchen and printer 3 named Front Receipt, both
     * enabled, it returns "LP3". It returns an empty string if none matches. As a side effect,
     * sysPrinter is left holding the last record queried.
     */
    private String getLPQ()
    {
        for(int a=1;a<=8;a++)
        {
            if(isPrinterEnabled(""+a))
            {
                try
                {
                    sysPrinter = (SystemPrinter) DAO.getInstance().getDao(SystemPrinter.class).queryForId(a);
                    if(sysPrinter!=null)
                    {
                        if(sysPrinter.Name.toUpperCase().contains("RECEIPT"))
                        {
                            return "LP"+a;
                        }
                    }
                } catch (Exception ex)
                {
                    // A failed lookup only skips that printer number; the scan goes on to the next
                    // one.
                    ex.printStackTrace();
                }
            }
        }
        return "";
    }
    /**
     * HTML row with three spans: a right-aligned quantity, a description at the t1 offset and an
     * amount at the t2 offset, using the CSS classes defined in getHtmlPrint.
     */
    public String getLine( String t1, String t2, String t3)
    {
        return "<p><span class='f1 right'>"+t1+"</span><span class='f1 t1'>"+t2+"</span><span class='f1 t2 right'>"+t3+"</span></p>";
    }
    /**
     * Entry point for a print job. It resets the printer type and the encoding before every job
     * because a previous job on the narrow layout may have changed the encoding.
     */
    @Override
    public void handle(Object to) {
        PRINTER_TYPE = 2;
        encoding = "utf8";
        _handle(to);
    }
    /**
     * Dispatches on the job mode. PRINT_BOTH runs both the receipt branch and the work-order
     * branch, PRINT_INVOICE only the receipt, PRINT_WORK_ORDER the kitchen tickets and void
     * tickets, and PRINT_CALLNO the call-number slip. A failure in loadSetting is logged and
     * printing goes on with the current field values.
     */
    public void _handle(Object to)
    {
        try
        {
            loadSetting();
        } catch (Exception ex)
        {
            Log.e(TAG, "load settinng error " +ex.getMessage());
        }
        ToPrint tp = (ToPrint)to;
        Order order = tp.order;
        Log.e(TAG, "toprintstdhandler got  "+tp.mode);
        // Cleared so a crypto QR payload from the previous order does not print on this receipt;
        // printOrderB sets it again if this order has such a tender.
        qrcode3 = "";
        if(tp.mode==PrintMode.PRINT_BOTH||tp.mode==PrintMode.PRINT_INVOICE) {
            Log.e(TAG, "is clover"+CloverUtils.isCLOVERPrinter());
            // On that platform's printer, the receipt is built as HTML by CloverPrint and printed
            // through the native card service, which is initialized first when no card service is
            // current.
            if(CloverUtils.isCLOVERPrinter())
            {
                if(CreditcardManager.getCM().currentCS==null)
                {
                    CreditCardService4CloverNative.getInstance().init(null);
                }
                String html = CloverPrint.getInstance().getHtmlPrint(order ,""+order.id);
                Log.e(TAG, "html is "+html);
                CreditCardService4CloverNative.getInstance().printHtml(html);
            }else {
                // The Bluetooth printer uses the narrow layout of printOrder58V2 instead of the
                // standard receipt.
                if(HardwareManager.BT)
                {
                    printOrder58V2(order);
                    encoding = "utf8";
                }
                else {

                    // Cleared before each receipt; printTender sets it when a tender's media opens
                    // the drawer, and printOrderB reads it at the end.
                    needKickDrawer = false;
                    if(PICTURE_MODE)
                    {
                        printOrderP(order);
                    }
                    else {
                        if(tp.isGiftMode)
                            printGift(order);
                        else
                            printOrderB(order,order.isReprint);
                    }

                    // Extra copies are printed as reprints with needKickDrawer cleared, so
                    // printTender never sets the flag for them and the drawer condition in
                    // printOrderB fails for each copy.
                    if(ePOSApplication.EXTRA_COPY > 0){
                        int cc = 0;
                        needKickDrawer = false;
                        while(cc <  ePOSApplication.EXTRA_COPY) {
                            printOrderB(order, true);
                            cc++;
                        }
                    }
                }
            }
        }
        if (tp.mode==PrintMode.PRINT_CALLNO){
            // With call-number tickets enabled the slip prints; otherwise getCallNO only assigns a
            // number to the order so later work orders can show it.
            if(ePOSApplication.PRINT_CALL_NO_TICKET)
                printCallNO(order);
            else
                getCallNO(order);
        }
        if (tp.mode==PrintMode.PRINT_BOTH||tp.mode==PrintMode.PRINT_WORK_ORDER) {
            // Kitchen tickets use the job's item list rather than the whole order, so only the
            // items passed in the job print; voids then go to the same kitchen ports.
            printWO(order, tp.orderitems);
            printVoids(order, tp.orderVoids);
        }
    }
    /**
     * Picture-mode receipt: renders the HTML from getHtmlPrint to a bitmap, scales it with
     * compressPic, converts it to a raster command and writes it to the receipt port. writeSlowly
     * sits inside the try, so any failure means nothing prints.
     */
    private void printOrderP(Order order)
    {
        try {
            List<byte[]> datas = new ArrayList<>();

            datas.add(ESCUtil.init_printer());
            datas.add(ESCUtil.boldOn());
            datas.add(ESCUtil.nextLine(5));
            datas.add(ESCUtil.alignCenter());

            Bitmap bm = getBitmap(getHtmlPrint(order));
            bm = compressPic(bm);
            datas.add(draw2PxPoint(bm));

            HardwareManager.getHM(ePOSApplication.context).writeSlowly(datas, getLPQ());

        }catch(Exception e) {
        }
    }
    public String centerString(String txt)
    {
        // Wraps the text in an element of the given tag name with the center class defined in
        // getHtmlPrint's style sheet.
        return centerString("",txt);
    }
    public String centerString(String t, String txt)
    {
        return "<"+t+" class='center'>"+txt+"</"+t+">";
    }
    public String normalString(String txt)
    {
        return normalString("",txt);
    }
    public String normalString(String t,String txt)
    {
        return "<"+t+" class='left'>"+txt+"</"+t+">";
    }
    public String getLine(String str1, String str2)
    {
        return "<p><span class='f1'>"+str1+"</span><span class='f1 t2 right'>"+str2+"</span></p>";
    }
    /**
     * Builds the HTML receipt for picture mode. The inline CSS places column t1 at 50px and t2 at
     * 400px so getLine rows form aligned columns. combineItem must run first because the item loop
     * reads combined. If an exception stops the build, the pieces gathered so far are still joined
     * and returned.
     */
    public String getHtmlPrint(Order order)
    {
        List<String> datas = new ArrayList<>();
        combineItem(order);
        try {
            datas.add("<html><head><style>h1 {color:black;}h2 {color:black;line-height:60%;}" +
                    "p {color:black;line-height:60%;font-size:26px}.f1 {font-size:26px}.t1 {position:absolute;left:50px;}" +
                    ".t2 {position:absolute;left:400px;}.center {text-align:center;}.right {text-align:right;}" +
                    "</style><body>");
            // The REFUND heading needs both the refund flag and a negative total, so a refund
            // order with a positive total prints without it.
            if(order.is_refund&&order.getTotal()<0)
            {
                datas.add(getEmptyLine());
                datas.add(getEmptyLine());
                datas.add(centerString("","REFUND"));
            }
            datas.add(getEmptyLine());
            if(sysPrinter!=null&&sysPrinter.topMess1Text!=null&&sysPrinter.topMess1Text.length()>0)
                datas.add(centerString("",sysPrinter.topMess1Text));
            if(sysPrinter!=null&&sysPrinter.topMess2Text!=null&&sysPrinter.topMess2Text.length()>0)
                datas.add(centerString(sysPrinter.topMess2Text));
            if(sysPrinter!=null&&sysPrinter.topMess3Text!=null&&sysPrinter.topMess3Text.length()>0)
                datas.add(centerString(sysPrinter.topMess3Text));
            if(sysPrinter!=null&&sysPrinter.topMess4Text!=null&&sysPrinter.topMess4Text.length()>0)
                datas.add(centerString(sysPrinter.topMess4Text));
            if(sysPrinter!=null&&sysPrinter.topMess5Text!=null&&sysPrinter.topMess5Text.length()>0)
                datas.add(centerString(sysPrinter.topMess5Text));
            if(sysPrinter!=null&&sysPrinter.topMess6Text!=null&&sysPrinter.topMess6Text.length()>0)
                datas.add(centerString(sysPrinter.topMess6Text));
            if(sysPrinter!=null&&sysPrinter.topMess7Text!=null&&sysPrinter.topMess7Text.length()>0)
                datas.add(centerString(sysPrinter.topMess7Text));
            if(sysPrinter!=null&&sysPrinter.topMess8Text!=null&&sysPrinter.topMess8Text.length()>0)
                datas.add(centerString(sysPrinter.topMess8Text));
            if(sysPrinter!=null&&(sysPrinter.topMess9Text!=null&&sysPrinter.topMess9Text.length()>0))
                datas.add(centerString(sysPrinter.topMess9Text));

            if(order.tabName!=null&&order.tabName.length()>0)
            {
                datas.add(normalString("Tab: "+order.tabName));
            }
            if(order.tableName!=null&&order.tableName.length()>0){
                datas.add(normalString(LocaleManager.getLocaleString(R.string.msg_table)+": "+order.tableName));
            }
            datas.add(normalString("Store:"+ePOSApplication.WBO_SITE_NAME+" "+ePOSApplication.WBO_STORE_NUMBER+" Station:"+ePOSApplication.termID));
            if(order.closeTime!=null){
                datas.add(normalString(" Date:"+DF.format(order.closeTime)));
            }else{
                datas.add(normalString(" Date:"+DF.format(new Date())));
            }
            // Guests print when either name field is non-null, even if it is empty, which is a
            // looser test than the tab and table lines above.
            if(order.tableName!=null||order.tabName!=null)
            {
                datas.add(normalString(" Guests: "+order.guests));
            }
            datas.add(normalString(" Check:"+order.id));
            datas.add(normalString(" Server:"+ePOSApplication.employee.FirstName+" "+(ePOSApplication.employee.LastName==null?"":ePOSApplication.employee.LastName)));
            datas.add(getLine());
            datas.add(getEmptyLine());
            List<Orderitem> orderitems = order.orderitems;
            // Order type 11 with no lines left prints a notice instead of an empty item list.
            if(order.orderType == 11 && orderitems.size() == 0)
            {
                datas.add(normalString("Item(s) Voided!"));
            }
            for (int a=0;a<orderitems.size();a++ )
            {
                Orderitem oi = orderitems.get(a);
                double qty = oi.qty;
                // Only the first line of a combinable item prints, with the summed quantity, and
                // it marks the item -1. For example, lines of item 42 with quantities 1 and 2 give
                // combined[42]=3, so the first prints 3 and the second is skipped.
                if(isCombinable(oi))
                {
                    Double d = combined.get(oi.itemID);
                    if(d>0)
                    {
                        qty = d;
                        combined.put(oi.itemID,-1d);
                    }else
                        continue;
                }
                PLU pi = DataSource.getItem(oi.itemID);
                String itemdesc = oi.name;
                // For a non-zero order language the PLU's barCode field is shown in place of the
                // line name.
                if(order.language!=0&&pi!=null)
                    itemdesc = pi.barCode;
                datas.add(getLine(StringUtil.rightAdjust(getQty(qty),3)+" ", itemdesc, ePOSApplication.currency.getDF().format(qty * oi.price)));
                if(pi!=null&&(pi.barCode!=null)) {
                    if (!ePOSApplication.currency.getCode().equalsIgnoreCase("")) {
                            try {
                                // A mapped code from BarcodeMap wins. Otherwise the text before
                                // the first colon of barCode is shown, so "123:ABC" prints as
                                // "123". The catch falls back to the map value.
                                if(BarcodeMap.pluMap.containsKey(pi.id)) {
                                    datas.add(normalString("  " + BarcodeMap.pluMap.get(pi.id)));
                                }
                                else {
                                    datas.add(normalString("  "+pi.barCode.split(":")[0]));
                                }
                            } catch (Exception ex) {
                                datas.add(normalString("  "+BarcodeMap.pluMap.get(pi.id)));
                            }
                    }
                }
                if(oi.discAmount!=0){
                    // The empty string adds nothing to the HTML; the discount row follows
                    // directly.
                    datas.add("");
                    datas.add(getLine(oi.discName,ePOSApplication.currency.getDF().format(oi.discAmount)));
                }
            }

            datas.add(getLine());
            datas.add(getLine("Sub Total: ",ePOSApplication.currency.getDF().format(order.calcSubTotal())));
            List<OrderFinancial> ofs = order.orderFinancials;
            for (int a = 0; a< ofs.size();a++)
            {
                OrderFinancial of = ofs.get(a);
                datas.add(getLine(of.name,ePOSApplication.currency.getDF().format(of.calcTotal(order))));
            }
            // The grand total prints only when service charges or other financial lines exist;
            // otherwise the subtotal above is the last amount line.
            if( order.orderFinancials.size()!=0 )
            {
                datas.add(getLine("Total: ",ePOSApplication.currency.getDF().format(order.calcTotal())));
                datas.add(getEmptyLine());
            }
            List<OrderTender> orderTenders = order.orderTenders;
            for (int a = 0; a < orderTenders.size(); a++)
            {
                OrderTender ot = orderTenders.get(a);
                // Tenders with a zero total are left off the receipt.
                if(ot.total==0)
                    continue;
                byte b = ot.name.getBytes(encoding)[0];
                datas.add(getLine(ot.name,ePOSApplication.currency.getDF().format(ot.total)));
                if(ot.sn!=null&&ot.sn.length()>0)
                {
                    // Comma-separated serial numbers are added as bare text without a wrapper
                    // element, one piece per entry.
                    String sns[] = ot.sn.split(",");
                    for(int b1=0;b1<sns.length;b1++)
                    {
                        datas.add(sns[b1]);
                    }
                }
            }
            datas.add(getEmptyLine());
            if(ePOSApplication.PRINT_VAT_ON_BILL) {
                if (ePOSApplication.currency.getCode().equalsIgnoreCase("")) {
                    datas.add(normalString("Total   :"+StringUtil.rightAdjust(EF.format(order.getVatable()),7)));
                } else {
                    datas.add(normalString("Vatable Amt :"+StringUtil.rightAdjust(EF.format(order.getVatable()),7)));
                }
                datas.add(normalString("Net Total   :"+StringUtil.rightAdjust(EF.format(order.getNetTotal()),7)));
                datas.add(normalString(""+StringUtil.rightAdjust(EF.format(order.getVATTotal()),7)));
                datas.add(getEmptyLine());
            }
            datas.add(getEmptyLine());
            datas.add(getEmptyLine());
            datas.add(getEmptyLine());
            if(sysPrinter!=null&&sysPrinter.botMess1Text!=null&&sysPrinter.botMess1Text.length()>0)
                datas.add(centerString(sysPrinter.botMess1Text));
            if(sysPrinter!=null&&sysPrinter.botMess2Text!=null&&sysPrinter.botMess2Text.length()>0)
                datas.add(centerString(sysPrinter.botMess2Text));
            if(sysPrinter!=null&&sysPrinter.botMess3Text!=null&&sysPrinter.botMess3Text.length()>0)
                datas.add(centerString(sysPrinter.botMess3Text));
            if(sysPrinter!=null&&sysPrinter.botMess4Text!=null&&sysPrinter.botMess4Text.length()>0)
                datas.add(centerString(sysPrinter.botMess4Text));
            if(sysPrinter!=null&&sysPrinter.botMess5Text!=null&&sysPrinter.botMess5Text.length()>0)
                datas.add(centerString(sysPrinter.botMess5Text));
            if(sysPrinter!=null&&sysPrinter.botMess6Text!=null&&sysPrinter.botMess6Text.length()>0)
                datas.add(centerString(sysPrinter.botMess6Text));
            if(sysPrinter!=null&&sysPrinter.botMess7Text!=null&&sysPrinter.botMess7Text.length()>0)
                datas.add(centerString(sysPrinter.botMess7Text));
            if(sysPrinter!=null&&sysPrinter.botMess8Text!=null&&sysPrinter.botMess8Text.length()>0)
                datas.add(centerString(sysPrinter.botMess8Text));
            if(sysPrinter!=null&&sysPrinter.botMess9Text!=null&&sysPrinter.botMess9Text.length()>0)
                datas.add(centerString(sysPrinter.botMess9Text));
            datas.add("</body></html>");
        } catch (Exception ex)
        {
        }
        String html = "";
        // Joins the pieces in order into one document string.
        for(int a=0;a<datas.size();a++)
        {
            html +=datas.get(a);
        }
        return html;
    }
    /**
     * Renders the HTML string to a Bitmap through Html2Bitmap with the application context.
     */
    public Bitmap getBitmap(String h)
    {
        Html2Bitmap conv = new Html2Bitmap.Builder().setContext(ePOSApplication.context).setContent(WebViewContent.html(h)).build();
        return conv.getBitmap();
    }
    /**
     * Rebuilds the combined map from scratch: for each combinable line it adds the line's quantity
     * to the running total for its itemID. Item loops depend on this having run first, because
     * they unbox combined.get for combinable lines. For example, lines of item 7 with quantities
     * 2, 1 and 3 leave combined[7]=6.
     */
    protected void combineItem(Order order)
    {
        combined.clear();
        List<Orderitem> orderitems = order.orderitems;
        for(int a=0; a<orderitems.size();a++)
        {
            Orderitem oi = orderitems.get(a);
            if(isCombinable(oi))
            {
                Double d = combined.get(oi.itemID);
                if(d==null)
                {
                    combined.put(oi.itemID,oi.qty);
                }else
                {
                    combined.put(oi.itemID,oi.qty+d);
                }
            }
        }
    }
    /**
     * Decides whether a line may merge with other lines of the same item. It refuses in kiosk
     * mode, when consolidation is off, for open-price PLUs and for modifier lines. It also refuses
     * lines with a discount, a non-positive quantity, a negative line total, a weight, a promotion
     * flag or subitems, so only plain whole lines are summed.
     */
    protected boolean isCombinable(Orderitem oi)
    {
        if(ePOSApplication.KIOSK_MODE||NO_CONSOLIDATION)
            return false;
        PLU p = DataSource.getItem(oi.itemID);
        if(p!=null&&p.openPrice!=null&&p.openPrice==true)
            return false;
        if(oi.modifierLevel!=0)
            return false;
        return oi.discAmount==0&&oi.qty>0&&oi.linetotal>=0&&oi.weight == 0&&oi.modifierLevel == 0
                &&oi.checkStatus(Orderitem.PROMOTION_MAIN)==false
                &&oi.checkStatus(Orderitem.PROMOTION_SET)==false&&oi.getSubitem().size()==0;
    }
    /**
     * When split-pay is set and multiple checks are enabled, prints one receipt per tender whose
     * total is non-negative, passing its index. For example, tenders of 20, 15 and -2 give
     * receipts for indexes 0 and 1, and receipt 1 also shows the -2 tender because printOrderB
     * adds a following non-positive tender. With one tender or less, a single receipt without a
     * split index prints.
     */
    protected void printOrderB(Order order ,boolean reprint) {
        if(order.getStatusBit(Order.STATUS_SPLIT_PAY)&&SPLIT_MULTIPLE_CHECK){
            int size = order.orderTenders.size();
            if(size<=1){
                printOrderB(order, reprint, null, -1);
            }else {
                for(int a=0;a<size;a++){
                    if( order.orderTenders.get(a).total >= 0){
                        printOrderB(order,reprint,null,a);
                    }
                }
            }
        }else{
            printOrderB(order,reprint, null, -1);
        }
    }
    /**
     * Builds and sends one full receipt. splitIndex -1 prints every tender, while a non-negative
     * index prints that tender's split share and prorates VAT. extraMessages, when given, print
     * above the footer. If a step throws, the error is logged and the bytes gathered so far are
     * still sent, because writeSlowly is outside the try.
     */
    protected void printOrderB(Order order ,boolean reprint, List<String> extraMessages, int splitIndex) {
        // With SKIP_ZERO_INVOICE on, a zero subtotal prints nothing and leaves serviceRound
        // unchanged.
        if(SKIP_ZERO_INVOICE&&order.calcSubTotal()==0) {
            return;
        }
        // Counts receipt prints on the order; every split receipt and every extra copy adds one.
        order.serviceRound++;
        List<byte[]> datas = new ArrayList<>();
        try {
            // An empty hook in this class; subclasses may override it to record print status
            // before output is built.
            setPrintStatus(order);
            combineItem(order);
            datas.add(ESCUtil.init_printer());
            if(ePOSApplication.currency.getCode().equalsIgnoreCase(""))
                datas.add(ESCUtil.SELECT_EURO_CODE);
            else if(ePOSApplication.currency.getCode().equalsIgnoreCase("")){
                datas.add(ESCUtil.SELECT_POUND_CODE);
            }
            datas.add(ESCUtil.boldOff());
            datas.add(ESCUtil.nextLine(5));
            datas.add("".getBytes());
            datas.add(ESCUtil.alignCenter());
            // The call number may be newly assigned here by getCallNO and stays on the order for
            // later tickets.
            if(ePOSApplication.PRINT_CALL_NO){
                try {
                    datas.add("".getBytes());
                    datas.add((getCallNO(order)+"\n").getBytes(encoding));
                    datas.add("".getBytes());
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            // The logo is decoded only while the cache is empty. If the main file is absent, the
            // second path is tried. A bitmap wider than 500 pixels is cached as a text marker
            // instead, and a file that fails to decode leaves the cache empty so the next receipt
            // tries again.
            if(logobyte.length==0){
                File logofile = new File("/sdcard/wbo/out/receiptlogo.jpg");
                File jpg = new File("");
                if(!logofile.exists()){
                    if(jpg.exists())
                        logofile = jpg;
                    else {
                        logofile = null;
                    }
                }
                if(logofile != null && logofile.exists()) {
                    Bitmap bm = BitmapFactory.decodeFile(logofile.getAbsolutePath());
                    if(bm == null){
                        logobyte = new byte[0];
                    }else if(bm.getWidth()>500){
                        logobyte = "Logo Too BIG\n".getBytes();
                    }else{
                        bm = compressPic(bm);
                        logobyte = draw2PxPoint(bm);
                        // Frees the bitmap's pixel memory once its raster bytes are cached.
                        bm.recycle();
                    }
                }
            }
            datas.add(logobyte);
            if(order.is_refund&&order.getTotal()<0)
            {
                datas.add("\n\nREFUND\n".getBytes(encoding));
            }
            datas.add(ESCUtil.fontSizeSetBig(1));
            datas.add("\n".getBytes(encoding));
            datas.add(ESCUtil.alignCenter());
            if(sysPrinter!=null&&sysPrinter.topMess1Text!=null&&sysPrinter.topMess1Text.length()>0)
                datas.add((sysPrinter.topMess1Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.topMess2Text!=null&&sysPrinter.topMess2Text.length()>0)
                datas.add((sysPrinter.topMess2Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.topMess3Text!=null&&sysPrinter.topMess3Text.length()>0)
                datas.add((sysPrinter.topMess3Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.topMess4Text!=null&&sysPrinter.topMess4Text.length()>0)
                datas.add((sysPrinter.topMess4Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.topMess5Text!=null&&sysPrinter.topMess5Text.length()>0)
                datas.add((sysPrinter.topMess5Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.topMess6Text!=null&&sysPrinter.topMess6Text.length()>0)
                datas.add((sysPrinter.topMess6Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.topMess7Text!=null&&sysPrinter.topMess7Text.length()>0)
                datas.add((sysPrinter.topMess7Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.topMess8Text!=null&&sysPrinter.topMess8Text.length()>0)
                datas.add((sysPrinter.topMess8Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&(sysPrinter.topMess9Text!=null&&sysPrinter.topMess9Text.length()>0))
                datas.add((sysPrinter.topMess9Text+"\n").getBytes(encoding));
            datas.add(ESCUtil.alignCenter());
            if(order.tabName!=null&&order.tabName.length()>0)
            {
                datas.add(ESCUtil.fontSizeSetBig(4));
                datas.add(("Tab: "+order.tabName+"\n").getBytes(encoding));
                datas.add(ESCUtil.fontSizeSetBig(1));
            }
            // The table line also depends on PrintConfig.PRINT_TABLE_NUMBER, unlike the tab line
            // above it.
            if(order.tableName!=null&&order.tableName.length()>0&&PrintConfig.PRINT_TABLE_NUMBER){
                datas.add(ESCUtil.fontSizeSetBig(4));
                datas.add((LocaleManager.getLocaleString(R.string.msg_table)+": "+order.tableName+"\n").getBytes(encoding));
                datas.add(ESCUtil.fontSizeSetBig(1));
            }

            datas.add(("Store:"+ePOSApplication.WBO_SITE_NAME+" "+ePOSApplication.WBO_STORE_NUMBER+" Station:"+ePOSApplication.termID+"\n").getBytes());
            if(order.closeTime!=null){
                datas.add((" Date:"+DF.format(order.closeTime)+"\n").getBytes(encoding));
            }else{
                datas.add((" Date:"+DF.format(new Date())+"\n").getBytes(encoding));
            }
            if(order.tableName!=null||order.tabName!=null)
            {
                if(PrintConfig.PRINT_GUEST_NUMBER)
                datas.add((" Guests: "+order.guests+"\n").getBytes(encoding));
            }
            if(PrintConfig.PRINT_CHECK_NUMBER)
                datas.add((" Check:"+order.getID()).getBytes());
            if(PrintConfig.PRINT_USER_NAME)
                datas.add((" Server:"+ePOSApplication.employee.FirstName+" "+(ePOSApplication.employee.LastName==null?"":ePOSApplication.employee.LastName)+"\n").getBytes(encoding));
            datas.add(ESCUtil.alignLeft());
            datas.add(ESCUtil.underlineWithTwoDotWidthOn());
            datas.add(ESCUtil.underlineOff());
            datas.add(ESCUtil.boldOn());
            datas.add(ESCUtil.fontSizeSetBig(3));
            datas.add(ESCUtil.boldOff());
            // Divider of 21 dashes at font size 3, which spans the paper width at that size.
            datas.add(StringUtil.leftAdjust("-", 21, "-").getBytes());
            datas.add(ESCUtil.nextLine(1));
            datas.add(ESCUtil.fontSizeSetBig(1));

            List<Orderitem> orderitems = order.orderitems;
            if(order.orderType == 11 && orderitems.size() == 0)
            {
                datas.add(ESCUtil.fontSizeSetBig(1));
                datas.add(ESCUtil.alignCenter());
                datas.add("Item(s) Voided!\n".getBytes(encoding));
                datas.add(ESCUtil.alignLeft());
            }
            for (int a=0;a<orderitems.size();a++ )
            {
                Orderitem oi = orderitems.get(a);
                PLU pi = DataSource.getItem(oi.itemID);
                // With SKIP_ZERO_ITEM on, a known item with a zero line total is skipped unless it
                // has subitems or is part of a promotion set, so free set components and lines
                // carrying modifiers still print.
                if (pi != null && (oi.linetotal == 0 && (SKIP_ZERO_ITEM&&(oi.getSubitem().size()==0 && !BitUtils.getBit(oi.status,Orderitem.PROMOTION_SET)))))
                    continue;
                // Modifier lines are not printed on their own; they appear through their parent's
                // subitem list below.
                if(oi.modifierLevel>0)
                    continue;
                if(ePOSApplication.currency.getCode().equalsIgnoreCase("")&&oi.price==0)
                    continue;
                double qty = oi.qty;
                // Same combining rule as getHtmlPrint: the first occurrence prints the summed
                // quantity and later occurrences are skipped.
                if(isCombinable(oi))
                {
                    Double d = combined.get(oi.itemID);
                    if(d>0)
                    {
                        qty = d;
                        combined.put(oi.itemID,-1d);
                    }else
                        continue;
                }
                datas.add(ESCUtil.fontSizeSetBig(1));
                datas.add(ESCUtil.alignLeft());
                if(oi.modifierLevel == 0)
                    datas.add(getQty(qty).getBytes());
                datas.add(BytesUtil.setCusorPosition(56));
                String itemdesc = oi.name;
                if(order.language!=0&&pi!=null)
                    itemdesc = pi.barCode;
                // The description is cut at the first "(" unless it is the first character, so
                // "Latte (Large)" becomes "Latte ".
                int pos = itemdesc.indexOf("(");
                if(pos>0)
                    itemdesc = itemdesc.substring(0,pos);
                // Padding to 28 characters keeps the following price command from overlapping a
                // short name.
                datas.add(StringUtil.leftAdjust(itemdesc, 28).getBytes(Charset.forName(encoding)));
                PRICE_POSITION = 360;
                // For a promotion's main item, when promotions exist and retail prices are hidden,
                // the item total is printed instead of quantity times unit price. The break skips
                // the default price line that follows.
                PROMOTION_SET:{
                    if(PromotionManager.getInstance().HAVE_PROMOTION && !PromotionManager.getInstance().PRINT_PROMOTION_RETAIL) {
                        if (oi.checkStatus(Orderitem.PROMOTION_MAIN)) {
                            datas.add(BytesUtil.setCusorPosition(PRICE_POSITION));
                            datas.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(oi.getItemTotal()), PRICE_DIGIT) + "\n").getBytes(encoding));
                            break PROMOTION_SET;
                        }
                    }
                    datas.add(BytesUtil.setCusorPosition(PRICE_POSITION));
                    datas.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(qty * oi.price), PRICE_DIGIT) + "\n").getBytes(encoding));
                }
                List<Orderitem> ois = oi.getSubitem();
                // Each subitem prints indented with its integer quantity when its amount is
                // non-zero or zero items are shown. Its price is hidden when it belongs to a
                // promotion set and retail prices are off, and a zero amount prints only a line
                // break.
                for(int b=0;b<ois.size();b++)
                {
                    Orderitem soi = ois.get(b);
                    pi = DataSource.getItem(soi.itemID);
                    double pp = soi.price;
                    double spp = soi.qty*pp;
                    // A subitem that does not print still gets the barcode, discount and remark
                    // steps below.
                    if(spp!=0||!SKIP_ZERO_ITEM)
                    {
                        itemdesc = soi.name;
                        if(order.language!=0&&pi!=null)
                            itemdesc = pi.barCode;
                        datas.add(("    "+StringUtil.rightAdjust(""+(int)soi.qty,3)+" "+StringUtil.leftAdjust(itemdesc, 28)).getBytes(Charset.forName(encoding)));
                        if(PromotionManager.getInstance().HAVE_PROMOTION && !PromotionManager.getInstance().PRINT_PROMOTION_RETAIL)
                        {
                            if(soi.checkStatus(Orderitem.PROMOTION_SET)) {
                                spp = 0;
                            }
                        }
                        if(spp!=0)
                        {
                            PRICE_POSITION = 360;
                            datas.add(BytesUtil.setCusorPosition(360));
                            datas.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format( spp ), PRICE_DIGIT ) +"\n").getBytes(encoding));
                        }
                        else {
                            datas.add("\n".getBytes(encoding));
                        }
                    }
                    // The subitem barcode is indented to column 92, deeper than the parent's 56,
                    // so it reads as belonging to the subitem.
                    if(pi != null && pi.barCode != null && !ePOSApplication.currency.getCode().equalsIgnoreCase("")) {
                        datas.add(BytesUtil.setCusorPosition(92));
                        try {
                            if(BarcodeMap.pluMap.containsKey(pi.id))
                                datas.add((BarcodeMap.pluMap.get(pi.id) + "\n").getBytes(encoding));
                            else
                                datas.add((pi.barCode.split(":")[0] + "\n").getBytes(encoding));
                        } catch (Exception ex) {
                            datas.add((pi.barCode + "\n").getBytes(encoding));
                        }
                    }
                    Log.e("", "discamt > " + oi.name + " " + oi.discAmount);
                    if(soi.discAmount!=0)
                    {
                        datas.add(BytesUtil.setCusorPosition(90));
                        datas.add(soi.discName.getBytes(encoding));
                        datas.add(BytesUtil.setCusorPosition(PRICE_POSITION));
                        datas.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(soi.discAmount),PRICE_DIGIT)+"\n").getBytes(encoding));
                    }
                    if(oi.remark!=null&&oi.remark.length()>0)
                    {
                        datas.add(BytesUtil.setCusorPosition(92));
                        datas.add((oi.remark+"\n").getBytes(encoding));
                    }
                }
                pi = DataSource.getItem(oi.itemID);
                // Weighed items get a bracketed line with the weight and the unit price taken from
                // the current price level.
                if(oi.weight>0){
                    datas.add(BytesUtil.setCusorPosition(56));
                        String weight = "( " + oi.weight + "" + ePOSApplication.currency.getDF().format(PriceLevelManager.getInstance().getPrice(pi)) + ")";
                        datas.add((weight+"\n").getBytes(encoding));
                }
                BARCODE:{
                    // A promotion's main item prints no barcode line; the break leaves the BARCODE
                    // block.
                    if(PromotionManager.getInstance().HAVE_PROMOTION && oi.checkStatus(Orderitem.PROMOTION_MAIN)) {
                        System.out.println("skip bar code");
                        break BARCODE;
                    }
                    if(pi != null && pi.barCode != null && !ePOSApplication.currency.getCode().equalsIgnoreCase("")) {
                        datas.add(BytesUtil.setCusorPosition(56));
                        try {
                            if(BarcodeMap.pluMap.containsKey(pi.id))
                                datas.add((BarcodeMap.pluMap.get(pi.id) + "\n").getBytes(encoding));
                            else
                                datas.add((pi.barCode.split(":")[0] + "\n").getBytes(encoding));
                        } catch (Exception ex) {
                            datas.add((pi.barCode + "\n").getBytes(encoding));
                        }
                    }
                }
                // The line discount shows its name at column 56 and its amount in the price
                // column.
                if(oi.discAmount!=0)
                {
                    datas.add(ESCUtil.fontSizeSetBig(1));
                    datas.add(ESCUtil.alignLeft());
                    datas.add(BytesUtil.setCusorPosition(56));
                    datas.add(oi.discName.getBytes(encoding));
                    datas.add(BytesUtil.setCusorPosition(PRICE_POSITION));
                    datas.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(oi.discAmount),PRICE_DIGIT)+"\n").getBytes(encoding));
                }
                if(oi.remark!=null&&oi.remark.length()>0)
                {
                    datas.add(ESCUtil.fontSizeSetBig(1));
                    datas.add(ESCUtil.alignLeft());
                    datas.add(BytesUtil.setCusorPosition(56));
                    datas.add((oi.remark+"\n").getBytes(encoding));
                }
                // Adds refund or exchange reason lines when the item's serviceRound falls in those
                // code ranges.
                handleExchangeAndRefund(oi, datas, false);
            }
            datas.add(ESCUtil.fontSizeSetBig(3));
            datas.add(StringUtil.centerAdjust("-",21,"-").getBytes());
            datas.add(ESCUtil.boldOn());
            datas.add(ESCUtil.nextLine(1));
            datas.add(ESCUtil.fontSizeSetBig(3));
            if(ePOSApplication.currency.getCode().equalsIgnoreCase("")){
                datas.add(StringUtil.leftAdjust("Total: ", 12).getBytes());
            } else {
                datas.add(StringUtil.leftAdjust("Sub Total: ", 12).getBytes());
            }
            // PRICE_POSITION-140 is 220 after a standard item loop, because the amount is printed
            // at font size 3, where each character is wider.
            datas.add(BytesUtil.setCusorPosition(PRICE_POSITION-140));
            datas.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(order.calcSubTotal()),PRICE_DIGIT)+"\n").getBytes());

            List<OrderFinancial> ofs = order.orderFinancials;
            for (int a = 0; a< ofs.size();a++)
            {
                OrderFinancial of = ofs.get(a);
                datas.add("".getBytes());
                // Names of ten characters or less are followed by ": "; longer names by " : ".
                if (of.name.length() <= 10) {
                    datas.add(ESCUtil.fontSizeSetBig(1));
                    datas.add((of.name + ": ").getBytes(encoding));
                } else {
                    datas.add(ESCUtil.fontSizeSetBig(1));
                    datas.add((of.name + " : ").getBytes(encoding));
                }
                datas.add(ESCUtil.fontSizeSetBig(3));
                datas.add(BytesUtil.setCusorPosition(PRICE_POSITION-140));
                datas.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(of.calcTotal(order)),PRICE_DIGIT)+"\n").getBytes());
                if(of.sn!=null&&of.sn.length()>0)
                {
                    datas.add(ESCUtil.fontSizeSetBig(1));
                    datas.add((of.sn+"\n").getBytes());
                }
            }
            // Sums the computed totals of every tax line. The Total Tax row prints only when this
            // sum is positive, so a zero or negative sum adds nothing.
            List<OrderTax> taxs = order.ordertaxs;
            double taxTotal = 0;
            for(int a=0;a<taxs.size();a++){
                taxTotal += taxs.get(a).getCalcTotal();
            }
            if(taxTotal>0)
            {
                datas.add(ESCUtil.fontSizeSetBig(2));
                datas.add("".getBytes());
                datas.add(StringUtil.leftAdjust("Total Tax: ",30).getBytes(encoding));
                datas.add(ESCUtil.fontSizeSetBig(3));
                datas.add(BytesUtil.setCusorPosition(PRICE_POSITION-140));
                datas.add((StringUtil.rightAdjust("" + ePOSApplication.currency.getDF().format(taxTotal), PRICE_DIGIT) + "\n").getBytes());
            }
            if( order.orderFinancials.size()!=0 )
            {
                datas.add("".getBytes());
                datas.add(StringUtil.leftAdjust("Total: ", 12).getBytes(encoding));
                datas.add(BytesUtil.setCusorPosition(PRICE_POSITION-140));
                datas.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(order.calcTotal()),PRICE_DIGIT)+"\n").getBytes());
                datas.add("".getBytes(encoding));
                datas.add("\n".getBytes());
            }
            // amount covered by this split's tenders, used to prorate VAT
            double splitTotal = 0;
            if( splitIndex >= 0){
                datas.add(ESCUtil.fontSizeSetBig(3));
                datas.add(ESCUtil.alignCenter());
                // Split numbers are printed 1-based, so index 0 shows as "Split 1".
                datas.add(("*** Split "+((splitIndex+1))+" ***\n").getBytes());
                datas.add(ESCUtil.alignLeft());
                OrderTender ot = order.orderTenders.get(splitIndex);
                printTender(ot, datas, reprint);
                splitTotal = ot.total;
                // A following tender with a total of zero or less is printed with this split, and
                // its amount is added to splitTotal.
                if((splitIndex+1)<=order.orderTenders.size()-1) {
                    OrderTender ot1 = order.orderTenders.get(splitIndex+1);
                    if(ot1.total<=0) {
                        printTender(ot1, datas, reprint);
                        splitTotal += ot1.total;
                    }
                }

            }else {
                List<OrderTender> orderTenders = order.orderTenders;
                for (int a = 0; a < orderTenders.size(); a++) {
                    // Without a split index, a split-pay order still gets a "Split n" heading
                    // above each tender.
                    if(order.getStatusBit(Order.STATUS_SPLIT_PAY)) {
                        datas.add(ESCUtil.alignCenter());
                        datas.add("".getBytes());
                        datas.add("\n".getBytes());
                        datas.add(("*** Split "+((a+1))+" ***\n").getBytes());
                        datas.add(ESCUtil.alignLeft());
                    }
                    OrderTender ot = orderTenders.get(a);
                    // A crypto tender's response is kept in qrcode3 so printSNQR prints it as a QR
                    // code near the bottom.
                    if(ot.vendor.equalsIgnoreCase("CRYPTO"))
                        qrcode3 = ot.response;
                    printTender(ot, datas, reprint);
                }
            }

            // The small threshold keeps rounding residue in the floating-point balance from
            // printing a Balance line.
            if (order.calcBalance() > 0.00001) {
                datas.add("\n".getBytes());
                datas.add("".getBytes());
                datas.add(StringUtil.leftAdjust("Balance: ", 12).getBytes(encoding));
                datas.add(BytesUtil.setCusorPosition(PRICE_POSITION - 140));
                datas.add((StringUtil.rightAdjust("" + ePOSApplication.currency.getDF().format(order.calcBalance()), PRICE_DIGIT) + "\n").getBytes());
                datas.add("".getBytes(encoding));
                datas.add("\n".getBytes());
            }
            datas.add("\n".getBytes());
            // The tip suggestions print only while the order is still open, based on the balance
            // due.
            if (!order.isClosed && PRINT_GRATUITY)
                printGratuity(datas, order.calcBalance());

            if(ePOSApplication.currency.getCode().equalsIgnoreCase("")) {
                if (DataSource.GST != null && DataSource.GST.Rate != null && DataSource.GST.Rate.doubleValue() > 0) {
                    datas.add("\n".getBytes());
                    datas.add(ESCUtil.fontSizeSetBig(1));
                    datas.add((DataSource.GST.Name + "(" + DataSource.GST.Rate.intValue() + "%) Included").getBytes());
                    datas.add(ESCUtil.fontSizeSetBig(3));
                    datas.add(BytesUtil.setCusorPosition(PRICE_POSITION - 140));
                    datas.add((StringUtil.rightAdjust("" + SGPUtils.getTaxString(order, DataSource.GST), PRICE_DIGIT) + "\n").getBytes());
                    datas.add("\n".getBytes());
                }
            }
            if(ePOSApplication.currency.getCode().equalsIgnoreCase("")) {
                datas.add("".getBytes());
                datas.add(ESCUtil.alignLeft());
                datas.add(ESCUtil.boldOn());
                // Divides the VAT total between the two taxes in proportion to their rates. For
                // example, a VAT total of 15 with rates 5 and 10 gives 5 and 10. A missing tax
                // counts as rate 0 and prints 0.
                double gst = DataSource.GST!=null?BeeScale.getValue(order.getVATTotal() * DataSource.GST.Rate.doubleValue() / ((DataSource.QST == null ? 0 : DataSource.QST.Rate.doubleValue()) + DataSource.GST.Rate.doubleValue())):0;
                double qst = DataSource.QST!=null?BeeScale.getValue(order.getVATTotal() * DataSource.QST.Rate.doubleValue() / (DataSource.QST.Rate.doubleValue() + (DataSource.GST == null ? 0 : DataSource.GST.Rate.doubleValue()))):0;
                datas.add(("" + StringUtil.rightAdjust(EF.format(gst), 9) + "\n").getBytes());
                datas.add(("" + StringUtil.rightAdjust(EF.format(qst), 9) + "\n").getBytes());
                datas.add("\n".getBytes());
                datas.add(ESCUtil.boldOff());
            }
            try {
                // Splits the split amount evenly across splitinput guests, rounding each share to
                // 2 decimals. The last guest gets the remainder so the shares add up exactly:
                // 10.00 over 3 prints 3.33, 3.33 and 3.34.
                if (!order.isClosed && (PRINT_SPLIT_BOTTOM && order.splitinput > 0)) {
                    datas.add("\n".getBytes());
                    datas.add("\n".getBytes());
                    datas.add(ESCUtil.fontSizeSetBig(1));
                    datas.add(ESCUtil.alignLeft());
                    datas.add(("Split by : " + order.splitinput + " guest(s)\n").getBytes());
                    datas.add("\n".getBytes());
                    int split = order.splitinput;
                    double oneSplitTotal = BeeScale.getValue(order.getSplitAmt() / order.splitinput, 2);
                    double total = 0;
                    for (int a = 1; a <= split; a++) {
                        datas.add(ESCUtil.fontSizeSetBig(1));
                        if (a == split) {
                            oneSplitTotal = BeeScale.getValue((order.getSplitAmt() - total), 2);
                        } else {
                            total += oneSplitTotal;
                        }
                        datas.add(("Guest " + a + " : " + StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(oneSplitTotal), 9) + "\n").getBytes());
                    }
                    datas.add("\n".getBytes());
                }

                // Splits by guest count only when no split input was given and this is not a split
                // receipt. RECALC_SPLIT chooses between the balance due and the full total, with
                // the same rule that the last guest takes the remainder.
                if (!order.isClosed && (PRINT_SPLIT_BOTTOM && (order.guests > 1 && splitIndex < 0 && order.splitinput == 0))) {
                    datas.add("\n".getBytes());
                    datas.add("\n".getBytes());
                    datas.add(ESCUtil.fontSizeSetBig(1));
                    datas.add(ESCUtil.alignLeft());
                    datas.add(("Split by : " + order.guests + " guest(s)\n").getBytes());
                    datas.add("\n".getBytes());
                    int split = order.guests.intValue();
                    double total1 = RECALC_SPLIT ? order.calcBalance() : order.calcTotal();
                    double oneSplitTotal = BeeScale.getValue(total1 / order.guests.intValue(), 2);
                    double total = 0;
                    for (int a = 1; a <= split; a++) {
                        datas.add(ESCUtil.fontSizeSetBig(1));
                        if (a == split) {
                            oneSplitTotal = BeeScale.getValue((total1 - total), 2);
                        } else {
                            total += oneSplitTotal;
                        }
                        datas.add(("Guest " + a + " : " + StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(oneSplitTotal), 9) + "\n").getBytes());
                    }
                    datas.add("\n".getBytes());
                }
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
            if(ePOSApplication.PRINT_VAT_ON_BILL) {
                if(ePOSApplication.currency.getCode().equalsIgnoreCase("")) {
                    datas.add("".getBytes());
                    datas.add(ESCUtil.alignLeft());
                    datas.add(("" + (int) ePOSApplication.vat + "% :").getBytes());
                    datas.add(BytesUtil.setCusorPosition(PRICE_POSITION - 140));
                    datas.add("".getBytes());
                    // Takes the tax out of a tax-inclusive total as total × vat / (vat + 100). For
                    // example, 119.00 at 19 gives 19.00.
                    datas.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(
                            BeeScale.getValue(order.calcTotal() * ePOSApplication.vat / (ePOSApplication.vat+100.0))), PRICE_DIGIT) + "\n").getBytes());
                }else {
                    double vatTotal = order.getVATTotal();
                    double vatableTotal = order.getVatable();
                    double netTotal = order.getNetTotal();
                    datas.add("".getBytes());
                    datas.add(ESCUtil.alignLeft());
                    datas.add(ESCUtil.boldOn());
                    // On a split receipt the VAT, vatable and net figures are scaled by this
                    // split's share of sales. For example, splitTotal 30 against sales of 120
                    // prints a quarter of each.
                    if (splitIndex >= 0) {
                        datas.add("*** VAT By Splits ***\n".getBytes());
                        double vatsales = order.getTotal(false);
                        double percentage = splitTotal/vatsales;
                        vatTotal = BeeScale.getValue(vatTotal * percentage);
                        vatableTotal = BeeScale.getValue(vatableTotal * percentage);
                        netTotal = BeeScale.getValue(netTotal * percentage);
                    }
                    if (ePOSApplication.currency.getCode().equalsIgnoreCase(""))
                        datas.add(("Total       :" + StringUtil.rightAdjust(EF.format(vatableTotal), 7) + "\n").getBytes());
                    else
                        datas.add(("Vatable Amt :" + StringUtil.rightAdjust(EF.format(vatableTotal), 7) + "\n").getBytes());
                    datas.add(("Net Total   :" + StringUtil.rightAdjust(EF.format(netTotal), 7) + "\n").getBytes());
                    datas.add(("" + StringUtil.rightAdjust(EF.format(vatTotal), 7) + "\n").getBytes());
                    datas.add("\n".getBytes());
                    datas.add(ESCUtil.boldOff());
                }
            }
            Log.e("VOIDVOID", PRINT_QUICK_VOID + " "+order.voids.size());
            // A void section prints when quick voids are enabled and present, or when regular
            // voids are enabled and present. Inside the loop, quick voids (voidType 0) are skipped
            // unless PRINT_QUICK_VOID is on.
            if ((PRINT_QUICK_VOID && order.getVoidCount(true) > 0) || (PRINT_VOID && order.getVoidCount(false)> 0)) {
                datas.add(ESCUtil.alignCenter());
                datas.add("*** VOIDS ***\n".getBytes());
                datas.add(ESCUtil.fontSizeSetBig(1));
                List<OrderVoidLog> voids = order.voids;
                Log.e("VOIDVOID","total void "+ order.voids.size());
                datas.add(ESCUtil.alignLeft());
                for (int a = 0; a < voids.size(); a++) {
                    OrderVoidLog ov = voids.get(a);
                    Log.e("VOIDVOID",ov.voidType+" "+ov.name);
                    if (ov.voidType == 0&&PRINT_QUICK_VOID==false)
                        continue;
                    // A void entry that fails to format, for example one with no time, is skipped
                    // and the rest still print.
                    try {
                        datas.add((ov.voidReason + "\n").getBytes());
                        datas.add(("Void By:" + ov.voidByName + " " + DF.format(ov.voidTime) + "\n").getBytes());
                        datas.add((ov.name + "" + (int)ov.qty + " " + ePOSApplication.currency.getDF().format(ov.linetotal) + "\n").getBytes());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            datas.add(ESCUtil.fontSizeSetBig(1));
            datas.add("".getBytes());
            datas.add(ESCUtil.alignCenter());
            // The two-argument printOrderB passes null here, so this block runs only for callers
            // that supply messages.
            if(extraMessages!=null&&extraMessages.size()>0)
            {
                datas.add(ESCUtil.fontSizeSetBig(1));
                datas.add(ESCUtil.nextLine(1));
                datas.add(ESCUtil.alignLeft());

                for (int a = 0; a < extraMessages.size(); a++) {
                    datas.add((extraMessages.get(a)+"\n").getBytes());
                }
                datas.add(ESCUtil.nextLine(1));
            }
            datas.add(ESCUtil.fontSizeSetBig(1));
            datas.add(ESCUtil.nextLine(1));
            datas.add(ESCUtil.alignCenter());
            datas.add(ESCUtil.fontSizeSetBig(1));
            if(sysPrinter!=null&&sysPrinter.botMess1Text!=null&&sysPrinter.botMess1Text.length()>0)
                datas.add((sysPrinter.botMess1Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.botMess2Text!=null&&sysPrinter.botMess2Text.length()>0)
                datas.add((sysPrinter.botMess2Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.botMess3Text!=null&&sysPrinter.botMess3Text.length()>0)
                datas.add((sysPrinter.botMess3Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.botMess4Text!=null&&sysPrinter.botMess4Text.length()>0)
                datas.add((sysPrinter.botMess4Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.botMess5Text!=null&&sysPrinter.botMess5Text.length()>0)
                datas.add((sysPrinter.botMess5Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.botMess6Text!=null&&sysPrinter.botMess6Text.length()>0)
                datas.add((sysPrinter.botMess6Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.botMess7Text!=null&&sysPrinter.botMess7Text.length()>0)
                datas.add((sysPrinter.botMess7Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.botMess8Text!=null&&sysPrinter.botMess8Text.length()>0)
                datas.add((sysPrinter.botMess8Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.botMess9Text!=null&&sysPrinter.botMess9Text.length()>0)
                datas.add((sysPrinter.botMess9Text+"\n").getBytes(encoding));

            // Fiscal blocks run after the footer. Each does nothing unless its fiscal mode is
            // enabled, and the configured QR and crypto QR codes print last.
            printFiskaly(order, datas);
            printFiskalTrust(order, datas);
            printQRCode(qrcode, qrcode2, datas);
        } catch (Exception ex)
        {
            Log.e(TAG, "print order b error "+ex.getMessage());
        }
        HardwareManager.getHM(ePOSApplication.context).writeSlowly(datas, getLPQ());
        // The drawer opens only on a first, non-reprint print with no fiscal device or fiscal
        // service, a non-zero order total, and a tender whose media asked for the drawer.
        if(order.isReprint==false&&!ePOSApplication.hasFiscal&&!reprint&&needKickDrawer&&!ePOSApplication.isFiskalTrust&&order.orderTotal != 0)
            HardwareManager.getHM(ePOSApplication.context).kickDrawer();
    }
    /**
     * Encodes the string as a QR matrix of width × width modules with ZXing and copies it pixel by
     * pixel into an RGB_565 bitmap, black for set modules. It returns null if encoding throws
     * WriterException.
     */
    public Bitmap getQRCode(String str, int width)
    {
        QRCodeWriter writer = new QRCodeWriter();
        try
        {
            BitMatrix bitMatrix = writer.encode(str, BarcodeFormat.QR_CODE, width,width);
            Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.RGB_565);
            for(int x=0;x<width;x++)
            {
                for(int y=0;y<width;y++)
                {
                    bitmap.setPixel(x, y, bitMatrix.get(x,y)?Color.BLACK:Color.WHITE);
                }
            }
            return bitmap;
        }catch (WriterException e)
        {

        }
        return null;
    }

    /**
     * Prints a label, then the value in pieces of 28 characters, each placed at PRICE_POSITION-120
     * and ended by a newline. For example, a 60-character signature prints as pieces of 28, 28 and
     * 4. An empty value adds only the label.
     */
    private void printLine(String t, String txt, List<byte[]> datas)
    {
        datas.add(t.getBytes());
        List<String> ss = splitEqually(txt,28);
        for(int a=0;a<ss.size();a++)
        {
            String c = ss.get(a);
            datas.add(BytesUtil.setCusorPosition(PRICE_POSITION-120));
            datas.add((c + "\n").getBytes());
        }
    }

    /**
     * Cuts the text into pieces of the given size, with the last piece shorter when the length is
     * not a multiple. The initial capacity is the rounded-up quotient, so length 60 with size 28
     * reserves 3 slots.
     */
    public List<String> splitEqually(String text, int size) {
        // Give the list the right capacity to start with.
        List<String> ret = new ArrayList<String>((text.length() + size - 1) / size);

        for (int start = 0; start < text.length(); start += size) {
            ret.add(text.substring(start, Math.min(text.length(), start + size)));
        }
        return ret;
    }
    /**
     * Prints the fiscal transaction data stored as JSON in order.response. A null parse result
     * prints a failure notice, and any exception, such as a missing signature object, prints a
     * similar notice instead of stopping the receipt.
     */
    private void printFiskaly(Order order, List<byte[]> datas)
    {
        if(ePOSApplication.isFiskaly) {
            try {
                TxResponse syncResp = JSON.parseObject(order.response, TxResponse.class);
                if(syncResp!=null) {
                    Log.e("FISKALY", "signature is "+order.response);

                    // In QR mode it prints the TSS id, the client id and a 350-pixel QR code of
                    // the transaction's QR data. Otherwise each signature field prints as a
                    // labeled line through printLine.
                    if(FISKQR) {
                        datas.add(ESCUtil.alignCenter());
                        datas.add("\n".getBytes());
                        datas.add((""+syncResp.getTss_id()+"\n").getBytes());
                        datas.add(("CLIENT:"+syncResp.getClient_id()+"\n").getBytes());
                        datas.add("\n".getBytes());
                        Bitmap qrbm = getQRCode(syncResp.getQr_code_data(), 350);
                        qrbm = compressPic(qrbm);
                        byte[] bb = draw2PxPoint(qrbm);
                        qrbm.recycle();
                        datas.add(bb);
                        datas.add("\n".getBytes());
                        datas.add("\n".getBytes());
                        datas.add("\n".getBytes());
                    }else {
                        datas.add(ESCUtil.alignLeft());
                        datas.add("\n\n".getBytes());
                        printLine("TSE-Signatur", "" + syncResp.getSignature().getValue(), datas);
                        printLine("TSE-Transaktion", "" + syncResp.getNumber(), datas);
                        // The start and end times are in seconds and are multiplied by 1000 to get
                        // the milliseconds Date expects.
                        printLine("TSE-Start", FDF.format(new Date(syncResp.getTime_start() * 1000L)), datas);
                        printLine("", FDF.format(new Date(syncResp.getTime_end() * 1000L)), datas);
                        printLine("TSE-Seriennummer", "" + syncResp.getTss_serial_number(), datas);
                        printLine("TSE-Zeitformat", "unixTime", datas);
                        printLine("TSE-Hashalgorithmus", syncResp.getSignature().getAlgorithm(), datas);
                        printLine("PublicKey", syncResp.getSignature().getPublic_key(), datas);
                        printLine("ClientID", syncResp.getClient_id(), datas);
                        printLine("TSE-Erstbestellung", "BLEEP", datas);
                    }
                }else {
                    datas.add(ESCUtil.alignCenter());
                    datas.add("\n\n".getBytes());
                    datas.add("Fiscal upload failed!!\n\n".getBytes());
                    datas.add("Please Contact Manager!\n\n".getBytes());
                }
            }catch (Exception ex)
            {
                try {
                    datas.add(ESCUtil.alignCenter());
                    datas.add("\n\n".getBytes());
                    datas.add("Fiscal data upload failed!\n\n".getBytes());
                    datas.add("Please contact manager!\n\n".getBytes());
                }catch (Exception exx)
                {
                }
            }
        }
    }
    /**
     * Text-only form of printFiskaly. On failure it also prints the raw response string.
     */
    private void printFiskalyOLD(Order order, List<byte[]> datas)
    {
        if(ePOSApplication.isFiskaly) {
            try {
                TxResponse syncResp = JSON.parseObject(order.response, TxResponse.class);
                if(syncResp!=null) {
                    datas.add(ESCUtil.alignLeft());
                    datas.add("\n\n".getBytes());
                    printLine("TSE-Signatur", "" + syncResp.getSignature().getValue(), datas);
                    printLine("TSE-Transaktion", "" + syncResp.getNumber(), datas);
                    printLine("TSE-Start", FDF.format(new Date(syncResp.getTime_start() * 1000L)), datas);
                    printLine("", FDF.format(new Date(syncResp.getTime_end() * 1000L)), datas);
                    printLine("TSE-Seriennummer", "" + syncResp.getTss_serial_number(), datas);
                    printLine("TSE-Zeitformat", "unixTime", datas);
                    printLine("TSE-Hashalgorithmus", syncResp.getSignature().getAlgorithm(), datas);
                    printLine("PublicKey", syncResp.getSignature().getPublic_key(), datas);
                    printLine("ClientID", syncResp.getClient_id(), datas);
                    printLine("TSE-Erstbestellung", "BLEEP", datas);
                    datas.add(ESCUtil.alignCenter());
                }else {
                    datas.add(ESCUtil.alignCenter());
                    datas.add("\n\n".getBytes());
                    datas.add("Fiscal upload failed!!\n\n".getBytes());
                    datas.add("Please Contact Manager!\n\n".getBytes());
                }
            }catch (Exception ex)
            {
                try {
                    datas.add(ESCUtil.alignCenter());
                    datas.add("\n\n".getBytes());
                    datas.add("Fiscal date upload failed!\n\n".getBytes());
                    datas.add((order.response+"\n").getBytes());
                    datas.add("Please contact manager!\n\n".getBytes());
                }catch (Exception exx)
                {
                    exx.printStackTrace();
                }
            }
        }
    }
    /**
     * Prints the signature data parsed from order.response as FtSaleResponse. The first signature
     * gives the caption and a 400-pixel QR code, and a second signature, if present, prints as
     * text with the cash box id, receipt id and receipt moment. Parse failures and a null result
     * print "Failed to obtain fiscal signature".
     */
    private void printFiskalTrust(Order order, List<byte[]> datas)
    {
        if(ePOSApplication.isFiskalTrust)
        {
            try {
                Log.e("FTRUST","before parese "+order.response );
                FtSaleResponse syncResp = JSON.parseObject(order.response, FtSaleResponse.class);
                if(syncResp!=null) {
                    // The first signature must exist; an empty list throws here, and the catch
                    // prints the failure notice.
                    FtSignature fs = syncResp.ftSignatures.get(0);
                    FtSignature fs2 = null;
                    if(syncResp.ftSignatures.size()>=2)
                        fs2 = syncResp.ftSignatures.get(1);
                    datas.add(("\n\n" + fs.caption + "\n").getBytes());
                    // Resets the printer so the raster graphics print without the text size and
                    // style set earlier.
                    datas.add(ESCUtil.init_printer());
                    Bitmap bg = BitmapFactory.decodeResource(ePOSApplication.context.getResources(), R.drawable.blank);
                    // The blank drawable is printed twice as a raster, giving vertical space
                    // before the QR code.
                    logobyte = draw2PxPoint(bg);
                    bg.recycle();
                    datas.add(logobyte);
                    datas.add(logobyte);
                    bg = compressPic(getQRCode(fs.data, 400));
                    logobyte = draw2PxPoint(bg);
                    bg.recycle();
                    datas.add(ESCUtil.alignCenter());
                    datas.add(logobyte);
                    // Emptying the cache makes the next receipt decode the real logo again instead
                    // of reusing this QR raster.
                    logobyte = new byte[0];
                    datas.add(ESCUtil.init_printer());
                    datas.add(ESCUtil.alignLeft());
                    datas.add("\n\n".getBytes());
                    if( fs2 != null)
                    {
                        printLine(fs2.caption, "" + fs2.data, datas);
                    }
                    printLine("CB Identi.","" + syncResp.ftCashBoxIdentification, datas);
                    printLine("Receipt Number","" + syncResp.ftReceiptIdentification, datas);
                    printLine("Date","" + syncResp.ftReceiptMoment, datas);
                }else {
                    datas.add(ESCUtil.alignCenter());
                    datas.add("\n\n".getBytes());
                    datas.add("Failed to obtain fiscal signature\n\n".getBytes());
                }
            }catch (Exception ex)
            {
                try {
                    Log.e("Ftrust", "error parse " + ex.getMessage());
                    datas.add(ESCUtil.alignCenter());
                    datas.add("\n\n".getBytes());
                    datas.add("Failed to obtain fiscal signature\n\n".getBytes());
                }catch (Exception exx)
                {
                    Log.e("FTRUST","std error "+exx.toString());
                }
            }
        }
    }
    /**
     * Same output as printFiskalTrust, logged with a different message.
     */
    private void printFiskalTrustIT(Order order, List<byte[]> datas)
    {
        if(ePOSApplication.isFiskalTrust)
        {
            try {
                Log.e("FTRUST","before parese pj "+order.response );
                FtSaleResponse syncResp = JSON.parseObject(order.response, FtSaleResponse.class);
                if(syncResp!=null) {
                    FtSignature fs = syncResp.ftSignatures.get(0);
                    FtSignature fs2 = null;
                    if(syncResp.ftSignatures.size()>=2)
                        fs2 = syncResp.ftSignatures.get(1);
                    datas.add(("\n\n" + fs.caption + "\n").getBytes());
                    datas.add(ESCUtil.init_printer());
                    Bitmap bg = BitmapFactory.decodeResource(ePOSApplication.context.getResources(), R.drawable.blank);
                    logobyte = draw2PxPoint(bg);
                    bg.recycle();
                    datas.add(logobyte);
                    datas.add(logobyte);
                    bg = compressPic(getQRCode(fs.data, 400));
                    logobyte = draw2PxPoint(bg);
                    bg.recycle();
                    datas.add(ESCUtil.alignCenter());
                    datas.add(logobyte);
                    logobyte = new byte[0];
                    datas.add(ESCUtil.init_printer());
                    datas.add(ESCUtil.alignLeft());
                    datas.add("\n\n".getBytes());
                    if( fs2 != null)
                    {
                        printLine(fs2.caption, "" + fs2.data, datas);
                    }
                    printLine("CB Identi.","" + syncResp.ftCashBoxIdentification, datas);
                    printLine("Receipt Number","" + syncResp.ftReceiptIdentification, datas);
                    printLine("Date","" + syncResp.ftReceiptMoment, datas);
                }else {
                    datas.add(ESCUtil.alignCenter());
                    datas.add("\n\n".getBytes());
                    datas.add("Failed to obtain fiscal signature\n\n".getBytes());
                }
            }catch (Exception ex)
            {
                try {
                    Log.e("Ftrust", "error parse " + ex.getMessage());
                    datas.add(ESCUtil.alignCenter());
                    datas.add("\n\n".getBytes());
                    datas.add("Failed to obtain fiscal signature\n\n".getBytes());
                }catch (Exception exx)
                {
                    Log.e("FTRUST","std error "+exx.toString());
                }
            }
        }
    }
    /**
     * Adds one tender row. Unless this is a reprint, a media record with OpenDrawer true sets
     * needKickDrawer; a lookup failure clears it. The row shows the name, the amount at
     * PRICE_POSITION-140, a trimmed serial line and an optional EURO value line.
     */
    private void printTender(OrderTender ot, List<byte[]> datas, boolean reprint)
    {
        try {
            Media md = DataSource.getMedia(ot.payID);
            if(reprint == false&&md!=null){
                Boolean b = md.OpenDrawer;
                if(b!=null&&b==true)
                    needKickDrawer = true;
            }
        } catch (Exception ex)
        {
            needKickDrawer = false;
        }
        try {
            datas.add(ESCUtil.fontSizeSetBig(3));
            byte b = ot.name.getBytes()[0];
            datas.add(StringUtil.leftAdjust(ot.name + ": ", 12).getBytes(encoding));
            datas.add(BytesUtil.setCusorPosition(PRICE_POSITION-140));
            datas.add((StringUtil.rightAdjust("" + ePOSApplication.currency.getDF().format(ot.total), PRICE_DIGIT) + "\n").getBytes());
            if (ot.sn != null && ot.sn.length() > 0) {
                String s = ot.sn;
                // The serial text is cut before "PANSCH" when it appears after the start, and only
                // the part before the first ";" prints. For example, "1234;AUTH PANSCH9" prints
                // "1234".
                int pos = s.indexOf("PANSCH");
                if(pos>0)
                    s = s.substring(0,pos);
                String ss[] = s.split(";");
                datas.add((ss[0]+"\n").getBytes());
            }
            // A stored foreign-currency value above a tiny threshold prints as an extra EURO line.
            if(ot.value!=null&&ot.value>0.0000001)
            {
                datas.add((StringUtil.rightAdjust("EURO:"+EF.format(ot.value),16) + "\n").getBytes());
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * Gift receipt: the same header, logo cache and footer as printOrderB, but items print without
     * prices, and no totals, tenders or fiscal data appear. It ends with the configured QR code
     * and the printALIBarcode block for the order's transaction id.
     */
    protected void printGift(Order order) {
        if (SKIP_ZERO_INVOICE && order.calcSubTotal() == 0) {
            return;
        }
        order.serviceRound++;
        List<byte[]> datas = new ArrayList<>();
        try {
            setPrintStatus(order);
            combineItem(order);
            datas.add(ESCUtil.init_printer());
            if(ePOSApplication.currency.getCode().equalsIgnoreCase(""))
                datas.add(ESCUtil.SELECT_EURO_CODE);
            else if(ePOSApplication.currency.getCode().equalsIgnoreCase("")){
                datas.add(ESCUtil.SELECT_POUND_CODE);
            }
            datas.add(ESCUtil.boldOff());
            datas.add(ESCUtil.nextLine(5));
            datas.add("".getBytes());
            datas.add(ESCUtil.alignCenter());
            if(logobyte.length==0){
                File logofile = new File("/sdcard/wbo/out/receiptlogo.jpg");
                File jpg = new File("");
                if(!logofile.exists()){
                    if(jpg.exists())
                        logofile = jpg;
                    else {
                        logofile = null;
                    }
                }
                if(logofile != null && logofile.exists()) {
                    Bitmap bm = BitmapFactory.decodeFile(logofile.getAbsolutePath());
                    if(bm == null){
                        logobyte = new byte[0];
                    }else if(bm.getWidth()>500){
                        logobyte = "Logo Too BIG\n".getBytes();
                    }else{
                        bm = compressPic(bm);
                        logobyte = draw2PxPoint(bm);
                    }
                }
            }
            datas.add(logobyte);
            datas.add("\n".getBytes(encoding));
            datas.add(ESCUtil.alignCenter());
            datas.add("".getBytes());
            datas.add("GIFT RECEIPT\n".getBytes());
            datas.add(ESCUtil.fontSizeSetBig(1));
            datas.add("\n".getBytes(encoding));
            datas.add(ESCUtil.alignCenter());
            if(sysPrinter!=null&&sysPrinter.topMess1Text!=null&&sysPrinter.topMess1Text.length()>0)
                datas.add((sysPrinter.topMess1Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.topMess2Text!=null&&sysPrinter.topMess2Text.length()>0)
                datas.add((sysPrinter.topMess2Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.topMess3Text!=null&&sysPrinter.topMess3Text.length()>0)
                datas.add((sysPrinter.topMess3Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.topMess4Text!=null&&sysPrinter.topMess4Text.length()>0)
                datas.add((sysPrinter.topMess4Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.topMess5Text!=null&&sysPrinter.topMess5Text.length()>0)
                datas.add((sysPrinter.topMess5Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.topMess6Text!=null&&sysPrinter.topMess6Text.length()>0)
                datas.add((sysPrinter.topMess6Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.topMess7Text!=null&&sysPrinter.topMess7Text.length()>0)
                datas.add((sysPrinter.topMess7Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.topMess8Text!=null&&sysPrinter.topMess8Text.length()>0)
                datas.add((sysPrinter.topMess8Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&(sysPrinter.topMess9Text!=null&&sysPrinter.topMess9Text.length()>0))
                datas.add((sysPrinter.topMess9Text+"\n").getBytes(encoding));
            datas.add(ESCUtil.alignCenter());
            if(order.tabName!=null&&order.tabName.length()>0)
            {
                datas.add(ESCUtil.fontSizeSetBig(4));
                datas.add(("Tab: "+order.tabName+"\n").getBytes(encoding));
                datas.add(ESCUtil.fontSizeSetBig(1));
            }
            if(order.tableName!=null&&order.tableName.length()>0&&PrintConfig.PRINT_TABLE_NUMBER){
                datas.add(ESCUtil.fontSizeSetBig(4));
                datas.add((LocaleManager.getLocaleString(R.string.msg_table)+": "+order.tableName+"\n").getBytes(encoding));
                datas.add(ESCUtil.fontSizeSetBig(1));
            }
            datas.add(("Store:"+ePOSApplication.WBO_SITE_NAME+" "+ePOSApplication.WBO_STORE_NUMBER+" Station:"+ePOSApplication.termID+"\n").getBytes());
            if(order.closeTime!=null){
                datas.add((" Date:"+DF.format(order.closeTime)+"\n").getBytes(encoding));
            }else{
                datas.add((" Date:"+DF.format(new Date())+"\n").getBytes(encoding));
            }
            if(order.tableName!=null||order.tabName!=null)
            {
                if(PrintConfig.PRINT_GUEST_NUMBER)
                    datas.add((" Guests: "+order.guests+"\n").getBytes(encoding));
            }
            if(PrintConfig.PRINT_CHECK_NUMBER)
                datas.add((" Check:"+order.getID()).getBytes());
            if(PrintConfig.PRINT_USER_NAME)
                datas.add((" Server:"+ePOSApplication.employee.FirstName+" "+(ePOSApplication.employee.LastName==null?"":ePOSApplication.employee.LastName)+"\n").getBytes(encoding));
            datas.add(ESCUtil.alignLeft());
            datas.add(ESCUtil.underlineWithTwoDotWidthOn());
            datas.add(ESCUtil.underlineOff());
            datas.add(ESCUtil.boldOn());
            datas.add(ESCUtil.fontSizeSetBig(3));
            datas.add(ESCUtil.boldOff());
            datas.add(StringUtil.leftAdjust("-", 21, "-").getBytes());
            datas.add(ESCUtil.nextLine(1));
            datas.add(ESCUtil.fontSizeSetBig(1));

            List<Orderitem> orderitems = order.orderitems;

            for (int a=0;a<orderitems.size();a++ ) {
                Orderitem oi = orderitems.get(a);
                // Modifier lines are skipped except in kiosk mode, where they also print as their
                // own rows.
                if(ePOSApplication.KIOSK_MODE == false &&oi.modifierLevel>0)
                    continue;
                if(ePOSApplication.currency.getCode().equalsIgnoreCase("")&&oi.price==0)
                    continue;
                double qty = oi.qty;
                if(isCombinable(oi))
                {
                    Double d = combined.get(oi.itemID);
                    if(d>0)
                    {
                        qty = d;
                        combined.put(oi.itemID,-1d);
                    }else
                        continue;
                }
                datas.add(ESCUtil.fontSizeSetBig(1));
                datas.add(ESCUtil.alignLeft());
                if(oi.modifierLevel == 0)
                    datas.add(getQty(qty).getBytes());
                datas.add(BytesUtil.setCusorPosition(56));
                PLU pi = DataSource.getItem(oi.itemID);
                String itemdesc = oi.name;
                if(order.language!=0&&pi!=null)
                    itemdesc = pi.barCode;
                datas.add((itemdesc+"\n").getBytes(Charset.forName(encoding)));
                PRICE_POSITION = 360;
                List<Orderitem> ois = oi.getSubitem();
                for(int b=0;b<ois.size();b++)
                {
                    Orderitem soi = ois.get(b);
                    pi = DataSource.getItem(soi.itemID);
                    double pp = soi.price;
                    double spp = soi.qty*pp;
                    // The subitem row prints its quantity and name with no price, whatever the
                    // promotion flags.
                    if(spp!=0||!SKIP_ZERO_ITEM)
                    {
                        itemdesc = soi.name;
                        if(order.language!=0&&pi!=null)
                            itemdesc = pi.barCode;
                        datas.add(("    "+StringUtil.rightAdjust(""+(int)soi.qty,3)+" "+itemdesc).getBytes(Charset.forName(encoding)));
                        if(PromotionManager.getInstance().HAVE_PROMOTION && !PromotionManager.getInstance().PRINT_PROMOTION_RETAIL)
                        {
                            if(soi.checkStatus(Orderitem.PROMOTION_SET)) {
                                spp = 0;
                            }
                        }

                        datas.add("\n".getBytes(encoding));
                    }
                    if(pi != null && pi.barCode != null && !ePOSApplication.currency.getCode().equalsIgnoreCase("")) {
                        datas.add(BytesUtil.setCusorPosition(92));
                        try {
                            if(BarcodeMap.pluMap.containsKey(pi.id))
                                datas.add((BarcodeMap.pluMap.get(pi.id) + "\n").getBytes(encoding));
                            else
                                datas.add((pi.barCode.split(":")[0] + "\n").getBytes(encoding));
                        } catch (Exception ex) {
                            datas.add((pi.barCode + "\n").getBytes(encoding));
                        }
                    }
                    if(oi.remark!=null&&oi.remark.length()>0)
                    {
                        datas.add(BytesUtil.setCusorPosition(92));
                        datas.add((oi.remark+"\n").getBytes(encoding));
                    }
                }
                pi = DataSource.getItem(oi.itemID);
                if(PromotionManager.getInstance().HAVE_PROMOTION && oi.checkStatus(Orderitem.PROMOTION_MAIN)) {
                    System.out.println("skip bar code");
                } else if(pi != null && pi.barCode != null && !ePOSApplication.currency.getCode().equalsIgnoreCase("")) {
                    datas.add(BytesUtil.setCusorPosition(56));
                    try {
                        if(BarcodeMap.pluMap.containsKey(pi.id))
                            datas.add((BarcodeMap.pluMap.get(pi.id) + "\n").getBytes(encoding));
                        else
                            datas.add((pi.barCode.split(":")[0] + "\n").getBytes(encoding));
                    } catch (Exception ex) {
                        datas.add((pi.barCode + "\n").getBytes(encoding));
                    }
                }
                if(oi.remark!=null&&oi.remark.length()>0)
                {
                    datas.add(ESCUtil.fontSizeSetBig(1));
                    datas.add(ESCUtil.alignLeft());
                    datas.add(BytesUtil.setCusorPosition(56));
                    datas.add((oi.remark+"\n").getBytes(encoding));
                }
            }
            datas.add(ESCUtil.fontSizeSetBig(3));
            datas.add(StringUtil.centerAdjust("-",21,"-").getBytes());
            datas.add(ESCUtil.boldOn());
            datas.add(ESCUtil.nextLine(1));
            datas.add(ESCUtil.fontSizeSetBig(1));
            datas.add(ESCUtil.nextLine(1));
            datas.add(ESCUtil.alignCenter());
            datas.add(ESCUtil.fontSizeSetBig(1));
            if(sysPrinter!=null&&sysPrinter.botMess1Text!=null&&sysPrinter.botMess1Text.length()>0)
                datas.add((sysPrinter.botMess1Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.botMess2Text!=null&&sysPrinter.botMess2Text.length()>0)
                datas.add((sysPrinter.botMess2Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.botMess3Text!=null&&sysPrinter.botMess3Text.length()>0)
                datas.add((sysPrinter.botMess3Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.botMess4Text!=null&&sysPrinter.botMess4Text.length()>0)
                datas.add((sysPrinter.botMess4Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.botMess5Text!=null&&sysPrinter.botMess5Text.length()>0)
                datas.add((sysPrinter.botMess5Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.botMess6Text!=null&&sysPrinter.botMess6Text.length()>0)
                datas.add((sysPrinter.botMess6Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.botMess7Text!=null&&sysPrinter.botMess7Text.length()>0)
                datas.add((sysPrinter.botMess7Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.botMess8Text!=null&&sysPrinter.botMess8Text.length()>0)
                datas.add((sysPrinter.botMess8Text+"\n").getBytes(encoding));
            if(sysPrinter!=null&&sysPrinter.botMess9Text!=null&&sysPrinter.botMess9Text.length()>0)
                datas.add((sysPrinter.botMess9Text+"\n").getBytes(encoding));

            printQRCode(qrcode,qrcode2,datas);
            printALIBarcode(order.ALI_TX_ID, order.id+"123456", datas);
        } catch (Exception ex)
        {
            Log.e(TAG, "error "+ex.getMessage());
        }
        HardwareManager.getHM(ePOSApplication.context).writeSlowly(datas, getLPQ());
    }
    /**
     * Prints the transaction id when it is not null. An id longer than 14 characters prints as a
     * 150-pixel QR code with a caption and the raw id; a shorter one prints as "Call No.:" text.
     * Any failure prints nothing more.
     */
    private void printALIBarcode(String txid, String callno, List<byte[]> datas)
    {
        if(txid!=null)
        {
            int len = txid.length();
            try {
                if(len>14)
                {
                    datas.add("\n".getBytes());
                    datas.add(ESCUtil.alignCenter());
                    Bitmap qrbm = getQRCode(txid, 150);
                    qrbm = compressPic(qrbm);
                    byte[] bb = draw2PxPoint(qrbm);
                    qrbm.recycle();
                    datas.add(bb);
                    datas.add(("ALIPAY TX ID\n").getBytes());
                    datas.add((txid+"\n ").getBytes());
                    datas.add("\n".getBytes());
                }else {
                    datas.add("\n".getBytes());
                    datas.add(ESCUtil.alignCenter());
                    datas.add("".getBytes());
                    datas.add(("Call No.:" + txid).getBytes());
                    datas.add("\n".getBytes());
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Prints tip suggestions of 20%, 18% and 15% of the amount. A balance of 50.00 gives 10.00,
     * 9.00 and 7.50. Then the purchase amount and blank rows for gratuity, total and signature
     * follow.
     */
    private void printGratuity(List<byte[]> datas, double total)
    {
        datas.add("".getBytes());
        datas.add("\nThank you for your visit. If you\n".getBytes());
        datas.add( "enjoyed your service, please allow\n".getBytes() );
        datas.add("us to suggest a tip for your server. \n\n".getBytes());
        printGratuityLine(datas, "20% Gratuity = ",20*total/100);
        printGratuityLine(datas, "18% Gratuity = ",18*total/100);
        printGratuityLine(datas, "15% Gratuity = ",15*total/100);
        datas.add("\n".getBytes());
        printGratuityLine(datas, "    Purchase = ",total);
        datas.add(("\n").getBytes());
        printGratuityLine(datas, "Gratuity :  ",0);
        datas.add(("\n").getBytes());
        printGratuityLine(datas, "Total    :  ",0);
        datas.add(("\n").getBytes());
        datas.add(("\n").getBytes());
        printGratuityLine(datas, "Signature:  ",0);
        datas.add(("\n").getBytes());
    }
    /**
     * A zero amount prints a 20-character underscore line for handwriting instead of a number, so
     * a real amount of exactly zero also prints as blank.
     */
    private void printGratuityLine(List<byte[]> datas, String title ,double amt){
        try {
            datas.add(title.getBytes());
            if (amt != 0) {
                datas.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(amt), 15)+"\n").getBytes());
            } else {
                datas.add((StringUtil.rightAdjust("_",20,"_")+"\n").getBytes());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    private void handleExchangeAndRefund(Orderitem oi, List<byte[]> datas, boolean neg)
    {
        // service rounds 2311-2320 mark refund reasons, 2351-2360 exchange reasons
        if(oi.serviceRound==0)
            return;
        // The reason number is the offset within the range plus one, so serviceRound 2313 prints
        // "Refund Reason :3". An approver line follows when a void approver id is set.
        if(oi.serviceRound>=2311&&oi.serviceRound<=2320)
        {
            datas.add(BytesUtil.setCusorPosition(56));
            datas.add(("Refund Reason :"+(oi.serviceRound-2311+1)+"\n").getBytes());
            if(oi.void_by_id>0)
            {
                datas.add(BytesUtil.setCusorPosition(56));
                datas.add(("Approved By :"+oi.void_by_name+"\n").getBytes());
            }
        }
        if(oi.serviceRound>=2351&&oi.serviceRound<=2360)
        {
            datas.add(BytesUtil.setCusorPosition(56));
            // Exchange codes start at 2351, so 2351 prints "Exchange Reason :1".
            datas.add(("Exchange Reason :"+(oi.serviceRound-2351+1)+"\n").getBytes());
            if(oi.void_by_id>0)
            {
                datas.add(BytesUtil.setCusorPosition(56));
                datas.add(("Approved By :"+oi.void_by_name+"\n").getBytes());
            }
        }
    }
    /**
     * Prints the text as a QR code using BytesUtil's QR command with the given size. An empty
     * string prints nothing.
     */
    private void printQRCodeFT(String qrcode, int size, List<byte[]> datas)
    {
        if(qrcode.length()>0) {
            datas.add(ESCUtil.alignCenter());
            datas.add("\n".getBytes());
            datas.add(BytesUtil.getPrintQRCode(qrcode, size, 0));
            datas.add("\n".getBytes());
        }
    }
    /**
     * The configured QR code and its optional caption print only when the code text is non-empty.
     * printSNQR runs in either case, so the crypto tender's QR does not depend on that setting.
     */
    private void printQRCode(String qrcode, String qrcode2, List<byte[]> datas)
    {
        if(qrcode.length()>0) {
            datas.add(ESCUtil.alignCenter());
            datas.add("\n".getBytes());
            datas.add(me.torvilix.epos.BytesUtil.getQrCodeCmd(qrcode));
            datas.add("\n".getBytes());
            if (qrcode2.length()>0) {
                datas.add("\n".getBytes());
                datas.add(ESCUtil.fontSizeSetBig(1));
                datas.add(ESCUtil.alignCenter());
                datas.add((qrcode2+"\n").getBytes());
            }
        }
        printSNQR(datas);
    }
    private void printSNQR(List<byte[]> datas)
    {
        // Prints the crypto tender's response as a QR code and then as plain text under it.
        if(qrcode3.length()>0) {
            datas.add(ESCUtil.alignCenter());
            datas.add("\n".getBytes());
            datas.add(me.torvilix.epos.BytesUtil.getQrCodeCmd(qrcode3));
            datas.add("\n".getBytes());
            datas.add("\n".getBytes());
            datas.add(ESCUtil.fontSizeSetBig(1));
            datas.add(ESCUtil.alignCenter());
            datas.add((qrcode3+"\n").getBytes());

        }
    }
    /**
     * Narrow receipt for the Bluetooth printer, sent to an empty port name. It re-decodes the logo
     * on every call with a 450-pixel width limit and no caching, puts item prices at column 260
     * and totals at 80, and prints the date from the order's start time. Tenders go through an
     * inline loop that skips zero totals and does not set needKickDrawer. Any exception stops
     * building, but the gathered bytes are still written.
     */
    private void printOrder58V2(Order order){
        List<byte[]> datas = new ArrayList<>();
        try{
            if(ePOSApplication.IS_HAND_HELD)
            {
                encoding = "utf-8";
            }
            setPrintStatus(order);
            combineItem(order);
            datas.add(ESCUtil.init_printer());
            datas.add(ESCUtil.boldOn());
            datas.add(ESCUtil.nextLine(5));
            datas.add(ESCUtil.alignCenter());
            File logofile = new File("/sdcard/wbo/out/receiptlogo.jpg");
            File jpg = new File("");
            if(!logofile.exists()){
                if(jpg.exists())
                    logofile = jpg;
                else {
                    logofile = null;
                }
            }
            if(logofile != null && logofile.exists()){
                Bitmap bm = BitmapFactory.decodeFile(logofile.getAbsolutePath());
                if(bm == null) {
                    Log.e(TAG, "logo not decoded");
                }
                else if(bm.getWidth() > 450) {
                    datas.add("Logo Too BIG\n".getBytes());
                }
                else {
                    bm = compressPic(bm);
                    datas.add(draw2PxPoint(bm));
                }
            }
            datas.add(new byte[]{});
            if(order.is_refund)
            {
                datas.add("REFUND\n".getBytes());
            }
            datas.add(ESCUtil.fontSizeSetBig(1));
            datas.add(ESCUtil.alignCenter());
            if(sysPrinter!=null&&sysPrinter.topMess1Text!=null&&sysPrinter.topMess1Text.length()>0)
                datas.add((sysPrinter.topMess1Text+"\n").getBytes());
            if(sysPrinter!=null&&sysPrinter.topMess2Text!=null&&sysPrinter.topMess2Text.length()>0)
                datas.add((sysPrinter.topMess2Text+"\n").getBytes());
            if(sysPrinter!=null&&sysPrinter.topMess3Text!=null&&sysPrinter.topMess3Text.length()>0)
                datas.add((sysPrinter.topMess3Text+"\n").getBytes());
            if(sysPrinter!=null&&sysPrinter.topMess4Text!=null&&sysPrinter.topMess4Text.length()>0)
                datas.add((sysPrinter.topMess4Text+"\n").getBytes());
            if(sysPrinter!=null&&sysPrinter.topMess5Text!=null&&sysPrinter.topMess5Text.length()>0)
                datas.add((sysPrinter.topMess5Text+"\n").getBytes());
            if(sysPrinter!=null&&sysPrinter.topMess6Text!=null&&sysPrinter.topMess6Text.length()>0)
                datas.add((sysPrinter.topMess6Text+"\n").getBytes());
            if(sysPrinter!=null&&sysPrinter.topMess7Text!=null&&sysPrinter.topMess7Text.length()>0)
                datas.add((sysPrinter.topMess7Text+"\n").getBytes());
            if(sysPrinter!=null&&sysPrinter.topMess8Text!=null&&sysPrinter.topMess8Text.length()>0)
                datas.add((sysPrinter.topMess8Text+"\n").getBytes());
            if(sysPrinter!=null&&(sysPrinter.topMess9Text!=null&&sysPrinter.topMess9Text.length()>0))
                datas.add((sysPrinter.topMess9Text+"\n").getBytes());
            datas.add(ESCUtil.alignCenter());
            if(order.tabName!=null&&order.tabName.length()>0)
            {
                datas.add(ESCUtil.fontSizeSetBig(4));
                datas.add(("Tab: "+order.tabName+"\n").getBytes());
                datas.add(ESCUtil.fontSizeSetBig(1));
            }
            if(order.tableName!=null&&order.tableName.length()>0){
                datas.add(ESCUtil.fontSizeSetBig(4));
                datas.add(("Table: "+order.tableName+"\n").getBytes());
                datas.add(ESCUtil.fontSizeSetBig(1));
            }
            datas.add(("Store:"+ePOSApplication.WBO_SITE_NAME+" "+ePOSApplication.WBO_STORE_NUMBER+" Station:"+ePOSApplication.termID+"\n").getBytes());
            try {
                // A null start time makes formatting throw, and the date line is left out instead
                // of stopping the receipt.
                datas.add((" Date:" + DF.format(order.startTime) + "\n").getBytes());
            }catch (Exception ex){}

            datas.add((" Check:"+order.getID()).getBytes());
            datas.add((" Server:"+ePOSApplication.employee.FirstName+" "+(ePOSApplication.employee.LastName==null?"":ePOSApplication.employee.LastName)+"\n").getBytes());
            datas.add(ESCUtil.alignLeft());
            datas.add(ESCUtil.underlineWithTwoDotWidthOn());
            datas.add(ESCUtil.underlineOff());
            datas.add(ESCUtil.boldOn());
            datas.add(ESCUtil.fontSizeSetBig(3));
            datas.add(ESCUtil.boldOn());
            datas.add(StringUtil.leftAdjust("-", 16, "-").getBytes());
            datas.add(ESCUtil.nextLine(1));
            datas.add(ESCUtil.fontSizeSetBig(1));
            List<Orderitem> orderitems = order.orderitems;


            if(order.orderType == 11 && orderitems.size() == 0)
            {
                datas.add(ESCUtil.fontSizeSetBig(1));
                datas.add(ESCUtil.alignCenter());
                datas.add("Item(s) Voided!\n".getBytes());
                datas.add(ESCUtil.alignLeft());
            }
            for (int a=0;a<orderitems.size();a++ )
            {
                Orderitem oi = orderitems.get(a);
                double qty = oi.qty;
                if(isCombinable(oi))
                {
                    Double d = combined.get(oi.itemID);
                    if(d>0)
                    {
                        qty = d;
                        combined.put(oi.itemID,-1d);
                    }else
                        continue;
                }
                datas.add(ESCUtil.fontSizeSetBig(1));
                datas.add(ESCUtil.alignLeft());
                if(oi.modifierLevel == 0)
                    datas.add(getQty(qty).getBytes());
                datas.add(BytesUtil.setCusorPosition(56));
                int pos = oi.name.indexOf("(");
                String desc = oi.name;
                if(pos >0)
                {
                    desc = desc.substring(0,pos);
                }
                byte[] bb = desc.getBytes(encoding);
                datas.add(bb);
                // A name longer than 22 bytes fills the narrow line, so the price goes on the next
                // line.
                if(bb.length>22)
                    datas.add("\n".getBytes());
                PRICE_POSITION = 260;
                datas.add(BytesUtil.setCusorPosition(PRICE_POSITION));
                datas.add( (StringUtil.rightAdjust(ePOSApplication.currency.getDF().format( qty * oi.price ),8) +"\n").getBytes());

                PLU pi = DataSource.getItem(oi.itemID);
                if(pi != null && (pi.barCode != null)) {
                    datas.add(BytesUtil.setCusorPosition(56));
                    datas.add((pi.barCode+"\n").getBytes());
                }
                if(oi.discAmount!=0)
                {
                    datas.add(ESCUtil.fontSizeSetBig(1));
                    datas.add(ESCUtil.alignLeft());
                    datas.add("".getBytes());
                    datas.add(BytesUtil.setCusorPosition(56));
                    datas.add(oi.discName.getBytes(encoding));
                    datas.add(BytesUtil.setCusorPosition(PRICE_POSITION));
                    datas.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(oi.discAmount),PRICE_DIGIT)+"\n").getBytes());
                }
            }
            datas.add(ESCUtil.fontSizeSetBig(3));
            datas.add(StringUtil.centerAdjust("-",16,"-").getBytes());
            datas.add(ESCUtil.boldOn());
            datas.add(ESCUtil.nextLine(1));
            datas.add(ESCUtil.fontSizeSetBig(1));
            if(ePOSApplication.currency.getCode().equalsIgnoreCase("")){
                datas.add(StringUtil.leftAdjust("Total: ", 12).getBytes());
            } else {
                datas.add(StringUtil.leftAdjust("Sub Total: ", 12).getBytes());
            }
            datas.add(BytesUtil.setCusorPosition(PRICE_POSITION-180));
            datas.add(ESCUtil.fontSizeSetBig(3));
            // Uses getSubTotal and getTotal, where printOrderB uses calcSubTotal and calcTotal.
            datas.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(order.getSubTotal()),PRICE_DIGIT)+"\n").getBytes());

            List<OrderFinancial> ofs = order.orderFinancials;
            for (int a = 0; a< ofs.size();a++)
            {
                OrderFinancial of = ofs.get(a);
                if (of.name.length() <= 10) {
                    datas.add(ESCUtil.fontSizeSetBig(1));
                    datas.add(StringUtil.leftAdjust(of.name + ": ", 30).getBytes());
                } else {
                    datas.add(ESCUtil.fontSizeSetBig(1));
                    datas.add(StringUtil.leftAdjust(of.name + " : ", 30).getBytes());
                }
                datas.add(ESCUtil.fontSizeSetBig(3));
                datas.add(BytesUtil.setCusorPosition(PRICE_POSITION-180));
                datas.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(of.getTotal(order)),PRICE_DIGIT)+"\n").getBytes());
            }
            if( order.orderFinancials.size()!=0 )
            {
                datas.add("".getBytes());
                datas.add(StringUtil.leftAdjust("Total: ", 12).getBytes());
                datas.add(BytesUtil.setCusorPosition(PRICE_POSITION-180));
                datas.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(order.getTotal()),PRICE_DIGIT)+"\n").getBytes());
                datas.add("".getBytes());
                datas.add("\n".getBytes());
            }

            List<OrderTender> orderTenders = order.orderTenders;
            for (int a = 0; a < orderTenders.size(); a++)
            {
                OrderTender ot = orderTenders.get(a);
                if(ot.total==0)
                    continue;
                datas.add(ESCUtil.fontSizeSetBig(1));
                byte b = ot.name.getBytes()[0];
                datas.add(StringUtil.leftAdjust(ot.name + ": ", 12).getBytes());
                datas.add(ESCUtil.fontSizeSetBig(3));
                datas.add(BytesUtil.setCusorPosition(PRICE_POSITION-180));
                datas.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(ot.total),PRICE_DIGIT)+"\n").getBytes());
                if(ot.sn!=null&&ot.sn.length()>0)
                {
                    datas.add((ot.sn+"\n").getBytes());
                }
                if(ot.value!=null&&ot.value>0.0000001)
                {
                    datas.add((StringUtil.rightAdjust("EURO:"+EF.format(ot.value),16) + "\n").getBytes());
                }
            }
            datas.add("\n".getBytes());
            if(ePOSApplication.currency.getCode().equalsIgnoreCase("")) {
                if (DataSource.GST != null && DataSource.GST.Rate != null && DataSource.GST.Rate.doubleValue() > 0) {
                    datas.add("\n".getBytes());
                    datas.add(ESCUtil.fontSizeSetBig(1));
                    datas.add((DataSource.GST.Name+"("+DataSource.GST.Rate.intValue()+"%) Included").getBytes());
                    datas.add(ESCUtil.fontSizeSetBig(3));
                    datas.add(BytesUtil.setCusorPosition(PRICE_POSITION - 140));
                    datas.add((StringUtil.rightAdjust("" + SGPUtils.getTaxString(order, DataSource.GST), PRICE_DIGIT) + "\n").getBytes());
                    datas.add("\n".getBytes());
                }
            }
            if(ePOSApplication.currency.getCode().equalsIgnoreCase("")) {
                datas.add("".getBytes());
                datas.add(ESCUtil.alignLeft());
                datas.add(ESCUtil.boldOn());
                double gst = DataSource.GST!=null?BeeScale.getValue(order.getVATTotal() * DataSource.GST.Rate.doubleValue() / ((DataSource.QST == null ? 0 : DataSource.QST.Rate.doubleValue()) + DataSource.GST.Rate.doubleValue())):0;
                double qst = DataSource.QST!=null?BeeScale.getValue(order.getVATTotal() * DataSource.QST.Rate.doubleValue() / (DataSource.QST.Rate.doubleValue() + (DataSource.GST == null ? 0 : DataSource.GST.Rate.doubleValue()))):0;
                datas.add(("" + StringUtil.rightAdjust(EF.format(gst), 9) + "\n").getBytes());
                datas.add(("" + StringUtil.rightAdjust(EF.format(qst), 9) + "\n").getBytes());
                datas.add("\n".getBytes());
                datas.add(ESCUtil.boldOff());
            }
            if(ePOSApplication.PRINT_VAT_ON_BILL) {
                if(ePOSApplication.currency.getCode().equalsIgnoreCase("")) {
                    datas.add("".getBytes());
                    datas.add(ESCUtil.alignLeft());
                    datas.add(("" + (int) ePOSApplication.vat + "% :"+
                            ePOSApplication.currency.getDF().format(
                                    BeeScale.getValue(order.getTotal() * ePOSApplication.vat / (100.0+ePOSApplication.vat))) + "\n").getBytes());
                }else {
                    datas.add("".getBytes());
                    datas.add(ESCUtil.alignLeft());
                    datas.add(ESCUtil.boldOn());
                    datas.add(("Vatable Amt :" + StringUtil.rightAdjust(EF.format(order.getVatable()), 7) + "\n").getBytes());
                    datas.add(("Net Total   :" + StringUtil.rightAdjust(EF.format(order.getNetTotal()), 7) + "\n").getBytes());
                    datas.add(("" + StringUtil.rightAdjust(EF.format(order.getVATTotal()), 7) + "\n").getBytes());
                    datas.add("\n".getBytes());
                    datas.add(ESCUtil.boldOff());
                }
            }
            datas.add(ESCUtil.fontSizeSetBig(1));
            datas.add("".getBytes());
            datas.add(ESCUtil.alignCenter());
            datas.add(ESCUtil.fontSizeSetBig(1));
            datas.add(ESCUtil.nextLine(1));

            datas.add(ESCUtil.alignCenter());
            datas.add(ESCUtil.fontSizeSetBig(1));
            if(sysPrinter!=null&&sysPrinter.botMess1Text!=null&&sysPrinter.botMess1Text.length()>0)
                datas.add((sysPrinter.botMess1Text+"\n").getBytes());
            if(sysPrinter!=null&&sysPrinter.botMess2Text!=null&&sysPrinter.botMess2Text.length()>0)
                datas.add((sysPrinter.botMess2Text+"\n").getBytes());
            if(sysPrinter!=null&&sysPrinter.botMess3Text!=null&&sysPrinter.botMess3Text.length()>0)
                datas.add((sysPrinter.botMess3Text+"\n").getBytes());
            if(sysPrinter!=null&&sysPrinter.botMess4Text!=null&&sysPrinter.botMess4Text.length()>0)
                datas.add((sysPrinter.botMess4Text+"\n").getBytes());
            if(sysPrinter!=null&&sysPrinter.botMess5Text!=null&&sysPrinter.botMess5Text.length()>0)
                datas.add((sysPrinter.botMess5Text+"\n").getBytes());
            if(sysPrinter!=null&&sysPrinter.botMess6Text!=null&&sysPrinter.botMess6Text.length()>0)
                datas.add((sysPrinter.botMess6Text+"\n").getBytes());
            if(sysPrinter!=null&&sysPrinter.botMess7Text!=null&&sysPrinter.botMess7Text.length()>0)
                datas.add((sysPrinter.botMess7Text+"\n").getBytes());
            if(sysPrinter!=null&&sysPrinter.botMess8Text!=null&&sysPrinter.botMess8Text.length()>0)
                datas.add((sysPrinter.botMess8Text+"\n").getBytes());
            if(sysPrinter!=null&&sysPrinter.botMess9Text!=null&&sysPrinter.botMess9Text.length()>0)
                datas.add((sysPrinter.botMess9Text+"\n").getBytes());
            datas.add("\n".getBytes());
        }catch (Exception e){
        }
        HardwareManager.getHM(ePOSApplication.context).writeSlowly(datas, "");
    }
    /**
     * Narrow-layout tender row like printTender, but without drawer handling or serial trimming;
     * the full serial string prints.
     */
    private void printTender58(OrderTender ot, List<byte[]> datas)
    {
        datas.add(ESCUtil.fontSizeSetBig(1));
        byte b = ot.name.getBytes()[0];
        datas.add(StringUtil.leftAdjust(ot.name + ": ", 12).getBytes());
        datas.add(ESCUtil.fontSizeSetBig(3));
        datas.add(BytesUtil.setCusorPosition(PRICE_POSITION-180));
        datas.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(ot.total),PRICE_DIGIT)+"\n").getBytes());
        if(ot.sn!=null&&ot.sn.length()>0)
        {
            datas.add(ESCUtil.fontSizeSetBig(1));
            datas.add((ot.sn+"\n").getBytes());
        }
        if(ot.value!=null&&ot.value>0.0000001)
        {
            datas.add((StringUtil.rightAdjust("EURO:"+EF.format(ot.value),16) + "\n").getBytes());
        }
    }

    /**
     * Routes logged voids to kitchen ports. Quick voids (voidType 0) and voids whose item is not
     * found are skipped. Each remaining void goes into the queue of every port 2 to 8 its PLU is
     * flagged for, and one void ticket prints per port, with the layout chosen by
     * HardwareManager.IS_EPSON_MODE. isPrinterEnabled is not consulted here.
     */
    public void printVoids(Order order, List<OrderVoidLog> voids)
    {
        HashMap<String, List<OrderVoidLog>> queue = new HashMap<String, List<OrderVoidLog>>();
        for (int a = 0; a < voids.size(); a++) {
            OrderVoidLog oi = voids.get(a);
            Log.e("", "voidtype is " + oi.voidType);
            if (oi.voidType == 0)
                continue;
            PLU pi = DataSource.getItem(oi.itemID);
            if (pi == null)
                continue;
            String reasonID = "" + oi.voidReasonID;
            if (pi.printerDevice2 == 1) {
                handleQueue(queue, oi, "2", reasonID);
            }
            if (pi.printerDevice3 == 1) {
                handleQueue(queue, oi, "3", reasonID);
            }
            if (pi.printerDevice4 == 1) {
                handleQueue(queue, oi, "4", reasonID);
            }
            if (pi.printerDevice5 == 1) {
                handleQueue(queue, oi, "5", reasonID);
            }
            if (pi.printerDevice6 == 1) {
                handleQueue(queue, oi, "6", reasonID);
            }
            if (pi.printerDevice7 == 1) {
                handleQueue(queue, oi, "7", reasonID);
            }
            if (pi.printerDevice8 == 1) {
                handleQueue(queue, oi, "8", reasonID);
            }
        }
        Set<String> ss = queue.keySet();
        // Ports print in HashMap key order, which need not be numeric order.
        for (String k : ss) {
            if (queue.get(k) != null) {
                List<OrderVoidLog> vv = queue.get(k);
                if (vv != null)
                    if(HardwareManager.IS_EPSON_MODE) {
                        printVoids(order, vv, "LP"+k);
                    }else {
                        printVoidsNonEPSON(order, vv, "LP"+k);
                    }
            }
        }
    }
    /**
     * Returns the order's call number, assigning one the first time. The next CALLNO id is
     * zero-padded to 3 digits and prefixed with the terminal id, so terminal "2" with id 7 gives
     * "2007". The order's callNo must not be null, since its length is read first.
     */
    private String getCallNO(Order order)
    {
        if(order.callNo.length()>0)
            return order.callNo;
        long r = SPIDUtils.getInstance().nextIDForTag(IDType.CALLNO);
        order.callNo =  ePOSApplication.termID+StringUtil.rightAdjust(""+r,3,"0");
        return order.callNo;
    }
    /**
     * Prints a call-number slip: the number between dashed rules, the items with prices, barcodes
     * and discounts, and a footer line with the order id, time, terminal and closing staff. Errors
     * while building or writing are ignored.
     */
    public void printCallNO(Order order)
    {
        List<byte[]> datas = new ArrayList<>();
        try {
            datas.add(ESCUtil.boldOff());
            datas.add(ESCUtil.alignCenter());
            datas.add("".getBytes());
            datas.add("".getBytes());
            datas.add((StringUtil.leftAdjust("-", 21, "-") + "\n").getBytes());
            datas.add("".getBytes());
            datas.add(ESCUtil.boldOn());
            datas.add((getCallNO(order)+"\n").getBytes());
            datas.add("".getBytes());
            datas.add(ESCUtil.boldOff());
            datas.add((StringUtil.leftAdjust("-", 21, "-") + "\n").getBytes());
            List<Orderitem> orderitems = order.orderitems;
            if (order.orderType == 11 && orderitems.size() == 0) {
                datas.add(ESCUtil.fontSizeSetBig(1));
                datas.add(ESCUtil.alignCenter());
                datas.add("Item(s) Voided!\n".getBytes());
                datas.add(ESCUtil.alignLeft());
            }
            for (int a = 0; a < orderitems.size(); a++) {
                Orderitem oi = orderitems.get(a);
                PLU pi = DataSource.getItem(oi.itemID);
                // Zero-priced modifier lines are skipped only when the PLU is known, not
                // open-priced, not in a promotion set and zero items are hidden.
                if (oi.modifierLevel > 0 && oi.price == 0 && pi != null&&!Boolean.TRUE.equals(pi.openPrice) && SKIP_ZERO_ITEM&&!BitUtils.getBit(oi.status,Orderitem.PROMOTION_SET))
                    continue;
                double qty = oi.qty;
                datas.add(ESCUtil.fontSizeSetBig(1));
                datas.add(ESCUtil.alignLeft());
                if (oi.modifierLevel == 0)
                    datas.add(getQty(qty).getBytes());
                datas.add(BytesUtil.setCusorPosition(56));
                datas.add(StringUtil.leftAdjust(oi.name, 20).getBytes(Charset.forName(encoding)));
                PRICE_POSITION = 360;
                datas.add(BytesUtil.setCusorPosition(PRICE_POSITION));
                datas.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(qty * oi.price), PRICE_DIGIT) + "\n").getBytes());
                if (pi != null && (pi.barCode != null)) {
                    datas.add(BytesUtil.setCusorPosition(56));
                    try {
                        if(BarcodeMap.pluMap.containsKey(pi.id))
                            datas.add((BarcodeMap.pluMap.get(pi.id) + "\n").getBytes(encoding));
                        else
                            datas.add((pi.barCode.split(":")[0] + "\n").getBytes(encoding));
                    } catch (Exception ex) {
                        datas.add((pi.barCode + "\n").getBytes(encoding));
                    }
                }

                if (oi.discAmount != 0) {
                    datas.add(ESCUtil.fontSizeSetBig(1));
                    datas.add(ESCUtil.alignLeft());
                    datas.add("".getBytes());
                    datas.add(BytesUtil.setCusorPosition(56));
                    datas.add(oi.discName.getBytes(encoding));
                    datas.add(BytesUtil.setCusorPosition(PRICE_POSITION));
                    datas.add((StringUtil.rightAdjust("" + ePOSApplication.currency.getDF().format(oi.discAmount), PRICE_DIGIT) + "\n").getBytes());
                }
            }
            datas.add(ESCUtil.fontSizeSetBig(3));
            datas.add(StringUtil.centerAdjust("-", 21, "-").getBytes());
            datas.add(ESCUtil.boldOn());
            datas.add(ESCUtil.nextLine(2));
            datas.add("".getBytes());
            datas.add(ESCUtil.boldOff());
            datas.add(
                    (order.id + " " + DFW.format(new Date()) +
                            "" + ePOSApplication.termID + " " + order.closeByStaffName + "\n").getBytes()
            );
            datas.add("\n".getBytes());
            datas.add("\n".getBytes());
        } catch (Exception ex) {
        }
        try {
            HardwareManager.getHM(ePOSApplication.context).writeSlowly(datas, getLPQ());
        } catch (Exception ex) {
        }
    }
    /**
     * Kitchen routing: each line goes to every port from 2 to 8 whose flag is set on its PLU. For
     * each enabled port the lines are consolidated, optionally sorted by course, then printed in
     * detail or as a summary depending on needPrintSummary. Any exception stops all remaining
     * ports and is only logged.
     */
    public void printWO(Order order, List<Orderitem> orderitems) {
        Log.e("", "checking print WO " + orderitems.size());
        try {
            HashMap<String, List<Orderitem>> queue = new HashMap<String, List<Orderitem>>();
            for (int a = 0; a < orderitems.size(); a++) {
                Orderitem oi = orderitems.get(a);
                PLU pi = DataSource.getItem(oi.itemID);
                if (oi.modifierLevel > 0) {
                    // A modifier uses its parent's PLU, so it goes to the same kitchen printers as
                    // the item it modifies.
                    pi = DataSource.getItem(oi.getParent().itemID);
                }
                if (pi == null)
                    continue;
                Log.e("", "print " + pi.itemDesc + " " + pi.printerDevice2+" "+oi.modifierLevel);
                if (pi.printerDevice2 == 1) {
                    handleQueue(queue, oi, "2");
                }
                if (pi.printerDevice3 == 1) {
                    handleQueue(queue, oi, "3");
                }
                if (pi.printerDevice4 == 1) {
                    handleQueue(queue, oi, "4");
                }
                if (pi.printerDevice5 == 1) {
                    handleQueue(queue, oi, "5");
                }
                if (pi.printerDevice6 == 1) {
                    handleQueue(queue, oi, "6");
                }
                if (pi.printerDevice7 == 1) {
                    handleQueue(queue, oi, "7");
                }
                if (pi.printerDevice8 == 1) {
                    handleQueue(queue, oi, "8");
                }
            }
            Set<String> ss = queue.keySet();
            for (String k : ss) {
                // Ports disabled for the current area, or with no LP setting, are dropped here.
                if (queue.get(k) != null&&isPrinterEnabled(k)) {
                    List<Orderitem> vv = queue.get(k);
                    List<Orderitem> vvs = new ArrayList<>();
                    // consolidate works on copies, so merging quantities here does not change the
                    // order's own lines.
                    vvs.addAll(consolidate(vv));
                    if(ORDER_BY_COURSE)
                    {
                        try {
                            if(cbycourse==null)
                            {
                                cbycourse = new OrderByCourse();
                            }
                            Collections.sort(vvs, cbycourse);
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                    if (vv != null && vvs.size()>0 ) {
                        Log.e("", "print EPSON "+HardwareManager.IS_EPSON_MODE);
                        if (needPrintSummary("" + k)) {
                            printWOSummary(order, vvs, "LP" + k);
                        }else {
                            printWO(order, vvs, "LP" + k);
                        }
                    }
                }
            }
        } catch (Exception ex)
        {
            Log.e("", "print wo error "+ex.getMessage());
        }
    }
    /**
     * Decides whether line printer id may print. With a current area, the area's printer_id
     * entries are checked against id plus FIRST_AREA_PRINTER_ID, so id "3" with offset 48 looks
     * for 51; an area without that key allows all printers. With no area, the printer is enabled
     * when setting "LP"+id is non-empty. The id must be numeric.
     */
    private boolean isPrinterEnabled(String id)
    {
        if(AreaConfig.currentArea!=null)
        {

            int a = Integer.parseInt(id) + FIRST_AREA_PRINTER_ID;
            Log.e("", "checking pid 4 "+ AreaConfig.currentArea.ID+ " " +id+" " + a );
            if(AreaConfig.currentArea.existsKey("printer_id"))
            {
                return AreaConfig.currentArea.exists("printer_id", ""+a);
            }else {
                return true;
            }
        }
        return !SettingsUtils.getString("LP" + id, "").equalsIgnoreCase("");
    }

    /**
     * Returns field-by-field copies of the lines. Combinable lines of the same item merge into the
     * first copy, which keeps its position and gains the later quantities; all other lines stay as
     * separate copies in their original order.
     */
    private List<Orderitem> consolidate( List<Orderitem> ois)
    {
        List<Orderitem> r = new ArrayList<Orderitem>();
        HashMap<Long,Orderitem> mp = new HashMap<Long,Orderitem>();
        for (int a=0;a<ois.size();a++)
        {
            Orderitem oi = ois.get(a);
            Orderitem newoi = new Orderitem();
            ObjectUtils.fieldCopy(oi,newoi);
            if(isCombinable(oi))
            {
                if(mp.containsKey(newoi.itemID))
                {
                    Orderitem orig = mp.get(newoi.itemID);
                    orig.qty+=newoi.qty;
                }
                else {
                    mp.put(newoi.itemID,newoi);
                    r.add(newoi);
                }
            }
            else {
                r.add(newoi);
            }
        }
        return r;
    }
    /**
     * Appends the line to the list for this port key, creating the list on first use.
     */
    private void handleQueue(HashMap<String, List<Orderitem>> queue, Orderitem oi, String key) {
        Log.e("", "get " + oi.name + " " + key);
        if (queue.get(key) == null) {
            List<Orderitem> nl = new ArrayList<Orderitem>();
            nl.add(oi);
            queue.put(key, nl);
        } else {
            queue.get(key).add(oi);
        }
    }
    /**
     * Summary list for kitchen tickets: modifier lines are dropped and every top-level line of the
     * same itemID merges into the first copy's quantity, even lines that isCombinable would
     * refuse.
     */
    private List<Orderitem> summary( List<Orderitem> ois)
    {
        List<Orderitem> r = new ArrayList<Orderitem>();
        HashMap<Long,Orderitem> mp = new HashMap<Long,Orderitem>();
        for (int a=0;a<ois.size();a++)
        {
            Orderitem oi = ois.get(a);
            if(oi.modifierLevel!=0)
                continue;
            Orderitem newoi = new Orderitem();
            ObjectUtils.fieldCopy(oi,newoi);
            if(mp.containsKey(newoi.itemID))
            {
                Orderitem orig = mp.get(newoi.itemID);
                orig.qty+=newoi.qty;
            }
            else {
                mp.put(newoi.itemID,newoi);
                r.add(newoi);
            }
        }
        return r;
    }
    private void handleQueue(HashMap<String, List<OrderVoidLog>> queue, OrderVoidLog oi, String key, String reasonID) {
        if (queue.get(key) == null) {
            List<OrderVoidLog> nl = new ArrayList<OrderVoidLog>();
            nl.add(oi);
            queue.put(key, nl);
        } else {
            queue.get(key).add(oi);
        }
    }

    /**
     * Prints the order's area name when an area id is set and AreaManager finds it.
     */
    public void prrintArea(Order o, List<byte[]> datas)
    {
        if(o.areaID>0) {
            Area a = AreaManager.getInstance().getArea(o.areaID);
            if(a!=null)
            {
                datas.add(a.getName().getBytes());
                datas.add("\n\n".getBytes());
            }
        }
    }
    /**
     * Prints one detailed kitchen ticket to the port. In kiosk or KVS mode the init and heading
     * block is left out and only the order id is printed as the reference. Top-level lines print
     * their quantity and name, followed by subitems with a quantity shown only when above 1. Lines
     * passed in at modifier level add no row of their own.
     */
    public void printWO(Order order, List<Orderitem> orderitems, String port) {
        List<byte[]> datas = new ArrayList<>();
        try {
            if (ePOSApplication.KIOSK_MODE == false&&KVS==false) {
                datas.add(ESCUtil.init_printer());
                datas.add(ESCUtil.boldOn());
                datas.add(ESCUtil.alignCenter());
                datas.add("".getBytes());
                datas.add(ESCUtil.alignCenter());
                datas.add("\n\n\n\n\n".getBytes());
                prrintArea(order, datas);
            }
            if(order.tabName!=null&&order.tabName.length()>0)
                datas.add(("Tab: "+order.tabName+"\n").getBytes(encoding));
            if(order.tableName!=null&&order.tableName.length()>0){
                datas.add((LocaleManager.getLocaleString(R.string.msg_table)+": "+order.tableName+"\n").getBytes(encoding));
            }
            datas.add((DFW.format(new Date())+"\n").getBytes(encoding));
            if(ePOSApplication.KIOSK_MODE==false&&KVS==false) {
                if (ePOSApplication.PRINT_CALL_NO) {
                    datas.add((getCallNO(order)+"\n").getBytes());
                } else {
                    datas.add(("" + order.id + "\n").getBytes());
                }
                datas.add(("" + order.guests+ "" + ePOSApplication.employee.FirstName + " " + (ePOSApplication.employee.LastName == null ? "" : ePOSApplication.employee.LastName) + "\n").getBytes(encoding));
                datas.add(ESCUtil.alignLeft());
                datas.add("".getBytes());
            }else {
                datas.add((order.id+"\n").getBytes());
            }
            datas.add("".getBytes());
            datas.add((StringUtil.leftAdjust("-", 20, "-")+"\n").getBytes());
            long lastDepID = -1;
            for (int a = 0; a < orderitems.size(); a++) {
                Orderitem oi = orderitems.get(a);
                // With course ordering on, a department heading prints whenever the department
                // changes between consecutive top-level lines, which relies on the sort done in
                // printWO.
                if (ORDER_BY_COURSE&&oi.modifierLevel==0&& oi.department_id != lastDepID) {
                    datas.add(ESCUtil.alignCenter());
                    datas.add(("*** " + StringUtil.centerAdjust(oi.department_name, 5) + " ***\n").getBytes());
                    lastDepID = oi.department_id;
                }
                DataSource.getItem(oi.itemID);
                if (!ePOSApplication.KIOSK_MODE &&KVS==false) {
                    datas.add(ESCUtil.alignLeft());
                }
                if (oi.modifierLevel == 0) {
                    // The quantity is truncated to an integer, so 1.5 prints as 1.
                    datas.add(StringUtil.rightAdjust( ((int)oi.qty )+" ", 4).getBytes());
                    datas.add((oi.name+"\n").getBytes(encoding));
                    List<Orderitem> ois = oi.getSubitem();
                    for(int b=0;b<ois.size();b++)
                    {
                        Orderitem soi = ois.get(b);
                        datas.add(("  "+StringUtil.rightAdjust(soi.qty>1?""+(int)soi.qty:"",3)+" "+soi.name+"\n").getBytes(encoding));
                    }
                }
            }
            datas.add((StringUtil.centerAdjust("-", 20, "-")+"\n").getBytes());
            datas.add("\n".getBytes());
            datas.add("\n".getBytes());
            datas.add("\n".getBytes());
            datas.add("\n".getBytes());
        } catch (Exception ex)
        {
        }
        try {
            HardwareManager.getHM(ePOSApplication.context).writeSlowly(datas, port);
        } catch (Exception ex)
        {
        }
    }

    /**
     * Prints a kitchen ticket with the same header as printWO, then the merged list from summary
     * with one row per item and its total quantity.
     */
    public void printWOSummary(Order order, List<Orderitem> orderitems, String port) {
        List<byte[]> datas = new ArrayList<>();
        try {
            if (ePOSApplication.KIOSK_MODE == false&&KVS==false) {
                datas.add(ESCUtil.init_printer());
                datas.add(ESCUtil.boldOn());
                datas.add(ESCUtil.alignCenter());
                datas.add("".getBytes());
                datas.add(ESCUtil.alignCenter());
                datas.add("\n\n\n\n\n".getBytes());
                prrintArea(order, datas);
            }
            if(order.tabName!=null&&order.tabName.length()>0)
                datas.add(("Tab: "+order.tabName+"\n").getBytes(encoding));
            if(order.tableName!=null&&order.tableName.length()>0){
                datas.add((LocaleManager.getLocaleString(R.string.msg_table)+": "+order.tableName+"\n").getBytes(encoding));
            }
            datas.add((DFW.format(new Date())+"\n").getBytes(encoding));
            if(ePOSApplication.KIOSK_MODE==false&&KVS==false) {
                if (ePOSApplication.PRINT_CALL_NO) {
                    datas.add((getCallNO(order)+"\n").getBytes());
                } else {
                    datas.add(("" + order.id + "\n").getBytes());
                }
                datas.add(("" + order.guests+ "" + ePOSApplication.employee.FirstName + " " + (ePOSApplication.employee.LastName == null ? "" : ePOSApplication.employee.LastName) + "\n").getBytes(encoding));
                datas.add(ESCUtil.alignLeft());
                datas.add("".getBytes());
            }else {
                datas.add((order.id+"\n").getBytes());
            }
            datas.add(ESCUtil.alignCenter());
            datas.add("=== Summary ===\n".getBytes());
            datas.add(ESCUtil.alignLeft());
            datas.add((StringUtil.leftAdjust("-", 20, "-")+"\n").getBytes());
            List<Orderitem> sois = summary(orderitems);
            for (int a = 0; a < sois.size(); a++) {
                Orderitem oi = sois.get(a);
                datas.add((StringUtil.rightAdjust( ((int)oi.qty )+" ", 4)+oi.name+"\n").getBytes());

            }
            datas.add((StringUtil.leftAdjust("-", 20, "-")+"\n").getBytes());
            datas.add("\n".getBytes());
            datas.add("\n".getBytes());
            datas.add("\n".getBytes());
            datas.add("\n".getBytes());
        } catch (Exception ex)
        {
        }
        try {
            HardwareManager.getHM(ePOSApplication.context).writeSlowly(datas, port);
        } catch (Exception ex)
        {
        }
    }

    /**
     * True when the port id equals one of the WOSUMPORTS entries, ignoring case. Entries are not
     * trimmed, so a setting of "2, 5" matches port 2 but not port 5.
     */
    private boolean needPrintSummary(String portID)
    {
        for(String port : SUMMARY_AT_BOTTOM_PORTS)
        {
            if(portID.equalsIgnoreCase(""+port))
                return true;
        }
        return false;
    }
    /**
     * Prints a void ticket: heading, tab or table, time, guests and server, then each void's
     * reason centered above its quantity and name.
     */
    public void printVoids(Order order, List<OrderVoidLog> orderitems, String port) {
        List<byte[]> datas = new ArrayList<>();
        try {
            datas.add("".getBytes());
            datas.add(ESCUtil.boldOn());
            datas.add(ESCUtil.alignCenter());
            datas.add(ESCUtil.alignCenter());
            datas.add("\n\n\n\n\n".getBytes());
            datas.add("***VOID TICKET***\n\n".getBytes());
            if(order.tabName!=null&&order.tabName.length()>0)
                datas.add(("Tab: "+order.tabName+"\n").getBytes());
            if(order.tableName!=null&&order.tableName.length()>0){
                datas.add((LocaleManager.getLocaleString(R.string.msg_table)+": "+order.tableName+"\n").getBytes());
            }
            datas.add((DFW.format(new Date())+"\n").getBytes());
            datas.add(("Guests: " + order.guests + "\n").getBytes());
            datas.add(("Server:" + ePOSApplication.employee.FirstName + " " + (ePOSApplication.employee.LastName == null ? "" : ePOSApplication.employee.LastName) + "\n").getBytes());
            datas.add((StringUtil.leftAdjust("-", 20, "-")+"\n").getBytes());
            datas.add(ESCUtil.nextLine(1));
            for (int a = 0; a < orderitems.size(); a++) {
                OrderVoidLog oi = orderitems.get(a);
                DataSource.getItem(oi.itemID);
                datas.add(ESCUtil.alignCenter());

                datas.add((oi.voidReason+"\n").getBytes());
                datas.add(ESCUtil.alignLeft());
                if (oi.modifierLevel == 0)
                    datas.add(StringUtil.rightAdjust( ((int)oi.qty )+" ", 4).getBytes());
                datas.add(BytesUtil.setCusorPosition(56));
                datas.add((oi.name+"\n").getBytes(encoding));
            }
            datas.add((StringUtil.centerAdjust("-", 20, "-")+"\n").getBytes());
            datas.add(ESCUtil.boldOn());
            datas.add("\n".getBytes());
            datas.add("\n".getBytes());
            datas.add("\n".getBytes());
            datas.add("\n".getBytes());
        } catch (Exception ex)
        {
        }
        try {
            HardwareManager.getHM(ePOSApplication.context).writeSlowly(datas, port);
        } catch (Exception ex)
        {
        }
    }
    /**
     * Large-font kitchen ticket layout. Item names are HTML-unescaped before encoding, and the
     * guests and server line prints only when the order has no call number.
     */
    public void printWONonEPSON(Order order, List<Orderitem> orderitems, String port) {
        List<byte[]> datas = new ArrayList<>();
        try {
            datas.add(ESCUtil.init_printer());
            datas.add(ESCUtil.boldOn());
            datas.add(ESCUtil.alignCenter());
            datas.add("".getBytes());
            datas.add("".getBytes());
            datas.add("".getBytes());
            datas.add(ESCUtil.alignCenter());
            prrintArea(order, datas);
            datas.add("\n\n\n\n\n".getBytes());
            if(order.tabName!=null&&order.tabName.length()>0)
            {
                datas.add(ESCUtil.fontSizeSetBig(4));
                datas.add(("Tab: "+order.tabName+"\n").getBytes());
                datas.add(ESCUtil.fontSizeSetBig(1));
            }
            if(order.tableName!=null&&order.tableName.length()>0){
                datas.add(ESCUtil.fontSizeSetBig(4));
                datas.add((LocaleManager.getLocaleString(R.string.msg_table)+": "+order.tableName+"\n").getBytes());
                datas.add(ESCUtil.fontSizeSetBig(1));
            }
            datas.add("".getBytes());
            datas.add((DFW.format(new Date())+"\n").getBytes());
            if(ePOSApplication.PRINT_CALL_NO) {
                datas.add((getCallNO(order)+"\n").getBytes());
            }else datas.add(("" + order.id + "\n").getBytes());
            if(order.callNo.length()==0) {
                datas.add((""+order.guests+""+ePOSApplication.employee.FirstName+" "+(ePOSApplication.employee.LastName==null?"":ePOSApplication.employee.LastName)+"\n").getBytes(encoding));
            }
            datas.add(ESCUtil.alignLeft());
            datas.add(ESCUtil.underlineWithTwoDotWidthOn());
            datas.add(ESCUtil.underlineOff());
            datas.add(ESCUtil.boldOn());
            datas.add(ESCUtil.fontSizeSetBig(3));
            datas.add(StringUtil.leftAdjust("-", 21, "-").getBytes());
            datas.add(ESCUtil.nextLine(1));
            datas.add("".getBytes());
            long lastDepID = -1;
            for (int a = 0; a < orderitems.size(); a++) {
                Orderitem oi = orderitems.get(a);
                if (ORDER_BY_COURSE&&oi.modifierLevel==0&& oi.department_id != lastDepID) {
                    datas.add(ESCUtil.alignCenter());
                    datas.add(("*** " + StringUtil.centerAdjust(oi.department_name, 5) + " ***\n").getBytes());
                    lastDepID = oi.department_id;
                }
                DataSource.getItem(oi.itemID);
                datas.add(ESCUtil.alignLeft());
                if (oi.modifierLevel == 0) {
                    datas.add((""+(int)oi.qty).getBytes());
                    datas.add(BytesUtil.setCusorPosition(56));
                    datas.add((StringEscapeUtils.unescapeHtml4(oi.name)+"\n").getBytes(encoding));
                    List<Orderitem> ois = oi.getSubitem();
                    for(int b=0;b<ois.size();b++)
                    {
                        Orderitem soi = ois.get(b);
                        datas.add(("  "+StringUtil.rightAdjust(soi.qty>1?""+(int)soi.qty:"",3)+" "+soi.name+"\n").getBytes(encoding));
                    }
                }
            }
            datas.add(ESCUtil.fontSizeSetBig(3));
            datas.add(StringUtil.centerAdjust("-",21,"-").getBytes());
            datas.add("\n".getBytes());
            datas.add("\n".getBytes());
            datas.add("\n".getBytes());
            datas.add("\n".getBytes());
            datas.add(ESCUtil.nextLine(1));
        } catch (Exception ex)
        {
        }
        try {
            HardwareManager.getHM(ePOSApplication.context).writeSlowly(datas, port);
        } catch (Exception ex)
        {
        }
    }
    /**
     * Formats a quantity without a decimal part when it is whole, so 2.0 gives "2" and 1.5 gives
     * "1.5".
     */
    protected String getQty(double qty)
    {
        int i = (int) qty;
        if(qty==i)
            return ""+i;
        return ""+qty;
    }
    /**
     * Large-font void ticket used when IS_EPSON_MODE is off, with the same content as printVoids.
     */
    public void printVoidsNonEPSON(Order order, List<OrderVoidLog> orderitems, String port) {
        List<byte[]> datas = new ArrayList<>();
        try {
            datas.add(ESCUtil.boldOn());
            datas.add(ESCUtil.alignCenter());
            datas.add("".getBytes());
            datas.add("".getBytes());
            datas.add("".getBytes());
            datas.add(ESCUtil.alignCenter());
            datas.add("\n\n\n\n\n".getBytes());
            datas.add("".getBytes());
            datas.add("***VOID TICKET***\n\n".getBytes());
            if(order.tabName!=null&&order.tabName.length()>0)
            {
                datas.add(ESCUtil.fontSizeSetBig(4));
                datas.add(("Tab: "+order.tabName+"\n").getBytes());
                datas.add(ESCUtil.fontSizeSetBig(1));
            }
            if(order.tableName!=null&&order.tableName.length()>0){
                datas.add(ESCUtil.fontSizeSetBig(4));
                datas.add((LocaleManager.getLocaleString(R.string.msg_table)+": "+order.tableName+"\n").getBytes());
                datas.add(ESCUtil.fontSizeSetBig(1));
            }
            datas.add("".getBytes());
            datas.add((DFW.format(new Date())+"\n").getBytes());
            datas.add(("Guests: " + order.guests + "\n").getBytes());
            datas.add(("Server:" + ePOSApplication.employee.FirstName + " " + (ePOSApplication.employee.LastName == null ? "" : ePOSApplication.employee.LastName) + "\n").getBytes());
            datas.add(ESCUtil.alignLeft());
            datas.add(ESCUtil.underlineWithTwoDotWidthOn());
            datas.add(ESCUtil.underlineOff());
            datas.add(ESCUtil.boldOn());
            datas.add(ESCUtil.fontSizeSetBig(3));
            datas.add(StringUtil.leftAdjust("-", 21, "-").getBytes());
            datas.add(ESCUtil.nextLine(1));
            datas.add("".getBytes());
            for (int a = 0; a < orderitems.size(); a++) {
                OrderVoidLog oi = orderitems.get(a);
                DataSource.getItem(oi.itemID);
                datas.add(ESCUtil.alignCenter());

                datas.add((oi.voidReason+"\n").getBytes());
                datas.add(ESCUtil.alignLeft());
                if (oi.modifierLevel == 0)
                    datas.add(("" + (int) oi.qty).getBytes());
                datas.add(BytesUtil.setCusorPosition(56));
                datas.add((oi.name+"\n").getBytes(encoding));
            }
            datas.add(ESCUtil.fontSizeSetBig(3));
            datas.add(StringUtil.centerAdjust("-",21,"-").getBytes());
            datas.add(ESCUtil.boldOn());
            datas.add(ESCUtil.nextLine(1));
        } catch (Exception ex)
        {
        }
        try {
            HardwareManager.getHM(ePOSApplication.context).writeSlowly(datas, port);
        } catch (Exception ex)
        {
        }
    }

    public String getEmptyLine()
    {
        return "";
    }
    /**
     * Horizontal rule used as a section divider in the HTML receipt.
     */
    public String getLine()
    {
        return "<hr style='border: 1px solid black;line-height:50%;'/>";
    }
    /**
     * Empty here; printOrderB, printGift and printOrder58V2 call it before building output so
     * subclasses can record print status.
     */
    protected void setPrintStatus(Order order)
    {
    }
}
