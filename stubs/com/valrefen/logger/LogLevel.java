/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): SDK log levels.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.logger;

public enum LogLevel {
    DEBUG
}
