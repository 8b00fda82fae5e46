// Stand-in for the PAXSTORE app SDK's StoreSdk (com.pax.market.android.app.sdk): the SDK talks
// to the PAXSTORE client app of a PAX terminal. No such client is here, so init reports failure
// and the update inquirer is only kept.
package com.pax.market.android.app.sdk;

import android.content.Context;
import android.os.RemoteException;

public class StoreSdk {
    private static StoreSdk instance;
    private Inquirer inquirer;

    public interface Inquirer {
        boolean isReadyUpdate();
    }

    public static synchronized StoreSdk getInstance() {
        if (instance == null) instance = new StoreSdk();
        return instance;
    }

    public void init(Context context, String appKey, String appSecret, BaseApiService.Callback callback) {
        callback.initFailed(new RemoteException("no PAXSTORE client on this device"));
    }

    public void initInquirer(Inquirer inquirer) {
        this.inquirer = inquirer;
    }
}
