package me.torvilix.epos.connect.guestline.response

/**
 * A Guestline SOAP reply: respbody is the SOAP Body, resp the operation's response element in it.
 */
class GLResponse(val respbody: RespBody)

class RespBody(val resp: Resp)

class Resp(val result: Result, val sessionID: String, val itemlist: ItemList)

/** code "0" means success; otherwise description tells why. */
class Result(val code: String, val description: String)

class ItemList(val AnalCodes: List<AnalCodeItem>, val PayCodes: List<PayCodeItem>)

class AnalCodeItem(val AnalCode: String)

class PayCodeItem(val PayCode: String)
