/*
 * Loads one page of order ids that match a search text or a filter mode, fills the shared
 * ClosedOrderListActivity.recallOrders list with those orders, and posts a ClosedOrderFound event
 * with the page index and page count. getSQL builds every query. When this terminal is the server
 * the local database runs the SQL; otherwise the SQL text is sent to the server as the request
 * payload. A negative idx marks a first load, which also counts the matches before loading page 0.
 */
package me.torvilix.epos.db;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;

import java.io.IOException;
import java.util.ArrayList;

import me.torvilix.epos.OrderManager;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.ui.activity.ClosedOrderListActivity;
import me.torvilix.epos.ui.event.ClosedOrderFound;
import me.torvilix.epos.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

public class RecallClosedOrderTask extends AsyncTask<Void, Integer, Boolean> {
	/**
	 * Rows per page; getSQL turns page 2 into LIMIT 28,14.
	 */
	private final int PAGING = 14;
	public String toSearch;
	public int idx;
	public boolean isClosed;
	public long totalRecord = 0;
	String TAG = "SQLSQL";

	public RecallClosedOrderTask(String toSearch, int idx, boolean isClosed) {
		this.toSearch = toSearch;
		this.idx = idx;
		this.isClosed = isClosed;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {

			// Only the plain listing mode (closed_order_type 0) is counted; the other modes record
			// a single match, which gives one page.
			if (idx < 0) {
				if (OrderManager.closed_order_type == 0)
					this.totalRecord = getCount(getSQL(true, -1));
				else
					this.totalRecord = 1;
				loadOrder(getSQL(false, 0));
			} else {
				loadOrder(getSQL(false, idx));
			}

			return true;
		} catch (Exception e) {
			Log.e("HKHK", "error recall closed order " + e);
			// On failure the database helper is rebuilt, but onPostExecute still posts the event.
			DAO.getInstance().rebuild();
			return false;
		}
	}

	private void loadOrder(String sql) {
		if (ePOSApplication.IS_SERVER)
			loadOrderLocal(sql);
		else
			loadOrderNet(sql);
	}

	private void loadOrderNet(String sql) {
		try {
			Log.e("HKHK", "get issues order from server ");
			// Clears the shared list and then replaces it; a null reply becomes an empty list, and
			// errors are only logged, so doInBackground still reports success.
			ClosedOrderListActivity.recallOrders.clear();
			ClosedOrderListActivity.recallOrders = WSClient.getInstance().execClientList(
					"ORDER_GET_ALL_ISSUE_ORDER", sql,
					Order.class);
			if (ClosedOrderListActivity.recallOrders == null)
				ClosedOrderListActivity.recallOrders = new ArrayList<>(0);
		} catch (Exception e) {
			Log.e("HKHK", "get issues order error " + e);
		}
	}

	private void loadOrderLocal(String sql) {
		GenericRawResults<Object[]> rawResults = null;
		try {
			Log.e(TAG, "load ing sql " + sql);
			// The query returns ids only; each order is then loaded by its id, one query per row.
			rawResults = DAO.getInstance().getDao(Order.class).queryRaw(sql, new DataType[]{DataType.LONG});

			ClosedOrderListActivity.recallOrders.clear();
			for (Object[] id : rawResults) {
				Log.e(TAG, "loading " + id[0]);
				Order order = null;
				order = (Order) DAO.getInstance().getDao(Order.class).queryForId(id[0]);
				ClosedOrderListActivity.recallOrders.add(order);
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "something wrong " + e);
			// Rethrown so that doInBackground takes its failure path.
			throw new RuntimeException(e);
		} finally {
			try {
				if (rawResults != null)
					rawResults.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	private long getCount(String sql) {
		GenericRawResults<Object[]> rawResults = null;
		long cnt = 0;
		try {
			rawResults = DAO.getInstance().getDao(Order.class).queryRaw(sql, new DataType[]{DataType.LONG});
			Object[] objs = rawResults.getFirstResult();
			// Any error leaves the count at 0.
			cnt = new Long(objs[0].toString());
		} catch (Exception e) {
			LogUtils.e(TAG, "cnt errpr " + e.getMessage());
		} finally {
			try {
				if (rawResults != null)
					rawResults.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		LogUtils.e(TAG, "cnt is " + cnt);

		return cnt;
	}

	private String getSQL(boolean isCountOnly, int page) {
		// escape quotes so the search text cannot break out of the SQL literals
		String toSearch = this.toSearch.replace("'", "''");
		String sql;
		int len = toSearch.length();
		if (len > 0) {
			// The id column uses a suffix match ('%x') while the other columns match anywhere in
			// the text; closer name and close time are searched only for closed orders; page -1,
			// as used for counting, drops the LIMIT.
			sql = "select " + (isCountOnly ? "count(id)" : "id") + " from ordermain " + " where ( id like '%"
					+ toSearch + "'"
					+ (isClosed ? " OR  closeByStaffName like '%" + toSearch + "%'" : "")
					+ " OR  tableName like '%" + toSearch + "%'" + " OR  tableID like '%" + toSearch
					+ "%'" + " OR  tabName like '%" + toSearch + "%'" + " OR  startTime like '%"
					+ toSearch + "%'"
					+ (isClosed ? " OR  closeTime like '%" + toSearch + "%'" : "")
					+ " OR  ordertotal like '%" + toSearch + "%'" + " OR  subtotal like '%"
					+ toSearch + "%')" + " AND isclosed" + (isClosed ? "=1" : "!=1")
					+ " Order By id DESC " + (page >= 0 ? "LIMIT " + page * PAGING + "," + PAGING : "");
		} else {
			// Mode 2 lists orders with no tender payment row, and mode 1 lists orders whose tender
			// payments do not add up to the order total; neither mode applies the page limit, and
			// their count form wraps the list query in an id-in subquery.
			if (OrderManager.closed_order_type == 2) {
				sql = "select id from ordermain "
						+ "where id not in (Select distinct orderid from orderpay WHERE istender =1) and isclosed"
						+ (isClosed ? "=1" : "!=1");
				if (isCountOnly)
					sql = "select count(*) from ordermain where ordermain.id in (" + sql + ")";
			} else if (OrderManager.closed_order_type == 1) {
				sql = "select ordermain.id  from ordermain,orderpay where ordermain.id = orderpay.orderid and orderpay.istender = 1 and ordermain.isclosed"
						+ (isClosed ? "=1" : "!=1") + " group by ordermain.id having (ordertotal-sum(orderpay.total)) != 0";
				if (isCountOnly)
					sql = "select count(*) from ordermain where ordermain.id in (" + sql + ")";
			} else {
				// query all order
				sql = "select " + (isCountOnly ? "count(id)" : "id") + " from ordermain " + " where isclosed "
						+ (isClosed ? "=1" : "!=1") + " Order By id DESC "
						+ (page >= 0 ? "LIMIT " + page * PAGING + "," + PAGING : "");
			}
		}
		LogUtils.e(TAG, "sql is " + sql);
		return sql;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Typically, you would update a progress bar here or within other UI.
		// This method is also used to pass information from the doInBackground
		// method back to the main thread during processing.
	}

	@Override
	protected void onPostExecute(Boolean result) {
		try{
		// The page count rounds up: 30 records give 30/14 = 2 plus 1 for the remainder, so 3
		// pages, while 28 records give exactly 2.
		EventBus.getDefault().post(new ClosedOrderFound(idx, totalRecord / PAGING + (totalRecord % PAGING == 0 ? 0 : 1)));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
