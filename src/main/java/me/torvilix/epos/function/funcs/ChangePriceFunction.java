/*
 * On a PLU button's long press, after the security check, loads the PLU named by the button's
 * itemLink. It asks for a new price only when the PLU is not open priced, the current order is
 * empty and ALLOW_QUICK_PRICE_CHANGE is on. The typed value goes onto ePOSApplication.plu right
 * away, with the old price kept in previousPrice1. A second dialog then either saves the PLU
 * through DAO or restores the old price. ePOSApplication.plu carries the PLU between execute and
 * both dialogs.
 */
package me.torvilix.epos.function.funcs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;

import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.security.SecListener;
import me.torvilix.epos.ui.SecManager;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.BaseActivity;
import me.torvilix.epos.utils.MoneyTextWatcher;

/**
 * Registered as "L3" (PLU long press). After security check 2036, lets the user set a new price1 for the
 * button's PLU and store it in the database.
 */
public class ChangePriceFunction extends AbstractBaseFunction {
	    
	    /**
	     * Holds the price from before the latest edit; it is set on each OK in the input dialog
	     * and read only by Cancel in the confirmation.
	     */
	    private Double previousPrice1;

	    @Override
	    public void register(FunctionManager fm) {
	        fm.registerFunction("L3", this); // a long press on a PLU button
	    }
	    
	    @Override
	    public void execute(Button bInfo, View v) {

				try {
					SecManager.getInstance().checkSecuirtyFunction(2036L,
							new SecListener() {

								@Override
								public void ok() {

									try {
										// itemLink is used as the PLU record id. If the lookup or
										// any check throws, the trace is printed and no dialog
										// appears.
										long id = new Long(bInfo.itemLink);
										PLU plu = DataSource.getItem(id);
										ePOSApplication.plu = plu;
										if(plu.openPrice) {
											// not allow
											UIManager.alert("PLU is Open Price Item!");
										} else {
											if(ePOSApplication.getCurrentOrder().orderitems.size()>0) {
												// not allow
												UIManager.alert("Not Allowed When Order Not Empty!");
											} else {
												// With ALLOW_QUICK_PRICE_CHANGE off, this path ends
												// silently, with no alert.
												if(ePOSApplication.ALLOW_QUICK_PRICE_CHANGE) {
													showInputPriceDialog(ePOSApplication.plu);
												}
											}
										}

									} catch (Exception e1) {
										e1.printStackTrace();
									}

								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}			

	    }

		private void showInputPriceDialog(final PLU plu) {
			BaseActivity act = ePOSApplication.currentActivity;
			ePOSApplication.plu = plu;
			final EditText taskEditText = new EditText(act);
			// The field accepts digits only; when currency.getDecimal() is above zero, a
			// MoneyTextWatcher is also attached.
			taskEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			taskEditText.setTextSize(30f);
			if (ePOSApplication.currency.getDecimal() > 0) {
				taskEditText.addTextChangedListener(new MoneyTextWatcher(taskEditText));
			}
			
			FrameLayout container = new FrameLayout(act);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 50;
			params.rightMargin = 200;
			taskEditText.setLayoutParams(params);
			container.addView(taskEditText);

			
			FrameLayout container1 = new FrameLayout(act);
			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params1.topMargin = 50;
			params1.leftMargin = 50;
			final TextView tt = new TextView(act);
			tt.setTextSize(30f);
			tt.setText("Input new price for "+plu.itemDesc);
			tt.setLayoutParams(params1);
			container1.addView(tt);

			
			// The title is the custom TextView container and the body is the padded EditText.
			// Cancel here just closes the dialog without touching the price.
			final AlertDialog builder = new AlertDialog.Builder(act)
					.setCustomTitle(container1)
					.setView(container)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							try {
								// price1 changes on the shared PLU before confirmation. Only OK in
								// the next dialog writes it to the database; Cancel there puts it back.
								previousPrice1 = ePOSApplication.plu.price1;
								ePOSApplication.plu.price1 = Double.parseDouble(taskEditText.getText()
										.toString());
							} catch (Exception e) {
								// If the text does not parse, price1 keeps its old value and
								// previousPrice1 equals it, so the confirmation still opens
								// showing the unchanged price.
								ePOSApplication.pioAmount = 0;
							}
							showConfirmPrice();
							
						}
					}).setNegativeButton("Cancel", null).create();

			Window window = builder.getWindow();
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// Button text sizes are set in onShow because AlertDialog creates its buttons only
			// when it is shown.
			builder.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					builder.getButton(DialogInterface.BUTTON_POSITIVE)
							.setTextSize(30F);
					builder.getButton(DialogInterface.BUTTON_NEGATIVE)
							.setTextSize(30F);
				}
			});
			builder.show();

		}
		
		private void showConfirmPrice() {
			final NormalDialog dialog = new NormalDialog(ePOSApplication.currentActivity);
			// Shows the pending price1 formatted with the currency's DecimalFormat. The dialog
			// takes 90% of the width on handhelds and 45% otherwise.
			dialog.isTitleShow(false).cornerRadius(5).content("\n" + ePOSApplication.plu.itemDesc+" price change to "+
							ePOSApplication.currency.getDF().format(ePOSApplication.plu.price1) + "\n")
							.contentTextSize(40f).contentGravity(Gravity.CENTER).contentTextColor(Color.BLACK)
							.dividerColor(Color.parseColor("#222222"))
							.btnTextSize(30f, 30f)
							.btnText("Cancel", "OK")
							.widthScale(ePOSApplication.IS_HAND_HELD ? 0.9f : 0.45f).heightScale(0.8F).show();
			// Listeners follow the btnText order. The first is Cancel, which puts price1 back; the
			// second is OK, which saves and then dismisses.
			dialog.setOnBtnClickL(
	                new OnBtnClickL() {
	                    @Override
	                    public void onBtnClick() {
	                        if (previousPrice1 != null)
	                            ePOSApplication.plu.price1 = previousPrice1;
	                        dialog.dismiss();
	                    }
	                },
	                new OnBtnClickL() {
	                    @Override
	                    public void onBtnClick() {
	                        try {
								// createOrUpdate writes the edited price1. On failure the trace is
								// printed, the dialog still closes and the in-memory price stays
								// changed.
								DAO.getInstance().getDao(PLU.class).createOrUpdate(ePOSApplication.plu);
							} catch (Exception e) {
								e.printStackTrace();
							}
	                        dialog.dismiss();
	                    }
	                });
		}

	/**
	 * No authorization state is kept by this function, so both overrides are left empty.
	 */
	@Override
    public void setAuthorized(Employee e) {
	 
    }
	 @Override
    public void resetAuthorized() {
	
    }
}
