// Stand-in for com.stericson.RootTools.RootTools (RootTools, not served by Maven Central): a root
// or plain shell for commands, and whether an "su" binary is installed.
package com.stericson.RootTools;

import com.stericson.RootTools.execution.Shell;

import java.io.File;
import java.io.IOException;

public final class RootTools {

    /** Kept for callers that switch the library's logging on; the stand-in logs nothing. */
    public static boolean debugMode = false;

    private static final String[] SU_PATHS = {"/system/xbin/su", "/system/bin/su", "/sbin/su", "/su/bin/su",
            "/usr/bin/su", "/bin/su"}; // the last two: this machine's su, whose shell runs the commands

    private RootTools() {
    }

    public static Shell getShell(boolean root) throws IOException {
        return new Shell(root);
    }

    public static boolean isRootAvailable() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
