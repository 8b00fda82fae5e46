/*
 * One report section: a header string and the items listed beneath it.
 */
package me.torvilix.epos.hardware.evopax.domain.report;

import java.util.ArrayList;

public class Summary {
    public String header;
    public ArrayList<Item> items;
}
