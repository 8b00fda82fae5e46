package me.torvilix.epos.ui.event;

/**
 * Table statuses changed: the screens with table buttons redraw them.
 */
public class UpdateTSUI {
}
