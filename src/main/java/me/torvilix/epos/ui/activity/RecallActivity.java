/*
 * Shows a grid picker of bar tabs or, when the SEATMODE extra is set, table seats, and returns the
 * choice to the caller. The adapters receive this activity and call returnResult or
 * returnFromSeatPlan, which set RESULT_OK and finish. Cancel finishes without setting a result, so
 * Android reports a canceled result.
 */
package me.torvilix.epos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import me.torvilix.epos.R;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.adapter.BarTabAdapter;
import me.torvilix.epos.ui.adapter.TableSeatAdapter;

public class RecallActivity extends BaseActivity{
	GridView pad;
	BaseAdapter adapter;
	Button btnCancel;
	private int type = 0;
	String msg = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean seatmode = false;
		try{
			seatmode = getIntent().getBooleanExtra("SEATMODE", false);
		}catch (Exception e){

		}
		setContentView(R.layout.activity_screen);
		// RECALLTYPE, default 0, goes only to BarTabAdapter.
		int type = getIntent().getIntExtra("RECALLTYPE", 0);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeme();
			}
		});
		pad = (GridView)findViewById(R.id.keypad);
		// 3 columns on hand-held devices; otherwise 6 for seats and 10 for tabs.
		if(ePOSApplication.IS_HAND_HELD)
			pad.setNumColumns(3);
		else{
			if(seatmode)
				pad.setNumColumns(6);
			else
				pad.setNumColumns(10);
		}

		if(seatmode)
			getIntent().getStringExtra("TBLID");
		pad.setAdapter(seatmode?new TableSeatAdapter(this):new BarTabAdapter(this, type));
		showMessage("<Back", false, false);
	}

	private void closeme() {
		finish();
	}

	/**
	 * ORDERID is always set, while TAB is added only when non-null, so callers must allow for it
	 * missing.
	 */
	public void returnResult(Pair<Long, String> result){ 
		Intent data = new Intent();
		data.putExtra("ORDERID", result.first);
		if(result.second!=null)
			data.putExtra("TAB", result.second);
		setResult(RESULT_OK, data);
		finish();
	}

	public void returnFromSeatPlan(){
		setResult(RESULT_OK, new Intent());
		finish();
		Log.e("HKHK","returned to scereenshowactivity");
	}

	/**
	 * This screen gets no navigation drawer.
	 */
	@Override
	protected boolean shouldInstallDrawer() {
		return false;
	}


}
