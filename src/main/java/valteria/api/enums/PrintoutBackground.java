/*
 * Maps printout background modes to one-byte ids and back, with getInstance returning null for any
 * id other than 0 or 1.
 */
package valteria.api.enums;

public enum PrintoutBackground {
    BG_NONE(0),
    BG_NEGATIVE(1),
    ;

    private final byte id;

    PrintoutBackground(int id) {
        this.id = (byte)id;
    }

    public byte getId() {
        return id;
    }

    public static PrintoutBackground getInstance(int id) {
        for (PrintoutBackground background: PrintoutBackground.values()) {
            if (background.id == id)
                return background;
        }

        return null;
    }
}
