package me.torvilix.epos.area;

/**
 * The service area in force (set by AreaManager.setArea), or null.
 */
public class AreaConfig {
    public static Area currentArea;

    /** The current area's id, -1 when none is set. */
    public static int getSAID() {
        return currentArea == null ? -1 : currentArea.ID;
    }

    /** The current area's name (its id when it has none), "" when none is set. */
    public static String getSA() {
        if (currentArea == null)
            return "";
        String name = currentArea.configs.get("name");
        return name != null ? name : "" + currentArea.ID;
    }
}
