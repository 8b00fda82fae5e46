/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): SDK log levels.
   Own code with only the members the app calls; it behaves as if no card reader is attached. */
package com.valrefen.logger;

public enum LogLevel {
    DEBUG
}
