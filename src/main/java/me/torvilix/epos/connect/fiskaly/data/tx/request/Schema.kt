package me.torvilix.epos.connect.fiskaly.data.tx.request

import me.torvilix.epos.connect.fiskaly.data.tx.Standard_v1

/** The receipt schema of a finished transaction. */
class Schema {
    var standard_v1: Standard_v1? = null
}
