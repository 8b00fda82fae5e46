/*
 * Reads and writes open-order and table state for the socket layer. Writes go through DBService,
 * with a DBServiceType selector and an Order or Triple payload. Reads query the ordermain and
 * preauth tables directly through ORMLite raw queries and map each row into TableStatus or
 * PreAuthInfo objects, which the getTSS methods turn into JSON strings with fastjson. The two
 * static flags are loaded from settings when the class initialises, and
 * NETWORK_UPDATE_SERVER_CHECK picks the update path. Most failures are caught and logged, and come
 * back as -1, false, an empty list or an empty PreAuthInfo instead of exceptions.
 */
package me.torvilix.epos.socketio;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.PreAuthInfo;
import me.torvilix.epos.data.Preauth;
import me.torvilix.epos.data.TableStatus;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.printing.PrintMode;
import me.torvilix.epos.hardware.printing.ToPrint;
import me.torvilix.epos.service.db.DBService;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.socketio.data.OrderInfo;
import me.torvilix.epos.socketio.data.UpdateOrderInfo;
import me.torvilix.epos.utils.BitUtils;
import me.torvilix.epos.utils.SettingsUtils;

import org.jgroups.util.Triple;

public class TSManager {

	private static String TAG = "WSWS";
	private static HashMap<String,Object> payMap = new HashMap<String, Object>();
	public static boolean LOCK_TO_USER = false;
	/**
	 * When true, updateOrder sends UPDATE_ORDER_TO_DB_SERVER_CHECK; when false, it sends plain
	 * UPDATE_ORDER_TO_DB.
	 */
	public static boolean NETWORK_UPDATE_SERVER_CHECK = true;
	
	static {
		// Runs once at class initialisation, so later changes to these settings reach the fields
		// only if code assigns them directly.
		LOCK_TO_USER = SettingsUtils.getValue("TABLEONLYOPENBYUSER", false);
		NETWORK_UPDATE_SERVER_CHECK = SettingsUtils.getValue("NETCHECK", true);
	}
	
	/**
	 * Returns the id that DBService yields for the update, or -1 if the database step throws;
	 * print-queue errors are caught separately, so they never block the write.
	 */
	public static Long updateOrder(UpdateOrderInfo info) {
		Long id = -1L;
		try{
			if(ePOSApplication.WO_PRINT_JOB_BY_SERVER)
				try {
					// The work-order print is queued before the database write, so a print can
					// happen even when the later update fails.
					HardwareManager.getHM(ePOSApplication.context).addJob(ToPrint.getToPrint(info.order, PrintMode.PRINT_WORK_ORDER));
				}catch (Exception e1) {
					e1.printStackTrace();

				}
			if(NETWORK_UPDATE_SERVER_CHECK){
	            id = (Long) DBService.getInstance().execute(DBServiceType.UPDATE_ORDER_TO_DB_SERVER_CHECK,
	            		new Triple<>(info.order, info.employee, info.close));
			}else{
				id = (Long) DBService.getInstance().execute(DBServiceType.UPDATE_ORDER_TO_DB, new Triple<>(info.order, info.employee, info.close));
			}
		}catch(Exception e){
			Log.e("HKHK", "update order error "+e.getMessage());
		}
		return id;
        
	}

	
	/**
	 * Clears the TS_IS_LOCKED bit on the caller's TableStatus and then writes the new status.
	 * ts.status stays changed even when this method returns false because the write threw.
	 */
	public static boolean unlockTable(TableStatus ts){
		try{
			ts.status = BitUtils.setBit(ts.status, Order.TS_IS_LOCKED, false);
            DBService.getInstance().execute(DBServiceType.UPDATE_ORDER_STATUS_TO_DB, new Triple<>(ts.orderID, ts.status, 1L));
		}catch(Exception ex) {
			return false;
		}
		return true;
	}

	/**
	 * Synchronized on the class, so calls that allocate a new id and then write run one at a time.
	 * The returned id can still be null if NEW_ORDER_ID throws, because errors are only logged.
	 */
	public static synchronized Long updateOrderOnly(Order order){
		try{
			Log.e("TSTS", "order id check null "+order.id);
			if(order.id==null){
				order.id = (Long) DBService.getInstance().execute(DBServiceType.NEW_ORDER_ID, null);
			}
            DBService.getInstance().execute(DBServiceType.UPDATE_ORDER_ONLY_TO_DB, order);
		}catch(Exception e){
			Log.e("TSTS", "update order only error "+e.getMessage());
		}
		return order.id;
	}
	
