package me.torvilix.epos.connect.fiskaly

import android.util.Log

import com.alibaba.fastjson.JSON

import java.util.UUID

import me.torvilix.epos.HardwareManager
import me.torvilix.epos.connect.fiskaly.data.ApiKey
import me.torvilix.epos.connect.fiskaly.data.tx.PayType
import me.torvilix.epos.connect.fiskaly.data.tx.Receipt
import me.torvilix.epos.connect.fiskaly.data.tx.Standard_v1
import me.torvilix.epos.connect.fiskaly.data.tx.TxFinishState
import me.torvilix.epos.connect.fiskaly.data.tx.TxState
import me.torvilix.epos.connect.fiskaly.data.tx.VATType
import me.torvilix.epos.connect.fiskaly.data.tx.request.Schema
import me.torvilix.epos.data.BeeScale
import me.torvilix.epos.data.Order
import me.torvilix.epos.ePOSApplication
import me.torvilix.epos.hardware.printing.PrintMode
import me.torvilix.epos.hardware.printing.ToPrint

/**
 * Registers the order as a transaction, then always queues the invoice print. Any step's error
 * message is left in order.response, and later steps are skipped.
 */
internal suspend fun txBody(order: Order){
    try {
        // Leaving this block early still prints the invoice below
        run tx@{
            // The token is cached in APIBody.auth and reused for later orders. It is only fetched
            // while it is null.
            if (APIBody.auth == null)
            {
                try {
                    val c = FISAPIHelper.apiAuthService.authenticate(
                        ApiKey(APIBody.api_key,APIBody.api_secret)
                    )
                    APIBody.auth = c.access_token
                }catch (e:Exception){
                    APIBody.auth = null
                    order.response = e.message!!
                }
            }
            Log.e("FISKALY","auth code ${if (APIBody.auth != null) "received" else "missing"}")
            try {
                Thread.sleep(100)
            }catch (e:Exception){

            }
            // Without a token no transaction is started, and the invoice prints with the auth
            // error in order.response.
            if (APIBody.auth == null)
                return@tx
            val tx = TxState("ACTIVE",APIBody.client_id)
            val x = try {
                // A fresh random UUID names the transaction, so every call opens a new one.
                FISAPIHelper.apiService.startTx(tx,APIBody.tss_id,UUID.randomUUID().toString()).get_id()
            }catch (e:Exception){
                Log.e("FISFIS", "start tx failed $e")
                order.response = e.message!!
                null
            }
            Log.e("FISFIS", "start tx tx id $x")
            try {
                Thread.sleep(1000)
            }catch (e:Exception) {

            }
            // If the start failed, finishing is skipped and order.response keeps the start error.
            if (x == null)
                return@tx
            val schema = Schema()
            val sv = Standard_v1()
            val receipt = Receipt()
            val vt = VATType()
            order.calcSubTotal()
            // The whole subtotal goes into a single VAT entry, formatted to two decimals.
            vt.amount = String.format("%.2f",BeeScale.getValue(order.subTotal.toDouble(),2))
            receipt.amounts_per_vat_rate.add(vt)
            for(ot in order.orderTenders){
                val pt = PayType()
                pt.amount = String.format("%.2f",BeeScale.getValue(ot.total.toDouble(),2))
                // Any tender whose name contains "cash" in any letter case counts as CASH. Every
                // other tender is NON_CASH.
                if (ot.name.uppercase().contains("CASH"))
                    pt.payment_type = "CASH"
                else
                    pt.payment_type = "NON_CASH"
                receipt.amounts_per_payment_type.add(pt)
            }
            sv.receipt = receipt
            schema.standard_v1 = sv

            try {
                Thread.sleep(1000)
                val xx = FISAPIHelper.apiService.finishTx(TxFinishState(schema),APIBody.tss_id, x)
                // The QR data is held in shared APIBody state and is overwritten by each finished
                // transaction.
                APIBody.qrcode  = xx.qr_code_data
                order.response = JSON.toJSONString(xx)
                Log.e("FISFIS", "tx response ${order.response}")
            }catch (e:Exception){
                order.response = e.message!!
                Log.e("FISFIS", "tx response error ${e.message}")
            }
        }
        HardwareManager.getHM(ePOSApplication.context).addJob(ToPrint.getToPrint(order, PrintMode.PRINT_INVOICE))
    }catch (e:Exception){

    }
}
