package me.torvilix.epos.utils;

import net.sf.jsefa.common.converter.SimpleTypeConverter;
import net.sf.jsefa.common.converter.SimpleTypeConverterConfiguration;

/**
 * Double fields of the menu CSV (.upd); an empty or bad value reads as 0.
 */
public class DoubleConverter implements SimpleTypeConverter {

    @Override
    public String toString(Object o) {
        return o == null ? "" : o.toString();
    }

    @Override
    public Object fromString(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (Exception e) {
            return 0.0;
        }
    }

    public static DoubleConverter create(SimpleTypeConverterConfiguration config) {
        return new DoubleConverter();
    }
}
