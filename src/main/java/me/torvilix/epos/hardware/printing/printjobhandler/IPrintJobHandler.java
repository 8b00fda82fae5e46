package me.torvilix.epos.hardware.printing.printjobhandler;

/**
 * Prints one kind of print job; PrintJobManager picks the handler by the job's class.
 */
public interface IPrintJobHandler {
    void handle(Object msg);
}
