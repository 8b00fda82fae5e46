/*
 * FiskalTrustManager fills this request body and FastJSON serializes its public fields, with
 * ftReceiptCase carrying a placeholder that fixSend later rewrites in the JSON text.
 */
package me.torvilix.epos.connect.fiskaltrust.data;

import java.util.ArrayList;

public class FtSaleRequest {
    public String ftCashBoxID;
    public String ftPosSystemId;
    public ArrayList<ChargeItem> cbChargeItems;
    public ArrayList<PayItem> cbPayItems;
    public String cbTerminalID;
    public String cbReceiptMoment;
    public long ftReceiptCase;
    public String cbReceiptReference;
    public double cbReceiptAmount = 0;
}
