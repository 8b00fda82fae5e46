/*
 * Renders a seat plan for one table. Position 0 is the table itself and positions 1 to SEAT_PLAN
 * are its seats, named by appending "@S" and the seat number. Static shared state
 * (table_id_prefix, binfo and the tss status map keyed by those names) must be set before the grid
 * is drawn. getView colours each cell from its TableStatus, and a tap returns from the seat plan
 * and opens that table or seat through TableTypeFunction.
 */
package me.torvilix.epos.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;

import me.torvilix.epos.R;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.TableStatus;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.funcs.TableTypeFunction;
import me.torvilix.epos.table.SeatBtnRender;
import me.torvilix.epos.ui.activity.RecallActivity;

public class TableSeatAdapter extends BaseAdapter {
	public String TAG = "SCREENADAPTER";
	/**
	 * Static, so it is shared by all instances; its screenLink is passed along whenever a cell is
	 * tapped.
	 */
	public static Button binfo;
	public static int TABLE_SEAT_PLAN_SELECTED = 911;
	private ViewGroup vgButton;
	private TextView tvHeader;
	private TextView tvFooter;
	private TextView tvTable;
	public static String table_id_prefix = "";
	TableTypeFunction tableTypeFunction = new TableTypeFunction();
	/**
	 * Status keyed by table or seat name; a name with no entry shows only its label.
	 */
	public static HashMap<String, TableStatus> tss = new HashMap();


	public RecallActivity context;

	public TableSeatAdapter(RecallActivity context) {
		super();
		this.context = context;
		
	}

	@Override
	public int getCount() {
		// One cell for the table plus SEAT_PLAN seat cells.
		return ePOSApplication.SEAT_PLAN+1;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(final int i, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.table_seat_view, parent, false);
		}
		// These fields are overwritten on every getView call, so they only refer to the cell
		// currently being bound.
		vgButton = (ViewGroup) view.findViewById(R.id.vgButton);
		tvTable = (TextView) view.findViewById(R.id.tvTable);
		tvHeader = (TextView) view.findViewById(R.id.tvHeader);
		tvFooter = (TextView) view.findViewById(R.id.tvFooter);

		tvFooter.setText("");
		tvHeader.setText("");
		tvTable.setText("");

		String n = table_id_prefix;
		if(i>0){
			// Example: prefix "T4" at position 2 gives "T4@S2"; position 0 keeps the plain prefix.
			n= table_id_prefix+"@S"+i;
		}
		tvTable.setText(n);
		tvTable.setTag(binfo);

		int nColumn;
		if(ePOSApplication.IS_HAND_HELD){
			nColumn = 3;
		}else{
			nColumn = 6;
		}
		// Example: WIDTH 1200 on a non-handheld gives 1200/6-10 = 190; a handheld uses three
		// columns and subtracts 30, so WIDTH 720 gives 720/3-30 = 210.
		vgButton.getLayoutParams().width = (ePOSApplication.WIDTH /nColumn) - 10;
		if(ePOSApplication.IS_HAND_HELD){
			vgButton.getLayoutParams().width = (ePOSApplication.WIDTH /nColumn) - 30;
		}
		
		TableStatus ts = tss.get(n);
		if(ts!=null){
			SeatBtnRender.getInstance().setStatus(vgButton, ts);
			if(ts.pre_auth){
				// A pre-authorised table or seat gets an extra marker line under its name.
				tvTable.setText(n+"\n£££");
			}
			tvFooter.setText(ePOSApplication.currency.getSymbol()+ ePOSApplication.currency.getDF().format(ts.ordTotal));
			try {
				// If openedTime throws, the header stays empty and the cell is still drawn.
				tvHeader.setText(ts.openedTime());
			}catch (Exception e){
			}
		}
			// An effectively final copy lets the click listener capture this cell's name.
			String finalN = n;
			tvTable.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						context.returnFromSeatPlan();
						
					tableTypeFunction.execTable(finalN, binfo.screenLink);
				}
			});
		
		
		
		tvTable.setTextColor(Color.BLACK);
		return vgButton;
	}


}
