// Stand-in for com.stericson.RootTools.execution.Shell (RootTools, not served by Maven Central):
// runs each added command's lines in a new "su" (root) or "sh" process on a background thread.
package com.stericson.RootTools.execution;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Shell {

    private final boolean root;

    public Shell(boolean root) {
        this.root = root;
    }

    /**
     * Each call starts its own su or sh process on a new thread and ends it with "exit", unlike
     * RootTools, whose Shell keeps one open shell and queues the commands added to it.
     */
    public Command add(final Command command) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Process p = new ProcessBuilder(root ? "su" : "sh").redirectErrorStream(true).start();
                    OutputStream in = p.getOutputStream();
                    for (String line : command.command) {
                        in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    }
                    in.write("exit\n".getBytes(StandardCharsets.UTF_8));
                    in.close();
                    BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = out.readLine()) != null) {
                        command.output(line);
                    }
                    command.completed(p.waitFor());
                } catch (Exception e) {
                    command.terminated(String.valueOf(e.getMessage()));
                }
            }
        }, "RootTools-Shell").start();
        return command;
    }
}
