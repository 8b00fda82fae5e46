/*
 * Lists open pre-authorisation records (status 0) in a table whose first row is a column header.
 * updateData queries preauth ids, optionally filtered by table or staff name, loads each Preauth
 * by id, then inserts an empty Preauth at index 0. getView writes header labels at position 0 and
 * record fields at every other position, and sets no tap listeners. It reuses the parent's
 * activity reference but keeps its own list in place of the parent's items.
 */
package me.torvilix.epos.ui.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.R;
import me.torvilix.epos.data.Preauth;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ui.activity.BaseActivity;

public class SearchPreauthListAdapter extends SearchListAdapter {
	/**
	 * After a successful updateData, index 0 holds the header placeholder and records follow from
	 * index 1.
	 */
	private List<Preauth> datas = new ArrayList();
	/**
	 * Only the time of day is shown for each record's creation time.
	 */
	DateFormat DF = new SimpleDateFormat("HH:mm:ss");

	public SearchPreauthListAdapter(BaseActivity activity)  {
		super(activity);		
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		View root = LayoutInflater.from(mContext).inflate(R.layout.preauth_data, viewGroup, false);
		try {
			Log.e("HKHK","datas size is "+datas.size());
			Preauth p = datas.get(i);
			Log.e("HKHK","table  "+p.createTableName);
			// getCount includes the header row, so position 0 shows labels and positions from 1 on
			// show records.
			if(i==0){
				((TextView) root.findViewById(R.id.tvPTable)).setText("TABLE NO.");
				((TextView) root.findViewById(R.id.tvPTime)).setText("TIME TAKEN");
				((TextView) root.findViewById(R.id.tvPStaff)).setText("USER NAME");
				((TextView) root.findViewById(R.id.tvPTerm)).setText("Term ID");
				((TextView) root.findViewById(R.id.tvPRef)).setText("PREAUTH CODE");
			}else{
				((TextView) root.findViewById(R.id.tvPTable)).setText(p.createTableName);
				((TextView) root.findViewById(R.id.tvPTime)).setText(DF.format(p.createTime));
				((TextView) root.findViewById(R.id.tvPStaff)).setText(p.createStaffName);
				((TextView) root.findViewById(R.id.tvPTerm)).setText(p.termID+"");
				((TextView) root.findViewById(R.id.tvPRef)).setText(p.preauth_code);
			}
		}catch(Exception e){
			Log.e("HKHK","setview error "+e.toString());
		}

		return root;
	}

	/**
	 * Reloading with an empty search lists every preauth with status 0.
	 */
	public void reset() {
		datas.clear();
		updateData("", false);
		notifyDataSetChanged();
	}
	/**
	 * isBarcode keeps the parent's signature and is not read here.
	 */
	public void updateData(String search, boolean isBarcode) {

		GenericRawResults<Object[]> results = null;



		try {
			Dao<Preauth, Long> dao = DAO.getInstance().getDao(Preauth.class);

			datas.clear();

			String sql = "select id,status from preauth where status = 0" ;
			if(!search.isEmpty()){
				// Quotes are doubled so the search text stays inside its SQL string literal
				String keyword = search.replace("'", "''");
				// Example: keyword "12" matches table name "12" exactly, names starting with
				// "12@S" (the seat naming TableSeatAdapter builds), and any staff name containing
				// "12".
				sql +="  and ((createTableName like '"+keyword+"@S%' or createTableName = '"+keyword+"') OR (createStaffName like '%"+keyword+"%'))";
			}
			Log.e("HKHK","sql is  "+sql);

			// Both columns are read as LONG; only the id is used to load the record, while status
			// is only logged.
			results = dao.queryRaw(sql ,new DataType[] { DataType.LONG, DataType.LONG });
			for(Object[] row:results){
				// A failure loading one record skips just that row, and the rest are still added.
				try {

					Long result = (Long) row[0];
					Long result2 = (Long) row[1];
					Log.e("HKHK","adding "+result+":"+result2);
					Preauth preauth = (Preauth) DAO.getInstance().getDao(Preauth.class).queryForId(result);
					datas.add(preauth);
				}catch (Exception e){
					Log.e("HKHK","sql error "+e.toString());
				}
			}
			// The header is inserted after the loop so it sits ahead of every record.
			datas.add(0,createHeader());
			Log.e("HKHK","query res "+datas.size());

		} catch (Exception e) {
			Log.e("HKHK", "query error " + e.getMessage());

		} finally {

			if(datas==null){
				datas = new ArrayList<Preauth>();
				datas.add(0,createHeader());
			}

			if (results != null) {
				try {
					// Close at the end
					results.close();
				} catch (Exception e1) {

				}
			}
		}

		notifyDataSetChanged();
	}
	/**
	 * An empty Preauth serves as the header; getView reads none of its fields at position 0.
	 */
	private Preauth createHeader(){
		return new Preauth();
	}

}
