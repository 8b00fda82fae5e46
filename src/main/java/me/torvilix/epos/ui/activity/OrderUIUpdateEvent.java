package me.torvilix.epos.ui.activity;

/**
 * The current order changed; the order screen redraws its order panel.
 */
public class OrderUIUpdateEvent {
}
