package me.torvilix.epos.hardware.evode.job.handler;

import me.torvilix.epos.hardware.evode.job.Job;

/**
 * Mapped to JOB_LOGIN; handle does nothing.
 */
public class RegisterJobHandler extends BaseJobHandler {

    @Override
    public void handle(Job job) {




    }
}
