/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): a transaction receipt.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.fcc;

import java.util.ArrayList;
import java.util.List;

public class Receipt {
    private final List<String> lines;

    public Receipt(List<String> lines) {
        this.lines = new ArrayList<>(lines);
    }

    public List<String> printList() {
        return lines;
    }

    public String printString() {
        return String.join("\n", lines);
    }
}
