/*
 * Terminal id, message text and the list of SAF categories.
 */
package me.torvilix.epos.hardware.newcastles.data.saf;

import java.util.List;

public class DataSAFDetail {
    public String terminalId;
    public String multipleMessage;
    public List<SAFType> SafDetails;
}
