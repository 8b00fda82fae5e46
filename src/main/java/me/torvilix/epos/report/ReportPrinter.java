package me.torvilix.epos.report;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.data.FunctionLog;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.db.EODSalesTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.socketio.NetCheck;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.ui.activity.MultipleItem;

/**
 * The X/Z report: the end-of-day report (EODReport) over the sales since the last Z. printZ
 * prints it and then runs the end-of-day reset (EODSalesTask), which starts the next period.
 */
public class ReportPrinter {
	private static final String TAG = "REPORT";
	/** FunctionLog.functionID of the record EODSalesTask writes at each Z. */
	public static final long Z_FUNCTION_ID = 9999L;

	private static ReportPrinter instance;

	public static synchronized ReportPrinter getInstance() {
		if (instance == null) {
			instance = new ReportPrinter();
		}
		return instance;
	}

	/** When the last Z was taken; the start of time before the first. */
	public Date getLastZTime() {
		try {
			Dao<FunctionLog, Long> dao = DAO.getInstance().getDao(FunctionLog.class);
			FunctionLog z = dao.queryBuilder().orderBy("recordTime", false)
					.where().eq("functionID", Z_FUNCTION_ID).queryForFirst();
			if (z != null && z.recordTime != null) {
				return z.recordTime;
			}
		} catch (Exception e) {
			Log.e(TAG, "last Z error " + e.getMessage());
		}
		return new Date(0);
	}

	/** The report rows for the terminal asked (all when rt.termID is null). */
	public List<MultipleItem> getReportData(ReportType rt) {
		EODReport report = new EODReport();
		if (rt != null && rt.termID != null) {
			report.client_termID = rt.termID;
			report.TERMID = rt.termID;
		}
		HashMap<String, ReportFilter> filters = new HashMap<>();
		filters.put("DATE", new ReportFilter(getLastZTime(), new Date()));
		return report.genReport(filters);
	}

	/**
	 * The print job of report rows: HK tills print them in the HTML layout (ReportFormat), the
	 * others as the report's ESC/POS text lines (58 or 80 mm, BaseReport.drawReport).
	 */
	public Object getPrintJob(List<MultipleItem> rows) {
		if (ePOSApplication.isHK()) {
			return new ReportFormat(rows);
		}
		return new ArrayList<String>(new EODReport().drawReport(rows));
	}

	/** Prints the X report of all terminals; the day goes on. */
	public void printX() {
		print(new ReportType(ReportType.X, null));
	}

	/** Prints the Z report of all terminals, then resets the day. */
	public void printZ() {
		print(new ReportType(ReportType.Z, null));
	}

	private void print(final ReportType rt) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				// a client till asks the server (REPORT_XZ) for this terminal's report
				List<MultipleItem> rows = NetCheck.isServer() ? getReportData(rt) : WSClient.getInstance().execClientList(
						"REPORT_XZ", new ReportType(rt.type, ePOSApplication.termID), MultipleItem.class);
				if (rows != null)
					HardwareManager.getHM(ePOSApplication.context).addJob(getPrintJob(rows));
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				if (ReportType.Z.equals(rt.type)) {
					// the screen shows the dialog of a failed reset
					new EODSalesTask(ePOSApplication.currentActivity != null ? ePOSApplication.currentActivity : ePOSApplication.context).execute();
				}
			}
		}.execute();
	}
}
