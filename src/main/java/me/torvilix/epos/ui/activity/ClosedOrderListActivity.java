/*
 * Lists orders from a search, either closed ones or open ones depending on the ISCLOSED extra, and
 * shows one picked order's totals, lines, table or tab and cashier so it can be reprinted or
 * reopened. search starts a RecallClosedOrderTask with the typed text. Results return as
 * ClosedOrderFound events, and the list is redrawn from the static recallOrders. A
 * ClosedOrderRecalled event sets the current order that the print, reopen and changePayment
 * actions work on. Events are received only between onStart and onStop.
 */
package me.torvilix.epos.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.R;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.currency.SGPUtils;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.db.RecallClosedOrderTask;
import me.torvilix.epos.db.RecallTableTask;
import me.torvilix.epos.db.ReopenFullOrderTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.funcs.MediaChangeFunction;
import me.torvilix.epos.hardware.CreditcardManager;
import me.torvilix.epos.hardware.igtpv.CreditCardService4TPV;
import me.torvilix.epos.hardware.newcastles.NCSUtils;
import me.torvilix.epos.hardware.printing.NCSTicket;
import me.torvilix.epos.hardware.printing.PAXTicket;
import me.torvilix.epos.hardware.printing.PrintMode;
import me.torvilix.epos.hardware.printing.ToPrint;
import me.torvilix.epos.service.db.IDType;
import me.torvilix.epos.service.db.SPIDUtils;
import me.torvilix.epos.ui.DialogUtils;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.adapter.ClosedOrderListAdapter;
import me.torvilix.epos.ui.adapter.ClosedOrderListPagerAdapter;
import me.torvilix.epos.ui.adapter.OrderListAdapter;
import me.torvilix.epos.ui.event.ClosedOrderFound;
import me.torvilix.epos.ui.event.ClosedOrderRecalled;
import me.torvilix.epos.utils.BitUtils;
import me.torvilix.epos.utils.KeyboardUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClosedOrderListActivity extends BaseActivity {
	/**
	 * Static, so it outlives any single instance of the activity; onClosedOrderFound hands its
	 * current contents to cola each time.
	 */
	public static List<Order> recallOrders = new ArrayList<>(0);
	RecyclerView closedListRV;
	public ClosedOrderListAdapter cola;
	public ClosedOrderListPagerAdapter copa;
	public OrderListAdapter ola;
	/**
	 * Picks the mode: it is passed to the pager adapter and the search task, it hides the reopen
	 * button when true, and it chooses ReopenFullOrderTask or RecallTableTask in reopen.
	 */
	public boolean isClosed = true;
	
	RecyclerView orderListPager;
	RecyclerView lv;
	ViewGroup vOrderList;
	ViewGroup rightPan;
	ViewGroup leftPan;
	private Button btnChangePayment;
	private TextView tvSubtotal;
	private TextView tvOrderID;
	private TextView tvTableID;
	private TextView tvTableLbl;
	private TextView tvCashier;
	private TextView tvVAT;
	private TextView tvVATLabel;
	private TextView tvTotal;
	private TextView tvSearch;
	private TextView tvLine;
	private TextView tvPriceLevel;
	private Button btnOpen;
	private Button btnPrint;
	private Button btnSearch;
	private Button btnReprint;
	/**
	 * Null until a ClosedOrderRecalled event arrives; print and reopen check it before acting.
	 */
	Order order = null;

	@Override
	protected void onCreate(Bundle arg0) {
		// The whole setup is guarded, so an exception stops it partway and leaves later views
		// unset, with only a stack trace printed.
		try{
		super.onCreate(arg0);
		setContentView(R.layout.activity_closed_order_list);
		try {
			// Falls back to closed mode when the extra is absent or reading it fails.
			isClosed = getIntent().getBooleanExtra("ISCLOSED", true);
		}catch (Exception e) {
			isClosed = true;
		}
		
		leftPan = (ViewGroup) findViewById(R.id.leftPan);
		rightPan = (ViewGroup) findViewById(R.id.rightPan);
		tvSubtotal = (TextView) findViewById(R.id.tvsubtotal);
		tvOrderID = (TextView) findViewById(R.id.tvorderid);
		tvTableID = (TextView) findViewById(R.id.tblid);
		btnChangePayment = (Button) findViewById(R.id.btnChangePayment);
		tvTableLbl = (TextView) findViewById(R.id.tbllbl);
		tvCashier = (TextView) findViewById(R.id.cashierName);
		tvVAT = (TextView) findViewById(R.id.tvvat);
		tvVATLabel = (TextView) findViewById(R.id.tvvatlabel);
		tvSearch = (TextView) findViewById(R.id.tvSearch);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnPrint = (Button) findViewById(R.id.btnPrint);
		btnOpen = (Button) findViewById(R.id.btnReopen);
		btnReprint = (Button) findViewById(R.id.btnPrintIt);

		// On hand-held devices the list pane and the detail pane are shown one at a time; the
		// Print button becomes View and switches to the detail pane, and onResume switches back to
		// the list.
		if (ePOSApplication.IS_HAND_HELD) {
			btnPrint.setText("View");
			btnPrint.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					leftPan.setVisibility(View.GONE);
					rightPan.setVisibility(View.VISIBLE);
				}
			});
		}

		// For SGD the tax label reads GST; updateOrder fills the matching value.
		if ("SGD".equalsIgnoreCase(ePOSApplication.currency.getCode())) {
			tvVATLabel.setText("GST");
		}
		tvTotal = (TextView) findViewById(R.id.tvtotal);
		tvLine = (TextView) findViewById(R.id.tvline);
		
		lv = (RecyclerView) findViewById(R.id.orderlist);
		closedListRV = (RecyclerView) findViewById(R.id.closedorderlist);
		closedListRV.setAdapter(cola = new ClosedOrderListAdapter());
		closedListRV.setLayoutManager(new LinearLayoutManager(this));
		orderListPager = (RecyclerView) findViewById(R.id.orderlistpager);
		orderListPager.setAdapter(copa = new ClosedOrderListPagerAdapter(tvSearch, isClosed));
		LinearLayoutManager ll = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		orderListPager.setLayoutManager(ll);

		vOrderList = (ViewGroup) findViewById(R.id.orderlistlayout);
		lv.setAdapter(ola = new OrderListAdapter());
		lv.setLayoutManager(new LinearLayoutManager(this));
		
		tvPriceLevel = (TextView) findViewById(R.id.tvPriceLevel);
		
		tvSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        // IME_NULL covers the hardware Enter key, so Enter, Done and Search all run the
		        // search.
		        if (actionId == EditorInfo.IME_ACTION_DONE|| actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
		          	search(null);
		            handled = true;
		        }
		        return handled;
		    }
		});
		
		// Fills the list as soon as the screen opens, using whatever text the search field holds.
		search(null);
		
		if(btnChangePayment!=null)
			btnChangePayment.setVisibility(View.INVISIBLE);
		if (btnOpen != null) {
			if (!isClosed)
				btnOpen.setVisibility(View.VISIBLE);
			else
				btnOpen.setVisibility(View.INVISIBLE);
		}
		
		// On hand-held devices this button prints straight away with language 0, with no HK
		// language prompt.
		if (ePOSApplication.IS_HAND_HELD && btnReprint != null) {
			btnReprint.setText("PRINT");
			btnReprint.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					printOrder(0);
				}
			});
		}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Passes the current order even when it is still null.
	 */
	public void changePayment(View v){
		MediaChangeFunction mcf = new MediaChangeFunction();
		mcf.changePayment(order);
	}
	@Override
	protected void onResume() {
		super.onResume();

		// On hand-held devices every return to the screen starts at the list pane; larger screens
		// show both panes.
		if (ePOSApplication.IS_HAND_HELD) {
			leftPan.setVisibility(View.VISIBLE);
			rightPan.setVisibility(View.GONE);
		} else {
			leftPan.setVisibility(View.VISIBLE);
			rightPan.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Copies the order's totals, tax, line count, ID, cashier and table or tab into the summary
	 * panel. The two guarded blocks only print a failure and leave the old text in place.
	 */
	private void updateOrder(Order order){
		tvSubtotal.setText(ePOSApplication.currency.getDF().format(order.getSubTotal()));

		tvTotal.setText(ePOSApplication.currency.getDF().format(order.getBalance()));

		try
		{
			if("SGD".equalsIgnoreCase(ePOSApplication.currency.getCode()))
			{
	        	// The SGPUtils tax string is used only when a GST rate above zero is loaded;
	        	// otherwise the plain VAT total is shown.
	        	if(DataSource.GST!=null&&DataSource.GST.Rate!=null&&DataSource.GST.Rate.doubleValue()>0)
	        	{
	        		tvVAT.setText(SGPUtils.getTaxString(order, DataSource.GST));
	        	}else{
		    		tvVAT.setText(ePOSApplication.currency.getDF().format(order.getVATTotal()));
	        	}
			}else
				tvVAT.setText(ePOSApplication.currency.getDF().format(order.getVATTotal()));
		}catch (Exception e){
			e.printStackTrace();
		}

		tvPriceLevel.setText(ePOSApplication.PRICE_LEVEL+"");
		
		try
		{
			tvLine.setText(order.orderitems.size()+"");
		}catch (Exception e){
			e.printStackTrace();
		}

		// unsaved order: show the next ID that will be assigned
		if(order.getID()==null){
			// Takes the last stored order ID for the order tag and adds one, then right-adjusts it
			// to 5 characters with "0"; a stored 41 shows as ID 42.
			Long id = SPIDUtils.getInstance().getIDForTag(IDType.ORDER.getTag());
			id+=1;
			tvOrderID.setText(StringUtil.rightAdjust(id+"", 5, "0"));
		}
		else
			tvOrderID.setText(StringUtil.rightAdjust(order.getID()+"", 5, "0"));
		tvCashier.setText(order.startByStaffName);

		// Table-type orders show "Sale" with tableID, blank if null, and others show "Tab" with
		// tabName. A non-empty tableName then overrides both as "Table", so a table-type order
		// whose tableName is 5 shows "Table 5".
		if(order.orderType.longValue()==Order.TABLE_TYPE){
			if(order.tableID!=null)
				tvTableID.setText(order.tableID);
			else
				tvTableID.setText("");

			tvTableLbl.setText("Sale");
		}
		else{
			tvTableLbl.setText("Tab");
			tvTableID.setText(order.tabName);
		}
		if(order.tableName!=null&&order.tableName.length()>0){
			tvTableLbl.setText("Table");
			tvTableID.setText(order.tableName);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onClosedOrderFound (ClosedOrderFound event) {
		// An idx of -1 carries the total record count for the pager, and a failure reading it sets
		// 0; any other idx just redraws the pager. The list is refreshed in both cases.
		if (event.idx == -1) {
			try{
				copa.setTotal(event.totalRecord.intValue());
			}catch (Exception e){
				copa.setTotal(0);
			}
		}else{
			copa.notifyDataSetChanged();
		}

		cola.updateList(recallOrders);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onClosedOrderRecalled(ClosedOrderRecalled event) {
		// Replaces the current order; the summary and the line list are redrawn from it.
		order = event.order;
		
		updateOrder(order);
		
		ola.updateList(order);
		
		ola.notifyDataSetChanged();
	}
	public void close(View v){
		finish();
	}
	public void print(View v){
		try{
			// HK asks for a language first; everywhere else language 0 is used.
			if(ePOSApplication.isHK()){
				showSelection();
			}else{
				printOrder(0);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}
	public void reopen(View v){
		try{
			// Does nothing until a saved order, one with an ID, has been picked.
			if(order==null||order.id==null)
				return;

			// Closed orders reopen in full; open orders are recalled through RecallTableTask with
			// the last screen ID.
			if(isClosed)
				new ReopenFullOrderTask(order.id).execute();
			else
				new RecallTableTask(order.id, ePOSApplication.lastScreenID, null).execute();

		}catch (Exception e){
			e.printStackTrace();
		}
	}
	private void showSelection(){
			// Built on ePOSApplication.currentActivity; the picked item's index, 0 or 1, becomes
			// the language, and the positive button only dismisses.
			new MaterialDialog.Builder(ePOSApplication.currentActivity)
					.title("选择语言").positiveText("取消")
					.items("中文" ,"英文")
					.itemsCallback(new MaterialDialog.ListCallback(){
						@Override
						public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
							printOrder(which);
						}})
					.show();
	}

	/**
	 * Marks the order as a reprint and sends it down the first matching printer route: NCS, PAX,
	 * TPV, or the default job. The language argument is used only by the default route.
	 */
	public void printOrder(int language){
		if(order!=null){
			order.isReprint=true;

			if(NCSUtils.isNCSPrinter()) {
				long mode = 0;
				// NCS and PAX tickets are sent with only the invoice bit set in the mode, and with
				// -1.
				mode = BitUtils.setBit(mode, NCSTicket.MODE_INVOICE);
				HardwareManager.getHM(ePOSApplication.context).addJob(NCSTicket.getToPrint(order, mode, -1));

			}else if(NCSUtils.isPAXPrinter()){
				long mode = 0;
				mode = BitUtils.setBit(mode, NCSTicket.MODE_INVOICE);
				HardwareManager.getHM(ePOSApplication.context).addJob(PAXTicket.getToPrint(order, mode, -1));

			}else if(NCSUtils.isTPVPrinter()){
				// Starts the TPV card service when the card manager has no current service, so
				// printOrder has one to use.
				if(CreditcardManager.getCM().currentCS==null)
					CreditCardService4TPV.getInstance().init(null);
				CreditCardService4TPV.getInstance().printOrder(order);
			}else {
				order.language = language;
				HardwareManager.getHM(ePOSApplication.context).addJob(ToPrint.getToPrint(order, PrintMode.PRINT_INVOICE));
			}
		}else {
			// With no order picked, HK users get the alert in Chinese and everyone else gets it in
			// English.
			if (ePOSApplication.isHK())
				UIManager.alert("请先选择账单");
			else
				UIManager.alert("Please Choose Order First");
		}
	}
	/**
	 * Created on first use and reused after that; show skips it if already showing, and errors in
	 * both methods are ignored.
	 */
	private Dialog progressDialog;
	
	@Override
	public void showProgress() {
		try {
			if (progressDialog == null) {
				progressDialog = DialogUtils.getProgressDialog(this);
			}
			if (!progressDialog.isShowing())
				progressDialog.show();
		} catch (Exception e) {

		}
	}
	
	@Override
	public void hideProgress() {		
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception e) {

		}
	}
	/**
	 * Hides the keyboard, then runs the task with the search text, -1 and the mode; results come
	 * back through onClosedOrderFound.
	 */
	public void search(View v){
		KeyboardUtils.hideSoftInput(this);

		new RecallClosedOrderTask(tvSearch.getText().toString(), -1, isClosed).execute();
	}
	@Override
	public void onStart() {
		super.onStart();
		// Paired with unregister in onStop, so events posted while the activity is stopped do not
		// reach this instance.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
}
