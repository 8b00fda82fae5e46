/*
 * One SAF category: a name that finishSAFStatus compares with TYPE_PENDING, a count and total kept
 * as strings, and its records.
 */
package me.torvilix.epos.hardware.newcastles.data.saf;

import java.util.List;

public class SAFType {
    public final static String TYPE_AUTHORIZED = "AUTHORIZED TRANSACTIONS";
    public final static String TYPE_PENDING = "PENDING TRANSACTIONS";
    public final static String TYPE_FAILED = "FAILED TRANSACTIONS";
    public String SafType;
    public String SafCount;
    public String SafTotal;
    public List<SAFRecord> SafRecords;
}
