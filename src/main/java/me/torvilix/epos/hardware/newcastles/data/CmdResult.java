package me.torvilix.epos.hardware.newcastles.data;

/**
 * Outcome of a terminal command. result contains "Failed" when the command did not go through.
 */
public class CmdResult {
    public String result;
    public String errorMessage;
}
