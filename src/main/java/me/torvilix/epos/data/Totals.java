package me.torvilix.epos.data;

import java.io.Serializable;

/**
 * Type of Order.total; no member of it is used.
 */
public class Totals implements Serializable {
}
