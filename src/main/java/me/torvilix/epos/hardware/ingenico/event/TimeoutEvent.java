package me.torvilix.epos.hardware.ingenico.event;

/**
 * Posted on the EventBus with the seconds left before the card job times out.
 */
public class TimeoutEvent {
    public int timeout;

    public TimeoutEvent(int timeout) {
        this.timeout = timeout;
    }
}
