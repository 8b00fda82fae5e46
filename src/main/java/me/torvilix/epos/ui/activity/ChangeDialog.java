/*
 * Stores three display strings that update() may set before or after the dialog's views exist, and
 * onCreate copies them onto the views once it has found them. The OK button uses the public
 * isClosing flag so that only the first close request calls dismiss().
 */
package me.torvilix.epos.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import me.torvilix.epos.R;

/**
 * Shows the total, the amount tendered and the change after a payment. OK closes it; the caller's
 * dismiss listener then saves the order. isClosing marks a dismissal already under way.
 */
public class ChangeDialog extends BaseDialog<ChangeDialog> {

	/**
	 * compareAndSet(false, true) lets only the first caller through. Nothing in this class sets it
	 * back, so later OK taps on the same dialog do nothing.
	 */
	public AtomicBoolean isClosing = new AtomicBoolean(false);

	/**
	 * These stay empty until update is called, so a dialog shown without update shows blank
	 * fields.
	 */
	private String total = "";
	private String tendered = "";
	private String change = "";
	private TextView tvTotal;
	private TextView tvTendered;
	private TextView tvChange;

	public ChangeDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_change);
		tvTotal = (TextView) findViewById(R.id.tvChangeTotal);
		tvTendered = (TextView) findViewById(R.id.tvChangeTendered);
		tvChange = (TextView) findViewById(R.id.tvChangeChange);
		findViewById(R.id.btnChangeOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isClosing.compareAndSet(false, true))
					dismiss();
			}
		});
		// Shows any values that update stored before the views existed.
		showValues();
	}

	public void update(String total, String tendered, String change) {
		this.total = total;
		this.tendered = tendered;
		this.change = change;
		// tvTotal is null until onCreate runs. Before then the strings are only stored, and
		// onCreate shows them later.
		if (tvTotal != null)
			showValues();
	}

	private void showValues() {
		tvTotal.setText(total);
		tvTendered.setText(tendered);
		tvChange.setText(change);
	}
}
