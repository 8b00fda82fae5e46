package me.torvilix.epos.hardware.evode.job.handler;

/**
 * Used for both JOB_SALE and JOB_REFUND; inherits the no-op handle.
 */
public class SaleJobHandler extends BaseJobHandler {
}
