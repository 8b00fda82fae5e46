package me.torvilix.epos.hardware.paxpositive;

import android.graphics.Color;
import android.widget.Button;

import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.UIManager;

public class DeferrButtonUpdator {
    /**
     * Shows the PAX deferred authorisation count on button "20252": green when none wait, red with
     * the count and amount otherwise. Does nothing if the button is missing or hidden.
     */
    public static void updateStatusButton(){
        final Button btn = ePOSApplication.btns.get("20252");
        if(UIManager.isVisible(btn)){
            UIManager.runUI(new Runnable() {
                @Override
                public void run() {
                    String count = ePOSApplication.PAX_DEFFER_COUNT;
                    if(count == null || count.length() == 0){
                        btn.setBackgroundColor(Color.GREEN);
                        btn.setText("No Deferred Sale");
                        btn.setTextColor(Color.BLACK);
                    }else {
                        btn.setText(count + " deferred " + ePOSApplication.PAX_DEFFER_AMOUNT);
                        btn.setBackgroundColor(Color.RED);
                        btn.setTextColor(Color.WHITE);
                    }
                }
            });
        }
    }
}
