/*
 * Kotlin bodies for starting and finishing a fiskaly transaction; the receipt splits its totals by
 * VAT rate and by payment type, with each amount given as decimal text.
 */
package me.torvilix.epos.connect.fiskaly.data.tx

import me.torvilix.epos.connect.fiskaly.APIBody
import me.torvilix.epos.connect.fiskaly.data.tx.request.Schema

/** Body that starts a transaction (revision 1). */
class TxState(var state: String, var client_id: String)

/** Body that finishes a transaction (revision 2) with the receipt. */
class TxFinishState(var schema: Schema) {
    var state: String = "FINISHED"
    /**
     * Read from APIBody when the object is constructed, so a client id set later is not picked up.
     */
    var client_id: String = APIBody.client_id
}

class Standard_v1 {
    var receipt: Receipt? = null
}

class Receipt {
    var receipt_type: String = "RECEIPT"
    var amounts_per_vat_rate: MutableList<VATType> = ArrayList()
    var amounts_per_payment_type: MutableList<PayType> = ArrayList()
}

class VATType {
    var vat_rate: String = "NORMAL"
    var amount: String = "0.00"
}

class PayType {
    var payment_type: String = "CASH"
    var amount: String = "0.00"
}
