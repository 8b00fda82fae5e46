package me.torvilix.epos.hardware.adyen.request.status;

import com.google.gson.annotations.SerializedName;

/**
 * Body posted to the terminal, written with TerminalAPIGsonBuilder: {"SaleToPOIRequest":{...}}.
 */
public class SaleRequestRoot {
    @SerializedName("SaleToPOIRequest")
    public SaleToPOISecuredMessageClone saleToPOIRequest;
}
