package me.torvilix.epos.hardware.printing.printjobhandler;

import me.torvilix.epos.hardware.printing.ValreFenTicket;

/**
 * Prints the lines of a ValreFenTicket as they are.
 */
public class ValreFenTicketHandler extends AbstractPrintHandler {
    @Override
    public void handle(Object o) {
        PrintReportHandler.print(null, ((ValreFenTicket) o).lines);
    }
}
