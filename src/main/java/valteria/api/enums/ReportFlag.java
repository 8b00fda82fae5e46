/*
 * Maps report flag values to one-byte ids and back.
 */
package valteria.api.enums;

public enum ReportFlag {
    REPORT_FLAG_NONE             (0x00),
    REPORT_FLAG_RESET            (0x01),
    REPORT_FLAG_MULTICURRENCY    (0x04),
    REPORT_FLAG_ENTRY_ID         (0x08),
    ;

    private final byte id;

    ReportFlag(int id) { this.id = (byte)id; }
    public byte getId() { return this.id; }

    public static ReportFlag getInstance(int id)
    {
        // Matches only an exact id, so a combined value such as 0x05, RESET with MULTICURRENCY,
        // returns null.
        for (ReportFlag f: ReportFlag.values()) {
            if (f.id == id)
                return f;
        }

        return null;
    }
}
