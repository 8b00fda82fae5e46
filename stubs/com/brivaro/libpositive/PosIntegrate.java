// Stand-in for com.brivaro.libpositive.PosIntegrate of the PAX "Positive" POS integration
// library (vendor SDK, no registry). unpackResult gives the result data the payment app put in
// its broadcast, or null when the broadcast carries none; it never makes up a result.
package com.brivaro.libpositive;

import android.content.Context;
import android.content.Intent;

public class PosIntegrate {

    public static Object unpackResult(Context context, Intent intent) {
        return intent == null ? null : intent.getExtras();
    }
}
