package me.torvilix.epos.tablegroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.torvilix.epos.data.TableGroup;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.socketio.NetCheck;
import me.torvilix.epos.socketio.WSClient;

/**
 * Table groups (HK mode): tables joined under one name. A group is a "tablegroup" row whose
 * tblIDs holds the table ids as "1,2,3"; the server keeps them in its sales DB (a group row is
 * dropped when one of its tables' orders closes), clients load them from the server.
 */
public class TableGroupManager {
	private static TableGroupManager instance;
	private List<TableGroup> groups = new ArrayList<TableGroup>();

	public static TableGroupManager getInstance() {
		if (instance == null) {
			instance = new TableGroupManager();
			// a client loads the groups from the server in the background (CheckTableStatusTask)
			if (NetCheck.isServer())
				instance.loadTG();
		}
		return instance;
	}

	/** Reloads the groups: from the sales DB on the server, over the socket on a client. */
	public void loadTG() {
		try {
			List<TableGroup> tgs = NetCheck.isServer() ? getAllTG()
					: WSClient.getInstance().execClientList("TBL_GET_TBLGROUP", null, TableGroup.class);
			if (tgs != null)
				groups = tgs;
		} catch (Exception e) {
			// keep the groups already loaded when the reload fails
			if (groups == null)
				groups = new ArrayList<TableGroup>();
		}
	}

	public List<TableGroup> getAllTG() {
		try {
			return DAO.getInstance().getDao(TableGroup.class).queryForAll();
		} catch (Exception e) {
			return new ArrayList<TableGroup>();
		}
	}

	/** Joins the tables in tblIDs ("1,2,3") into a group named after them. */
	public TableGroup createTG(String tblIDs) {
		TableGroup tg = new TableGroup();
		tg.name = tblIDs;
		tg.tblIDs = tblIDs;
		try {
			DAO.getInstance().getDao(TableGroup.class).createOrUpdate(tg);
		} catch (Exception e) {
			return null;
		}
		loadTG();
		return tg;
	}

	/** Removes the group that holds this table. */
	public void resetTG(String tableID) {
		TableGroup tg = getTG(tableID);
		if (tg == null)
			return;
		try {
			DAO.getInstance().getDao(TableGroup.class).deleteById(tg.name);
		} catch (Exception e) {
		}
		loadTG();
	}

	/** The group that holds this table, or null. */
	public TableGroup getTG(String tableID) {
		for (TableGroup tg : groups) {
			if (tg.tblIDs != null && Arrays.asList(tg.tblIDs.split(",")).contains(tableID))
				return tg;
		}
		return null;
	}

	/** The name of this table's group, "" when it is in none. */
	public String getTGName(String tableID) {
		TableGroup tg = getTG(tableID);
		return tg == null || tg.name == null ? "" : tg.name;
	}

	/** All tables of this table's group (itself included); empty when it is in none. */
	public List<String> getAllBros(String tableID) {
		TableGroup tg = getTG(tableID);
		return tg == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(tg.tblIDs.split(",")));
	}

	/** The tables of this table's group quoted for an SQL IN list ("'1','2'"), "" when in none. */
	public String getTGTblIDs(String tableID) {
		StringBuilder sb = new StringBuilder();
		for (String id : getAllBros(tableID)) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append("'").append(id.replace("'", "''")).append("'");
		}
		return sb.toString();
	}
}
