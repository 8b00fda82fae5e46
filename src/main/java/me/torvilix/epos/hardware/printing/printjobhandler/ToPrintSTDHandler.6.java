package me.torvilix.epos.hardware.printing.printjobhandler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.torvilix.epos.ESCUtil;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.R;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.currency.SGPUtils;
import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.data.PriceLevelManager;
import me.torvilix.epos.data.SystemPrinter;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.esc.BytesUtil;
import me.torvilix.epos.hardware.printing.BarcodeMap;
import me.torvilix.epos.ui.LocaleManager;
import me.torvilix.epos.utils.BitUtils;

public class ToPrintSTDHandler extends AbstractPrintHandler {
    public static DateFormat DF = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    public static int PRINTER_TYPE = 0;
    public static DecimalFormat EF = new DecimalFormat("");
    public static boolean SKIP_ZERO_ITEM = false;
    public static boolean SKIP_ZERO_INVOICE = true;
    protected HashMap<Long, Double> combined;
    SystemPrinter sysPrinter;
    private String encoding;

    private int PRICE_POSITION;
    private String qrcode;
    private String qrcode2;
    private String qrcode3;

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
                if (b.getWidth() > 450) {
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
            buff.add((StringUtil.rightAdjust("" + ePOSApplication.currency.getDF().format(order.calcSubTotal()), 11) + "\n").getBytes());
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
                buff.add((StringUtil.rightAdjust("" + ePOSApplication.currency.getDF().format(fin.calcTotal(order)), 11) + "\n").getBytes());
            }

            if (order.orderFinancials.size() != 0) {
                buff.add("".getBytes());

                buff.add(StringUtil.leftAdjust("Total: ", 12).getBytes());

                buff.add(BytesUtil.setCusorPosition(PRICE_POSITION - 180));
                buff.add((StringUtil.rightAdjust("" + ePOSApplication.currency.getDF().format(order.calcTotal()), 11) + "\n").getBytes());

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
                    buff.add((StringUtil.rightAdjust("" + SGPUtils.getTaxString(order, DataSource.GST), 11) + "\n").getBytes());
                    buff.add("\n".getBytes());
                }
            }

            if (ePOSApplication.currency.getCode().equalsIgnoreCase("")) {

                buff.add("".getBytes());
                buff.add(ESCUtil.alignLeft());
                buff.add(ESCUtil.boldOn());

                double gst = 0, qst = 0;
                if (DataSource.GST != null) {
                    gst = (BeeScale.getValue(order.getVATTotal() * DataSource.GST.Rate.doubleValue() / (DataSource.QST.Rate.doubleValue() + DataSource.GST.Rate.doubleValue())));
                }
                if (DataSource.QST != null) {
                    qst = (BeeScale.getValue(order.getVATTotal() * DataSource.QST.Rate.doubleValue() / (DataSource.QST.Rate.doubleValue() + DataSource.GST.Rate.doubleValue())));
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
                        String str1 = ("Total       :" + StringUtil.rightAdjust(EF.format(order.getVatable()), 7));
                        buff.add((str1 + "\n").getBytes());

                    } else {
                        String str1 = ("Vatable Amt :" + StringUtil.rightAdjust(EF.format(order.getVatable()), 7));
                        buff.add((str1 + "\n").getBytes());

                    }


                    String str2 = ("Net Total   :" + StringUtil.rightAdjust(EF.format(order.getNetTotal()), 7));
                    String str3 = (StringUtil.rightAdjust(EF.format(order.getVATTotal()), 7));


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

}
