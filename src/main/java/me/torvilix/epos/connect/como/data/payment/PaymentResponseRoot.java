/*
 * Status, confirmation, type, an UpdatedBalance, and lists of Payment and Error entries.
 */
package me.torvilix.epos.connect.como.data.payment;

import java.util.ArrayList;

import me.torvilix.epos.connect.como.data.Payment;
import me.torvilix.epos.connect.como.data.UpdatedBalance;

public class PaymentResponseRoot {
	public String status ;
    public UpdatedBalance updatedBalance;
    public String confirmation ;
    public String type ;
    public ArrayList<Payment> payments ;
    /**
     * Fully qualified because a bare Error here would resolve to java.lang.Error, as the data
     * package class is not imported.
     */
    public ArrayList<me.torvilix.epos.connect.como.data.Error> errors ;
}
