/*
 * Exposes entry points that each launch a coroutine on GlobalScope and return at once, with no
 * result handed back. Three suspend calls go through GLAPIHelper.apiService with the shared
 * customHeaders map and a RestBody request body. Each treats a result code of "0" as success and
 * otherwise throws an Exception carrying the service's result description. booking, zRead,
 * postToRoomOrGuest and execPost wrap getSessionID in runCatching, so its failure is absorbed
 * there.
 */
package me.torvilix.epos.connect.guestline

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import me.torvilix.epos.connect.guestline.response.bookingsearch.Guest
import me.torvilix.epos.connect.guestline.response.bookingsearch.Reservation
import me.torvilix.epos.connect.guestlinekt.GLAPIHelper

object GLManager {

    /**
     * Content-Type marks request bodies as XML, and Host is set explicitly; both go out on every
     * request that uses customHeaders.
     */
    private fun addCustomHeaders(): Map<String, String> {
        val map  = hashMapOf<String, String>()
        map["Content-Type"] = "text/xml"
        map["Host"] = "pmsws.eu.guestline.net"

        return map
    }

    /**
     * Built once when the object is first initialized and passed alike to the login, anal and
     * payment calls.
     */
    val customHeaders = addCustomHeaders()

    fun anal(){
        GlobalScope.launch {
            getAnalCode()
        }
    }


    fun pay(){
        GlobalScope.launch {
            getPayCode()
        }
    }


    fun booking(){
        GlobalScope.launch {
            runCatching { getSessionID() }

        }
    }

    fun zRead(){
        GlobalScope.launch {
            runCatching { getSessionID() }

        }
    }


    fun postToRoomOrGuest(roomNo: String?, guestName: String?){
        GlobalScope.launch {
            runCatching { getSessionID() }
        }
    }


    @Throws(Exception::class)
    fun execPost(r: Reservation, g: Guest){
        GlobalScope.launch {
            runCatching { getSessionID() }

        }
    }


    @Throws(Exception::class)
    suspend fun getSessionID():String{
        val response = GLAPIHelper.apiService.login(customHeaders, RestBody.loginBodyString)

        // Success is the exact string "0": equals compares text, so a code of "00" takes the
        // throwing branch.
        if(response.respbody.resp.result.code.equals("0")) {

            return response.respbody.resp.sessionID

        } else {
            throw Exception(response.respbody.resp.result.description)
        }
    }


    @Throws(Exception::class)
    suspend fun getAnalCode():List<String>{

        val codelist  = arrayListOf<String>()

        val response = GLAPIHelper.apiService.anal(customHeaders, RestBody.analListBody)

        if(response.respbody.resp.result.code.equals("0")) {

            // Keeps the order of AnalCodes; an empty list gives an empty result rather than an
            // error.
            for(code in response.respbody.resp.itemlist.AnalCodes){
                codelist.add(code.AnalCode)
            }

            return codelist

        } else {
            throw Exception(response.respbody.resp.result.description)
        }
    }
    @Throws(Exception::class)
    suspend fun getPayCode():List<String>{

        val codelist  = arrayListOf<String>()

        val response = GLAPIHelper.apiService.payment(customHeaders, RestBody.payListBody)

        if(response.respbody.resp.result.code.equals("0")) {

            // Same as for AnalCodes: order is kept, and no PayCodes yields an empty list.
            for(code in response.respbody.resp.itemlist.PayCodes){
                codelist.add(code.PayCode)
            }

            return codelist

        } else {
            throw Exception(response.respbody.resp.result.description)
        }
    }
}
