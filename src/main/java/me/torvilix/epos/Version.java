/*
 * Supplies the fixed build label that LogUpload puts into uploaded log file names.
 */
package me.torvilix.epos;

public class Version {

    public static String getVersion() {
        return "V1483";
    }
}
