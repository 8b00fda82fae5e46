package me.torvilix.epos.ui.activity;

/**
 * Asks the order screen to show another button screen.
 */
public class ScreenPageGotoEvent {
    public long screen_id;

    public ScreenPageGotoEvent(long screen_id) {
        this.screen_id = screen_id;
    }
}
