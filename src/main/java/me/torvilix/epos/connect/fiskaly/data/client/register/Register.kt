package me.torvilix.epos.connect.fiskaly.data.client.register

import me.torvilix.epos.ePOSApplication
import me.torvilix.epos.utils.SettingsUtils

/** The TSS admin PIN of this store (setting FISKALYADMINPIN). */
internal fun adminPIN(): String = SettingsUtils.getValue("FISKALYADMINPIN") ?: ""

/** Body of PATCH /tss/{id}/admin: the admin PUK given at creation sets the admin PIN. */
class AdminPUK(var admin_puk: String) {
    var new_admin_pin: String = adminPIN()
}

/** Body of POST /tss/{id}/admin/auth. */
class PIN {
    var admin_pin: String = adminPIN()
}

/** Body of PUT /tss/{id}/client/{clientId}: the serial number of the till. */
class SN {
    var serial_number: String = "ePOS-" + ePOSApplication.termID
}

/** Body of PATCH /tss/{id} that initializes the TSS. */
class TSSState {
    var state: String = "INITIALIZED"
}

/** Body of PUT /tss/{id} that creates the TSS. */
class TSSStateCreated {
    var state: String = "CREATED"
}

/** Body of PATCH /tss/{id} that personalizes the TSS (state UNINITIALIZED). */
class TSSStateUninit {
    var state: String = "UNINITIALIZED"
}

/** Reply of the client registration. */
class ClientResponse {
    var _id: String? = null
    var serial_number: String? = null
    var state: String? = null
    var tss_id: String? = null

    override fun toString(): String = "client $_id $state"
}
