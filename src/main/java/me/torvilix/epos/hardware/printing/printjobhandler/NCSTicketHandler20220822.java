/*
 * Prints an order ticket as up to three copies chosen by bit flags in the job's mode: invoice,
 * customer and merchant, in that order. handle first tries to fill a missing order id from the
 * database. It then picks the NCS printer path (printOrder58) or the LP1 byte path
 * (printOrder58LP1). On the NCS path, each copy is a bitmap from NCSHtmlHandler. That bitmap goes
 * either through the shared NCSCLPrint from /sdcard/print.jpg or as a base64 JPEG through
 * CreditCardService4NewCastles, as the NCSCL setting read in the constructor decides.
 */
package me.torvilix.epos.hardware.printing.printjobhandler;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.global.cl.print.PrintKey;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.torvilix.epos.ESCUtil;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.newcastles.CreditCardService4NewCastles;
import me.torvilix.epos.hardware.newcastles.NCSCLPrint;
import me.torvilix.epos.hardware.newcastles.NCSHtmlHandler;
import me.torvilix.epos.hardware.newcastles.NCSUtils;
import me.torvilix.epos.hardware.printing.NCSTicket;
import me.torvilix.epos.service.db.DBService;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.utils.BitUtils;

public class NCSTicketHandler20220822 extends ToPrintSTDHandler{
    /**
     * Read once from the NCSCL setting (default true) when the handler is built, so later setting
     * changes are not seen by this instance.
     */
    public boolean USE_CL_VERIFONE = true;
    /**
     * Static NCSCLPrint shared by all instances, created on the first Verifone print.
     */
    static NCSCLPrint print;

    Map<String, Object> map = new HashMap<>();

    public NCSTicketHandler20220822(){
        USE_CL_VERIFONE = SettingUtils.getInstance().getSetting("NCSCL",true);
    }

    /**
     * Writes the same /sdcard/print.jpg as NCSReportHandler. Returns the path whenever no
     * exception is thrown; null makes printBitmap skip the copy.
     */
    private String bmpToFile(Bitmap bmp){
        try {
            File file = new File("/sdcard/print.jpg");
            if(file.exists())
                file.delete();
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            bmp.compress(Bitmap.CompressFormat.JPEG,100,out);
            out.close();
        } catch (Exception e) {
            Log.e("NCS","print image write error "+e.getMessage());
            return null;
        }
        return "/sdcard/print.jpg";
    }

    @Override
    public void handle(Object job) {
        Log.e("NCS","Print order");
        NCSTicket ncsTicket = (NCSTicket) job;
        Order order = ncsTicket.order;
        // If the id lookup fails, the error is printed and the ticket still prints with a null id.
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
            printOrder58(order,ncsTicket.mode,ncsTicket.split);
        } else {
            printOrder58LP1(order, ncsTicket.mode, ncsTicket.split);
        }

    }

    /**
     * Each copy is queued and sent as one write: the invoice alone with split; customer and
     * merchant each as the plain order receipt followed by the card slip (1 for customer, 0 for
     * merchant). For example, a mode with the customer and merchant bits set gives two writes of
     * two images each.
     */
    public void printOrder58LP1(Order order, long mode, int split){
        Log.e("NCS","Print order 58 "+mode);
        NCSHtmlHandler ph =NCSHtmlHandler.getPH();
        List<byte[]> list = new ArrayList<byte[]>();

        if (BitUtils.getBit(mode, NCSTicket.MODE_INVOICE)) {
            String html = ph.getHtmlPrint(order, split);
            processPrint(list, html,true);
        }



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
     * sent. An empty part is skipped even when marked last, so queued bytes wait for the next
     * part that is sent.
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
        Log.e("NCS","Print order 58 "+mode);
        NCSHtmlHandler ph =NCSHtmlHandler.getPH();
        Bitmap b = null;
        // The NCS path prints the invoice and then only the card slips; the customer and merchant
        // copies do not repeat the order receipt here.
        if (BitUtils.getBit(mode, NCSTicket.MODE_INVOICE)) {
            String html = ph.getHtmlPrint(order, split);
            b = ph.getPrintBM(html);
            printBitmap(b);
        }

        boolean printCustomer = BitUtils.getBit(mode, NCSTicket.MODE_CUSTOMER);
        Log.e("NCS","mode customer "+printCustomer);

        if(printCustomer) {
            // A failure building or printing the customer slip is logged and does not stop the
            // merchant slip.
            try {
                String html = ph.getCardHtmlPrint(order, 1);
                if (html.length() > 0) {
                    b = ph.getPrintBM(html);
                    printBitmap(b);
                }
            } catch (Exception e){
                Log.e("NCS","card html error "+e.getMessage());
            }
        }

        boolean printMerchant = BitUtils.getBit(mode, NCSTicket.MODE_MERCHANT);
        Log.e("NCS","mode merchant "+printMerchant);

        if(printMerchant) {
            String html = ph.getCardHtmlPrint(order,0);
            if (html.length() > 0) {
                b = ph.getPrintBM(html);
                printBitmap(b);
            }
        }
        if(b != null)
            b.recycle();
    }

    private void printBitmap(Bitmap b){
        if(USE_CL_VERIFONE) {
            if(print == null){
                print = new NCSCLPrint(ePOSApplication.context);
            }
            // A failed file write drops this copy; the other copies still print.
            if(bmpToFile(b) == null)
                return;
            map.clear();
            map.put(PrintKey.Path.name(), "/sdcard/print.jpg");
            print.printImage(map);
        } else {
            // Without the Verifone setting, the image goes out as a data URI string instead of a
            // file.
            CreditCardService4NewCastles.getInstance().print(base64String(b));
        }
    }

    private String base64String(Bitmap b){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Base64.DEFAULT inserts line breaks into the encoded text; the data URI prefix marks the
        // content as JPEG.
        b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return "data:image/jpeg;base64,"+ Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }


}
