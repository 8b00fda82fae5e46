/*
 * Three strings: status, confirmation, and memberNotes as a single string rather than a list.
 */
package me.torvilix.epos.connect.como.data;

public class PurchaseResponse {
    public String status ;
    public String confirmation ;
    public String memberNotes ;

}
