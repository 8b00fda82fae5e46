/*
 * Plain holder for three strings, TAG, engText and deText, each defaulting to empty.
 */
package me.torvilix.epos.hardware.evode.handler.status;

public class Status {
    public String TAG = "";
    public String engText = "";
    public String deText = "";

}
