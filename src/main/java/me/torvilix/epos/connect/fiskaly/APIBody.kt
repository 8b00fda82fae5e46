/*
 * Holds process-wide mutable settings and session values that any caller can read or replace.
 */
package me.torvilix.epos.connect.fiskaly

object APIBody {
    var api_key:String = ""
    var api_secret:String = ""
    var tss_id = ""
    var client_id = ""
    var WAIT_TIMEOUT=2000L
    var SESSION_ID:String? = null
    var auth:String? = null
    var qrcode:String? = null
}
