package me.torvilix.epos.utils;

import net.sf.jsefa.common.converter.SimpleTypeConverter;
import net.sf.jsefa.common.converter.SimpleTypeConverterConfiguration;

/**
 * Boolean fields of the menu CSV (.upd): "1", "true", "t", "yes" or "y" (any case) read as true,
 * anything else as false.
 */
public class BooleanConverter implements SimpleTypeConverter {

    @Override
    public String toString(Object o) {
        return o == null ? "" : o.toString();
    }

    @Override
    public Object fromString(String s) {
        if (s == null)
            return false;
        String v = s.trim().toLowerCase();
        return v.equals("1") || v.equals("true") || v.equals("t") || v.equals("yes") || v.equals("y");
    }

    public static BooleanConverter create(SimpleTypeConverterConfiguration config) {
        return new BooleanConverter();
    }
}
