package me.torvilix.epos.hardware.scale;

import me.torvilix.epos.data.Orderitem;

/**
 * A weighable line was added; the scale reading sets its quantity.
 */
public class ScaleOIEvent {
    public Orderitem oi;

    public ScaleOIEvent(Orderitem oi) {
        this.oi = oi;
    }
}
