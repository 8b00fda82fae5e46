/*
 * Handles the RECIEVE_MENU_FROM_MENU_SERVER button by asking SyncFromMenuServerManager to fetch a
 * new menu from the menu server, with no checks of its own.
 */
package me.torvilix.epos.function.funcs;

import android.view.View;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.SyncFromMenuServerManager;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;

public class RecieveMenuFromMenuServerFunction extends AbstractBaseFunction {

    @Override
    public void register(FunctionManager fm) {
        fm.registerFunction(FunctionList.RECIEVE_MENU_FROM_MENU_SERVER, this);
    }

    @Override
    public void execute(Button button, View view) {
        SyncFromMenuServerManager.getInstance().getNewMenuFromServer();

    }

}
