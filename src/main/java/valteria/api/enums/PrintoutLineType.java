/*
 * Maps printout line content kinds, text, picture or either, to one-byte ids 0 to 2.
 */
package valteria.api.enums;

public enum PrintoutLineType {
    LINE_TEXT(0),
    LINE_PIC_OR_TEXT(1),
    LINE_PIC(2),
    ;

    private final byte id;

    PrintoutLineType(int id) {
        this.id = (byte)id;
    }

    public byte getId() {
        return id;
    }

    public static PrintoutLineType getInstance(int id) {
        // values() returns a new array on each call, so every lookup copies the constants before
        // its linear scan.
        for (PrintoutLineType printoutLineType: PrintoutLineType.values()) {
            if (printoutLineType.id == id)
                return printoutLineType;
        }

        return null;
    }
}
