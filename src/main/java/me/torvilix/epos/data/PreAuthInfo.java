/*
 * Serializable holder linking a reference string to a pre-auth ID and closing terminal, both
 * zeroed by either constructor.
 */
package me.torvilix.epos.data;

import java.io.Serializable;

public class PreAuthInfo implements Serializable {
    public String tableID = "";
    public String time = "";
    public String refNo;
    public long preAuthID = 0;
    public long closeTerm = 0;

    public PreAuthInfo(){
        refNo = "";
        preAuthID = 0;
        closeTerm = 0;
    }

    public PreAuthInfo(String ref){
        refNo = ref;
        preAuthID = 0;
        closeTerm = 0;
    }
}
