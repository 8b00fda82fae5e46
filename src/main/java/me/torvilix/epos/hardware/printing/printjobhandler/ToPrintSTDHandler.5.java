package me.torvilix.epos.hardware.printing.printjobhandler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.torvilix.epos.ESCUtil;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.R;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.data.SystemPrinter;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.esc.BytesUtil;
import me.torvilix.epos.hardware.printing.BarcodeMap;
import me.torvilix.epos.hardware.printing.PrintConfig;
import me.torvilix.epos.promotion.PromotionManager;
import me.torvilix.epos.ui.LocaleManager;

public class ToPrintSTDHandler extends AbstractPrintHandler {
    SystemPrinter sysPrinter;
    String TAG;

    public static byte[] logobyte = new byte[]{};
    public static DateFormat DF = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    public static boolean SKIP_ZERO_ITEM = false;
    public static boolean SKIP_ZERO_INVOICE = true;
    protected HashMap<Long, Double> combined;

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
                    if (logobmp.getWidth() > 500) {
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
                    if (oi.remark != null && oi.remark.length() > 0) {
                        toPrint.add(BytesUtil.setCusorPosition(92));
                        toPrint.add((oi.remark + "\n").getBytes(encoding));
                    }
                }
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

    private String encoding;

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
            int total = o.orderitems.size();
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

    private String qrcode;
    private String qrcode2;
    private String qrcode3;
    private int PRICE_POSITION;
}
