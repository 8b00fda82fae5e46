/*
 * Runs the end-of-day sales reset off the UI thread. It fills gaps in check numbers, can clock
 * staff out, copies the sales database to a timestamped backup and exports stock and media
 * declarations to the back office. It then empties the day's tables, writes a Z record, resets
 * shift and call numbers, and zips the backup folder. Any exception makes doInBackground return
 * false. onPostExecute then either starts the backup upload or shows a failure dialog.
 */
package me.torvilix.epos.db;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.litesuits.common.io.FileUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.torvilix.epos.LoginManager;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.api.CleanBackupUpload;
import me.torvilix.epos.data.FunctionLog;
import me.torvilix.epos.data.MediaDeclare;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.Ordervoid;
import me.torvilix.epos.data.PayInOut;
import me.torvilix.epos.data.StockQty;
import me.torvilix.epos.data.SystemLog;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.report.ReportPrinter;
import me.torvilix.epos.report.StockStatusReport;
import me.torvilix.epos.service.db.IDType;
import me.torvilix.epos.service.db.SPIDUtils;
import me.torvilix.epos.ui.DialogUtils;
import me.torvilix.epos.utils.ZipUtils;

public class EODSalesTask extends AsyncTask<Void, Integer, Boolean> {
	private Context context;
	/**
	 * Used with ff to build the sales backup file name; DAYF supplies the timestamp in the zip
	 * name.
	 */
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	/**
	 * Receives the zipped backups; doInBackground creates it if it does not exist.
	 */
	private String resetFolder = "/sdcard/wbobackupzip/";
	DateFormat DAYF = new SimpleDateFormat("yyyyMMddHHmmss");
	private final static DateFormat ff = new SimpleDateFormat("yyyyMMddHHmmss");

