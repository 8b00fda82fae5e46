package me.torvilix.epos.hardware.printing;

/**
 * What a ToPrint job prints: the customer invoice, the kitchen work order, both, or the call
 * number slip.
 */
public enum PrintMode {
    PRINT_INVOICE, PRINT_WORK_ORDER, PRINT_BOTH, PRINT_CALLNO
}
