package me.torvilix.epos.ui.event;

/**
 * Asks the menu poll threads to check for a new menu at once.
 */
public class CheckMenuNow {
}
