package me.torvilix.epos.hardware.ingenico.data;

/**
 * Print job for the slip of a cancelled card transaction (printed by the card receipt handler).
 */
public class CardCancelled {
}
