package me.torvilix.epos.esc;

/**
 * The same ESC/POS commands as me.torvilix.epos.ESCUtil, under the package some handlers name.
 */
public class ESCUtil extends me.torvilix.epos.ESCUtil {
}
