/*
 * Writes a stock take to a CSV file on external storage off the UI thread, then closes the calling
 * screen. doInBackground builds the path with getFullFilePath and writes one header row, then one
 * row per StockItem. It then closes the writer and adds an entry to ePOSApplication.exportJobs.
 * Any exception along the way makes it return false. onPostExecute finishes the activity whatever
 * the result.
 */
package me.torvilix.epos.db;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.torvilix.epos.data.StockItem;
import me.torvilix.epos.data.StockTake;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.activity.BaseActivity;

public class WBOStockCountExportTask extends AsyncTask<Void, Integer, Boolean> {
	private String WORKING_FOLDER = Environment.getExternalStorageDirectory()+"/wboupload/";

	private BaseActivity context;
	StockTake stockTake;
	DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
	DateFormat hf = new SimpleDateFormat("HH:mm:ss");
	
	public WBOStockCountExportTask(BaseActivity context, StockTake st) {
		this.context = context;
		this.stockTake = st;
	}

	@Override
	protected void onPreExecute() {
	}


	/**
	 * The pattern always prints two decimals and a leading minus for negatives, so 3 becomes
	 * "3.00" and -1.5 becomes "-1.50".
	 */
	public static DecimalFormat QTYF = new DecimalFormat("0.00;-0.00");

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			try {
				File folder = new File(WORKING_FOLDER);
				if(!folder.exists()) {
					folder.mkdir();
				}

				// The same millisecond value goes into both the header row and the file name, so a
				// file and its contents carry one timestamp.
				long timestamp = System.currentTimeMillis();
				Date now = new Date();
				String jobFileName = getFullFilePath(timestamp, stockTake.typename);
				FileWriter fileNw = new FileWriter(jobFileName);

				//HEADER
				fileNw.append("STOCK_TAKE,"+timestamp+","+
						stockTake.typename+","+
						df.format(now)+
						","+hf.format(now)+","+
						ePOSApplication.termID+","+
						(ePOSApplication.employee != null ? ePOSApplication.employee.recordID : "")+","); // none after logout (Z from the login screen)
				fileNw.append("\n");



				// Each row is itemID, itemName and the formatted quantity, and like the header it
				// ends with a comma before the newline.
				for(int i=0; i<stockTake.getStockItems().size(); i++) {
					StockItem si = stockTake.getStockItems().get(i);
					fileNw.append(si.itemID+","+si.itemName+","+QTYF.format(si.itemQty)+",");
					fileNw.append("\n");
				}

				fileNw.close();
				// Reached only after close() returns without an exception, so the entry is added
				// once the file is fully written.
				ePOSApplication.exportJobs.put("");
			} catch (Exception e) {
				return false;
			}
			return true;
		} finally {
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {


		this.context.finish();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}
	public String getFullFilePath(long ts, String type) {
		return WORKING_FOLDER+"STOCK_TAKE-"+type+"-"+ePOSApplication.WBO_SITE_NAME+"-"+ePOSApplication.WBO_STORE_NUMBER+"-"+ePOSApplication.termID+"-"+ts+".csv";
	}
}
