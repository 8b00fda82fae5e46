package me.torvilix.epos.area;

import java.util.Arrays;
import java.util.HashMap;

/**
 * One service area: its id and the settings of its Config rows (value3 -> value4).
 */
public class Area {
    public int ID;
    public HashMap<String, String> configs = new HashMap<>();

    public Area(int id) {
        this.ID = id;
    }

    /** A setting is on when its value is "1", as AreaManager reads the print flags. */
    public boolean getBoolean(String key) {
        return "1".equals(configs.get(key));
    }

    /** The area's "name" setting. */
    public String getName() {
        return configs.get("name");
    }

    public boolean existsKey(String key) {
        return configs.containsKey(key);
    }

    /** Whether the setting, a comma list, holds the value. */
    public boolean exists(String key, String value) {
        String v = configs.get(key);
        return v != null && Arrays.asList(v.split(",")).contains(value);
    }
}
