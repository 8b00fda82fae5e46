// Stand-in for the PAXSTORE app SDK's BaseApiService (com.pax.market.android.app.sdk): only the
// init callback that StoreSdk.init reports to.
package com.pax.market.android.app.sdk;

import android.os.RemoteException;

public class BaseApiService {
    public interface Callback {
        void initSuccess();

        void initFailed(RemoteException e);
    }
}
