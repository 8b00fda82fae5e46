package me.torvilix.epos.hardware.newcastles.data;

/**
 * Top level of a terminal reply: {"message":"MSG","data":{...}}.
 */
public class Root {
    public String message;
    public Data2 data;
}
