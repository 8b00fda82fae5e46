/*
 * Lists the terminal operations, each with a numeric id and a display name that toString returns;
 * fromId maps an id back to its constant.
 */
package me.torvilix.epos.hardware.evo.service;

/**
 * The enum Operations contains list of all available operations.
 * String value of enum is the name of operation.
 *
 */
public enum Operations {

    OPERATION_UNKNOWN(0, "Select operation"),
    OPERATION_TERMINAL_STATUS_READ(1, "Terminal Status Read"),
    OPERATION_TERMINAL_INFO_READ(2, "Terminal Information Read"),
    OPERATION_SALE(3, "Sale"),
    OPERATION_REVERSAL(4, "Reversal"),
    OPERATION_HANDLE_BATCH(5, "Handle Batch"),
    OPERATION_RECONCILIATION(6, "Reconciliation"),
    OPERATION_CONNECTION_TEST(7, "Connection test"),
    OPERATION_TMS(8, "Connect to TMS");

    private int id;
    private String name;

    Operations(int id, String name) {

        this.id = id;
        this.name = name;
    }

    /**
     * Searches values() in turn, and an id with no match, such as 9 or -1, returns
     * OPERATION_UNKNOWN rather than null or an exception.
     */
    public static Operations fromId(int id) {

        for (Operations operation : Operations.values()) {

            if (operation.id == id) {
                return operation;
            }
        }

        return OPERATION_UNKNOWN;
    }

    /**
     * Returns the display label instead of the constant name, for example "Connect to TMS" for
     * OPERATION_TMS.
     */
    @Override
    public String toString() {

        return name;
    }
}
