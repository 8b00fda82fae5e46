/*
 * One report line, printed as a name line followed by count and amount columns.
 */
package me.torvilix.epos.hardware.evopax.domain.report;

import me.torvilix.epos.StringUtil;

public class Item implements Comparable<Item> {
    public String id;
    public String name;
    public String count;
    public String amount;

    @Override
    public String toString() {
        String line1 = StringUtil.leftAdjust(name,20) + " \n ";
        String line2 = StringUtil.leftAdjust("",20) + " ";
        String line3 = StringUtil.leftAdjust(count,4) + " " + StringUtil.rightAdjust(amount,6);
        return line1 + line2 + line3;
    }

    @Override
    public int compareTo(Item o) {
        return o.id.compareTo(id);
    }
}
