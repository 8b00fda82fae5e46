/*
 * Holds the app-wide pair of ORMLite connection sources, one over the order database and one over
 * the menu database, and hands out cached Dao objects for entity classes. The constructor builds
 * the order side first and the menu side second, and each build creates any missing tables. getDao
 * routes a class to a helper through getHelper: classes listed in DatabaseMenuHelper.classes go to
 * the menu helper and all others to the order helper. Both build methods empty the shared daos
 * cache. closeMenu and rebuildMenu release and reopen the menu side while the order side stays
 * open.
 */
package me.torvilix.epos.db;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.HashMap;

import me.torvilix.epos.data.Account;
import me.torvilix.epos.data.CashDeclare;
import me.torvilix.epos.data.Config;
import me.torvilix.epos.data.EmployeeTS;
import me.torvilix.epos.data.Function;
import me.torvilix.epos.data.FunctionLog;
import me.torvilix.epos.data.ID;
import me.torvilix.epos.data.JobQueue;
import me.torvilix.epos.data.MediaDeclare;
import me.torvilix.epos.data.MediaDeclareItem;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderPayVoidLog;
import me.torvilix.epos.data.OrderTax;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.OrderVoidLog;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.Orderticket;
import me.torvilix.epos.data.Ordervoid;
import me.torvilix.epos.data.PayInOut;
import me.torvilix.epos.data.Preauth;
import me.torvilix.epos.data.Stock;
import me.torvilix.epos.data.StockItem;
import me.torvilix.epos.data.StockQty;
import me.torvilix.epos.data.StockTake;
import me.torvilix.epos.data.SystemLog;
import me.torvilix.epos.data.SystemPrinter;
import me.torvilix.epos.data.TableGroup;
import me.torvilix.epos.data.TermConfig;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.utils.NetworkUtils;

public class DAO {
	public static DAO instance;
	public String DB_DRIVER = "";
	public String DATABASE_URL = "";
	public static boolean USE_MYSQL = false;
	/**
	 * Cache keyed by entity class, filled lazily by getDao. It is cleared whenever either
	 * connection is rebuilt, because a cached Dao stays bound to the helper it came from.
	 */
	private HashMap<Class, Dao> daos = new HashMap<Class, Dao>(20);
	public ConnectionSource connectionSource=null,connectionSourceMenu=null;
	DatabaseHelper helper=null;
	DatabaseMenuHelper helperMenu=null;
	
	/**
	 * Creates the shared instance on the first call, which opens both databases from
	 * ePOSApplication.context and DB_MODE, so those must be set before the first call.
	 */
	public static DAO getInstance(){
		if(instance==null)instance = new DAO();
		return instance;
	}
	
	public DAO(){
		this.buildOrderConnection();
		this.buildMenuConnection();
	}
	
	public ConnectionSource getOrderConnectionSource() {
		return connectionSource;
	}
	
	public ConnectionSource getMenuConnectionSource() {
		return connectionSourceMenu;
	}
	
