package me.torvilix.epos.hardware.kpay;

import me.torvilix.epos.hardware.igtpv.TPVApiHelper;

/**
 * Retrofit for the KPay terminal's REST API: the same plain-JSON client at the CREDITCARDIP
 * setting as the TPV terminal's, so it hands on to TPVApiHelper.
 */
public class KPAYApiHelper {

    private static KPAYApiHelper mInstance;

    public static KPAYApiHelper getInstance() {
        if (mInstance == null) {
            mInstance = new KPAYApiHelper();
        }
        return mInstance;
    }

    public <T> T createService(Class<T> clazz) {
        return TPVApiHelper.getInstance().createService(clazz);
    }
}
