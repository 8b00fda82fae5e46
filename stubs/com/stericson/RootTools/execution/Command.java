// Stand-in for com.stericson.RootTools.execution.Command (RootTools, not served by Maven Central):
// shell command lines run together by a Shell, reporting each output line, then completion (exit
// code) or termination (reason). With the handler enabled the reports arrive on the main thread.
package com.stericson.RootTools.execution;

import android.os.Handler;
import android.os.Looper;

public abstract class Command {

    final int id;
    final String[] command;
    private final boolean handlerEnabled;
    private volatile boolean finished;

    public Command(int id, String... command) {
        this(id, true, command);
    }

    public Command(int id, boolean handlerEnabled, String... command) {
        this.id = id;
        this.handlerEnabled = handlerEnabled;
        this.command = command;
    }

    public abstract void commandOutput(int id, String line);

    public abstract void commandTerminated(int id, String reason);

    public abstract void commandCompleted(int id, int exitCode);

    public boolean isFinished() {
        return finished;
    }

    void output(final String line) {
        deliver(new Runnable() {
            @Override
            public void run() {
                commandOutput(id, line);
            }
        });
    }

    void completed(final int exitCode) {
        deliver(new Runnable() {
            @Override
            public void run() {
                commandCompleted(id, exitCode);
                finished = true;
            }
        });
    }

    void terminated(final String reason) {
        deliver(new Runnable() {
            @Override
            public void run() {
                commandTerminated(id, reason);
                finished = true;
            }
        });
    }

    private void deliver(Runnable r) {
        if (handlerEnabled && Looper.getMainLooper() != null) {
            new Handler(Looper.getMainLooper()).post(r);
        } else {
            r.run();
        }
    }
}
