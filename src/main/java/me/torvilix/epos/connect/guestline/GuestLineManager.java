package me.torvilix.epos.connect.guestline;

import me.torvilix.epos.data.Media;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.ISetValue;
import me.torvilix.epos.ui.UIManager;

/**
 * Room-charge media (ServiceType 4): asks for the room number and posts the order to that room
 * through GLManager (Guestline PMS).
 */
public class GuestLineManager {

    private static GuestLineManager instance;
    private Media media;

    public static GuestLineManager getInstance() {
        if (instance == null) {
            instance = new GuestLineManager();
        }
        return instance;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void postToRoom() {
        UIManager.askInput(ePOSApplication.currentActivity, "Room Number", new ISetValue() {
            @Override
            public void setValue(String value) {
                GLManager.INSTANCE.postToRoomOrGuest(value, null);
            }
        });
    }
}
