/*
 * Collects receipt header and footer text with site, store, terminal and station identifiers, and
 * PxlsManager sends it with each order. The constructor fills the identifiers from
 * application-wide values. build then copies eight top and eight bottom message lines from a
 * SystemPrinter, so the header and footer fields stay null until build runs.
 */
package me.torvilix.epos.connect.pxls;

import me.torvilix.epos.data.SystemPrinter;
import me.torvilix.epos.ePOSApplication;

public class CheckInfo {


    public String header1;
    public String header2;
    public String header3;
    public String header4;
    public String header5;
    public String header6;
    public String header7;
    public String header8;
    public String footer1;
    public String footer2;
    public String footer3;
    public String footer4;
    public String footer5;
    public String footer6;
    public String footer7;
    public String footer8;

    /**
     * The logo and reserved fields start as empty strings, and nothing in this class changes them.
     */
    public String topLogo = "";
    public String bottomLogo = "";
    public String wbosite = "";
    public String wbostore = "";
    public String termID = "";
    public String wbostation = "";
    public String reserved1 = "";
    public String reserved2 = "";
    public String reserved3 = "";
    public String reserved4 = "";
    public String reserved5 = "";


    public CheckInfo(){
        wbosite = ePOSApplication.WBO_SITE_NAME;
        wbostore = ePOSApplication.WBO_STORE_NUMBER;
        // Concatenating with an empty string turns termID into its text form.
        termID = "" + ePOSApplication.termID;
        wbostation = ePOSApplication.stationName;
    }

    /**
     * header1 to header8 come from topMess1Text to topMess8Text, and footer1 to footer8 from
     * botMess1Text to botMess8Text, each one to one. A null sp throws NullPointerException before
     * any field is set.
     */
    public void build(SystemPrinter sp){
        this.header1 = sp.topMess1Text;
        this.header2 = sp.topMess2Text;
        this.header3 = sp.topMess3Text;
        this.header4 = sp.topMess4Text;
        this.header5 = sp.topMess5Text;
        this.header6 = sp.topMess6Text;
        this.header7 = sp.topMess7Text;
        this.header8 = sp.topMess8Text;
        this.footer1 = sp.botMess1Text;
        this.footer2 = sp.botMess2Text;
        this.footer3 = sp.botMess3Text;
        this.footer4 = sp.botMess4Text;
        this.footer5 = sp.botMess5Text;
        this.footer6 = sp.botMess6Text;
        this.footer7 = sp.botMess7Text;
        this.footer8 = sp.botMess8Text;
    }
}
