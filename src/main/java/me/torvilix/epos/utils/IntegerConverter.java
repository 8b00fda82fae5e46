/*
 * jsefa converter that turns CSV text into an Integer and returns -1 when the text does not parse,
 * for example for "" or "1.5".
 */
package me.torvilix.epos.utils;

import android.util.Log;

import net.sf.jsefa.common.converter.SimpleTypeConverter;
import net.sf.jsefa.common.converter.SimpleTypeConverterConfiguration;

public class IntegerConverter implements SimpleTypeConverter{

    @Override
    public String toString(Object o) {
        return o.toString();
    }

    @Override
    public Object fromString(String s) {
        try {
            Log.e("CFG","need int " + s);
            return Integer.valueOf(s);
        }catch (Exception e) {
            Log.e("CFG","error " + s);
        }
        return -1;
    }

    /**
     * Static factory that jsefa calls to build the converter when the type is registered.
     */
    public static IntegerConverter create(SimpleTypeConverterConfiguration config) {
        return new IntegerConverter();
    }

}
