/*
 * Shows the count of pending offline jobs on the button stored under "7009" in
 * ePOSApplication.btns: green "No Offline Sale" at zero or below, red "N pending" otherwise.
 */
package me.torvilix.epos.connect.como;

import android.graphics.Color;
import android.widget.Button;

import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.UIManager;

public class DeferrComoButtonUpdator {
    public static void updateStatusButton(){
        final Button btn = ePOSApplication.btns.get("7009");
        // Skipped when the button is not visible. The change is posted to the UI thread and
        // COMO_JOBS is read when it runs, so 3 pending jobs show as "3 pending".
        if(UIManager.isVisible(btn)){
            UIManager.runUI(new Runnable() {
                @Override
                public void run() {
                    int jobs = ePOSApplication.COMO_JOBS;
                    if(jobs<=0){
                        btn.setBackgroundColor(Color.GREEN);
                        btn.setText("No Offline Sale");
                        btn.setTextColor(Color.BLACK);
                    }else {
                        btn.setText(jobs+" pending");
                        btn.setBackgroundColor(Color.RED);
                        btn.setTextColor(Color.WHITE);
                    }
                }
            });
        }
    }
}
