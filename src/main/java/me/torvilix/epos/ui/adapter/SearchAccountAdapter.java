/*
 * Lists charge accounts found by a raw query on the account table and lets the user pick one as
 * the current account. updateData runs the SQL built by getSQL and keeps only the record ids in
 * datas. getView loads each Account by id, and its Discount by the account's State value, with a
 * labelled layout on handheld devices. Tapping the number or name reads the Account from the view
 * tag: a disabled account raises an alert, and any other goes through an optional reference dialog
 * (when the TRACKACCOUNTNOTE setting is on) and then a confirm dialog. Its OK finishes the
 * activity and hands the account to AccountManager.
 */
package me.torvilix.epos.ui.adapter;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.AccountManager;
import me.torvilix.epos.R;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.data.Account;
import me.torvilix.epos.data.Discount;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.BaseActivity;

public class SearchAccountAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Record ids of the matched accounts, in query order; each row's Account is loaded again from
	 * the database in getView.
	 */
	private final List<Long> datas;
	/**
	 * Read once in the constructor, so a later change to the TRACKACCOUNTNOTE setting only applies
	 * to a newly built adapter.
	 */
	private boolean NEED_NOTE;
	private final BaseActivity mContext;

	public SearchAccountAdapter(BaseActivity activity) {
		datas = new ArrayList();
		this.mContext = activity;
		NEED_NOTE = SettingUtils.getInstance().getSetting("TRACKACCOUNTNOTE", false);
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
		// A new row is inflated on every call; the recycled view passed in is not reused.
		view = LayoutInflater.from(mContext).inflate(R.layout.chargeaccount, viewGroup, false);
		Account account = null;
		try {
			Long l = datas.get(i);
			Dao<Account, Long> dao = DAO.getInstance().getDao(Account.class);
			// If any step in this block throws, the exception is logged below and the freshly
			// inflated row is still returned, with whatever fields were set before the failure.
			account = dao.queryForId(l);
			TextView tvNo = (TextView) view.findViewById(R.id.no);
			TextView tvName = (TextView) view.findViewById(R.id.name);
			TextView tvPhone=(TextView) view.findViewById(R.id.phone);
			TextView tvEmail=(TextView) view.findViewById(R.id.email);
			TextView tvState=(TextView) view.findViewById(R.id.state);
			TextView tvStatus=(TextView) view.findViewById(R.id.status);
			if(!ePOSApplication.IS_HAND_HELD){
				tvNo.setText(account.AccountNumber);
				tvName.setText(account.Name);
				tvPhone.setText(account.PhoneNumber);
				tvEmail.setText(account.Email);
				try {
					Dao<Discount, Long> daoDiscount = DAO.getInstance().getDao(Discount.class);
					// Adding 0L widens State to a long so it fits the Long id type of the Discount
					// DAO.
					Discount discount=daoDiscount.queryForId(account.State+0L);
					if(discount!=null)
						tvState.setText(discount.Name);
					else
						tvState.setText("");
				} catch (Exception e) {
					// A failed discount lookup only leaves the state text unset; the other fields
					// are already filled.
					Log.e("CHG","error "+e.getMessage());
				}
				
				tvStatus.setText(account.Disabled?"Disabled":"");
			}else{
				// Handheld rows label each value inline, and getText turns a null phone, email or
				// discount name into an empty string.
				tvNo.setText("Account : "+account.AccountNumber);
				tvName.setText("Name    : "+account.Name);
				tvPhone.setText("Phone   : "+getText(account.PhoneNumber));
				tvEmail.setText("Email    : "+getText(account.Email));
				Discount discount=null;
				try{				
					Dao<Discount, Long> daoDiscount = DAO.getInstance().getDao(Discount.class);
					discount=daoDiscount.queryForId(account.State+0L);
					if(discount!=null)
						tvState.setText("Discount: "+getText(discount.Name));
					else
						tvState.setText("Discount: ");
				}catch(Exception e){
					Log.e("CHG","error "+e.getMessage());
				}
				
				tvStatus.setText("Status  : "+(account.Disabled?"Disabled":""));
			}
			// Only the name and number views take taps, and both carry the Account in their tag
			// for onClick.
			tvName.setOnClickListener(this);
			tvName.setTag(account);
			tvNo.setOnClickListener(this);
			tvNo.setTag(account);
		} catch (Exception e) {
			Log.e("CHG", "charge account error " + e.getMessage());
		}

		return view;
	}

	private String getSQL(String keyword) {
		String sql;
		// Quotes are doubled so the keyword stays inside its SQL string literal
		keyword = keyword.replace("'", "''");

		// Example: keyword "ab" with ALLOW_SEARCH gives a substring match on number, name, phone
		// and email; without ALLOW_SEARCH it must equal an account number exactly.
		if (keyword.length() > 0) {
			if(AccountManager.ALLOW_SEARCH){
				sql = "select recordid  from account  where " +
						"( accountnumber like '%"+keyword+"%' OR " +
						" name like '%"+keyword+"%' OR " +
						" phonenumber like '%"+keyword+"%' OR " +
						" email like '%"+keyword+"%')";
			}else{
			sql = "select recordid  from account  where " +
					" accountnumber = '"+keyword+"'";
			}
		}else{
			if(AccountManager.ALLOW_SEARCH){
				sql = "select recordid from account";
			}else{
				// An empty keyword without ALLOW_SEARCH matches only an account whose number is
				// the text '-1'.
				sql = "select recordid from account WHERE accountnumber = '-1'";
			}
		}
		Log.e("CHG","sql "+sql);

		return sql;
	}

	/**
	 * Reloads with an empty keyword, so with ALLOW_SEARCH every account is listed.
	 */
	public void reset() {
		datas.clear();
		updateData("");
		notifyDataSetChanged();
	}

	/**
	 * On a query failure, datas keeps the ids read before the error, and the list is still
	 * notified.
	 */
	public void updateData(String search) {
		datas.clear();
		GenericRawResults<Object[]> results = null;
		try {
			Dao<Account, Long> dao = DAO.getInstance().getDao(Account.class);
			results = dao.queryRaw(
					getSQL(search),
					new DataType[] { DataType.LONG });
			for (Object[] row : results) {
				// The single column is declared as DataType.LONG, so row[0] arrives as a Long.
				datas.add((Long) row[0]);
			}
		} catch (Exception e) {
			Log.e("CHG", "load error " + e.getMessage());
			e.printStackTrace();
		} finally {

			if (results != null) {
				try {
					// Close at the end
					results.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		notifyDataSetChanged();
	}

	private void showConfirmSetAccount(Account account) {
		// The dialog is built on ePOSApplication.currentActivity, not on mContext.
		NormalDialog dialog = new NormalDialog(ePOSApplication.currentActivity);
		// Example: Name "Ann" with Notes1 "T5" gives "\nSet account to Ann ?\nReference:T5"; a
		// null or empty Notes1 adds nothing.
		String msg = "\nSet account to " + account.Name + " ?\n";
		String notes = account.Notes1;
		if(notes!=null){
			if(!notes.isEmpty()){
				msg +="Reference:"+account.Notes1;
			}
		}
		// The two branches differ only in width: 0.90 of the screen on handhelds, 0.45 otherwise.
		if(ePOSApplication.IS_HAND_HELD ){
			dialog.isTitleShow(false).cornerRadius(5).content(msg)
					.contentTextSize(20)
					.contentGravity(Gravity.CENTER)
					.contentTextColor(Color.BLACK)
					.dividerColor(Color.parseColor("#222222"))
					.btnTextSize(30,30)
					.btnText("Cancel","OK").widthScale(0.90f).heightScale(0.80f).show();
		}else{
			dialog.isTitleShow(false).cornerRadius(5).content(msg)
					.contentTextSize(20)
					.contentGravity(Gravity.CENTER)
					.contentTextColor(Color.BLACK)
					.dividerColor(Color.parseColor("#222222"))
					.btnTextSize(30,30)
					.btnText("Cancel","OK").widthScale(0.45f).heightScale(0.80f).show();
		}
		// The first listener serves the left "Cancel" button and the second serves "OK", matching
		// the btnText order.
		dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();

                        setAccount(account);
                    }
                });
	}

	private void setAccount(Account account) {
		try{
			// The search activity is finished before the account is set; an exception from either
			// step is logged and not rethrown.
			mContext.finish();
			AccountManager.getInstance().setAccount(account);
		}catch(Exception e){
			Log.e("CHG","error "+e.getMessage());
			e.printStackTrace();
		}

	}

	public String getText(String str) {
		if (str == null) {
			return "";
		}
		return str;
	}

	@Override
	public void onClick(View view) {
		Account account = (Account) view.getTag();

		if(account.Disabled){
			UIManager.alert("Account is disabled!",5000);
		}else{
			// Notes1 is cleared on each pick, so the confirm message shows only a reference typed
			// during this pick.
			account.Notes1 = "";
			if(NEED_NOTE){
				showInputNoteDialog(account);
			}else{
				showConfirmSetAccount(account);
			}
		}
	}

	/**
	 * Shows a text-entry dialog whose title and input are both inset by 50. OK stores the typed
	 * text in Notes1 and goes on to the confirm dialog, and Cancel ends the pick.
	 */
	public void showInputNoteDialog(Account account){

		BaseActivity activity = ePOSApplication.currentActivity;

		final EditText taskEditText = new EditText(activity);
		taskEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		taskEditText.setTextSize(30);

		FrameLayout container = new FrameLayout(activity);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 50;
		taskEditText.setLayoutParams(lp);
		container.addView(taskEditText);

		FrameLayout container1 = new FrameLayout(activity);
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp1.topMargin = 50;
		lp1.leftMargin = 50;
		TextView myMessage = new TextView(activity);
		myMessage.setTextSize(30);
		myMessage.setText("Type Reference For Track Account");
		myMessage.setLayoutParams(lp1);
		container1.addView(myMessage);


		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setCustomTitle(container1)
				.setView(container)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						account.Notes1 = String.valueOf(taskEditText.getText());
						showConfirmSetAccount(account);
					}})
				.setNegativeButton("Cancel", null)
				.create();
		// The resize mode lets the window shrink when the soft keyboard opens, keeping the input
		// in view.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		//change size
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			// Button text sizes are set in onShow, after the dialog has built its buttons.
			@Override public void onShow(DialogInterface dialogInterface) {
				double textSize=30;
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize((float)textSize);
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize((float)textSize);
			}});
		dialog.show();
	}
}
