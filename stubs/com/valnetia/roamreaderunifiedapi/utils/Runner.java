// Stand-in for the RoamReader unified API's Runner (device SDK, not served): runs a task off the calling thread.
package com.valnetia.roamreaderunifiedapi.utils;

public class Runner {
    private static final Runner INSTANCE = new Runner();

    public static Runner getInstance() {
        return INSTANCE;
    }

    public void run(Runnable runnable) {
        new Thread(runnable).start();
    }
}
