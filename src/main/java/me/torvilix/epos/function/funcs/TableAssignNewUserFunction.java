/*
 * Hands ownership of the current check to another employee. execute loads every Employee from the
 * DAO and lists them. Picking one sets the order's startByStaffID and startByStaffName, shows a
 * five-second notice and posts an OrderUIUpdateEvent to redraw the order.
 */
package me.torvilix.epos.function.funcs;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.OrderUIUpdateEvent;

import org.greenrobot.eventbus.EventBus;

public class TableAssignNewUserFunction extends AbstractBaseFunction {
	String barcode = "";
	@Override
	public void register(FunctionManager fm) {
		// register also publishes this instance through the static fmf field.
		TableAssignNewUserFunction.fmf = this;
		fm.registerFunction( new Integer(FunctionList.ASSIGN_TABLE_TO_OTHER_USER), this);
	}

	@Override
	public void execute(Button button, View view) {
		// Any failure to query employees is reported, and then no list is shown.
		try {
			final List<Employee> employees  = DAO.getInstance().getDao(Employee.class).queryForAll();
			// The order is captured when the list opens, so the pick applies to that order even if
			// the current order changes before the user chooses.
			final Order order = ePOSApplication.getCurrentOrder();
			UIManager.showItems("Choose user to switch", employees, new MaterialDialog.ListCallback() {
				@Override
				public void onSelection(MaterialDialog materialDialog, View v, int i, CharSequence charSequence) {
					materialDialog.dismiss();
					// i indexes the same employees list that was handed to showItems.
					Employee e = employees.get(i);
					order.startByStaffID = e.recordID;
					order.startByStaffName = e.FirstName + " "+ e.LastName;
					UIManager.alertUI("This check owned by "+order.startByStaffName+" now ", 5000, true);
					EventBus.getDefault().post(new OrderUIUpdateEvent());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			UIManager.alertUI("Unable to load users", 5000, true);
		}
	}

	public static TableAssignNewUserFunction fmf;
}
