package me.torvilix.epos.data;

import java.math.BigDecimal;

import me.torvilix.epos.ePOSApplication;

public class BeeScale {
    public static double getValue(double org){
        return getValue(org, 0);
    }

    /**
     * Scale 0 means use the currency's decimal places. In half-up mode input goes through exact binary
     * BigDecimal, so 2.675 rounds half-up to 2.67.
     */
    public static double getValue(double org , int scale){
        // Only isHKD or isHK2 modes round away from zero: 2.341 to 2.35, not 2.34.
        if(!ePOSApplication.isHKD() && !ePOSApplication.isHK2())
            return new BigDecimal(org).setScale(scale != 0 ? scale : ePOSApplication.currency.getDecimal(), BigDecimal.ROUND_HALF_UP).doubleValue();
        else
            return BigDecimal.valueOf(org).setScale(scale != 0  ? scale : ePOSApplication.currency.getDecimal(), BigDecimal.ROUND_UP).doubleValue();
    }
}
