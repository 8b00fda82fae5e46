/*
 * An empty class whose type alone is the whole event.
 */
package me.torvilix.epos.event;

public class OnUpdateButtonStatus {
}
