/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): a stored SDK setting.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.fcc.simple;

public class FccConfigStore<T> {
    private final T defaultValue;
    private T value;

    public FccConfigStore(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean exists() {
        return value != null;
    }

    /**
     * The saved value, or the default when nothing was saved yet.
     */
    public T get() {
        return value != null ? value : defaultValue;
    }

    public void save(T value) {
        this.value = value;
    }
}
