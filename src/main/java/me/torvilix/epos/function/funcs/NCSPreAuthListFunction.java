/*
 * Opens the pre-authorization list, but only on the server till. There it starts SearchActivity
 * from the current activity in "preauth" mode. Any other till gets an alert instead.
 */
package me.torvilix.epos.function.funcs;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.SearchActivity;

public class NCSPreAuthListFunction extends AbstractBaseFunction{
    @Override
    public void register(FunctionManager functionManager) {
        functionManager.registerFunction(FunctionList.CASTLE_PREAUTH_SHOW_LIST,this);
    }
    @Override
    public void execute(Button data, View v) {
        if(ePOSApplication.IS_SERVER) {
            Context context = ePOSApplication.currentActivity;
            Intent intent = new Intent(context, SearchActivity.class);
            // The "type" extra tells SearchActivity which list to load.
            intent.putExtra("type","preauth");
            context.startActivity(intent);
        }else{
            UIManager.alert("Preauth list only show on server till");
        }
    }
}
