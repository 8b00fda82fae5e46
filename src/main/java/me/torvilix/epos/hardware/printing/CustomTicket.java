package me.torvilix.epos.hardware.printing;

import java.util.ArrayList;
import java.util.List;

/**
 * Print job for a free-text ticket: its lines print as they are; CustomTicketHandler prints it.
 */
public class CustomTicket {
    public List<String> lines = new ArrayList<>();
}