	public EODSalesTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
			
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean resetO = true;
		System.out.printf("");
		try {
			EmptyCheckUtils.getInstance().processingMissingID(); // the day's check numbers reach the back office without gaps
			// Clocks everyone out when CLOCKOUTAUTO is set; an unset setting counts as true.
			if(SettingUtils.getInstance().getSetting("CLOCKOUTAUTO", true)){
				LoginManager.getLM().clockAllOut();
			}
			File destDB = new File("/sdcard/wellpos-sales.db");
			File destPath = new File("/sdcard/salesbackup/");
			File destw = new File(resetFolder);
			if(!destPath.exists())
				destPath.mkdir();
			if(!destw.exists())
				destw.mkdir();
			// The copy is taken before any rows are deleted, so the backup holds the whole day.
			// The name takes the pattern wellpos-sales-yyyy-MM-dd-HH-mm-ss-yyyyMMddHHmmss.db from
			// two separate Date reads.
			FileUtils.copyFile(destDB, new File("/sdcard/salesbackup/wellpos-sales-" + 
								df.format(new Date()) +"-"+ff.format(new Date())+ ".db"));
			String cancelCondition = "";
			String updateCondition = "";
			
			// With open orders present, child rows are deleted only for closed orders and
			// ordermain only where isclosed = 1, so open checks survive the reset; otherwise both
			// conditions stay empty and everything goes.
			if(ePOSApplication.hasOpenOrder()){
				cancelCondition = " WHERE orderid in (select id from ordermain WHERE isClosed = 1) ";
				updateCondition = " WHERE isclosed = 1 ";
			}
			
			if(ePOSApplication.isHK2()){
				DAO.getInstance().getDao(StockQty.class).executeRawNoArgs("DELETE FROM stockqty");
				StockStatusReport r = new  StockStatusReport();
				r.genReport();
				new WBOStockCountExportTask(null, r.closeDailyStock()).doInBackground();
			}
			
			// The day's media declarations go to the back office before their tables are emptied.
			for (Object md : DAO.getInstance().getDao(MediaDeclare.class).queryForAll()) {
				new WBOCashDeclareExportTask(null, (MediaDeclare) md).doInBackground();
			}
			DAO.getInstance().getDao(Ordervoid.class).executeRawNoArgs("DELETE FROM ordervoid" + cancelCondition);
			DAO.getInstance().getDao(Ordervoid.class).executeRawNoArgs("DELETE FROM ordervoidlog" + cancelCondition);
			DAO.getInstance().getDao(Ordervoid.class).executeRawNoArgs("DELETE FROM orderpayvoidlog" + cancelCondition);
			// These tables are emptied in full whatever the open-order state.
			DAO.getInstance().getDao(PayInOut.class).executeRawNoArgs("DELETE FROM functionlog");
			DAO.getInstance().getDao(SystemLog.class).executeRawNoArgs("DELETE FROM systemlog");
			DAO.getInstance().getDao(SystemLog.class).executeRawNoArgs("DELETE FROM preauth");
			DAO.getInstance().getDao(OrderTender.class).executeRawNoArgs("DELETE FROM payinout");
			DAO.getInstance().getDao(OrderTender.class).executeRawNoArgs("DELETE FROM orderpay"+ cancelCondition);
			DAO.getInstance().getDao(OrderTender.class).executeRawNoArgs("DELETE FROM ordertax"+ cancelCondition);
			DAO.getInstance().getDao(OrderTender.class).executeRawNoArgs("DELETE FROM orderticket"+ cancelCondition);
			DAO.getInstance().getDao(OrderTender.class).executeRawNoArgs("DELETE FROM orderitem"+ cancelCondition);
			DAO.getInstance().getDao(OrderTender.class).executeRawNoArgs("DELETE FROM cashdeclare");
			DAO.getInstance().getDao(OrderTender.class).executeRawNoArgs("DELETE FROM mediadeclare");
			// With AUTO_CLOCK_OUT_EOD every time-sheet row is removed, otherwise only rows with
			// status 99.
			if(ePOSApplication.AUTO_CLOCK_OUT_EOD)
				DAO.getInstance().getDao(OrderTender.class).executeRawNoArgs("DELETE FROM employeets");
			else
				DAO.getInstance().getDao(OrderTender.class).executeRawNoArgs("DELETE FROM employeets WHERE status = 99");
			DAO.getInstance().getDao(OrderTender.class).executeRawNoArgs("DELETE FROM mediadeclareitem");
			// ordermain is cleared last because cancelCondition selects closed order ids from it;
			// deleting it earlier would leave the child deletes matching nothing.
			DAO.getInstance().getDao(Order.class).executeRawNoArgs("DELETE FROM ordermain " + updateCondition);			
		
			// The Z record takes the current millis as its id and stores the next Z sequence
			// number as text in remark, with a zero total.
			FunctionLog z = new FunctionLog();
			z.id = System.currentTimeMillis();
			z.functionID = ReportPrinter.Z_FUNCTION_ID;
			z.name = "Z";
			z.remark = SPIDUtils.getInstance().nextIDForTag(IDType.Z)+"";
			z.total = 0d;
			z.recordTime = new Date();
			DAO.getInstance().getDao(FunctionLog.class).create(z);
			try{
				DAO.getInstance().getDao(FunctionLog.class).createOrUpdate(z);;
			}catch(Exception e){
			}

			ePOSApplication.resetShift1();
			
			SPIDUtils.getInstance().resetZType(IDType.CALLNO);
			
			// Gives WBOBACKUP-site-store-terminal-yyyyMMddHHmmss.zip inside resetFolder; a zip
			// failure is ignored and the reset still reports success.
			String rName = "WBOBACKUP-"+ePOSApplication.WBO_SITE_NAME+"-" + ePOSApplication.WBO_STORE_NUMBER 
					+ "-" + ePOSApplication.termID + "-" + DAYF.format(new Date());
			try {
				ZipUtils.zipFile("/sdcard/wbobackup", resetFolder + rName + ".zip");
			} catch (Exception e) {
			}
			
			Log.e("EODRESET", "EODRESET DONE ");
		} catch (Exception e) {
			// Any exception skips the remaining steps and yields false.
			Log.e("EODRESET", "EODRESETERROR " + e.getMessage());
			resetO = false;
		}
		return Boolean.valueOf(resetO);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// True starts CleanBackupUpload; false shows a message dialog on the context passed to the
		// constructor.
		if(result){
			try {
				new CleanBackupUpload().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			DialogUtils.getMsgDialog(context, "\n Reset Sales Failed!").show();
		}
	}
}
