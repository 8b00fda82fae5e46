/*
 * Prints order tickets like the Verifone variant but, on an NCS printer, sends each image straight
 * to CtPrint, one page per bitmap sized to its height. handle fills a missing order id from the
 * database. It then chooses printOrder58 for an NCS printer or printOrder58LP1, which queues ESC
 * bytes for LP1 and sends each copy as one write. The NCS path prints an optional logo, the
 * invoice and the customer card slip. For the merchant copy, it prints the order receipt followed
 * by the merchant card slip.
 */
package me.torvilix.epos.hardware.printing.printjobhandler;

import CTOS.CtPrint;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.ESCUtil;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.newcastles.NCSHtmlHandler;
import me.torvilix.epos.hardware.newcastles.NCSUtils;
import me.torvilix.epos.hardware.printing.NCSTicket;
import me.torvilix.epos.service.db.DBService;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.utils.BitUtils;

public class NCSTicketHandlerNonVerifone extends ToPrintSTDHandler{
    boolean USE_CL_VERIFONE = false;


    @Override
    public void handle(Object job) {
        NCSTicket ncsTicket = (NCSTicket) job;
        Order order = ncsTicket.order;
        // A failed id lookup is printed and the ticket still goes out with a null id.
        if(order.id == null){
            //try get order id
            try {
                order.id = (Long) DBService.getInstance().execute(DBServiceType.NEW_ORDER_ID, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SettingUtils.getInstance().getSetting("LP1","NCS");
        if(NCSUtils.isNCSPrinter()){
            printOrder58(order, ncsTicket.mode, ncsTicket.split);
        } else {
            printOrder58LP1(order, ncsTicket.mode, ncsTicket.split);
        }
    }

    public void printOrder58LP1(Order order, long mode,int split){
        Log.e("NCS","Print order 58 LP1"+mode);
        new CtPrint();
        NCSHtmlHandler ph =NCSHtmlHandler.getPH();
        List<byte[]> list = new ArrayList<byte[]>();

        if (BitUtils.getBit(mode, NCSTicket.MODE_INVOICE)) {
            String html = ph.getHtmlPrint(order,split);
            processPrint(list, html,true);
        }



        // Customer and merchant copies each queue the order receipt first and send it together
        // with the card slip; an empty card slip leaves the receipt queued for the next part that
        // is sent.
        if(BitUtils.getBit(mode, NCSTicket.MODE_CUSTOMER)) {
            String html = ph.getHtmlPrint(order);
            processPrint(list, html,false);
            html = ph.getCardHtmlPrint(order,1);
            processPrint(list, html,true);
        }
        if(BitUtils.getBit(mode, NCSTicket.MODE_MERCHANT)) {
            String html = ph.getHtmlPrint(order);
            processPrint(list, html,false);
            html = ph.getCardHtmlPrint(order,0);
            processPrint(list, html,true);
        }
    }

    /**
     * isFinal marks the last part of a copy. Earlier parts stay in list until a last part is
     * sent, and empty parts are skipped even when marked last.
     */
    private void processPrint(List<byte[]> list, String html, boolean isFinal){
        if(html.length() > 0){
            list.add(ESCUtil.alignCenter());
            Bitmap b = compressPic(getBitmap(html));
            list.add(draw2PxPoint(b));
            list.add("\n\n\n\n".getBytes());
            // only send when this is the last part of the ticket
            if(list.size() > 0 && isFinal) {
                HardwareManager.getHM(ePOSApplication.context).writeSlowly(list,"LP1");
                HardwareManager.getHM(ePOSApplication.context).addWOJobs();
                list.clear();
            }
            b.recycle();
        }
    }

    public void printOrder58(Order order, long mode,int split){
        Log.e("NCS","Print order 58 "+mode+" split "+split);
        CtPrint print = new CtPrint();
        NCSHtmlHandler ph =NCSHtmlHandler.getPH();
        Bitmap b = null;

        //Print logo
        Bitmap logo = ph.getLogo();
        // The logo page is printed only when NCSHtmlHandler supplies one, before any copy.
        if(logo != null ){
            print.initPage(logo.getHeight());
            print.drawImage(logo,0,0);
            print.printPage();
        }



        if (BitUtils.getBit(mode, NCSTicket.MODE_INVOICE)) {
            String html = ph.getHtmlPrint(order,split);
            b = ph.getPrintBM(html);

            // Page height follows the bitmap so each image prints as one page drawn from the
            // top-left corner.
            print.initPage(b.getHeight());
            print.drawImage(b,0,0);
            print.printPage();
        }



        // The customer copy is only the card slip (type 1), skipped when its HTML is empty.
        if(BitUtils.getBit(mode, NCSTicket.MODE_CUSTOMER)) {
            String html = ph.getCardHtmlPrint(order,1);
            if (html.length() > 0) {
                b = ph.getPrintBM(html);

                print.initPage(b.getHeight());
                print.drawImage(b,0,0);
                print.printPage();
            }
        }

        // The merchant copy prints only if its card slip HTML is non-empty; the order receipt
        // comes first, then the slip (type 0).
        if(BitUtils.getBit(mode, NCSTicket.MODE_MERCHANT)) {
            String html = ph.getCardHtmlPrint(order,0);
            if (html.length() > 0) {
                Bitmap b0 = ph.getPrintBM(ph.getHtmlPrint(order));
                print.initPage(b0.getHeight());
                print.drawImage(b0,0,0);
                print.printPage();
                b = ph.getPrintBM(html);
                print.initPage(b.getHeight());
                print.drawImage(b,0,0);
                print.printPage();
            }
        }
        if(b != null)
            b.recycle();
    }


}
