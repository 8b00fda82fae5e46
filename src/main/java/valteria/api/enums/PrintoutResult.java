/*
 * Maps printout operation outcomes to one-byte codes, with PRINTOUT_OK as 0 and each error code
 * above it.
 */
package valteria.api.enums;

public enum PrintoutResult {
    PRINTOUT_OK(0),
    PRINTOUT_CTX_NOT_INITIALIZED(1),
    PRINTOUT_INSUFFICIENT_MEMORY(2),
    PRINTOUT_INVALID_ARGUMENT(3),
    PRINTOUT_INVALID_DATA(4),
    PRINTOUT_NO_MORE_LINES(5),
    ;

    private final byte id;

    PrintoutResult(int id) {
        this.id = (byte)id;
    }

    public byte getId() {
        return id;
    }

    public static PrintoutResult getInstance(int id) {
        for (PrintoutResult result: PrintoutResult.values()) {
            if (result.id == id)
                return result;
        }

        // A code outside 0 to 5 yields null, not an error constant.
        return null;
    }
}
