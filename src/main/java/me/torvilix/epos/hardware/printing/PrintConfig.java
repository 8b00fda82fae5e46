package me.torvilix.epos.hardware.printing;

/**
 * What the receipt header shows besides the items: table number, guest count, check number and the
 * server's name. The service area's settings switch them (AreaManager); without one all are shown.
 */
public class PrintConfig {
    public static boolean PRINT_TABLE_NUMBER = true;
    public static boolean PRINT_GUEST_NUMBER = true;
    public static boolean PRINT_CHECK_NUMBER = true;
    public static boolean PRINT_USER_NAME = true;
}
