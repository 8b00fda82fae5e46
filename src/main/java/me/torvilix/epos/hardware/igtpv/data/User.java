package me.torvilix.epos.hardware.igtpv.data;

/**
 * Body of the terminal's init call; the terminal takes it as an empty JSON object.
 */
public class User {
}
