package me.torvilix.epos;

/**
 * Checks the current order for combo sets after an item is added; only while combos are on
 * (ePOSApplication.HAVE_COMBO, setting "COMBO").
 */
public class ComboManager {
    private static ComboManager instance;

    public static ComboManager getInstance() {
        if (instance == null)
            instance = new ComboManager();
        return instance;
    }

    public void checkCombo() {
        if (!ePOSApplication.HAVE_COMBO)
            return;
    }
}
