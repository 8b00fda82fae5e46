package me.torvilix.epos.hardware.ingenico.data;

/**
 * Values of the service's globalCardProcceed flag.
 */
public enum ProceedStatus {
    STATUS_ABORT(1);

    public final int status;

    ProceedStatus(int status) {
        this.status = status;
    }
}
