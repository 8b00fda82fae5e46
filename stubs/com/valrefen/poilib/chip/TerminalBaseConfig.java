// Stand-in for the ValreFen card reader SDK's TerminalBaseConfig (device SDK, not served): terminal config values by EMV tag.
package com.valrefen.poilib.chip;

import java.util.HashMap;
import java.util.Map;

public class TerminalBaseConfig {
    private final Map<Long, String> map = new HashMap<>();

    public Map<Long, String> getMap() {
        return map;
    }

    public String get(long tag) {
        return map.get(tag);
    }
}