	/**
	 * Serialises every open order that has a table or tab name.
	 */
	public static String getTSS(){
		return JSON.toJSONString(getAllTS());
	}
	
	/**
	 * Exact table match, so rows for seats such as "T1-2" are not included when "T1" is given.
	 */
	public static String getTSSForTable(String tableId){
		
		return JSON.toJSONString(getTSForTableID(tableId));
	}

	/**
	 * Prefix match: "T1" also returns "T1-2" and "T10".
	 */
	public static String getTSSForTableAndSeat(String tableId){
		
		return JSON.toJSONString(getTSForTableIDAndSeat(tableId));
	}

	public static List<TableStatus> getAllTS() {
		// A null filter drops the LIKE clause, so every open order with a table id or a tab name
		// comes back.
		return getAllTS(null);
	}


	/**
	 * Returns the same rows as getAllTS(tableId); the two differ only in how they log errors.
	 */
	public static List<TableStatus> getAllTSAndSeat(String tableId) {
		List<TableStatus> o = new ArrayList<TableStatus>();
		GenericRawResults<Object[]> rawResults = null;
		try{
			Dao<Order, String> dao = DAO.getInstance().getDao(Order.class);
			// The LIKE placeholder is added only for a non-null tableId, and args gets one entry
			// in exactly that case, so placeholders and arguments always match. Results are newest
			// order id first.
			String sql = "select tableid,status,usingTermID,id,orderTotal,lastTime,guests," +
					"tabName,startTime,startByStaffID from ordermain where isclosed = 0  AND  (tableid  is not null or tabName is not null) "+
							(tableId!=null?" AND tableid like ?":"") + " order by id DESC";
			String[] args = tableId!=null ? new String[]{tableId+"%"} : new String[0];
			// The DataType order must follow the select column order, because the loop below reads
			// each column by its index.
			rawResults = dao.queryRaw(sql, new DataType[]{DataType.STRING,DataType.LONG,DataType.LONG,DataType.LONG,
					DataType.DOUBLE,DataType.STRING,DataType.LONG,DataType.STRING,DataType.STRING,DataType.LONG}, args);

			for (Object[] resultArray : rawResults) {
				TableStatus ts = new TableStatus();
				ts.tableID = (String)resultArray[0];
				ts.orderID = (Long)resultArray[3];
				ts.status = (Long)resultArray[1];
				ts.termID = (Long)resultArray[2];
				ts.tab = (String)resultArray[7];
				ts.ordTotal = (Double)resultArray[4];
				ts.time = (String)resultArray[5];
				ts.guestCount = (Long)resultArray[6];
				ts.startTime = (String)resultArray[8];
				// When lastTime is null or empty, time falls back to the order's start time.
				if(ts.time==null || ts.time.length()==0){
					ts.time = ts.startTime;
				}
				ts.startedBy = (Long)resultArray[9];
				o.add(ts);
			}
			
		}catch(Exception ex){
			Log.e("AUTO", "eror "+ex.getMessage());
		}finally{
			// The result cursor is closed in finally, so it is released even when mapping a row
			// throws midway.
			if (rawResults != null) {
			    try {
					rawResults.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	
		}
		return o;
	}	

	/**
	 * With a non-null tableId, the filter is a prefix match: "T1" matches "T1" and "T10".
	 */
	public static List<TableStatus> getAllTS(String tableId) {
		List<TableStatus> o = new ArrayList<TableStatus>();
		GenericRawResults<Object[]> rawResults = null;
		try{
			Dao<Order, String> dao = DAO.getInstance().getDao(Order.class);
			String sql = "select tableid,status,usingTermID,id,orderTotal,lastTime,guests," +
					"tabName,startTime,startByStaffID from ordermain where isclosed = 0  AND  (tableid  is not null or tabName is not null) "+
							(tableId!=null?" AND tableid like ?":"") + " order by id DESC";
			String[] args = tableId!=null ? new String[]{tableId+"%"} : new String[0];
			rawResults = dao.queryRaw(sql, new DataType[]{DataType.STRING,DataType.LONG,DataType.LONG,DataType.LONG,
					DataType.DOUBLE,DataType.STRING,DataType.LONG,DataType.STRING,DataType.STRING,DataType.LONG}, args);

			for (Object[] resultArray : rawResults) {
				TableStatus ts = new TableStatus();
				ts.tableID = (String)resultArray[0];
				ts.orderID = (Long)resultArray[3];
				ts.status = (Long)resultArray[1];
				ts.termID = (Long)resultArray[2];
				ts.tab = (String)resultArray[7];
				ts.ordTotal = (Double)resultArray[4];
				ts.time = (String)resultArray[5];
				ts.guestCount = (Long)resultArray[6];
				ts.startTime = (String)resultArray[8];
				if(ts.time==null || ts.time.length()==0){
					ts.time = ts.startTime;
				}
				ts.startedBy = (Long)resultArray[9];
				o.add(ts);
			}
			
		}catch(Exception ex){
			Log.e("HKHK", "error get all tss "+ex.getMessage());
		}finally{
			if (rawResults != null) {
			    try {
					rawResults.close();
				} catch (IOException e) {
				}
			}	
		}
		return o;
	}

	/**
	 * Lists pre-auths with status 0 whose createTableName starts with tableId; only tableID is
	 * filled in each result. A null tableId becomes the literal pattern "null%".
	 */
	public static List<PreAuthInfo> getPreAuthTBls(String tableId) {
		List<PreAuthInfo> o = new ArrayList<PreAuthInfo>();
		GenericRawResults<Object[]> rawResults = null;
		try{
			Dao<Preauth, String> dao = DAO.getInstance().getDao(Preauth.class);
			String sql = "select createTableName from preauth "+
							" where createTableName like ? AND status = 0 order by id DESC";
			// The Object varargs form binds the single prefix pattern to the one placeholder.
			rawResults = dao.queryRaw(sql, new DataType[]{DataType.STRING}, tableId+"%");

			for (Object[] resultArray : rawResults) {
				PreAuthInfo pi = new PreAuthInfo();
				pi.tableID = (String)resultArray[0];
				o.add(pi);
			}
			
		}catch(Exception ex){
			Log.e("AUTO", "eror "+ex.getMessage());
		}finally{
			if (rawResults != null) {
			    try {
					rawResults.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	
		}
		return o;
	}	

	/**
	 * On the server, reads the local database; on any other terminal, asks the server over
	 * WSClient. If either path throws, an empty PreAuthInfo is returned, so callers never get a
	 * null from the catch path.
	 */
	public static PreAuthInfo getLastPreAuth(String tableID){
		try{
			if(ePOSApplication.IS_SERVER){
				return getLastPreAuthDB(tableID);
			}else{
				Log.e("HKHK"," i send "+tableID);
				return WSClient.getInstance().execClient("PRE_AUTH_BY_TABLE", tableID, PreAuthInfo.class);
			}
		}catch(Exception ex){
			Log.e("HKHK", "fetech preauth error "+ex.toString());
		}
		PreAuthInfo pi = new PreAuthInfo("");
		return pi;
	}
	/**
	 * Exact match on createTableName with status 0. The query has no ORDER BY, so the single row
	 * kept is whichever the database returns first. If nothing matches, the empty PreAuthInfo is
	 * returned unchanged.
	 */
	public static PreAuthInfo getLastPreAuthDB(String tableId) {

		PreAuthInfo pi = new PreAuthInfo("");
		GenericRawResults<Object[]> rawResults = null;
		try{
			Dao<Preauth, String> dao = DAO.getInstance().getDao(Preauth.class);
			String sql = "select createTableName,createTime,preauth_code,termID,id from preauth "+
							" where createTableName = ? AND status = 0";
			Log.e("HKHK", "sql is "+sql);
			rawResults = dao.queryRaw(sql, new DataType[]{DataType.STRING,DataType.STRING,DataType.STRING,DataType.LONG,DataType.LONG}, tableId);

			// only the first matching row is used
			for (Object[] resultArray : rawResults) {
				pi.tableID = (String)resultArray[0];
				pi.time = (String)resultArray[1];
				pi.refNo = (String)resultArray[2];
				pi.closeTerm = (Long)resultArray[3];
				pi.preAuthID = (Long)resultArray[4];
				try{
					// Keeps only the first 19 characters of the time. A shorter or null value
					// throws, which is caught here, so time keeps its stored value.
					pi.time = pi.time.substring(0, 19);
				}catch(Exception ex1){
					Log.e("HKHK","get tiem error ");
				}
				Log.e("HKHK","got data "+pi.tableID);
				// Stops after the first row; any further matches are ignored.
				break;
			}
			
		}catch(Exception ex){
			Log.e("HKHK", "eror "+ex.getMessage());
		}finally{
			if (rawResults != null) {
			    try {
					rawResults.close();
				} catch (Exception e) {
				}
			}	
		}
		return pi;
	
	}
	public static void changeNo(OrderInfo info){
		
	}
	
	/**
	 * Exact tableID match, so tabs that have only a tabName and no table id are never returned
	 * here.
	 */
	public static List<TableStatus> getTSForTableID(String tableId) {
		List<TableStatus> o = new ArrayList<TableStatus>();
		GenericRawResults<Object[]> rawResults = null;
		try{
			Dao<Order, String> dao = DAO.getInstance().getDao(Order.class);
			String sql = "select tableid,status,usingTermID,id,orderTotal,lastTime,guests," +
					"tabName,startTime,startByStaffID from ordermain where isClosed = 0  AND  tableID = ? order by id DESC";
			rawResults = dao.queryRaw(sql, new DataType[]{DataType.STRING, DataType.LONG,DataType.LONG,DataType.LONG,
					DataType.DOUBLE,DataType.STRING,DataType.LONG,DataType.STRING,DataType.STRING,DataType.LONG}, tableId);

			for (Object[] resultArray : rawResults) {
				TableStatus ts = new TableStatus();
				ts.tableID = (String)resultArray[0];
				ts.orderID = (Long)resultArray[3];
				ts.status = (Long)resultArray[1];
				ts.termID = (Long)resultArray[2];
				ts.tab = (String)resultArray[7];
				ts.ordTotal = (Double)resultArray[4];
				ts.time = (String)resultArray[5];
				ts.guestCount = (Long)resultArray[6];
				ts.startTime = (String)resultArray[8];
				if(ts.time==null || ts.time.length()==0){
					ts.time = ts.startTime;
				}
				ts.startedBy = (Long)resultArray[9];
				o.add(ts);
			}
			
		}catch(Exception ex){
			// Errors are logged and the rows mapped before the failure stay in the returned list.
			Log.e(TAG, "eror "+ex.getMessage());
		}finally{
			if (rawResults != null) {
			    try {
					rawResults.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	
		}
		return o;
	}
	/**
	 * Prefix match on tableID, newest first: "T1" returns rows for "T1", "T1-2" and "T10". A null
	 * tableId becomes the pattern "null%".
	 */
	public static List<TableStatus> getTSForTableIDAndSeat(String tableId) {
		List<TableStatus> o = new ArrayList<TableStatus>();
		GenericRawResults<Object[]> rawResults = null;
		try{
			Dao<Order, String> dao = DAO.getInstance().getDao(Order.class);
			String sql = "select tableid,status,usingTermID,id,orderTotal,lastTime,guests," +
					"tabName,startTime,startByStaffID from ordermain where isClosed = 0  AND  tableID like ? order by id DESC";
			rawResults = dao.queryRaw(sql, new DataType[]{DataType.STRING, DataType.LONG,DataType.LONG,DataType.LONG,
					DataType.DOUBLE,DataType.STRING,DataType.LONG,DataType.STRING,DataType.STRING,DataType.LONG}, tableId+"%");

			for (Object[] resultArray : rawResults) {
				TableStatus ts = new TableStatus();
				ts.tableID = (String)resultArray[0];
				ts.orderID = (Long)resultArray[3];
				ts.status = (Long)resultArray[1];
				ts.termID = (Long)resultArray[2];
				ts.tab = (String)resultArray[7];
				ts.ordTotal = (Double)resultArray[4];
				ts.time = (String)resultArray[5];
				ts.guestCount = (Long)resultArray[6];
				ts.startTime = (String)resultArray[8];
				if(ts.time==null || ts.time.length()==0){
					ts.time = ts.startTime;
				}
				ts.startedBy = (Long)resultArray[9];
				o.add(ts);
			}
			
		}catch(Exception ex){
			Log.e(TAG, "eror "+ex.getMessage());
		}finally{
			if (rawResults != null) {
			    try {
					rawResults.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	
		}
		return o;
	}

}
