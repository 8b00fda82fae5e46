package me.torvilix.epos.connect.fortress;

/**
 * Card reader of the Fortress managers (held in their cardReader field).
 */
public class CardReader {
}
