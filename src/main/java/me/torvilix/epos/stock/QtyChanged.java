package me.torvilix.epos.stock;

/**
 * Stock quantities changed; the order screen redraws the counts on its PLU buttons.
 */
public class QtyChanged {
}
