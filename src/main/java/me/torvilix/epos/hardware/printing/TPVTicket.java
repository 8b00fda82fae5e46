package me.torvilix.epos.hardware.printing;

import me.torvilix.epos.hardware.igtpv.data.SaleResponse;

/**
 * Print job for a TPV card receipt, made from the terminal's sale response.
 */
public class TPVTicket {

    public SaleResponse response;

    public static TPVTicket getToPrint(SaleResponse response){
        TPVTicket ticket = new TPVTicket();
        ticket.response = response;
        return ticket;
    }
}
