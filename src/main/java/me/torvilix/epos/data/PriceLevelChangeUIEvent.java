package me.torvilix.epos.data;

/**
 * The price level in force changed; the order screen redraws its price-level label.
 */
public class PriceLevelChangeUIEvent {
}
