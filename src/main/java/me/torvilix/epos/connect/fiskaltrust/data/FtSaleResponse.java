/*
 * Holds the typed form of a signing reply: queue, receipt and cashbox identifiers, a state value
 * and a list of signatures. Each getter returns its field as stored, and each setter assigns its
 * argument without checks, so null or any other value is kept as given.
 */
package me.torvilix.epos.connect.fiskaltrust.data;

import java.util.ArrayList;

/**
 * Holder for a signing response. Its getters and setters let a JSON library bind the fields by
 * property name. ftSignatures has no accessor, so it is reached only as a public field. ftQueueRow
 * is held as float, ftState as long.
 */
public class FtSaleResponse {
    /**
     * Of these fields, ftCashBoxID, cbTerminalID and cbReceiptReference share their names with
     * FtSaleRequest fields that FiskalTrustManager sets, while the rest have no counterpart in the
     * request.
     */
    public String ftCashBoxID;
    public String ftQueueID;
    public String ftQueueItemID;
    public float ftQueueRow;
    public String cbTerminalID;
    public String cbReceiptReference;
    public String ftCashBoxIdentification;
    public String ftReceiptIdentification;
    /**
     * The moment is kept as plain text and nothing here parses it, unlike the request side, where
     * FDF formats the moment.
     */
    public String ftReceiptMoment;
    public long ftState;

    /**
     * The list stays null until a binder or caller assigns one, since no code here creates it.
     */
    public ArrayList<FtSignature> ftSignatures;

    public String getFtCashBoxID() {
        return ftCashBoxID;
    }

    public String getFtQueueID() {
        return ftQueueID;
    }

    public String getFtQueueItemID() {
        return ftQueueItemID;
    }

    public float getFtQueueRow() {
        return ftQueueRow;
    }

    public String getCbTerminalID() {
        return cbTerminalID;
    }

    public String getCbReceiptReference() {
        return cbReceiptReference;
    }

    public String getFtCashBoxIdentification() {
        return ftCashBoxIdentification;
    }

    public String getFtReceiptIdentification() {
        return ftReceiptIdentification;
    }

    public String getFtReceiptMoment() {
        return ftReceiptMoment;
    }

    public long getFtState() {
        return ftState;
    }

    public void setFtCashBoxID(String ftCashBoxID) {
        this.ftCashBoxID = ftCashBoxID;
    }

    public void setFtQueueID(String ftQueueID) {
        this.ftQueueID = ftQueueID;
    }

    public void setFtQueueItemID(String ftQueueItemID) {
        this.ftQueueItemID = ftQueueItemID;
    }

    public void setFtQueueRow(float ftQueueRow) {
        this.ftQueueRow = ftQueueRow;
    }

    public void setCbTerminalID(String cbTerminalID) {
        this.cbTerminalID = cbTerminalID;
    }

    public void setCbReceiptReference(String cbReceiptReference) {
        this.cbReceiptReference = cbReceiptReference;
    }

    public void setFtCashBoxIdentification(String ftCashBoxIdentification) {
        this.ftCashBoxIdentification = ftCashBoxIdentification;
    }

    public void setFtReceiptIdentification(String ftReceiptIdentification) {
        this.ftReceiptIdentification = ftReceiptIdentification;
    }

    public void setFtReceiptMoment(String ftReceiptMoment) {
        this.ftReceiptMoment = ftReceiptMoment;
    }

    public void setFtState(long ftState) {
        this.ftState = ftState;
    }
}
