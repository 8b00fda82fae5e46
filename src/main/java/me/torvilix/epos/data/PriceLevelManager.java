/*
 * Picks the selling price of a PLU for a price level. Level 1 and any level outside 1 to 8 use
 * price1, with normalPrice substituted when price1 is exactly 0.0. Levels 2 to 8 return their own
 * field unchanged. The one-argument overload takes the level from ePOSApplication.PRICE_LEVEL and
 * also negates the result for items flagged negativePrice. A single shared instance is reached
 * through getInstance.
 */
package me.torvilix.epos.data;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.torvilix.epos.ePOSApplication;

public class PriceLevelManager {
    private static PriceLevelManager instance;

    private long[] pls = new long[6];
    private double[] prices = new double[6];
    DateFormat tf = new SimpleDateFormat("HH:mm");
    private PriceLevelTableHandler plth = null;

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static PriceLevelManager getInstance(){
        if(instance == null) {
            instance = new PriceLevelManager();
        }
        return instance;
    }

    /**
     * The chosen Double is unboxed into a primitive double, so a null field throws
     * NullPointerException. Levels 0 or 9, for example, fall to the default branch and behave
     * exactly like level 1. negativePrice is ignored here.
     */
    public Double getPrice(PLU plu, int priceLevel){
        double price = 0.0;
        switch(priceLevel){
            case 1:
                price = plu.price1;
                if(plu.price1 != null && plu.price1 == 0.0){
                    price = plu.normalPrice;
                }
                break;
            case 2:
                price = plu.price2;
                break;
            case 3:
                price = plu.price3;
                break;
            case 4:
                price = plu.price4;
                break;
            case 5:
                price = plu.price5;
                break;
            case 6:
                price = plu.price6;
                break;
            case 7:
                price = plu.price7;
                break;
            case 8:
                price = plu.price8;
                break;
            default:
                price = plu.price1;
                if(plu.price1 != null && plu.price1 == 0.0){
                    price = plu.normalPrice;
                }
                break;
        }
        return price;
    }

    /**
     * Selects the price in the same way as the two-argument overload, but reads the level from the
     * global PRICE_LEVEL. It then negates the result when negativePrice is TRUE. For example,
     * level 3 with price3 4.00 and negativePrice set returns -4.00.
     */
    public Double getPrice(PLU plu){
        double price = 0.0;
        switch(ePOSApplication.PRICE_LEVEL){
            case 1:
                price = plu.price1;
                if(plu.price1 != null && plu.price1 == 0.0){
                    price = plu.normalPrice;
                }
                break;
            case 2:
                price = plu.price2;
                break;
            case 3:
                price = plu.price3;
                break;
            case 4:
                price = plu.price4;
                break;
            case 5:
                price = plu.price5;
                break;
            case 6:
                price = plu.price6;
                break;
            case 7:
                price = plu.price7;
                break;
            case 8:
                price = plu.price8;
                break;
            default:
                price = plu.price1;
                if(plu.price1 != null && plu.price1 == 0.0){
                    price = plu.normalPrice;
                }
                break;
        }
        // The sign is flipped after the level choice, so normalPrice substituted for a zero price1
        // is negated as well.
        if( plu.negativePrice != null && plu.negativePrice) price = price * -1;

        return price;
    }

    private boolean inTime(PriceLevel p){
        return false;
    }

    private boolean inTime2(PriceLevel pl){
        Date now = new Date();
        String nowTime = tf.format(now);
        String startTime , endTime ;

        Calendar c = Calendar.getInstance();
        c.setTime(now);
        int index = 0;
        index = c.get(Calendar.DAY_OF_WEEK);

        startTime = pl.trStart[index];
        endTime = pl.trEnd[index];

        if(pl.disabled != null && pl.disabled) return false;
        // a start after the end means the range wraps past midnight
        if(startTime.compareTo(endTime) <= 0){
            return (nowTime.compareTo(startTime) >= 0)
                    && (nowTime.compareTo(endTime) < 0);
        }else{
            return (nowTime.compareTo(startTime) >= 0)
                    || (nowTime.compareTo(endTime) < 0);
        }

    }
}
