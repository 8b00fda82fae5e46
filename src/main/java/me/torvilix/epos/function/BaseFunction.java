package me.torvilix.epos.function;

import android.view.View;

import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.Employee;

/**
 * A handler for one or more button codes. It registers its codes with the FunctionManager and is
 * run when such a button is pressed.
 */
public interface BaseFunction {

	void register(FunctionManager fm);

	void execute(Button b, View v);

	void setAuthorized(Employee e);

	void resetAuthorized();

	Employee getAuthorized();
}
