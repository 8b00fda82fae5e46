/* Stand-in for the Clover-style remote-pay connector SDK (vendor library renamed com.calvotro, not served by any
   registry): a screen/activity change on the terminal. Own code with only the members the app calls; CloverConnector and CloverDevice play the terminal. */
package com.calvotro.remote.client.messages;

public class CloverDeviceEvent {
    public enum DeviceEventState {
        START, PROCESSING, FAILED
    }

    private final DeviceEventState eventState;
    private final String message;

    public CloverDeviceEvent(DeviceEventState eventState, String message) {
        this.eventState = eventState;
        this.message = message;
    }

    public DeviceEventState getEventState() {
        return eventState;
    }

    public String getMessage() {
        return message;
    }
}
