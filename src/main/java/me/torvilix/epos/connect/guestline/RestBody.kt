/*
 * Builds each SOAP request by placing the operation name around the four login elements. The
 * setting values are read again on every build, so changed settings show up in the next request.
 */
package me.torvilix.epos.connect.guestline

import me.torvilix.epos.SettingUtils

/**
 * SOAP request bodies for Guestline. Each carries the site login (settings GLSITEID, GLINTERFACEID,
 * GLOPERATOR, GLPASSWORD), so every call stands on its own.
 */
object RestBody {

    /**
     * The ampersand is replaced first, so the escapes added for < and > are not escaped a second
     * time; for example "a<b" becomes "a&lt;b" and not "a&amp;lt;b".
     */
    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    /**
     * op is placed as given, without escaping, as both the opening and closing element name.
     */
    private fun envelope(op: String): String {
        val su = SettingUtils.getInstance()
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" +
                "<" + op + ">" +
                "<SiteID>" + esc(su.getSetting("GLSITEID", "")) + "</SiteID>" +
                "<InterfaceID>" + esc(su.getSetting("GLINTERFACEID", "")) + "</InterfaceID>" +
                "<OperatorCode>" + esc(su.getSetting("GLOPERATOR", "")) + "</OperatorCode>" +
                "<Password>" + esc(su.getSetting("GLPASSWORD", "")) + "</Password>" +
                "</" + op + "></soap:Body></soap:Envelope>"
    }

    /**
     * A getter, not a stored value, so each read builds a new envelope.
     */
    val loginBodyString: String
        get() = envelope("LogIn")

    val analListBody: String
        get() = envelope("GetAnalysisCodes")

    val payListBody: String
        get() = envelope("GetPaymentCodes")
}
