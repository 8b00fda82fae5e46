/*
 * Opens the sales or training SQLite file through ORMLite and keeps its schema current. On first
 * open, onCreate builds a table for every class in classes. When the stored version is older than
 * DATABASE_VERSION, onUpgrade runs two one-step migrations for exact version pairs and then a
 * fixed chain of methods that issue ALTER TABLE ADD COLUMN statements. Each statement in the chain
 * has its own try, so a column that already exists fails only that statement and the rest
 * continue; this lets the whole chain rerun on any version change. getHelper shares one helper
 * instance.
 */
package me.torvilix.epos.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import me.torvilix.epos.data.CashDeclare;
import me.torvilix.epos.data.EmployeeTS;
import me.torvilix.epos.data.FunctionLog;
import me.torvilix.epos.data.ID;
import me.torvilix.epos.data.JobQueue;
import me.torvilix.epos.data.MediaDeclare;
import me.torvilix.epos.data.MediaDeclareItem;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderPayVoidLog;
import me.torvilix.epos.data.OrderTax;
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
import me.torvilix.epos.data.TableGroup;
import me.torvilix.epos.data.TermConfig;
import me.torvilix.epos.utils.LogUtils;
import me.torvilix.epos.utils.SettingsUtils;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "wellpos-sales.db";
	private static final String DATABASE_TRAIN_NAME = "wellpos-train.db";

	/**
	 * Raising this number makes the open helper call onUpgrade on existing files, and that reruns
	 * the whole chain in onUpgrade.
	 */
	private static final int DATABASE_VERSION = 17;

	/**
	 * The constructor compares against MODE_SALE only, so any other value, MODE_TRAIN included,
	 * opens the training file.
	 */
	public static final int MODE_SALE=0;
	public static final int MODE_TRAIN=1;
	
	public int mode = MODE_SALE;
	
	private static DatabaseHelper helper = null;
	
	/**
	 * onCreate builds a table for each entry. DAO.buildOrderConnection separately creates further
	 * tables, such as SystemLog and OrderTender, with createTableIfNotExists.
	 */
	public static Class[] classes = new Class[]
	{
		Order.class,
		OrderFinancial.class,
		Orderitem.class,
		Ordervoid.class,
		OrderVoidLog.class,
		OrderPayVoidLog.class,
		OrderTax.class,
		Orderticket.class,
		PayInOut.class,
		Stock.class,
		StockTake.class,
		StockItem.class,
		StockQty.class,
		FunctionLog.class,
		MediaDeclare.class,
		MediaDeclareItem.class,
		CashDeclare.class,
		EmployeeTS.class,
		TableGroup.class,
		ID.class,
		JobQueue.class,
		TermConfig.class,
		Preauth.class
	};
	
	/**
	 * The mode given on the first call fixes which file is opened. getHelper(ctx, MODE_TRAIN)
	 * after getHelper(ctx, MODE_SALE) returns the same helper, still on the sales file.
	 */
	public static DatabaseHelper getHelper(Context context,int mode){
		if(helper==null)
			helper = new DatabaseHelper(context, mode);
		return helper;
	}
	
	/**
	 * Passes an absolute path, so the file sits directly under /sdcard/ rather than in the app's
	 * private database directory.
	 */
	public DatabaseHelper(Context context,int mode) {
		super(context, "/sdcard/"+(mode==MODE_SALE?DATABASE_NAME:DATABASE_TRAIN_NAME), null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// Runs only when the file has no schema yet. Tables are created in array order, and the
		// first SQLException stops the loop and is rethrown, so opening the database fails.
		try {
			for(int i=0;i<classes.length;i++){
				Class c = classes[i];
				Log.e("HKHK", "create "+c.toString());
				TableUtils.createTable(connectionSource, c);
			}
		} catch (SQLException e) {
			LogUtils.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.e("HKHKDB","oldversion "+oldVersion+ " new version "+newVersion);
			// These pair branches fire only for an exact one-step upgrade. A file at version 1
			// opened with version 17 skips both and goes straight to the chain.
			if(oldVersion==1&&newVersion==2){
				Dao dao =  this.getDao(Order.class);
				String UPGRADE_COMMAND = "ALTER TABLE `ordermain` ADD COLUMN remark TEXT;" ;
				// This ALTER has no try of its own, so any failure goes to the outer catch and the
				// whole upgrade ends in a RuntimeException.
				dao.executeRaw(UPGRADE_COMMAND);
			}
			if(oldVersion==2&&newVersion==3){
				Dao dao =  this.getDao(Order.class);
				// Wrapped here, so a failing splitID ALTER is printed and the chain below still
				// runs.
				try{
					String UPGRADE_COMMAND1 = "ALTER TABLE `ordermain` ADD COLUMN splitID LONG;" ;
					dao.executeRaw(UPGRADE_COMMAND1);
				}catch(SQLException e){e.printStackTrace();}
				
			}
			
			
			// Runs for any version change. Each method wraps its own statements and getDao call,
			// so a failed ALTER in one method does not stop the next method.
			if(oldVersion!=newVersion) {
				upgradeOrderPayment();
				upgradeItems();
				upgradeVoids();
				upgradeLastUsers();
				upgradeOrderitemRemark();
				upgradeStock();
				upgradeOrderPayment2();
				upgradeAreaID();
				upgradeSystemLog();
				upgradeOrder();
				upgradeOrderSplitAmt();
				upgradeOrderAddCallNo();
				upgradeOrderItemAddPriceLevelAreaID();
				upgradeEmployeeTS();
			}

		} catch (Exception e) {
			// Only exceptions that escape the pair branches or the chain arrive here, and
			// rethrowing makes the database open fail.
			Log.e("HKHK","upgrade error "+e.toString());
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Adds status to employeets. With no default, rows that already exist read NULL for it.
	 */
	public void upgradeEmployeeTS(){
		try {
			// The Order Dao serves only as a handle for executeRaw on this connection; the table
			// that changes is the one named in the SQL.
			Dao dao =  this.getDao(Order.class);

			try{
				String UPGRADE_COMMAND1 = "ALTER TABLE `employeets` ADD COLUMN status LONG;" ;
				dao.executeRaw(UPGRADE_COMMAND1);
			}catch(Exception e){e.printStackTrace();}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * checkID has no default, so existing rows read NULL for it. postTotal uses DEFAULT 0, so
	 * existing rows read 0 for it.
	 */
	public void upgradeSystemLog(){
		try {
			Dao dao =  this.getDao(Order.class);
			try{
			String UPGRADE_COMMAND1 = "ALTER TABLE `systemlog` ADD COLUMN checkID TEXT;" ;
			dao.executeRaw(UPGRADE_COMMAND1);
			}catch(Exception e){e.printStackTrace();}
			try{
				String UPGRADE_COMMAND1 = "ALTER TABLE `systemlog` ADD COLUMN postTotal DOUBLE DEFAULT 0;" ;
				dao.executeRaw(UPGRADE_COMMAND1);
			}catch(Exception e){e.printStackTrace();}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Adds callNo to ordermain, ordervoid and ordervoidlog, each statement in its own try, so a
	 * column already present in one table does not block the other two.
	 */
	public void upgradeOrderAddCallNo(){
		try {
			Dao dao =  this.getDao(Order.class);
			try{
				String UPGRADE_COMMAND2 = "ALTER TABLE `ordermain` ADD COLUMN callNo STRING;" ;
				dao.executeRaw(UPGRADE_COMMAND2);
			}catch(Exception e){e.printStackTrace();}
			
			this.getDao(Ordervoid.class);
			try{
				String UPGRADE_COMMAND3 = "ALTER TABLE `ordervoid` ADD COLUMN callNo STRING;" ;
				dao.executeRaw(UPGRADE_COMMAND3);
			}catch(Exception e){e.printStackTrace();}

			this.getDao(OrderVoidLog.class);
			try{
				String UPGRADE_COMMAND4 = "ALTER TABLE `ordervoidlog` ADD COLUMN callNo STRING;" ;
				dao.executeRaw(UPGRADE_COMMAND4);
			}catch(Exception e){e.printStackTrace();}			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Six statements add priceLevel and areaID to orderitem, ordervoid and ordervoidlog. If
	 * orderitem already has both columns, the first two fail and are printed, and the other four
	 * still run.
	 */
	public void upgradeOrderItemAddPriceLevelAreaID(){
			try {
				Dao dao =  this.getDao(Orderitem.class);
				try{
					String UPGRADE_COMMAND1 = "ALTER TABLE `orderitem` ADD COLUMN priceLevel LONG;" ;
					dao.executeRaw(UPGRADE_COMMAND1);
				}catch(Exception e){e.printStackTrace();}
				
				try{
					String UPGRADE_COMMAND2 = "ALTER TABLE `orderitem` ADD COLUMN areaID LONG;" ;
					dao.executeRaw(UPGRADE_COMMAND2);
				}catch(Exception e){e.printStackTrace();}
				
				this.getDao(Ordervoid.class);
				try{
					String UPGRADE_COMMAND3 = "ALTER TABLE `ordervoid` ADD COLUMN priceLevel LONG;" ;
					dao.executeRaw(UPGRADE_COMMAND3);
				}catch(Exception e){e.printStackTrace();}
				
				try{
					String UPGRADE_COMMAND4 = "ALTER TABLE `ordervoid` ADD COLUMN areaID LONG;" ;
					dao.executeRaw(UPGRADE_COMMAND4);
				}catch(Exception e){e.printStackTrace();}

				this.getDao(OrderVoidLog.class);
				try{
					String UPGRADE_COMMAND5 = "ALTER TABLE `ordervoidlog` ADD COLUMN priceLevel LONG;" ;
					dao.executeRaw(UPGRADE_COMMAND5);
				}catch(Exception e){e.printStackTrace();}
				
				try{
					String UPGRADE_COMMAND6 = "ALTER TABLE `ordervoidlog` ADD COLUMN areaID LONG;" ;
					dao.executeRaw(UPGRADE_COMMAND6);
				}catch(Exception e){e.printStackTrace();}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	
	/**
	 * Guarded by the UPDATEIDX setting, so the indexes are attempted once per settings store. The
	 * flag is saved before the statements run.
	 */
	public void upgradeOrderIndex(){
		try{
			boolean fg = SettingsUtils.getValue("UPDATEIDX", false);
			Log.e("OIDX","key updated? "+fg);
			if(!fg) {
				SettingsUtils.setValue("UPDATEIDX", true);
				Dao dao = this.getDao(Order.class);
				// IF NOT EXISTS makes a repeated run harmless if the flag is ever cleared.
				dao.executeRaw("CREATE INDEX IF NOT EXISTS ORDER_ID ON "+"orderitem"+"(orderid)");
				// index names are global in SQLite, so the orderpay index needs its own name
				dao.executeRaw("CREATE INDEX IF NOT EXISTS ORDERPAY_ORDER_ID ON "+"orderpay"+"(orderid)");
				Log.e("OIDX","create index done ");
			}
		}catch(Exception e){
			Log.e("OIDX","create index failed "+e.getMessage());
		}
		
	}
	
	/**
	 * Adds response and splitinput to the three order tables. splitinput has DEFAULT 0, so earlier
	 * rows read 0, while response stays NULL for them.
	 */
	public void upgradeOrder(){
		try {
			Dao dao =  this.getDao(Order.class);
			try{
				String UPGRADE_COMMAND2 = "ALTER TABLE `ordermain` ADD COLUMN response STRING;" ;
				dao.executeRaw(UPGRADE_COMMAND2);
			}catch(Exception e){e.printStackTrace();}
			
			try{
				String UPGRADE_COMMAND3 = "ALTER TABLE `ordermain` ADD COLUMN splitinput LONG DEFAULT 0;" ;
				dao.executeRaw(UPGRADE_COMMAND3);
			}catch(Exception e){e.printStackTrace();}
			
			this.getDao(Ordervoid.class);
			try{
				String UPGRADE_COMMAND4 = "ALTER TABLE `ordervoid` ADD COLUMN response STRING;" ;
				dao.executeRaw(UPGRADE_COMMAND4);
			}catch(Exception e){e.printStackTrace();}
			
			try{
				String UPGRADE_COMMAND5 = "ALTER TABLE `ordervoid` ADD COLUMN splitinput LONG DEFAULT 0;" ;
				dao.executeRaw(UPGRADE_COMMAND5);
			}catch(Exception e){e.printStackTrace();}

			this.getDao(OrderVoidLog.class);
			try{
				String UPGRADE_COMMAND6 = "ALTER TABLE `ordervoidlog` ADD COLUMN response STRING;" ;
				dao.executeRaw(UPGRADE_COMMAND6);
			}catch(Exception e){e.printStackTrace();}
			
			try{
				String UPGRADE_COMMAND7 = "ALTER TABLE `ordervoidlog` ADD COLUMN splitinput LONG DEFAULT 0;" ;
				dao.executeRaw(UPGRADE_COMMAND7);
			}catch(Exception e){e.printStackTrace();}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * All three ALTERs go through the one Order Dao, and DEFAULT 0 gives rows that already exist a
	 * splitamt of 0 instead of NULL.
	 */
	public void upgradeOrderSplitAmt(){
		try {
			Dao dao =  this.getDao(Order.class);
			try{
				String UPGRADE_COMMAND2 = "ALTER TABLE `ordermain` ADD COLUMN splitamt DOUBLE DEFAULT 0;" ;
				dao.executeRaw(UPGRADE_COMMAND2);
			}catch(Exception e){e.printStackTrace();}
			
			try{
				String UPGRADE_COMMAND3 = "ALTER TABLE `ordervoid` ADD COLUMN splitamt DOUBLE DEFAULT 0;" ;
				dao.executeRaw(UPGRADE_COMMAND3);
			}catch(Exception e){e.printStackTrace();}

			try{
				String UPGRADE_COMMAND4 = "ALTER TABLE `ordervoidlog` ADD COLUMN splitamt DOUBLE DEFAULT 0;" ;
				dao.executeRaw(UPGRADE_COMMAND4);
			}catch(Exception e){e.printStackTrace();}
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rows already in ordermain read areaID 0. The orderitem areaID column is added, without a
	 * default, by upgradeOrderItemAddPriceLevelAreaID.
	 */
	public void upgradeAreaID(){
		try {
			Dao dao =  this.getDao(Order.class);
			try{
				String UPGRADE_COMMAND2 = "ALTER TABLE `ordermain` ADD COLUMN areaID LONG DEFAULT 0;" ;
				dao.executeRaw(UPGRADE_COMMAND2);
			}catch(Exception e){e.printStackTrace();}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * The Dao here comes from OrderVoidLog, yet the columns land on ordermain, because executeRaw
	 * runs the SQL as written on the shared database.
	 */
	public void upgradeLastUsers(){
		try {
			Dao dao = this.getDao(OrderVoidLog.class);
			try{
				String UPGRADE_COMMAND6 = "ALTER TABLE `ordermain` ADD COLUMN lastByStaffName STRING;" ;
				dao.executeRaw(UPGRADE_COMMAND6);
			}catch(Exception e){e.printStackTrace();}
			
			try{
				String UPGRADE_COMMAND7 = "ALTER TABLE `ordermain` ADD COLUMN lastByStaffID LONG;" ;
				dao.executeRaw(UPGRADE_COMMAND7);
			}catch(Exception e){e.printStackTrace();}
	
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Catches SQLException only, which is what getDao and executeRaw declare. Each ALTER has its
	 * own catch, so a failure on approvedByID still lets approvedByName be added.
	 */
	public void upgradeStock() {
		try {
			Dao dao = this.getDao(Stock.class);
			try {
				String UPGRADE_COMMAND = "ALTER TABLE stock ADD COLUMN approvedByID LONG;";
				dao.executeRaw(UPGRADE_COMMAND);
			} catch (SQLException e){e.printStackTrace();}
			try {
				String UPGRADE_COMMAND2 = "ALTER TABLE stock ADD COLUMN approvedByName STRING;";
				dao.executeRaw(UPGRADE_COMMAND2);
			} catch (SQLException e){e.printStackTrace();}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Adds the employee ID and name columns to ordervoidlog. upgradeItems adds the same two
	 * columns to orderpay, orderitem, ordertax and orderticket.
	 */
	public void upgradeVoids() {
		try {
			Dao dao = this.getDao(OrderVoidLog.class);
			try {
				String UPGRADE_COMMAND = "ALTER TABLE ordervoidlog ADD COLUMN employee_id LONG;";
				dao.executeRaw(UPGRADE_COMMAND);
			} catch (SQLException e){e.printStackTrace();}
			try {
				String UPGRADE_COMMAND2 = "ALTER TABLE ordervoidlog ADD COLUMN employee_name STRING;";
				dao.executeRaw(UPGRADE_COMMAND2);
			} catch (SQLException e){e.printStackTrace();}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The table list has one entry, so only orderitem gains remark here. Adding a name to lst
	 * applies the same ALTER to that table as well.
	 */
	public void upgradeOrderitemRemark(){
		try {
			Dao dao = this.getDao(Orderitem.class);
			String[] lst = new String[]{"orderitem"};
			for(int i=0;i<lst.length;i++) {
				String str = lst[i];
				String UPGRADE_COMMAND2 = "ALTER TABLE " + str + " ADD COLUMN remark STRING;";
				try {
					dao.executeRaw(UPGRADE_COMMAND2);
				}catch(SQLException e){e.printStackTrace();}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Each of response and vendor is tried separately on orderpay. With no default, older payment
	 * rows read NULL for both.
	 */
	public void upgradeOrderPayment2(){
		try {
			Dao dao = this.getDao(Order.class);
			String[] lst = new String[]{"orderpay"};

			for (int i = 0; i < lst.length; i++) {
				String str = lst[i];
				String UPGRADE_COMMAND = "ALTER TABLE " + str + " ADD COLUMN response TEXT;";
				try {
					dao.executeRaw(UPGRADE_COMMAND);
				} catch (SQLException e){e.printStackTrace();}
				String UPGRADE_COMMAND2 = "ALTER TABLE " + str + " ADD COLUMN vendor TEXT;";
				try {
					dao.executeRaw(UPGRADE_COMMAND2);
				} catch (SQLException e){e.printStackTrace();}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * DEFAULT 0 means payments recorded before this upgrade read type 0.
	 */
	public void upgradeOrderPayment() {
		try {
			Dao dao = this.getDao(Order.class);
			String[] lst = new String[]{"orderpay"};

			for (int i = 0; i < lst.length; i++) {
				String str = lst[i];
				String UPGRADE_COMMAND = "ALTER TABLE " + str + " ADD COLUMN type LONG DEFAULT 0;";
				try {
					dao.executeRaw(UPGRADE_COMMAND);
				} catch (SQLException e){e.printStackTrace();}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds six employee and void columns to each of orderpay, orderitem, ordertax and orderticket,
	 * then four more columns to orderitem only: 4 × 6 + 4 = 28 statements, and any one fails alone
	 * when its column exists.
	 */
	public void upgradeItems(){
		try {
			Dao dao = this.getDao(Order.class);
			String[] lst = new String[]{"orderpay","orderitem","ordertax","orderticket"};
			
			for(int i=0;i<lst.length;i++) {
				String str = lst[i];
				String UPGRADE_COMMAND = "ALTER TABLE " + str + " ADD COLUMN employee_id LONG;";
				try {
					dao.executeRaw(UPGRADE_COMMAND);
				} catch (SQLException e){e.printStackTrace();}

				String UPGRADE_COMMAND2 = "ALTER TABLE " + str + " ADD COLUMN employee_name STRING;";
				try {
					dao.executeRaw(UPGRADE_COMMAND2);
				} catch (SQLException e){e.printStackTrace();}

				String UPGRADE_COMMAND3 = "ALTER TABLE " + str + " ADD COLUMN void_by_id LONG;";
				try {
					dao.executeRaw(UPGRADE_COMMAND3);
				} catch (SQLException e){e.printStackTrace();}
				
				String UPGRADE_COMMAND5 = "ALTER TABLE " + str + " ADD COLUMN void_action_id LONG;";
				try {
					dao.executeRaw(UPGRADE_COMMAND5);
				} catch (SQLException e){e.printStackTrace();}

				String UPGRADE_COMMAND4 = "ALTER TABLE " + str + " ADD COLUMN void_by_name STRING;";
				try {
					dao.executeRaw(UPGRADE_COMMAND4);
				} catch (SQLException e){e.printStackTrace();}
				
				String UPGRADE_COMMAND6 = "ALTER TABLE " + str + " ADD COLUMN void_time STRING;";
				try {
					dao.executeRaw(UPGRADE_COMMAND6);
				} catch (SQLException e){e.printStackTrace();}
				
				// The extra modifier and table columns go to orderitem alone. The check ignores
				// case, so the list entry's capitalisation does not matter.
				if("orderitem".equalsIgnoreCase(str)) {
					String UPGRADE_COMMAND7 = "ALTER TABLE " + str + " ADD COLUMN mod_id STRING;";
					try {
						dao.executeRaw(UPGRADE_COMMAND7);
					} catch (SQLException e){e.printStackTrace();}
					
					String UPGRADE_COMMAND8 = "ALTER TABLE " + str + " ADD COLUMN mod_item_id STRING;";
					try {
						dao.executeRaw(UPGRADE_COMMAND8);
					} catch (SQLException e){e.printStackTrace();}
					
					String UPGRADE_COMMAND9 = "ALTER TABLE " + str + " ADD COLUMN tableID STRING;";
					try {
						dao.executeRaw(UPGRADE_COMMAND9);
					} catch (SQLException e){e.printStackTrace();}
					
					String UPGRADE_COMMAND10 = "ALTER TABLE " + str + " ADD COLUMN tableGroupID STRING;";
					try {
						dao.executeRaw(UPGRADE_COMMAND10);
					} catch (SQLException e){e.printStackTrace();}							
				}
			}

		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void close() {
		super.close();
	}
}
