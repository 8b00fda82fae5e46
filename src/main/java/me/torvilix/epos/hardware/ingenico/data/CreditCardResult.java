package me.torvilix.epos.hardware.ingenico.data;

/**
 * What the terminal reported for one transaction, either in its direct response or in the ticket
 * read back afterwards. table_23 echoes the ID posted with the sale.
 */
public class CreditCardResult {
    public String authCode;
    public String ticket_card_id;
    public String ticket_sch_id;
    public String slipNumber;
    public String table_23;
    public double total;
    public double amount;
    public double pennyAmount;
    public boolean needSign;
}
