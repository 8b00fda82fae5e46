/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the SDK logger interface.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.logger;

public interface Logger {
    void e(String message);

    default void e(String message, Throwable t) {
        e(message);
    }

    default void i(String message) {
    }

    default void d(String message) {
    }
}
