// Stand-in for the Axept terminal's printer (vendor SDK, not in the tree and served by no
// registry). PrintQueueHandler sends a print file to it when the printer port is "AXEPT". With no
// terminal attached it fails like an unreachable printer, so the print queue keeps the job.
package me.torvilix.epos.hardware.axept;

import java.io.File;
import java.io.IOException;

public class AxeptPrinter {
    public static AxeptPrinter instance = new AxeptPrinter();

    public void print(File f) throws IOException {
        throw new IOException("AXEPT printer not connected");
    }
}
