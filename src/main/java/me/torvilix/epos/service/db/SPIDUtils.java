package me.torvilix.epos.service.db;

import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.j256.ormlite.dao.Dao;

import me.torvilix.epos.data.ID;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;

/**
 * The id counters. Each tag has its row in the ID table of the sales database (so the training
 * file has its own), and every new value is also kept in the preferences under "<tag>@ID"
 * ("TRAIN<tag>@ID" in training), where CheckID finds it if the database is lost. A counter that
 * has no row yet starts at BASE_ID, Z and CALLNO at 0, as in CheckID.
 */
public class SPIDUtils {

	private static SPIDUtils instance;

	public static synchronized SPIDUtils getInstance() {
		if (instance == null)
			instance = new SPIDUtils();
		return instance;
	}

	public synchronized long nextIDForTag(IDType type) {
		ID id = load(type.getTag());
		id.idValue++;
		save(id);
		return id.idValue;
	}

	/** The last value handed out for the tag. */
	public synchronized Long getIDForTag(String tag) {
		return load(tag).idValue;
	}

	public synchronized void setIDForTag(String tag, long value) {
		ID id = load(tag);
		id.idValue = value;
		save(id);
	}

	/** Starts the counter again, at the Z report (Z numbers and call numbers start from 0). */
	public synchronized void resetZType(IDType type) {
		ID id = load(type.getTag());
		id.idValue = startValue(type.getTag());
		save(id);
	}

	private long startValue(String tag) {
		if (tag.equals(IDType.Z.getTag()) || tag.equals(IDType.CALLNO.getTag()))
			return 0;
		return ePOSApplication.BASE_ID;
	}

	private Dao<ID, String> dao() throws Exception {
		return DAO.getInstance().getDao(ID.class);
	}

	private ID load(String tag) {
		try {
			ID id = dao().queryForId(tag);
			if (id == null) {
				id = new ID();
				id.idType = tag;
				id.idValue = startValue(tag);
			}
			return id;
		} catch (Exception e) {
			throw new RuntimeException("id " + tag, e);
		}
	}

	private void save(ID id) {
		try {
			dao().createOrUpdate(id);
		} catch (Exception e) {
			throw new RuntimeException("id " + id.idType, e);
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context);
		String key = (ePOSApplication.isTraining() ? "TRAIN" : "") + id.idType + "@ID";
		prefs.edit().putLong(key, id.idValue).apply();
	}
}
