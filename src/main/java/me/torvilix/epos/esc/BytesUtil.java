package me.torvilix.epos.esc;

/**
 * The same ESC/POS byte sequences as me.torvilix.epos.BytesUtil, under the package some handlers name.
 */
public class BytesUtil extends me.torvilix.epos.BytesUtil {
}
