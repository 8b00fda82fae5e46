/*
 * Keeps each ID type's stored counter row at least as high as the largest value seen in a database
 * query or in shared preferences, and never lowers it. Every path ends in setMaxID, which updates
 * the row through the DAO and leaves the row's final value in resultID for callers to read. The
 * static methods share one lazily built instance.
 */
package me.torvilix.epos.id;

import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;

import java.io.IOException;

import me.torvilix.epos.data.ID;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.service.db.IDType;

public class CheckID {

	Dao dao;
	SharedPreferences prefs;
	/**
	 * Value of the ID row after the last setMaxID call; it is 0 when that call failed.
	 */
	long resultID = 0;
	public CheckID(Dao dao, SharedPreferences prefs){
		this.dao = dao;
		this.prefs = prefs;
	}
	
	/**
	 * The database maximum is applied before the preferences value, so the row ends at the larger
	 * of the two.
	 */
	public void check( IDType idType, String sql) {
		if( sql != null )
			checkDBMaxID( idType, sql);
		checkPrefsID(idType);
		
	};
	
	public static CheckID instance;
	public static void updateMaxOrderID(long id){
		try{
			if(instance == null){
				instance = new CheckID(DAO.getInstance().getDao(ID.class), PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context));
			}
			instance.setMaxID(IDType.ORDER, id);
		}catch(Exception e){
			
		}
	}
	
	public static Long getMaxOrderID(){
		try{
			if(instance == null){
				instance = new CheckID(DAO.getInstance().getDao(ID.class), PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context));
			}	
			instance.checkDBMaxID( IDType.ORDER, "SELECT MAX(ID) FROM ordermain");
			
		}catch(Exception e){
			
		}
		// Returns 0 when the shared instance could not be built.
		return instance == null ? 0L : instance.resultID;
	}
	
	protected void checkPrefsID(IDType idType) {
		try{
			// The key carries a TRAIN prefix in training mode, and -1 marks a missing entry, which
			// only creates a default row.
			long idValue = prefs.getLong(getTag(idType)+"@ID", -1);	
			setMaxID( idType, idValue);
		}catch(Exception e){
			
		}
	}

	private String getTag(IDType idType){
		if(ePOSApplication.isTraining()){
			return "TRAIN"+idType.getTag();
		}
		return idType.getTag();
	}
	
	protected void checkDBMaxID( IDType idType, String sql) {
		GenericRawResults<Object[]> rawResults = null;
		long result = -1;
		try{
			rawResults = dao.queryRaw(sql, new DataType[]{DataType.LONG});
			Object[] results = rawResults.getFirstResult();
			// An empty or NULL MAX leaves result at -1, and setMaxID then only creates a default
			// row.
			result = (Long)results[0];

		}catch(Exception e){
			
		}finally {
		    if (rawResults != null) {
		        try {
					rawResults.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		}
		try{
			setMaxID( idType, result );
		}catch(Exception e){
			
		}
	}
	
	private void setMaxID( IDType idType, long idValue ){
		try{
			resultID = 0;
			ID id = (ID)dao.queryForId(idType.getTag());
			if(idValue > 0 && idType != IDType.Z && idType != IDType.CALLNO) {
				// Values below BASE_ID are shifted up by it: with a BASE_ID of 1000, 42 becomes
				// 1042.
				if (idValue - ePOSApplication.BASE_ID < 0)
					idValue += ePOSApplication.BASE_ID;
			}

			if( id == null ){
				id = new ID();
				id.idType = idType.getTag();
				if(idValue > 0){
					id.idValue = idValue;
				}else {
					if(idType == IDType.Z || idType == IDType.CALLNO)
						id.idValue = 0;
					else
						id.idValue = ePOSApplication.BASE_ID;
				}
				dao.createOrUpdate(id);
			}else {
				// The value only ever rises, so a lower value leaves the row unchanged.
				if(id.idValue < idValue){
					id.idValue = idValue;
					dao.createOrUpdate(id);
				}
			}
			resultID = id.idValue;
		}catch(Exception e){
			
		}
	}
}
