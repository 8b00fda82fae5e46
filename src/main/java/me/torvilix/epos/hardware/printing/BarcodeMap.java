package me.torvilix.epos.hardware.printing;

import java.util.HashMap;
import java.util.Map;

/**
 * The code printed under an item on a receipt, by PLU id, where it differs from the PLU's own
 * barCode text.
 */
public class BarcodeMap {
    public static Map<Long, String> pluMap = new HashMap<Long, String>();
}
