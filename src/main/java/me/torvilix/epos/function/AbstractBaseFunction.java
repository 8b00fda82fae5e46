package me.torvilix.epos.function;

import android.view.View;

import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.Employee;

/**
 * Base of the function classes: keeps the employee who approved the current run (set by the
 * security check before execute, cleared before it).
 */
public abstract class AbstractBaseFunction implements BaseFunction {

	private Employee authorized;

	public AbstractBaseFunction() {
	}

	public abstract void register(FunctionManager fm);

	public abstract void execute(Button b, View v);

	public Employee getAuthorized() {
		return authorized;
	}

	public void setAuthorized(Employee e) {
		authorized = e;
	}

	public void resetAuthorized() {
		authorized = null;
	}
}
