package me.torvilix.epos.hardware.printing.printjobhandler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextPaint;
import android.util.Log;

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

import me.torvilix.epos.ESCUtil;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.ObjectUtils;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.OrderVoidLog;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.data.SystemPrinter;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.printing.PrintMode;
import me.torvilix.epos.hardware.printing.ToPrint;
import me.torvilix.epos.service.db.DBService;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.utils.LogUtils;

public class ToPrintRXHandler   extends AbstractPrintHandler {
    public static HashMap<String, String> tblBtns = new HashMap<>();
    public static byte[] logobyte = new byte[0];

    public static DateFormat DF = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    public static DateFormat HF = new SimpleDateFormat("HH:mm");
    public static DateFormat DFW = new SimpleDateFormat("dd/MM/yy HH:mm");
    public static DecimalFormat EF = new DecimalFormat("###0.00;-###0.00");
    public boolean KVS = true;
    public boolean needKickDrawer = false;

    public ToPrintRXHandler() {
        try {
            sysPrinter = (SystemPrinter) DAO.getInstance().getDao(SystemPrinter.class).queryForId(1);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
        if(ePOSApplication.is3288()){
            encoding = "GB18030";
        }else {
            if(ePOSApplication.currency.getCode().equalsIgnoreCase("JPY")){
                encoding = "SHIFT_JIS";
            }else if(ePOSApplication.currency.getCode().equalsIgnoreCase("GBP")){
                encoding = "Cp1252";
            }else{
                encoding = "Big5";
            }
        }
        encoding = "Big5";
        PICTURE_MODE = true;
        HTML_MODE = SettingUtils.getInstance().getSetting("LPHTML", true);
        SINGLE_TICKET= SettingUtils.getInstance().getSetting("LPSINGLETICKET", true);
        SKIP_ZERO = SettingUtils.getInstance().getSetting("LPSKIPZERO", true);
    }

    public TextPaint textPaint = null;
    String TAG = "TPHK";
    boolean PICTURE_MODE = false;
    boolean HTML_MODE = true;
    
    boolean SINGLE_TICKET = true;
    boolean SKIP_ZERO = true;

    SystemPrinter sysPrinter = null;

    private HashMap<Long, Double> combined = new HashMap<>();

    private String encoding = "SHIFT_JIS";
    private int PRICE_POSITION = 400;
    private int PRICE_DIGIT = 11;
    public int BITMAP_WIDTH = 480;

    public String getLineTR(String qty,String item,String price) {
        return "<tr><td class='f1 left c1 tf25'><b>"+qty+"</b></td><td class='f1 c2 tf20'><b>"+item+"</b></td><td class='f1 c3 right tf20'><b>$"+price+"</b></td></tr>";
    }
    public String getLineTRTitle(String qty,String item,String price) {
        return "<tr><td class='f1 left ct1 tf20'><b>"+qty+"</b></td><td class='f1 ct2 tf20'><b>"+item+"</b></td><td class='f1 ct3 right tf20'><b>"+price+"</b></td></tr>";
    }
    public String get2Line(String k, String v) {
        return "<p><span class='f1 tf25'><b>"+k+"</b></span><span class='f1 kv tf25'><b>"+v+"</b></span></p>";
    }

    @Override
    public void handle(Object obj) {
        try{
            encoding = "Big5";
            ToPrint toPrint = (ToPrint) obj;
            Order order = toPrint.order;

            if(order.id == null) {
                try {
                    order.id = (Long) DBService.getInstance().execute(DBServiceType.NEW_ORDER_ID, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            PrintMode mode = toPrint.mode;
            if (mode == PrintMode.PRINT_BOTH || mode == PrintMode.PRINT_INVOICE) {
                needKickDrawer = false;
                printOrderP(order);
            }
        }catch(Exception ex){}
    }

    private void setPrintStatus(Order order) {
    }

    private void printOrderP(Order order) {
        List<byte[]> toPrint  = new ArrayList<>();
        try {
            Log.e("KHKH", "trying html ");
            toPrint.add(ESCUtil.init_printer());
            toPrint.add(ESCUtil.boldOn());
            toPrint.add(ESCUtil.nextLine(5));
            toPrint.add(ESCUtil.alignCenter());
            if(logobyte.length==0){
                File f = new File("/sdcard/wbo/out/receiptlogo.jpg");
                File f1 = new File("/sdcard/wbo/out/f1receiptlogo.jpg");
                if(!f.exists()){
                    if(f1.exists()) {
                        f = f1;
                    }else{
                        f=null;
                    }
                }
                if(f!=null && f.exists()) {
                    Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
                    if(bmp == null){
                        logobyte = new byte[0];
                    }else if(bmp.getWidth()>500){
                        logobyte = "Logo Too BIG\n".getBytes();
                    }else{
                        logobyte = draw2PxPoint(compressPic(bmp));
                    }
                }
            }
            toPrint.add(logobyte);
            toPrint.add("\n".getBytes());
            String html = getHtmlPrint(order);
            Bitmap bmp = compressPic(getBitmap(html));
            toPrint.add(draw2PxPoint(bmp));
            bmp.recycle();
            toPrint.add("\n\n".getBytes());

            HardwareManager.getHM(ePOSApplication.context).writeSlowly(toPrint, "LP1");
            if(ePOSApplication.EXTRA_COPY > 0) {
                for(int i = 0; i < ePOSApplication.EXTRA_COPY;i++){
                    try {
                        Thread.sleep(100);
                        HardwareManager.getHM(ePOSApplication.context).writeSlowly(toPrint, "LP1");
                    }catch(Exception ex){}
                }
            }
            Log.e("KHKH", "print done");
        }catch(Exception ex){
            Log.e("KHKH", "print error " + ex.getMessage());
        }
    }

    public String centerString(String s) {
        return this.centerString("h2", s);
    }

    public String centerString(String tag, String style, String s) {
        return "<"+tag+" class='center tf30" + style +"'>"+ s + "</"+tag+">" + "<br/>";
    }
    public String centerString(String type, String s) {
        return "<"+type+" class='center'>"+ s + "</"+type+">";
    }
    public String normalString(String s) {
        return this.normalString("p", s);
    }
    public String normalString(String type, String s) {
        return "<"+type+" class='left'>"+ s + "</"+type+">";
    }
    public String getLine(String s) {
        return "<p><span class='f1'>"+"  "+s+"</span></p>";
    }
    public String getLineTR(String n, String p) {
        return "<tr><td class='f1 left c0 tf25'><b>"+n+"</b></td><td class='f1 c3 right tf30'><b>$"+p+"</b></td></tr>";
    }
    public String addBr(int line) {
        String s ="";
        for(int i =0; i < line;i++){
            s = s + "<br/>";
        }
        return s;
    }
    public String getWOLineOLD(String k, String v) {
        return "<p><span class='f1'>"+k+"</span><span class='f1 t100'>"+v+"</span></p>" + "<p class='wall'/>";
    }
    public String getWOLine(String k, String v) {
        return "<p><span class='f1'>"+k+"</span><span class='f1 t100'>"+v+"</span><br /></p>";
    }
    public String getWOTitleLine(String k, String v) {
        return "<p><span class='f2'>"+k+"</span><span class='f2 t250'>"+v+"</span></p>";
    }
    public String getWOModLine(String k, String v) {
        return "<p><span class='f1'> "+k+"</span><span class='f1 t100'>"+v+"</span><br/></p>";
    }
    public String getWOModLine2(String k, String v) {
        return "<p><span class='f1 t100'>"+k+"</span><span class='f1 t150'>"+v+"</span></p>";
    }

    private List<byte[]> getToPrint(String html) {
        List<byte[]> toPrint = new ArrayList<>();
        toPrint.add(ESCUtil.init_printer());
        toPrint.add(ESCUtil.nextLine(5));
        toPrint.add(ESCUtil.alignCenter());
        Bitmap bmp = getBitmap(html);
        toPrint.add(draw2PxPoint(bmp));
        toPrint.add("\n".getBytes());
        return toPrint;
    }

    public String getTableName(String tableID){
        try {
            String name = tblBtns.get(tableID);
            return name != null ? name : tableID;
        }catch(Exception ex){
            return tableID;
        }
    }

    public String getHtmlPrint(Order order) {
        String html = "";
        List<String> texts = new ArrayList<>();
        try {
            texts.add("<html><head><style>h1 {color:black;font-size:26px;font-family: Helvetica;}" +
                    "h2 {color:black;line-height:60%;font-size:30px;}" +
                    "p {color:black;line-height:60%;font-size:26px;}" +
                    ".f1 {font-size:22px;}" +
                    ".t1 {position:absolute;left:50px;}" +
                    ".t2 {position:absolute;left:360px;}" +
                    ".t3 {position:absolute;left:200px;}" +
                    ".kv {position:absolute;left:120px;}" +
                    ".c0 {width: 110mm;}" +
                    ".c1 {width: 10mm;vertical-align: top;}" +
                    ".c2 {width: 100mm;}" +
                    ".c3 {width: 20mm;vertical-align: top;}" +
                    ".cT1 {width: 10mm;}" +
                    ".ct2 {width: 100mm;}" +
                    ".ct3 {width: 120mm;horizontal-align:right;}" +
                    ".tf20 {font-size:20px;font-family: Helvetica;}" +
                    ".tf18 {font-size:20px;font-family: Helvetica;}" +
                    ".tf25 {font-size:25px;font-family: Helvetica;}" +
                    ".tf30 {font-size:30px;font-family: Helvetica;}" +
                    ".center {text-align:center;}" +
                    ".right {text-align: right;}" +
                    ".left {text-align: left;}"+
                    "</style><body>");

            if (order.is_refund) {
                texts.add(getEmptyLine());
                texts.add(getEmptyLine());
                texts.add(centerString("h1","REFUND"));
            }
            texts.add(getEmptyLine());

            if(sysPrinter!=null && sysPrinter.topMess1Text!=null && sysPrinter.topMess1Text.length() != 0)
                texts.add(centerString("h1", sysPrinter.topMess1Text));
            if(sysPrinter!=null && sysPrinter.topMess2Text != null && sysPrinter.topMess2Text.length() != 0)
                texts.add(centerString(sysPrinter.topMess2Text));
            if (sysPrinter != null && sysPrinter.topMess3Text != null && sysPrinter.topMess3Text.length() != 0)
                texts.add(centerString(sysPrinter.topMess3Text));
            if (sysPrinter != null && sysPrinter.topMess4Text != null && sysPrinter.topMess4Text.length() != 0)
                texts.add(centerString(sysPrinter.topMess4Text));
            if (sysPrinter != null && sysPrinter.topMess5Text != null && sysPrinter.topMess5Text.length() != 0)
                texts.add(centerString(sysPrinter.topMess5Text));
            if (sysPrinter != null && sysPrinter.topMess6Text != null && sysPrinter.topMess6Text.length() != 0)
                texts.add(centerString(sysPrinter.topMess6Text));
            if (sysPrinter != null && sysPrinter.topMess7Text != null && sysPrinter.topMess7Text.length() != 0)
                texts.add(centerString(sysPrinter.topMess7Text));
            if (sysPrinter != null && sysPrinter.topMess8Text != null && sysPrinter.topMess8Text.length() != 0)
                texts.add(centerString(sysPrinter.topMess8Text));
            if (sysPrinter != null && sysPrinter.topMess9Text != null && sysPrinter.topMess9Text.length() != 0)
                texts.add(centerString(sysPrinter.topMess9Text));

            // unknown store numbers are printed as they are
            String storeCode = ePOSApplication.WBO_STORE_NUMBER;
            if (ePOSApplication.WBO_STORE_NUMBER.equalsIgnoreCase("001")||
                    ePOSApplication.WBO_STORE_NUMBER.equalsIgnoreCase("002")||
                    ePOSApplication.WBO_STORE_NUMBER.equalsIgnoreCase("003")||
                    ePOSApplication.WBO_STORE_NUMBER.equalsIgnoreCase("004")||
                    ePOSApplication.WBO_STORE_NUMBER.equalsIgnoreCase("005")){
                storeCode = "G1";
                if(isBG(ePOSApplication.WBO_STORE_NUMBER, ePOSApplication.termID)) {
                    storeCode = "BLUE GIRL - " + storeCode;
                }
            }else if (ePOSApplication.WBO_STORE_NUMBER.equalsIgnoreCase("006")||
                    ePOSApplication.WBO_STORE_NUMBER.equalsIgnoreCase("007")||
                    ePOSApplication.WBO_STORE_NUMBER.equalsIgnoreCase("008")||
                    ePOSApplication.WBO_STORE_NUMBER.equalsIgnoreCase("009")||
                    ePOSApplication.WBO_STORE_NUMBER.equalsIgnoreCase("010")||
                    ePOSApplication.WBO_STORE_NUMBER.equalsIgnoreCase("012")) {
                storeCode = "GS4";
                if(isBG(ePOSApplication.WBO_STORE_NUMBER, ePOSApplication.termID)) {
                    storeCode = "BLUE GIRL - " + storeCode;
                }
            }else if(ePOSApplication.WBO_STORE_NUMBER.equalsIgnoreCase("011")){
                storeCode = "SKY BOX";
            }
            texts.add(get2Line("Store", storeCode));
            texts.add(get2Line("Station", "" + ePOSApplication.termID));

            if(order.closeTime != null) {
                texts.add(get2Line("Date", DF.format(order.closeTime)));
            }else{
                texts.add(get2Line("Date", DF.format(new Date())));
            }
            texts.add(get2Line("Check#", "" + order.id));
            texts.add(get2Line("Operator", "" + ePOSApplication.employee.FirstName + " " + (ePOSApplication.employee.LastName == null ? "" : ePOSApplication.employee.LastName)));

            String qty = "Qty ";
            texts.add("<table>");
            texts.add(getLineTRTitle(qty, "Product Name", "HK$"));
            texts.add("</table>");
            texts.add(getLine());

            List<Orderitem> consolidatedItems = consolidate(order.orderitems);
            texts.add("<table>");
            for (int i = 0; i < consolidatedItems.size(); i++) {
                Orderitem orderItem = consolidatedItems.get(i);
                double orderQty = orderItem.qty;
                PLU plu = DataSource.getItem(orderItem.itemID);
                String name = orderItem.name;
                if(order.language == 0){
                    name = orderItem.name;
                }else {
                    if (plu != null) {
                        name = plu.barCode;
                    } else {
                        name = orderItem.name;
                    }
                }
                texts.add(getLineTR(StringUtil.rightAdjust(getQty(orderQty), 3)+" ", name,
                        ePOSApplication.currency.getDF().format(orderItem.price.doubleValue() * orderQty)));
            }
            texts.add("</table>");


            texts.add(getLine());
            texts.add("<table>");
            texts.add(getLineTR("Sub Total: ", ePOSApplication.currency.getDF().format(order.calcSubTotal())));
            List<OrderFinancial> financials = order.orderFinancials;
            for(int i = 0; i < financials.size(); i++){
                OrderFinancial f = financials.get(i);
                texts.add(getLineTR(f.name, ePOSApplication.currency.getDF().format(f.calcTotal(order))));
            }
            if(order.orderFinancials.size() != 0) {
                texts.add(getLineTR("Total: ", ePOSApplication.currency.getDF().format(order.calcTotal())));
                texts.add(getEmptyLine());
            }
            List<OrderTender> tenders = order.orderTenders;
            for (int i = 0; i < tenders.size(); i++) {
                OrderTender tender = tenders.get(i);
                if(tender.total.doubleValue() == 0) continue;
                byte[] bs = tender.name.getBytes(encoding);
                char s = (char)bs[0];
                texts.add(getLineTR(tender.name, ePOSApplication.currency.getDF().format(tender.total)));
                if(tender.sn!=null && tender.sn.length() > 0) {
                    texts.add(normalString(tender.sn));
                }
            }
            texts.add("</table>");

            texts.add(getEmptyLine());
            texts.add(getEmptyLine());
            texts.add(getEmptyLine());
            texts.add(getEmptyLine());

            if(isBG(ePOSApplication.WBO_STORE_NUMBER, ePOSApplication.termID)){
                texts.add(centerString("h1", "TASTE THE REAL MOMENT!"));
                texts.add(centerString("h1", "THANK YOU"));
                texts.add(centerString("h1", "NO EXCHANGE & NO REFUND"));
            }else {
                if(sysPrinter!=null && sysPrinter.botMess1Text!=null && sysPrinter.botMess1Text.length() != 0)
                    texts.add(centerString(sysPrinter.botMess1Text));
                if (sysPrinter != null && sysPrinter.botMess2Text != null && sysPrinter.botMess2Text.length() != 0)
                    texts.add(centerString(sysPrinter.botMess2Text));
                if (sysPrinter != null && sysPrinter.botMess3Text != null && sysPrinter.botMess3Text.length() != 0)
                    texts.add(centerString(sysPrinter.botMess3Text));
                if (sysPrinter != null && sysPrinter.botMess4Text != null && sysPrinter.botMess4Text.length() != 0)
                    texts.add(centerString(sysPrinter.botMess4Text));
                if (sysPrinter != null && sysPrinter.botMess5Text != null && sysPrinter.botMess5Text.length() != 0)
                    texts.add(centerString(sysPrinter.botMess5Text));
                if (sysPrinter != null && sysPrinter.botMess6Text != null && sysPrinter.botMess6Text.length() != 0)
                    texts.add(centerString(sysPrinter.botMess6Text));
                if (sysPrinter != null && sysPrinter.botMess7Text != null && sysPrinter.botMess7Text.length() != 0)
                    texts.add(centerString(sysPrinter.botMess7Text));
                if (sysPrinter != null && sysPrinter.botMess8Text != null && sysPrinter.botMess8Text.length() != 0)
                    texts.add(centerString(sysPrinter.botMess8Text));
                if (sysPrinter != null && sysPrinter.botMess9Text != null && sysPrinter.botMess9Text.length() != 0)
                    texts.add(centerString(sysPrinter.botMess9Text));
            }
            texts.add("</body></html>");
        }catch(Exception ex){
            throw new RuntimeException(ex);
        }

        for(int i = 0; i < texts.size();i++){
            html = html + texts.get(i);
        }

        Log.e("KHKH", "htlml is " + html);
        return html;
    }

    // Merges combinable lines with the same item into one line, summing their quantities.
    private List<Orderitem> consolidate(List<Orderitem> list) {
        ArrayList<Orderitem> normalOrderItems = new ArrayList<>();
        HashMap<Long, Orderitem> tmp = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            Orderitem item = list.get(i);
            Orderitem itemclone = new Orderitem();
            ObjectUtils.fieldCopy(item, itemclone);
            if (isCombinable(item)) {
                if (tmp.containsKey(itemclone.itemID)) {
                    Orderitem item_old = tmp.get(itemclone.itemID);
                    item_old.qty = item_old.qty + itemclone.qty;
                } else {
                    tmp.put(itemclone.itemID, itemclone);
                    normalOrderItems.add(itemclone);
                }
            } else {
                normalOrderItems.add(itemclone);
            }
        }
        return normalOrderItems;
    }

    private boolean isBG(String print_store, long print_term) {
        boolean isBG = false;
        if(print_store.equalsIgnoreCase("005")||print_store.equalsIgnoreCase("010")) {
            if(print_term <= 3){
                isBG = true;
            }

        }
        return isBG;
    }

    protected boolean isCombinable(Orderitem orderItem) {
        if(ePOSApplication.KIOSK_MODE) return false;
        PLU plu = DataSource.getItem(orderItem.itemID);
        if(plu != null && plu.openPrice != null && plu.openPrice) return false;
        if(orderItem.modifierLevel.longValue() != 0) return false;
        return orderItem.discAmount.doubleValue() == 0
                && orderItem.qty > 0
                && orderItem.linetotal.doubleValue() >= 0
                && orderItem.weight == 0
                && orderItem.modifierLevel.longValue() == 0
                && !orderItem.checkStatus(Orderitem.PROMOTION_MAIN)
                && !orderItem.checkStatus(Orderitem.PROMOTION_SET)
                && orderItem.getSubitem().size() == 0;
    }

    private Bitmap getBitmap(String html) {
        return new Html2Bitmap.Builder()
                .setContext(ePOSApplication.context)
                .setContent(WebViewContent.html(html))
                .setBitmapWidth(BITMAP_WIDTH)
                .build()
                .getBitmap();
    }

    private boolean hasOwnPrint(PLU plu) {
        return plu.printerDevice2 == 1
                || plu.printerDevice3 == 1
                || plu.printerDevice4 == 1
                || plu.printerDevice5 == 1
                || plu.printerDevice6 == 1
                || plu.printerDevice7 == 1
                || plu.printerDevice8 == 1;
    }

    private void handleQueue(HashMap<String, List<Orderitem>> queue, Orderitem orderItem, String device) {
        if (queue.get(device) == null) {
            List<Orderitem> que = new ArrayList<>();
            que.add(orderItem);
            queue.put(device, que);
        } else {
            queue.get(device).add(orderItem);
        }
    }

    private void handleQueue(HashMap<String, List<OrderVoidLog>> queue, OrderVoidLog orderItem, String device, String printer) {
        if (queue.get(device) == null) {
            List<OrderVoidLog> que = new ArrayList<>();
            que.add(orderItem);
            queue.put(device, que);
        } else {
            queue.get(device).add(orderItem);
        }
    }


    private byte[] writeLine() throws Exception {
        String s = StringUtil.rightAdjust("-", 16, "-")+"\n";
        return s.getBytes(encoding);
    }

    private byte[] writeQty(String k, String v) throws Exception {
        return (k+" " + v+"\n").getBytes(encoding);
    }

    private byte[] writeName(String s) throws Exception {
        return (s+"\n").getBytes(encoding);
    }

    private byte[] writeLine(String k, String v) throws Exception {
        return (k+" "+ v + "\n").getBytes(encoding);
    }

    public List<byte[]> printVoidNormal(OrderVoidLog voidItem, String port) {
        boolean isThermal = isThermal(port);

        Order order = voidItem.order;
        List<byte[]> list  = new ArrayList<>();
        try {
            byte[] b;
            list.add(ESCUtil.init_printer());

            list.add(ESCUtil.boldOn());
            list.add("\u001br\u0001".getBytes());
            list.add(ESCUtil.alignCenter());
            if (isThermal){
                list.add("\u001d!\u0011".getBytes());
            }else {
                list.add(ESCUtil.fontSizeSetBig(10));
            }
            list.add(("**"+" 取 消 "+"**\n").getBytes(encoding));

            list.add(("\n").getBytes());
            list.add(("臺號:"+getTableName(voidItem.order.tableID)+"\n").getBytes(encoding));
            list.add(ESCUtil.alignLeft());

            list.add(writeLine("時間：",HF.format(voidItem.voidTime)));
            list.add(writeLine("員工：",voidItem.voidByName));
            list.add(writeLine());
            list.add(writeLine(""+(int)voidItem.qty, voidItem.name.trim()));

            List<OrderVoidLog> modifierItems = voidItem.getSubitem();
            for (int i = 0; i < modifierItems.size(); i++) {
                OrderVoidLog m = modifierItems.get(i);
                if(m.voidType == 1) {
                    b = writeLine("", "  *" + m.name.trim());
                    list.add(b);
                }
            }

            list.add(writeLine());
            list.add(("\n").getBytes());
            list.add(("\n").getBytes());
            list.add(("\n").getBytes());
            list.add(("\n").getBytes());
            list.add(("\n").getBytes());
        } catch (Exception e) {
                e.printStackTrace();
        }
        return list;
    }

    public String getEmptyLine() {
        return "<br/>";
    }

    public String getLine() {
        return "<hr style='border: 1px solid black;line-height:50%;'/>";
    }

    private String getQty(double qty){
        int i = (int)qty;
        if(qty == i){
            return "" + i;
        }
        return "" + qty;
    }

    private boolean isThermal(String port) {
        return true;
    }
}
