/*
 * Contract for acting on a Job, with a single handle method.
 */
package me.torvilix.epos.hardware.evode.job.handler;

import me.torvilix.epos.hardware.evode.job.Job;

public interface JobHandler {
    void handle(Job job);
}
