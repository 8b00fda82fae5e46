package me.torvilix.epos.hardware.printing;

import java.util.ArrayList;
import java.util.List;

/**
 * Print job for a ValreFen card terminal receipt (the receipt's lines); ValreFenTicketHandler
 * prints it.
 */
public class ValreFenTicket {
    public List<String> lines = new ArrayList<>();
}
