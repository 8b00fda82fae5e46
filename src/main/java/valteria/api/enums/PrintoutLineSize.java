/*
 * Maps printout line sizes to one-byte ids 0 to 2.
 */
package valteria.api.enums;

public enum PrintoutLineSize {
    SIZE_NORMAL(0),
    SIZE_SMALL(1),
    SIZE_BIG(2),
    ;

    private final byte id;

    PrintoutLineSize(int id) {
        this.id = (byte)id;
    }

    public byte getId() {
        return id;
    }

    public static PrintoutLineSize getInstance(int id) {
        for (PrintoutLineSize printoutLineSize: PrintoutLineSize.values()) {
            if (printoutLineSize.id == id)
                return printoutLineSize;
        }

        // Reached for any id outside 0 to 2, so the caller gets null rather than an exception.
        return null;
    }
}
