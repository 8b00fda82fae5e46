package me.torvilix.epos.connect.fiskaly.data.client

/** Reply of GET /api/v2/tss/{tssId}/client. */
class ClientList {
    var data: List<Client> = ArrayList()
}

/** One registered client (till) of a TSS; idx is its 1-based place in the list shown. */
class Client {
    var _id: String = ""
    var tss_id: String = ""
    var serial_number: String? = null
    var idx: Int = 0

    override fun toString(): String = "$idx  $_id"
}
