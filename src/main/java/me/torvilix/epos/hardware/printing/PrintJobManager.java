/*
 * Single-consumer print queue. Producers pass job objects of any type to addJob. call() loops
 * forever, taking each job and looking up its handler by the job's exact runtime class in the map
 * the constructor fills. After every job that handles without error, it notifies HardwareManager.
 * The ToPrint handler class is chosen by reflection from the PJOBH setting. A failing job is
 * logged and dropped, and the loop carries on.
 */
package me.torvilix.epos.hardware.printing;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.KickDrawer;
import me.torvilix.epos.data.CashDeclare;
import me.torvilix.epos.data.EmployeeTS;
import me.torvilix.epos.data.PayInOut;
import me.torvilix.epos.data.Stock;
import me.torvilix.epos.data.StockStatusHolder;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.HtmlPrint;
import me.torvilix.epos.hardware.igtpv.data.report.ReportRoot;
import me.torvilix.epos.hardware.ingenico.data.CardCancelled;
import me.torvilix.epos.hardware.ingenico.data.CreditCardReceipt;
import me.torvilix.epos.hardware.newcastles.NCSUtils;
import me.torvilix.epos.hardware.printing.printjobhandler.CloverTicketHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.CustomTicketHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.ValreFenTicketHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.IPrintJobHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.KickDrawerHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.NCSReportHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.NCSTicketHandler20220822;
import me.torvilix.epos.hardware.printing.printjobhandler.NCSTicketHandlerNonVerifone;
import me.torvilix.epos.hardware.printing.printjobhandler.PAXTicketHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.PrintClockHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.PrintCreditCardHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.PrintCreditCardTPVHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.PrintEODReportTPVHtmlHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.PrintEVOHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.PrintHtmlHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.PrintPayInOutHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.PrintReportFlexHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.PrintReportGPPAXHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.PrintReportHKHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.PrintReportHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.PrintReportNCSHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.PrintReportTPVHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.PrintStockHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.PrintStockStatusHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.PrintTableNoChangeHandler;
import me.torvilix.epos.hardware.printing.printjobhandler.WWLTicketHandler;
import me.torvilix.epos.report.EVOPrintFormat;
import me.torvilix.epos.report.ReportFlexFormat;
import me.torvilix.epos.report.ReportFormat;
import me.torvilix.epos.report.ReportNCSFormat;
import me.torvilix.epos.report.ReportPAXFormat;
import me.torvilix.epos.report.ReportTPVFormat;
import me.torvilix.epos.utils.LogUtils;
import me.torvilix.epos.utils.SettingsUtils;

public class PrintJobManager implements Callable {

    String TAG = "PJM";
    /**
     * Bounded at 1000 pending jobs by the constructor.
     */
    BlockingQueue printerJobs = null;
    /**
     * Keyed by exact class: a subclass of a registered type finds no handler.
     */
    private final HashMap<Class, IPrintJobHandler> pjobHandersMap = new HashMap<>();

    private final ExecutorService executorService = null;

    public PrintJobManager(){
        printerJobs = new ArrayBlockingQueue(1000);

        pjobHandersMap.put(KickDrawer.class, new KickDrawerHandler());
        // The handler name is built from the setting, e.g. the default STD gives
        // ToPrintSTDHandler; if it cannot be loaded, ToPrint stays unmapped and such jobs fail at
        // dispatch.
        String HANDLER = SettingsUtils.getString("PJOBH", "STD");
        try {
            pjobHandersMap.put(ToPrint.class,
                    (IPrintJobHandler)Class.forName("me.torvilix.epos.hardware.printing.printjobhandler.ToPrint" +HANDLER+"Handler").newInstance());
        }catch(Exception e){e.printStackTrace();}
        // All registrations share one try, so an exception in any handler constructor leaves every
        // later type unregistered.
        try {
            pjobHandersMap.put(CashDeclare.class, new PrintPayInOutHandler());
            pjobHandersMap.put(PayInOut.class, new PrintPayInOutHandler());
            // Any plain ArrayList job is treated as a report.
            pjobHandersMap.put(ArrayList.class, new PrintReportHandler());
            pjobHandersMap.put(ReportFormat.class, new PrintReportHKHandler());
            pjobHandersMap.put(EVOPrintFormat.class, new PrintEVOHandler());
            pjobHandersMap.put(ReportFlexFormat.class, new PrintReportFlexHandler());
            pjobHandersMap.put(ReportNCSFormat.class, new PrintReportNCSHandler());
            pjobHandersMap.put(ReportPAXFormat.class, new PrintReportGPPAXHandler());
            pjobHandersMap.put(ReportTPVFormat.class, new PrintEODReportTPVHtmlHandler());
            pjobHandersMap.put(Stock.class, new PrintStockHandler());
            pjobHandersMap.put(EmployeeTS.class, new PrintClockHandler());
            // Cancelled-card slips and card receipts use separate instances of the same handler
            // class.
            pjobHandersMap.put(CardCancelled.class, new PrintCreditCardHandler());
            pjobHandersMap.put(HtmlPrint.class, new PrintHtmlHandler());
            pjobHandersMap.put(CreditCardReceipt.class, new PrintCreditCardHandler());
            pjobHandersMap.put(ToTicket.class, new WWLTicketHandler());
            pjobHandersMap.put(ValreFenTicket.class, new ValreFenTicketHandler());
            pjobHandersMap.put(TPVTicket.class, new PrintCreditCardTPVHandler());
            pjobHandersMap.put(ReportRoot.class, new PrintReportTPVHandler());
            pjobHandersMap.put(ToChangeTableNoTicket.class, new PrintTableNoChangeHandler());
            // The NCS handler variant is fixed when the manager is constructed.
            if(NCSUtils.isVerifone()){
                pjobHandersMap.put(NCSTicket.class, new NCSTicketHandler20220822());
            }else pjobHandersMap.put(NCSTicket.class, new NCSTicketHandlerNonVerifone());
            pjobHandersMap.put(PAXTicket.class, new PAXTicketHandler());
            pjobHandersMap.put(CloverTicket.class, new CloverTicketHandler());
            pjobHandersMap.put(CustomTicket.class, new CustomTicketHandler());
            pjobHandersMap.put(NCSBatchReport.class, new NCSReportHandler());
            pjobHandersMap.put(StockStatusHolder.class, new PrintStockStatusHandler());
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * When the queue is full, the job is silently dropped instead of blocking the caller.
     */
    public void addJob(Object obj){
        if(printerJobs.remainingCapacity()>0){
            LogUtils.e(TAG, "adding "+obj.getClass());
            printerJobs.add(obj);
        }
    }

    @Override
    public Object call() throws Exception {
        // Never returns; whoever submits this Callable dedicates a thread to it.
        while(true){
            try {
                // Blocks until a job is available.
                Object obj = printerJobs.take();
                LogUtils.e(TAG, "got " + obj.getClass());
                // With no handler registered, this is null and the next line throws; the catch
                // logs it and the job is lost.
                IPrintJobHandler pjobHandler = pjobHandersMap.get(obj.getClass());
                Log.e(TAG, "printjobhandler " + pjobHandler.getClass().toString());
                pjobHandler.handle(obj);
                // Runs only after a job handled without an exception.
                HardwareManager.getHM(ePOSApplication.context).addWOJobs();
            }catch(Exception ee){
                Log.e(TAG, "got job error " + ee.getMessage());
            }
        }
    }
}
