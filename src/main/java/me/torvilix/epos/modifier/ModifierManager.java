package me.torvilix.epos.modifier;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.ePOSApplication;

/**
 * The modifier step of an added line (HK mode): keeps the order and the line whose modifiers
 * are being chosen, which the modifier lists read through getCurrentState.
 */
public class ModifierManager {
    private static ModifierManager instance;
    private State currentState;

    public static ModifierManager getInstance() {
        if (instance == null)
            instance = new ModifierManager();
        return instance;
    }

    public static class State {
        public Order order;
        public Orderitem oi;

        public State(Order order, Orderitem oi) {
            this.order = order;
            this.oi = oi;
        }
    }

    public State getCurrentState() {
        return currentState;
    }

    /** Starts the modifier step for the line just added to the current order. */
    public void checkMods(Orderitem oi, boolean force) {
        currentState = new State(oi.order != null ? oi.order : ePOSApplication.getCurrentOrder(), oi);
    }
}
