/*
 * Runs the payment step when a tender (media) button is pressed. After the order-update, hold and
 * security checks, _execute picks a path from the Media record: hand-offs to account, points,
 * balance or room-post managers, zero-bill debit, service or card tenders, fixed vouchers, or cash
 * through a number pad. addCash turns any over-tender into a tip, a discount, a change tender or a
 * trimmed tender. showClose first gets an order id (and call number) in the background. _showClose
 * then prints or kicks the drawer, and showChange routes to the card or crypto manager, saves a
 * voucher-paid order, or shows the change dialog. Dismissing that dialog saves the order. The
 * media field is set in _execute and read later by the pad callback and showChange.
 */
package me.torvilix.epos.function.funcs;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.litesuits.common.utils.VibrateUtil;
import com.philliphsu.numberpadtimepicker.NumberPadTimePickerDialog;
import com.tapadoo.alerter.Alerter;

import java.util.Date;

import me.torvilix.epos.AccountManager;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.KickDrawer;
import me.torvilix.epos.PiDisplayManager;
import me.torvilix.epos.R;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.SplitInputUtils;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.area.AreaManager;
import me.torvilix.epos.connect.como.ComoManager;
import me.torvilix.epos.connect.crypto.CryptoManager;
import me.torvilix.epos.connect.fortress.FortressManagerSelector;
import me.torvilix.epos.connect.guestline.GuestLineManager;
import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Discount;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderTax;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.db.SaveOrderTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.hardware.CreditcardManager;
import me.torvilix.epos.hardware.DrawerCloseEvent;
import me.torvilix.epos.hardware.DrawerManager;
import me.torvilix.epos.hardware.igtpv.CreditCardService4TPV;
import me.torvilix.epos.hardware.newcastles.NCSUtils;
import me.torvilix.epos.hardware.printing.NCSTicket;
import me.torvilix.epos.hardware.printing.PrintMode;
import me.torvilix.epos.hardware.printing.ToPrint;
import me.torvilix.epos.security.SecListener;
import me.torvilix.epos.service.db.DBService;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.service.db.IDType;
import me.torvilix.epos.service.db.SPIDUtils;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.ui.SecManager;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.ChangeDialog;
import me.torvilix.epos.ui.activity.PaymentFinishOrderUIUpdateEvent;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.utils.BitUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaTypeFunction extends AbstractBaseFunction {

	/**
	 * Set by buildChangeDialog and nulled by its dismiss listener, so a non-null value means this
	 * instance has a change dialog that has not been dismissed yet.
	 */
	private ChangeDialog changeDialog;
	/**
	 * Built fresh by buildPayDialog; its callback dismisses it and nulls this field after reading
	 * the entered amount.
	 */
	private NumberPadTimePickerDialog payDialog;
	private NumberPadTimePickerDialog valueDialog;
	/**
	 * Tender of the last pressed button, set in execute and again in _execute; the pad callback
	 * and showChange read it later, so a new press before they run replaces it.
	 */
	private Media media;

	/**
	 * Static, shared by all instances; stays false unless register runs outside HK mode, where the
	 * QUICKCASHAUTOCLOSE setting (default true) is read and later passed to the pad dialog.
	 */
	private static boolean QUICK_CASH_AUTO_CLOSE = false;
	/**
	 * Read from the NETHOLD setting, default false; when true, execute refuses payment while the
	 * order has new items.
	 */
	private static boolean HOLD_SEND_BEFORE_PAYMENT = false;

	@Override
	public void register(FunctionManager fm) {
		// The "T5" registration and the event-bus subscription happen only outside HK mode, so in
		// HK mode onMessageEvent never receives DrawerCloseEvent.
		if (!ePOSApplication.isHK()) {
			QUICK_CASH_AUTO_CLOSE = SettingUtils.getInstance().getSetting(
					"QUICKCASHAUTOCLOSE", true);
			fm.registerFunction("T5", this);
			EventBus.getDefault().register(this);
		}
		// Read on every register call, whatever the mode.
		HOLD_SEND_BEFORE_PAYMENT = SettingUtils.getInstance().getSetting("NETHOLD",
				false);
	}

	@Override
	public void execute(final Button bInfo, final View button) {
		// Payment is abandoned when AreaManager reports that the current order cannot be updated.
		if (!AreaManager.getInstance().checkUpdateOrder())
			return;
		Order order = ePOSApplication.getCurrentOrder();

		if (HOLD_SEND_BEFORE_PAYMENT &&order.hasNewItems()) {
			UIManager.alertUI("Hold check before payment!", 5000);
			return;
		}

		// itemLink holds the media record ID. _execute runs only if the security check calls ok(),
		// so it may run later or not at all.
		this.media = DataSource.getMedia(new Long(bInfo.itemLink));
		SecManager.getInstance().checkSecuirtyLevel(this.media.SecurityLevel,
				new SecListener() {

					@Override
					public void ok() {
						_execute(bInfo, button);
					}
				});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(DrawerCloseEvent msg) {
		// The dialog is dismissed only while it is showing and not already closing, and only when
		// the event's order ID equals the current order's ts; a null ID on either side skips it.
		if (changeDialog != null
				&& changeDialog.isShowing() &&
				!changeDialog.isClosing.get() &&
				msg.getOrderID() != null && ePOSApplication.getCurrentOrder().ts!=null &&
				msg.getOrderID().longValue()==ePOSApplication.getCurrentOrder().ts.longValue() &&
				changeDialog != null && changeDialog.isShowing() &&
				!changeDialog.isClosing.get()) {
			// The closing flag is set before dismiss so a repeated event cannot dismiss twice; the
			// dismiss listener from buildChangeDialog then saves the order.
			changeDialog.isClosing.set(true);
			changeDialog.dismiss();
		}

	}

	public void _execute(Button bInfo, final View button) {
		Order order = ePOSApplication.getCurrentOrder();

		// Media is looked up again because _execute can run after a delayed security check and
		// also directly by callers.
		media = DataSource.getMedia(new Long(bInfo.itemLink));

		// The checks below run in order and each one returns, so media matching an earlier case
		// never reaches the debit, card or cash logic.
		if (media.recordID == 700) {
			ComoManager.getInstance().checkPoints();
			return;
		}

		if (media.Name.startsWith("Fortress Payment")) {
			FortressManagerSelector.txBalance();
			return;
		}
		if (media.ChargeAcct != null && media.ChargeAcct.booleanValue() == true) {
			AccountManager.getInstance().showSearch(media);
			return;
		}

		if (media.ServiceType == 4){
			GuestLineManager.getInstance().setMedia(media);
			GuestLineManager.getInstance().postToRoom();
			return;
		}
		// Debit media only close orders whose total is exactly 0: a zero tender is added, the
		// customer display updated, the order closed, and showClose(true) prints and finishes.
		if (media.Debit != null && media.Debit.booleanValue() == true) {
			if (order.getTotal() == 0) {
				OrderTender ot = new OrderTender();
				ot.payID = media.recordID;
				ot.reportGroup = media.TotalsMediaID;

				ot.name = media.Name;
				ot.orderTime = new Date();
				ot.total = 0.0;
				ot.value = 0.0;
				ot.termID = ePOSApplication.termID;
				order.orderTenders.add(ot);
				PiDisplayManager.getInstance().addJob(order);
				order.closeOrder(ePOSApplication.employee);
				showClose(true);
			} else {
				UIManager.alertUI("Only For Zero Bills", 5000);
			}
			return;
		}

		if (order.isEmpty()) {
			Alerter.create(ePOSApplication.currentActivity)
					.setTitle("Check Is Empty!!!!")
					.setBackgroundColorRes(R.color.material_red_600)
					.setIcon(R.drawable.ic_error_white_24dp).show();
			VibrateUtil.vibrate(400);
			return;
		}

		// The tender is stored globally so card code and _showClose, which tests functionID, can
		// read its service type.
		ePOSApplication.functionID = media.ServiceType;
		ePOSApplication.creditCardType = media.ServiceType;
		ePOSApplication.creditCard = media;

		// Media 10 needs an account number in ePOSApplication.sn; while sn is empty, the prompt is
		// shown and this call ends, so payment goes on only on a later press once sn is filled.
		if (media.recordID == 10) {
			if (ePOSApplication.sn.length() == 0) {
				ePOSApplication.snButton = (android.widget.Button) button;
				showInputSNDialog();
				return;
			}
		}

		order = ePOSApplication.getCurrentOrder();


		// An order with a zero total and no items, with table name, table ID and tab name all set
		// and orderType 1, is refused like an empty check.
		if (order.getTotal() == 0.0
				&&
				order.orderitems.size() == 0
				&&
				(order.tableName != null && order.tableID != null && order.tabName != null)
				&&
				order.orderType == 1) {
			Alerter.create(ePOSApplication.currentActivity).setTitle("Check Is Empty !").setBackgroundColorRes(R.color.material_red_600)
					.setIcon(R.drawable.ic_error_white_24dp).show();
			VibrateUtil.vibrate(400);
			return;
		}

		// Marked as tendering before any tender is added; showCashDialog sets it again on the cash
		// path.
		order.is_tendering = true;

		boolean closeNow = true;
		// Media with a positive service type take their amount from the typed qty and always
		// finish with closeNow true.
		if (media.ServiceType > 0) {
			OrderTender ot = new OrderTender();

			ot.payID = media.recordID;
			ot.reportGroup = media.TotalsMediaID;
			ot.name = media.Name;
			ot.orderTime = new Date();
			ot.termID = ePOSApplication.termID;

			double payAmount = 0;
			try {
				// qty holds typed digits. With a decimal currency, the last two digits are minor
				// units, so "1250" becomes 12.50; with zero decimals it is 1250. Empty or
				// non-numeric text leaves payAmount at 0.
				if (ePOSApplication.currency.getDecimal() == 0) {
					payAmount = Double.parseDouble(ePOSApplication.qty);
				} else {
					payAmount = Double
							.parseDouble(ePOSApplication.qty) / 100;
				}
			} catch (Exception e) {
				;
			}

			// Zero or more than owed falls back to the whole balance, or the split remainder under
			// split pay: with balance 30 and 40 typed, the tender is 30.
			if (payAmount == 0 || payAmount > order.getBalance()) {
				if (order.getStatusBit(Order.STATUS_SPLIT_PAY)) {
					payAmount = SplitInputUtils.getRemainBalance();
				} else {
					payAmount = order.getBalance();
				}
			}

			ot.total = payAmount;
			// Rates at or below the tiny threshold count as unset, which leaves ot.value
			// untouched.
			if (media.ExchangeRate != null && media.ExchangeRate > 0.0000000001) {
				ot.value = BeeScale.getValue(media.ExchangeRate * ot.total);
			}

			// These card vendors add the tender themselves once the card payment completes
			if(!("GLOBAL".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)
					|| "IGIP".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)
					|| "NCS".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)
					|| "EVOLANE".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)
					|| "EVOPAX".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)
					|| "EVODE".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)
					|| "GPPAXMP".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)
					|| "ALIPAYPLUS".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)
					|| "TPV".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)
					|| "CRYPTO".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)
					|| "KPAY".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)
					|| "ADYEN".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)
					|| "COMERCIA".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)))
				order.orderTenders.add(ot);
		} else {
			// Voucher media pay their denomination, capped at the balance: a denomination of 20
			// against a balance of 15 gives a tender of 15. The order closes only if that leaves a
			// zero balance.
			if (media.PrintSecondVoucher != null
					&& media.PrintSecondVoucher == true) {
				OrderTender ot = new OrderTender();

				ot.payID = media.recordID;
				ot.reportGroup = media.TotalsMediaID;
				ot.name = media.Name;
				ot.orderTime = new Date();

				if (order.getBalance() >= media.Denomination) {
					ot.total = BeeScale.getValue(media.Denomination
							.doubleValue());
				} else {
					ot.total = BeeScale.getValue(order.getBalance());
				}
				ot.termID = ePOSApplication.termID;

				order.orderTenders.add(ot);

				PiDisplayManager.getInstance().addJob(order);
				closeNow = order.isZeroBalance();
			} else {
				// Cash with nothing typed, and change allowed, opens the number pad; its callback
				// runs addCash and showClose later, so this call ends here.
				if (ePOSApplication.qty.length() == 0
						&& (media.GiveChange == null || media.GiveChange == true)) {
					showCashDialog(order);
					return;
				}
				closeNow = addCash(order, media);
			}
		}
		showClose(closeNow);
	}

	// Sums items, tickets, taxes and financials of the order

	public double calcBalance(Order order) {
		double tt = 0.0;
		for (int i = 0; i < order.orderitems.size(); i++) {
			Orderitem o = order.orderitems.get(i);
			// The line total is refreshed first. Each item then adds price times qty plus
			// discAmount, so a discount lowers the sum only when discAmount is negative.
			o.updateLineTotal();
			tt = tt + o.price * o.qty + o.discAmount;
		}
		for (int i = 0; i < order.ordertickets.size(); i++) {
			tt = tt + order.ordertickets.get(i).linetotal;
		}
		for (int i = 0; i < order.ordertaxs.size(); i++) {
			OrderTax ot = order.ordertaxs.get(i);
			// Each tax total is recalculated and written back, so this method changes the order's
			// taxes as well as summing them.
			ot.total = ot.getCalcTotal();
			tt = tt + ot.total;
		}
		if (order.orderFinancials != null) {
			for (int i = 0; i < order.orderFinancials.size(); i++) {
				OrderFinancial of = order.orderFinancials.get(i);
				// Financial lines with no employee are stamped with the logged-in one. A failure
				// here is only printed, and the line is still summed.
				if (of.employee_id == null) {
					try {
						of.employee_id = ePOSApplication.employee.recordID;
						of.employee_name = ePOSApplication.employee.FirstName
								+ " " + ePOSApplication.employee.LastName;
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
				tt = tt + of.calcTotal(order);
			}
		}

		return tt;
	}

	public void showClose(final boolean show) {
		final Order order = ePOSApplication.getCurrentOrder();
		Log.e("W-BO", "id before got is " + order.id);
		// Without an id, one is fetched off the UI thread: server terminals ask DBService for a
		// new order ID, others send the order as ORDER_ONLY_UPDATE and take the returned Long. If
		// that fails, id stays null, but _showClose still runs.
		if (order.id == null) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... arg0) {
					if (ePOSApplication.IS_SERVER) {
						try {
							order.id = (Long) DBService.getInstance().execute(
									DBServiceType.NEW_ORDER_ID, null);

						} catch (Exception e) {
							Log.e("W-BO", "id error " + e.getMessage());
						}
						Log.e("W-BO", "id got is " + order.id);
					} else {
						try {
							order.id = WSClient.getInstance().execClient(
									"ORDER_ONLY_UPDATE", order, Long.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// With call numbers enabled, an order without one gets termID followed by the
					// next CALLNO counter passed through rightAdjust with width 3 and pad "0".
					if (ePOSApplication.PRINT_CALL_NO){
						if (order.callNo==null || order.callNo.length()==0) {
							
							long tNo = SPIDUtils.getInstance().nextIDForTag(IDType.CALLNO);
							order.callNo = ePOSApplication.termID + StringUtil.rightAdjust(""+tNo, 3, "0");
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// onPostExecute runs on the UI thread, so the printing and dialogs in
					// _showClose start there.
					_showClose(show);
				}

			}.execute();
		} else {
			_showClose(show);
		}

	}

	public void _showClose(boolean show) {
		final Order order = ePOSApplication.getCurrentOrder();

		// With show false, the tender did not finish the order, so only a UI refresh event is
		// posted.
		if (show) {
			// A receipt prints only when receipts are on, functionID (the media service type) is
			// neither 1 nor 2, and no fiscal mode is active. Otherwise the drawer is kicked only
			// for functionID 0.
			if (ePOSApplication.recieptOn &&ePOSApplication.functionID != 2
					&& ePOSApplication.functionID != 1
					&& !ePOSApplication.hasFiscal
					&& !ePOSApplication.isFiskaly
					&& !ePOSApplication.isFiskalTrust) {

				if(NCSUtils.isTPVPrinter()){
					// The TPV card service is initialised here if no card service is current,
					// since printOrder goes through it.
					if(CreditcardManager.getCM().currentCS==null){
						CreditCardService4TPV.getInstance().init(null);
					}
					CreditCardService4TPV.getInstance().printOrder(order);
				}else if(NCSUtils.isNCSPrinter()){
					long toprint = 0L;
					toprint = BitUtils.setBit(toprint, NCSTicket.MODE_INVOICE);
					// An NCS invoice is queued only when the subtotal is non-zero.
					if(order.calcSubTotal()!=0) {
						HardwareManager.getHM(ePOSApplication.context)
								.addJob(NCSTicket.getToPrint(order, toprint, -1));
					}
				}else {
					HardwareManager.getHM(ePOSApplication.context).addJob(
							ToPrint.getToPrint(order, PrintMode.PRINT_INVOICE));
				}

			} else {
				if (ePOSApplication.functionID == 0) {
					HardwareManager.getHM(ePOSApplication.context).addJob(
							new KickDrawer());
				}
			}

			// Uses the media field, that is, the tender that was just taken.
			showChange(media);

		} else {
			EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
		}
	}

	public void showCashDialog(Order order) {
		try {
			order.is_tendering = true;
			buildPayDialog();

			if (payDialog != null) {
				double remain = order.getBalance();
				// The dialog receives the full balance plus the amount still to pay, which under
				// split pay comes from SplitInputUtils.
				if (order.getStatusBit(Order.STATUS_SPLIT_PAY)) {
					remain = SplitInputUtils.getRemainBalance();
				}
				payDialog.setTotal(order.getBalance(), remain);
				payDialog.setCancelable(false);
				payDialog.setCanceledOnTouchOutside(false);
				payDialog.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void buildPayDialog() {
		// These static dialog fields are set before each build so the pad shows the current
		// currency symbol, quick-cash amounts, format and decimals.
		NumberPadTimePickerDialog.currencySymbol = ePOSApplication.currency.getSymbol();
		NumberPadTimePickerDialog.quickCashs = ePOSApplication.currency.getQuickCash();
		NumberPadTimePickerDialog.DF = ePOSApplication.currency.getDF();
		NumberPadTimePickerDialog.decimal = ePOSApplication.currency.getDecimal();

		payDialog = new NumberPadTimePickerDialog(
				ePOSApplication.currentActivity,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
										  int minute) {
						// The chosen amount arrives as the view's tag rather than as hour and
						// minute; it is stored as typed digits in qty for addCash to parse.
						ePOSApplication.qty = view.getTag().toString();
						Log.e("SPLIT", "setting qty " + ePOSApplication.qty);
						payDialog.dismiss();
						payDialog = null;

						Order order = ePOSApplication.getCurrentOrder();

						boolean done = addCash(order, media);
						showClose(done);
					}
				}, false, ePOSApplication.currency.getSymbol(),
				QUICK_CASH_AUTO_CLOSE);
		payDialog.setCancelable(false);
		payDialog.setCanceledOnTouchOutside(false);
	}

	public void showChange(final Media media) {
		final Order order = ePOSApplication.getCurrentOrder();
		// Service types 1 and 2 make sure the order has an id and a call number in the background.
		// Then a training session closes with one full-total tender marked TRAINING and saves;
		// otherwise the order goes to CreditcardManager.postSales with 1.0. With no stored card
		// media nothing runs, but the method still returns.
		if (media != null && (media.ServiceType == 2 || media.ServiceType == 1)) {
			if (ePOSApplication.creditCard != null) {
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... arg0) {

						Order order = ePOSApplication.getCurrentOrder();
						if (order.id == null) {
							if (ePOSApplication.IS_SERVER) {
								try {
									order.id = (Long) DBService.getInstance()
											.execute(DBServiceType.NEW_ORDER_ID,
													null);

								} catch (Exception e) {
									e.printStackTrace();

								}
							} else {
								try {
									order.id = WSClient.getInstance()
											.execClient("ORDER_ONLY_UPDATE",
													order, Long.class);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						if (ePOSApplication.PRINT_CALL_NO){
							if (order.callNo==null || order.callNo.length()==0) {
								
								long tNo = SPIDUtils.getInstance().nextIDForTag(IDType.CALLNO);
								order.callNo = ePOSApplication.termID + StringUtil.rightAdjust(""+tNo, 3, "0");
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						if (ePOSApplication.isTraining()) {
							OrderTender ot = new OrderTender();
							ot.payID=media.recordID;
							ot.name = media.Name;
							ot.orderTime = new Date();
							ot.sn ="TRAINING";
							ot.termID=ePOSApplication.termID;
							ot.reportGroup = media.TotalsMediaID;
							ot.total = order.getTotal();
							order.orderTenders.add(ot);
							order.closeOrder(ePOSApplication.employee);
							closeAndSave();
						} else {
							CreditcardManager.getCM().postSales(media, 1.0,
									ePOSApplication.currentActivity);
						}
					}
				}.execute();
			}
			return;
		}
		// Service type 7 is handed to CryptoManager, which does its own paying or refunding.
		if(media != null && media.ServiceType == 7) {
			CryptoManager.getInstance().payOrRefund(media);
			return;
		}
		
		// Vouchers save the order only once the balance is zero; otherwise the screen refreshes
		// for further payment. Every other tender shows the change dialog and queues a drawer job
		// keyed by the order id.
		if (media.Denomination != null && media.PrintSecondVoucher != null
				&& media.PrintSecondVoucher) {
			if (order.isZeroBalance()) {
				closeAndSave();
			} else {
				EventBus.getDefault().post(
						new PaymentFinishOrderUIUpdateEvent());
			}
		} else {
			showChangeDialog(order);
			DrawerManager.getInstance().addJob(ePOSApplication.getCurrentOrder().id);
		}
	}

	public void showChangeDialog(Order order) {
		try {
			buildChangeDialog();
			if (ePOSApplication.IS_HAND_HELD) {
				// Sizes set here replace the defaults from buildChangeDialog: 90% by 90% on
				// handhelds, half width and 95% height otherwise.
				changeDialog.widthScale(0.9f).heightScale(0.9f);
			} else {
				changeDialog.widthScale(0.5f).heightScale(0.95f);
			}
			// The flag is reset so a later DrawerCloseEvent for this order can dismiss the dialog.
			changeDialog.isClosing.set(false);
			// Shows total, total minus change, and the absolute change. If getChange returns -2.50
			// on a 17.50 total, the lines read 17.50, 20.00 and 2.50.
			changeDialog.update(
					ePOSApplication.currency.getSymbol() + " "
							+ ePOSApplication.currency.getDF().format(
									order.getTotal()),
					ePOSApplication.currency.getSymbol()
							+ " "
							+ ePOSApplication.currency.getDF().format(
									order.getTotal() - order.getChange()),
					ePOSApplication.currency.getSymbol()
							+ " "
							+ ePOSApplication.currency.getDF().format(
									Math.abs(order.getChange())));
			changeDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showInputSNDialog() {
		// The cast requires the current activity to be a ScreenShowActivity.
		final ScreenShowActivity activity = (ScreenShowActivity) ePOSApplication.currentActivity;

		final EditText input = new EditText(activity);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setTextSize(30f);

		ViewGroup contentView = new FrameLayout(activity);
		ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		((FrameLayout.LayoutParams) lp).leftMargin = 50;
		((FrameLayout.LayoutParams) lp).rightMargin = 200;
		input.setLayoutParams(lp);
		contentView.addView(input);

		ViewGroup titleView = new FrameLayout(activity);
		ViewGroup.LayoutParams tlp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		((FrameLayout.LayoutParams) tlp).topMargin = 50;
		((FrameLayout.LayoutParams) tlp).leftMargin = 50;

		TextView t = new TextView(activity);
		t.setTextSize(30);
		t.setText("Scan Or Input F1 Account Number ");
		t.setLayoutParams(tlp);
		titleView.addView(t);

		final AlertDialog dialog = new AlertDialog.Builder(activity).setCustomTitle(titleView).setView(contentView)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Only OK stores the number; Cancel leaves sn empty, so the next press
							// on media 10 prompts again.
							ePOSApplication.sn = input.getText().toString();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton("Cancel", null).create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(30);
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(30);
			}
		});
		dialog.show();

	}

	private boolean addCash(Order order, Media media) {
		boolean done = false;

		OrderTender ot = new OrderTender();
		ot.payID = media.recordID;
		ot.name = media.Name;
		// For media 10 the account number moves onto the tender and the global is cleared so it is
		// not reused on the next tender.
		if (ot.payID == 10) {
			ot.sn = ePOSApplication.sn;
			ePOSApplication.sn = "";
		}
		ot.reportGroup = media.TotalsMediaID;
		// Denomination is unboxed here, so it must be set on every media that reaches addCash.
		ot.total = BeeScale.getValue(media.Denomination.doubleValue());
		Log.e("SPLIT", "denomination " + ot.total + " qty " + ePOSApplication.qty);

		// A denomination under 0.1 means an open amount. qty is parsed as in _execute ("2000" is
		// 20.00 at two decimals), and a negative order total forces 0. A positive amount is used
		// and clears qty; otherwise the whole balance is tendered.
		if (ot.total < 0.1) {
			double payAmount = 0;
			try {
				if (ePOSApplication.currency.getDecimal() == 0) {
					payAmount = Double.parseDouble(ePOSApplication.qty);
				} else {
					payAmount = Double
							.parseDouble(ePOSApplication.qty) / 100;
				}
				if (order.getTotal() < 0)
					payAmount = 0;
			} catch (Exception e) {
			}
			Log.e("SPLIT", "addttl" + payAmount);

			if (payAmount > 0) {
				ot.total = payAmount;
				ePOSApplication.qty = "";
			} else
				ot.total = order.getBalance();

		}

		order.orderTenders.add(ot);

		// Over-tender surplus, for example 20.00 tendered on 17.50 is 2.50. It becomes a card tip
		// if the media verifies signatures and a tip record exists, otherwise a discount when
		// DiscountLink is set, otherwise a change tender of -2.50, or, without change, the tender
		// is trimmed to 17.50 + 20.00 - 20.00 = 17.50.
		double paidRemain = order.getTdrTotal() - order.getTotal();
		if (paidRemain > 0.001) {
			Discount discountData = null;
			if (media.DiscountLink > 0) {
				discountData = DataSource.getDiscount(new Long(
						media.DiscountLink));
			}

			if (media.VerifySignature != null && media.VerifySignature.booleanValue()
					&& ePOSApplication.CARD_TIPS != null) {
				OrderFinancial of = new OrderFinancial();
				of.name = ePOSApplication.CARD_TIPS.Name;
				of.isTender = false;
				of.isPercent = Boolean.FALSE;
				of.payID = ePOSApplication.CARD_TIPS.recordID;
				of.total = BeeScale.getValue(order.getTdrTotal()
						- order.getTotal());
				of.order = order;
				order.orderFinancials.add(of);

			} else {
				if (discountData != null) {
					OrderFinancial of = new OrderFinancial();
					of.name = discountData.Name;
					of.isTender = false;
					of.isPercent = Boolean.FALSE;
					of.payID = discountData.recordID;
					of.total = BeeScale.getValue(order.getTdrTotal()
							- order.getTotal());
					of.order = order;
					order.orderFinancials.add(of);
				} else {
					if (media.GiveChange == null || media.GiveChange == true) {
						OrderTender ot2 = new OrderTender();
						ot2.payID = media.recordID;
						ot2.name = "Change";
						ot2.reportGroup = media.TotalsMediaID;
						ot2.total = BeeScale.getValue(order.getTotal()
								- order.getTdrTotal());
						order.orderTenders.add(ot2);
					} else {
						// No change given: reduce the tender to what is owed
						ot.total = BeeScale.getValue(order.getTotal()
								+ ot.total - order.getTdrTotal());
					}
				}
			}

		}

		// The customer display is refreshed after every cash tender, whether or not it finishes
		// the order.
		PiDisplayManager.getInstance().addJob(order);

		// The order counts as paid once the balance is within 0.001. The caller passes this result
		// to showClose, and the typed qty is reset either way.
		if (order.getBalance() <= 0.001) {
			done = true;
		}

		ePOSApplication.resetQty(ePOSApplication.currentActivity);
		return done;

	}

	public void buildChangeDialog() {

		// Defaults to a third of the width and 90% of the height; showChangeDialog resizes it
		// before showing.
		changeDialog = new ChangeDialog(ePOSApplication.currentActivity)
				.dimEnabled(true).widthScale(0.33f).heightScale(0.9f);

		changeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				// Every dismissal, whether by the drawer event or otherwise, clears the field and
				// saves the order.
				changeDialog = null;
				closeAndSave();

			}
		});
		changeDialog.setCancelable(false);
		changeDialog.setCanceledOnTouchOutside(false);
	}

	public void closeAndSave() {
		try {
			// The current order and employee are saved through SaveOrderTask with true; a failure
			// to start it is only logged.
			new SaveOrderTask(ePOSApplication.getCurrentOrder(),
					ePOSApplication.employee, true).execute();
		} catch (Exception e) {
			Log.e("W-BO", "close and save error " + e.getMessage());
		}
	}

	public void buildValueDialog() {
	}

}
