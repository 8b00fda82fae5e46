package me.torvilix.epos.hardware.printing.printjobhandler;

import me.torvilix.epos.hardware.printing.CustomTicket;

/**
 * Prints the lines of a CustomTicket as they are.
 */
public class CustomTicketHandler extends AbstractPrintHandler {
    @Override
    public void handle(Object o) {
        PrintReportHandler.print(null, ((CustomTicket) o).lines);
    }
}
