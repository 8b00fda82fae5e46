package me.torvilix.epos.event;

/**
 * Posted after the sales database has been written, so a copy (backup) of it can be taken.
 */
public class CopyDBEvent {
}
