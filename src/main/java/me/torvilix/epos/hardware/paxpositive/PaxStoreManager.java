/*
 * Lazily created singleton around StoreSdk. initStoreSdk initialises the SDK with the application
 * context and app credentials. Only if that succeeds does it register an inquirer, which answers
 * update prompts from the isReadyToUpdate flag. Other code toggles that flag through
 * setReadyToUpdate.
 */
package me.torvilix.epos.hardware.paxpositive;

import android.os.RemoteException;
import android.util.Log;

import com.pax.market.android.app.sdk.BaseApiService;
import com.pax.market.android.app.sdk.StoreSdk;

import me.torvilix.epos.ePOSApplication;

public class PaxStoreManager {
    private static String TAG = "PAXSTORE";
    private String APP_URL = "https://api.whatspos.com/p-market-api";
    private String APP_KEY = "YOUR_APP_KEY";
    private String APP_SECRET = "YOUR_APP_SECRET";
    private static PaxStoreManager instance;

    /**
     * Starts true, so updates are allowed until setReadyToUpdate(false) is called.
     */
    private boolean isReadyToUpdate = true;

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static PaxStoreManager getInstance(){
        if(instance==null) instance = new PaxStoreManager();
        return instance;
    }

    public void initStoreSdk(){
        StoreSdk.getInstance().init(ePOSApplication.context, APP_KEY, APP_SECRET, new BaseApiService.Callback() {
            @Override
            public void initSuccess() {
                Log.e(TAG, "init success");
                // The inquirer is registered only after a successful init; a failed init just logs
                // the error.
                initInquirer();
            }

            @Override
            public void initFailed(RemoteException e) {
                Log.e(TAG, "init failed " + e.getMessage());
            }
        });
    }

    private void initInquirer() {
        StoreSdk.getInstance().initInquirer(new StoreSdk.Inquirer() {
            @Override
            public boolean isReadyUpdate() {
                // Read on each SDK query, so a setter call takes effect at the next prompt.
                Log.i(TAG, "call business function....isReadyUpdate = " + isReadyToUpdate);
                return isReadyToUpdate;
            }
        });
    }

    public boolean isReadyToUpdate() {
        return isReadyToUpdate;
    }

    public void setReadyToUpdate(boolean readyToUpdate) {
        isReadyToUpdate = readyToUpdate;
    }
}
