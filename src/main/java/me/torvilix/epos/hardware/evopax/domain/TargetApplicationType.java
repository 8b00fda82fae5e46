/*
 * Tells whether a target app component is an activity or a broadcast receiver.
 */
package me.torvilix.epos.hardware.evopax.domain;

public enum TargetApplicationType {

    ACTIVITY, BROADCAST_RECEIVER;
}
