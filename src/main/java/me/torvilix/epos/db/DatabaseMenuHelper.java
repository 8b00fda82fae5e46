/*
 * Builds one shared ORMLite open helper for the menu database and keeps it in a static field. On
 * first creation the helper makes a table for each entry of classes. onUpgrade does nothing, so
 * raising the version changes no table.
 */
package me.torvilix.epos.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import me.torvilix.epos.data.Account;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.Config;
import me.torvilix.epos.data.Department;
import me.torvilix.epos.data.Discount;
import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.EmployeeJobCode;
import me.torvilix.epos.data.Function;
import me.torvilix.epos.data.JobCode;
import me.torvilix.epos.data.MajorGroup;
import me.torvilix.epos.data.MealPeriod;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Modifier;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.data.PriceLevel;
import me.torvilix.epos.data.Screen;
import me.torvilix.epos.data.SystemPrinter;
import me.torvilix.epos.data.Tax;

/**
 * Opens the menu database /sdcard/wellpos-menu.db. The back office fills its tables (CSVDecoder
 * replaces each table on import); DAO routes the classes listed here to it.
 */
public class DatabaseMenuHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "wellpos-menu.db";

	/**
	 * With version 1 and an empty onUpgrade, a higher number would call onUpgrade and leave every
	 * table as it is.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Built by the first getHelper call and returned unchanged by every later call, whatever
	 * context those later calls pass.
	 */
	public static DatabaseMenuHelper helper = null;

	/**
	 * onCreate makes one table for each class listed here, so a new menu record class needs an
	 * entry here to get its table. WBOImportTask.toSyncs lists the same classes in the same order.
	 */
	public static Class[] classes = new Class[]
	{
		MajorGroup.class,
		Department.class,
		Tax.class,
		Discount.class,
		PLU.class,
		Modifier.class,
		SystemPrinter.class,
		JobCode.class,
		Employee.class,
		EmployeeJobCode.class,
		Media.class,
		PriceLevel.class,
		MealPeriod.class,
		Screen.class,
		Button.class,
		Function.class,
		Config.class,
		Account.class
	};

	public static DatabaseMenuHelper getHelper(Context context){
		if(helper==null)
			helper = new DatabaseMenuHelper(context);
		return helper;
	}

	public DatabaseMenuHelper(Context context) {
		// The name is an absolute path, so SQLite opens /sdcard/wellpos-menu.db instead of a file
		// in the app's own database folder.
		super(context, "/sdcard/"+DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for(int i=0;i<classes.length;i++){
				// createTableIfNotExists leaves an existing table alone, so running this over a
				// file that already has some tables adds only the missing ones.
				TableUtils.createTableIfNotExists(connectionSource, classes[i]);
			}
		} catch (SQLException e) {
			Log.e(DatabaseMenuHelper.class.getName(), "Can't create database", e);
			// Rethrown unchecked so that opening the database fails, rather than going on with
			// tables missing.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
}
