package me.torvilix.epos.hardware.ingenico.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Print job for the card receipt of the last transaction; print_which says which copies print,
 * lines are the terminal's receipt lines.
 */
public class CreditCardReceipt {
    public static final int PRINT_CUSTOMER = 1;
    public static final int PRINT_BOTH = 2;

    public int print_which = PRINT_BOTH;
    public List<String> lines = new ArrayList<>();
}
