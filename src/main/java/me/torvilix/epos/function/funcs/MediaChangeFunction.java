package me.torvilix.epos.function.funcs;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.ui.UIManager;

/**
 * Change payment media (18022): one tender of an order is moved to another media, e.g. a check
 * paid by card that was rung up as cash. The tender keeps its amount; the change given on it
 * moves with it, or, to a media that gives no change, is taken off it.
 */
public class MediaChangeFunction extends AbstractBaseFunction {

	@Override
	public void register(FunctionManager fm) {
		fm.registerFunction(FunctionList.CHANGE_PAYMENT_MEDIA, this);
	}

	@Override
	public void execute(Button button, View view) {
		changePayment(ePOSApplication.getCurrentOrder());
	}

	/** Asks which tender and then which media it goes to. */
	public void changePayment(final Order order) {
		if (order == null || order.orderTenders.size() == 0) {
			UIManager.alert("No Payment To Change");
			return;
		}
		final List<OrderTender> payments = new ArrayList<>();
		List<String> tenders = new ArrayList<>();
		for (OrderTender ot : order.orderTenders) {
			if (ot.name.startsWith("Change")) // the change given on a payment (see Order.getChange), not a payment
				continue;
			payments.add(ot);
			tenders.add(ot.name + " " + ePOSApplication.currency.getDF().format(ot.total));
		}
		new MaterialDialog.Builder(ePOSApplication.currentActivity).title("Payment").items(tenders)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
						chooseMedia(order, payments.get(which));
					}
				}).show();
	}

	private void chooseMedia(final Order order, final OrderTender ot) {
		// The payment's change row follows it (MediaTypeFunction adds it right after the payment
		// that overpaid) and moves with it to the new media; a media without change takes it off
		// the payment instead, as MediaTypeFunction rings such a media (reports count no Change row).
		final List<OrderTender> moved = new ArrayList<>();
		moved.add(ot);
		int next = order.orderTenders.indexOf(ot) + 1;
		if (next < order.orderTenders.size() && order.orderTenders.get(next).name.startsWith("Change"))
			moved.add(order.orderTenders.get(next));
		final List<Media> medias = new ArrayList<>(DataSource.getAllMedias().values());
		List<String> names = new ArrayList<>();
		for (Media m : medias)
			names.add(m.Name);
		new MaterialDialog.Builder(ePOSApplication.currentActivity).title("Change To").items(names)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
						Media media = medias.get(which);
						ot.name = media.Name;
						if (moved.size() > 1 && Boolean.FALSE.equals(media.GiveChange)) { // one tender of what is owed
							OrderTender change = moved.remove(1);
							ot.total = BeeScale.getValue(ot.total + change.total);
							order.orderTenders.remove(change);
							try {
								if (change.id != null)
									DAO.getInstance().getDao(OrderTender.class).deleteById(change.id);
							} catch (Exception e) {
								UIManager.alert("Payment Not Changed");
							}
						}
						for (OrderTender t : moved) {
							t.payID = media.recordID;
							t.reportGroup = media.TotalsMediaID;
							try {
								if (t.id != null)
									DAO.getInstance().getDao(OrderTender.class).update(t);
							} catch (Exception e) {
								UIManager.alert("Payment Not Changed");
							}
						}
					}
				}).show();
	}
}
