// Stand-in for the USB Elite printer driver (vendor SDK, not in the tree and served by no
// registry). PrintQueueHandler sends a print file to it when the printer port is "USB". With no
// printer attached it fails like an unreachable printer, so the print queue keeps the job.
package me.torvilix.epos.hardware.axept.eliteprinter;

import java.io.File;
import java.io.IOException;

public class ElitePrinter {
    private static ElitePrinter instance;

    public static synchronized ElitePrinter getInstance() {
        if (instance == null) instance = new ElitePrinter();
        return instance;
    }

    public void print(File f) throws IOException {
        throw new IOException("USB printer not connected");
    }
}
