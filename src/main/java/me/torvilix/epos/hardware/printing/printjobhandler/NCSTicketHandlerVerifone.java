/*
 * Prints an order's ticket sections as images made from rendered HTML. handle casts the job to
 * NCSTicket, gives the order a new database id when it has none, then takes one of two paths. When
 * NCSUtils.isNCSPrinter() is true, printOrder58 saves each section as a JPEG file and hands its
 * path to the shared NCSCLPrint. Otherwise printOrder58LP1 turns each section into printer bytes,
 * collects them in a list and writes the batch to LP1 through HardwareManager. In both paths the
 * mode bit mask selects the invoice, customer and merchant sections, which print in that order.
 */
package me.torvilix.epos.hardware.printing.printjobhandler;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.global.cl.print.PrintKey;
import com.global.cl.print.PrintLine;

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

public class NCSTicketHandlerVerifone extends ToPrintSTDHandler{
    List<PrintLine> toPrints = new ArrayList<>();
    private boolean USE_CL_VERIFONE = true;
    /**
     * Shared by all instances and created by the first constructor call, so it is set before any
     * instance method can call printHtmlImage.
     */
    static NCSCLPrint print;
    public NCSTicketHandlerVerifone(){
        if(print==null)print = new NCSCLPrint(ePOSApplication.context);
    }
    @Override
    public void handle(Object o) {
        Log.e("NCS","Print order");
        NCSTicket ticket = (NCSTicket)o;
        Order order = ticket.order;
        // If the id lookup throws, only the stack trace is printed, and the order goes on to print
        // with a null id.
        if(order.id==null){
            try {
                order.id =(Long)DBService.getInstance().execute(DBServiceType.NEW_ORDER_ID, null);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        SettingUtils.getInstance().getSetting("LP1", "NCS");
        // The NCSCLPrint path sends each section as its own image job; the LP1 path batches bytes
        // and writes them through HardwareManager.
        if(NCSUtils.isNCSPrinter()){
            printOrder58(order, ticket.mode, ticket.split);
        }else{
            printOrder58LP1(order,ticket.mode,ticket.split);
        }
    }
    public void printOrder58LP1(Order order, long mode){
        // Passes a split of -1 to the invoice rendering.
        printOrder58LP1(order, mode, -1);
    }
    private void printOrder58LP1(Order order, long mode, int split){
        Log.e("NCS","Print order 58 "+mode);
        NCSHtmlHandler ph = NCSHtmlHandler.getPH();
        // This list collects bytes across sections and is written out only when a processPrint
        // call gets isFinal true. For MODE_CUSTOMER, the order image is buffered first; when the
        // card HTML is non-empty, the card image is appended and both go to LP1 in one write.
        ArrayList list = new ArrayList();
        if(BitUtils.getBit(mode, NCSTicket.MODE_INVOICE)){
            final boolean ISFINAL=true;
            // The invoice is final by itself, so it is written before the customer or merchant
            // sections start adding to the list.
            processPrint(list, ph.getHtmlPrint(order,split), ISFINAL);
        }
        if(BitUtils.getBit(mode, NCSTicket.MODE_CUSTOMER)){
            processPrint(list, ph.getHtmlPrint(order), false);
            processPrint(list, ph.getCardHtmlPrint(order,1), true);
        }
        if(BitUtils.getBit(mode, NCSTicket.MODE_MERCHANT)){
            processPrint(list, ph.getHtmlPrint(order), false);
            processPrint(list, ph.getCardHtmlPrint(order,0), true);
        }
    }

    private void processPrint(List<byte[]> list, String html, boolean isFinal) {
        // Empty HTML adds nothing and does not flush the list, even when isFinal is true.
        if(html.length()>0){
            list.add(ESCUtil.alignCenter());
            Bitmap bm = compressPic(getBitmap(html));
            list.add(draw2PxPoint(bm));
            // Four line feeds after each image leave blank paper between sections.
            list.add("\n\n\n\n".getBytes());
            if(list.size()>0 && isFinal){
                HardwareManager.getHM(ePOSApplication.context).writeSlowly(list, "LP1");
                HardwareManager.getHM(ePOSApplication.context).addWOJobs();
                // Clearing after the write makes the next section start a new batch.
                list.clear();
            }
            // The bitmap is recycled only after its bytes have been added to the list.
            bm.recycle();
        }
    }
    private String bmpToFile(Bitmap bm){
        // Every call writes the same path, deleting any earlier file first, so each call replaces
        // the image the previous call saved.
        String fileName = "/sdcard/print.jpg";
        try {
            File file = new File(fileName);
            if(file.exists()) file.delete();
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        }catch (Exception e){
            // Any I/O failure is rethrown unchecked; printOrder58 catches it and only logs it.
            throw new RuntimeException(e);
        }
        return fileName;
    }
    public void printOrder58(Order order, long mode,int split){
        NCSHtmlHandler ph = NCSHtmlHandler.getPH();
        // One try wraps all sections, so an exception in one section skips every section after it.
        try {
            // Renders the sections selected by mode, the invoice built with split, and prints each
            // through the saved image file. Any printer error is only logged.
            if(BitUtils.getBit(mode, NCSTicket.MODE_INVOICE)) printHtmlImage(ph.getHtmlPrint(order,split));
            if(BitUtils.getBit(mode, NCSTicket.MODE_CUSTOMER)){
                printHtmlImage(ph.getHtmlPrint(order));
                printHtmlImage(ph.getCardHtmlPrint(order,1));
            }
            if(BitUtils.getBit(mode, NCSTicket.MODE_MERCHANT)){
                printHtmlImage(ph.getHtmlPrint(order));
                printHtmlImage(ph.getCardHtmlPrint(order,0));
            }
        }catch (Exception e){
            Log.e("NCS","printer error "+e.getMessage());
        }
    }

    private void printHtmlImage(String html) throws Exception {
        // Empty HTML is skipped, so that section sends no print job.
        if(html.length()==0) return;
        Map<String, Object> map = new HashMap();
        // The image is passed by file path under the PrintKey.Path key, not as a bitmap.
        map.put(PrintKey.Path.name(), bmpToFile(getBitmap(html)));
        print.printImage(map);
    }

    private void printBitmap(Bitmap bm) {
        CreditCardService4NewCastles.getInstance().print(base64String(bm));
    }
    private String base64String(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return "data:image/jpeg;base64," +  Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
}