    public void buildOrderConnection(){
    	// Any exception in this block is swallowed. Fields assigned before the failing step keep
    	// their new values, and tables later in the list are not attempted.
    	try{
            daos.clear();  
    		// DatabaseHelper.getHelper keeps its own single instance, so after the first call the
    		// DB_MODE passed here no longer changes which file is used.
    		helper = DatabaseHelper.getHelper(ePOSApplication.context,ePOSApplication.DB_MODE);
    		connectionSource = new AndroidConnectionSource(helper);
    		// createTableIfNotExists leaves an existing table as it is, so this list only fills in
    		// missing tables; new columns on old tables come from DatabaseHelper's upgrade chain.
    		TableUtils.createTableIfNotExists(connectionSource, OrderTender.class);
    		TableUtils.createTableIfNotExists(connectionSource, Stock.class);
    		TableUtils.createTableIfNotExists(connectionSource, StockTake.class);
    		TableUtils.createTableIfNotExists(connectionSource, StockItem.class);
    		TableUtils.createTableIfNotExists(connectionSource, StockQty.class);
    		TableUtils.createTableIfNotExists(connectionSource, Order.class);
    		TableUtils.createTableIfNotExists(connectionSource, Orderitem.class);
    		TableUtils.createTableIfNotExists(connectionSource, Ordervoid.class);
    		TableUtils.createTableIfNotExists(connectionSource, OrderVoidLog.class);
    		TableUtils.createTableIfNotExists(connectionSource, OrderPayVoidLog.class);
    		TableUtils.createTableIfNotExists(connectionSource, OrderTax.class);
    		TableUtils.createTableIfNotExists(connectionSource, Orderticket.class);
    		TableUtils.createTableIfNotExists(connectionSource, PayInOut.class);
    		TableUtils.createTableIfNotExists(connectionSource, FunctionLog.class);
    		TableUtils.createTableIfNotExists(connectionSource, CashDeclare.class);
    		TableUtils.createTableIfNotExists(connectionSource, MediaDeclare.class);
    		TableUtils.createTableIfNotExists(connectionSource, MediaDeclareItem.class);
    		TableUtils.createTableIfNotExists(connectionSource, EmployeeTS.class);
    		TableUtils.createTableIfNotExists(connectionSource, SystemLog.class);
    		TableUtils.createTableIfNotExists(connectionSource, ID.class);
    		TableUtils.createTableIfNotExists(connectionSource, TableGroup.class);
    		TableUtils.createTableIfNotExists(connectionSource, JobQueue.class);
    		TableUtils.createTableIfNotExists(connectionSource, TermConfig.class);
    		TableUtils.createTableIfNotExists(connectionSource, Preauth.class);
        
    	}catch(Exception e){

    	}
    }
    
    public void rebuild(){
    }
    
    /**
     * Closes the connection source before its helper and nulls both. Until buildMenuConnection or
     * rebuildMenu runs again, getHelper returns null for menu classes. Menu Daos already in the
     * cache are not removed here.
     */
    public void closeMenu(){
		try{
			 if(connectionSourceMenu!=null){
				 connectionSourceMenu.close();
				 connectionSourceMenu=null;
			 }
			 if(helperMenu!=null){
				 helperMenu.close();
				 helperMenu=null;
			 }
			}catch(Exception e){e.printStackTrace();}
    }
    
    /**
     * Goes through buildMenuConnection, which clears the whole Dao cache, order Daos included, so
     * those are rebuilt on their next getDao.
     */
    public void rebuildMenu(){
    	this.buildMenuConnection();
    }
    
    public void buildMenuConnection(){
    	try{
            daos.clear();
            // force a fresh menu helper instance
            DatabaseMenuHelper.helper = null;
    		helperMenu = DatabaseMenuHelper.getHelper(ePOSApplication.context);
    		connectionSourceMenu = new AndroidConnectionSource(helperMenu);
    		TableUtils.createTableIfNotExists(connectionSourceMenu, Function.class);
    		TableUtils.createTableIfNotExists(connectionSourceMenu, Config.class);
    		TableUtils.createTableIfNotExists(connectionSourceMenu, SystemPrinter.class);
    		TableUtils.createTableIfNotExists(connectionSourceMenu, Account.class);
    	}catch(Exception e){

    	}
    }
    
	/**
	 * On the server terminal this returns the device's own address from NetworkUtils; on any other
	 * terminal it returns the configured ePOSApplication.IP.
	 */
	public String getIP(){
		if(ePOSApplication.IS_SERVER){
			return NetworkUtils.getIPAddress(true);
		}
		else return ePOSApplication.IP;
	}
	
    /**
     * Returns the cached Dao for c, or asks the helper chosen by getHelper for one and stores it.
     * A second getDao(Order.class) returns the same object as the first until a rebuild clears the
     * cache. ORMLite exceptions propagate to the caller.
     */
    public Dao getDao(Class c) throws Exception{
       	Dao dao = daos.get(c);
    	if(dao==null){
    		dao = this.getHelper(c).getDao(c);
    		daos.put(c,dao);
    	}
    	return dao;
    }
    
    // classes listed in DatabaseMenuHelper live in the menu database, all others in the order database
    public OrmLiteSqliteOpenHelper getHelper(Class c){
    	// A linear scan that compares fully qualified names ignoring case; the first match returns
    	// the menu helper, and a class that matches nothing gets the order helper.
    	for(int i=0;i<DatabaseMenuHelper.classes.length;i++){
    		Class c1 = DatabaseMenuHelper.classes[i];
    		if(c.getName().equalsIgnoreCase(c1.getName())) return helperMenu;
    	}
    	return helper;
    }
}
