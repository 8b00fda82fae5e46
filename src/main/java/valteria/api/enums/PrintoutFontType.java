/*
 * Maps printout font weights to one-byte ids; getInstance scans the constants and returns null
 * when no id equals its argument.
 */
package valteria.api.enums;

public enum PrintoutFontType {
    FONT_NORMAL(0),
    FONT_BOLD(1),
    ;

    private final byte id;

    PrintoutFontType(int id) {
        this.id = (byte)id;
    }

    public byte getId() {
        return id;
    }

    public static PrintoutFontType getInstance(int id) {
        for (PrintoutFontType fontType: PrintoutFontType.values()) {
            if (fontType.id == id)
                return fontType;
        }

        return null;
    }
}
