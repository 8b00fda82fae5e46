/*
 * Default JobHandler whose handle does nothing; getJobHandler falls back to it for unmapped job
 * types.
 */
package me.torvilix.epos.hardware.evode.job.handler;

import me.torvilix.epos.hardware.evode.job.Job;

public class BaseJobHandler implements JobHandler {

    @Override
    public void handle(Job job) {

    }
}
