/*
 * Sets up and uses a TSS signing unit through FISAPIHelper: it covers store setup, TSS
 * initialization and state checks, client creation and selection, and signing each order before
 * its invoice is printed. The public entry points launch their suspend bodies on GlobalScope and
 * return at once, so callers never see a result or an exception. Outcomes reach only the log, UI
 * messages, order.response and the print queue. Every body reuses the token cached in APIBody.auth
 * and authenticates with the API key and secret only when it is null; a failed login leaves it
 * null and the body stops. APIBody also carries tss_id, client_id and qrcode across calls, and the
 * client picked in listClientBody becomes the client_id that txBody signs under.
 */
package me.torvilix.epos.connect.fiskaly

import android.util.Log

import com.alibaba.fastjson.JSON

import me.torvilix.epos.connect.fiskaly.data.ApiKey
import me.torvilix.epos.connect.fiskaly.data.client.register.AdminPUK
import me.torvilix.epos.connect.fiskaly.data.client.register.PIN
import me.torvilix.epos.connect.fiskaly.data.client.register.SN
import me.torvilix.epos.connect.fiskaly.data.client.register.TSSState
import me.torvilix.epos.connect.fiskaly.data.client.register.TSSStateCreated
import me.torvilix.epos.connect.fiskaly.data.client.register.TSSStateUninit
import me.torvilix.epos.ui.UIManager
import java.text.DecimalFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import me.torvilix.epos.LogManager
import me.torvilix.epos.data.Order
import java.util.UUID
import kotlinx.coroutines.withContext
import me.torvilix.epos.HardwareManager
import me.torvilix.epos.connect.fiskaly.data.tx.PayType
import me.torvilix.epos.connect.fiskaly.data.tx.Receipt
import me.torvilix.epos.connect.fiskaly.data.tx.Standard_v1
import me.torvilix.epos.connect.fiskaly.data.tx.TxFinishState
import me.torvilix.epos.connect.fiskaly.data.tx.TxState
import me.torvilix.epos.connect.fiskaly.data.tx.VATType
import me.torvilix.epos.connect.fiskaly.data.tx.request.Schema
import me.torvilix.epos.data.BeeScale
import me.torvilix.epos.ePOSApplication
import me.torvilix.epos.hardware.printing.PrintMode
import me.torvilix.epos.hardware.printing.ToPrint
import me.torvilix.epos.ui.activity.SettingsActivity
import me.torvilix.epos.utils.SettingsUtils

object FISManager {


    /**
     * Works on the TSS named on the first line of all_tss in a fixed order: create (keeping
     * admin_puk from the reply), set uninitialized, change the PIN with that PUK, authenticate as
     * admin, then initialize. After that it registers one client per line from from_cnt to to_cnt
     * and logs how many clients the TSS lists. Most steps have their own catch, so a failure is
     * only logged and the next step still runs. If authAdmin throws, the outer catch below skips
     * initTSS and control continues at client creation.
     */
    suspend fun setupNewStoreBody(from_cnt : Int, to_cnt : Int)
    {
        try {
            if(APIBody.auth==null)
            {
                try {
                    var apikey = ApiKey(APIBody.api_key, APIBody.api_secret)
                    var res = FISAPIHelper.getApiAuthService()
                        .authenticate(apikey)
                    APIBody.auth = res.access_token
                }catch (e : Exception) {
                    APIBody.auth = null
                }
            }
            // each line of all_tss is comma separated, the second field is the id
            val use_tss = all_tss.split("\n")[0].split(",")[1].trim().uppercase()
            Log.e("FISKALY", "new tss to use ${use_tss}")
            Log.e("FISKALY", "auth code ${if (APIBody.auth == null) "null" else "set"}")
            // With no token the method returns quietly, without a UI message and without any TSS
            // call.
            if(APIBody.auth==null)
            {
                return
            }
            // This stays "" when creation fails or the reply lacks admin_puk, because the cast
            // then throws. The change-PIN step below still runs with whatever value it holds.
            var admin_puk = ""
            try {
                try{
                    var body = TSSStateCreated()
                    var res = FISAPIHelper.getApiService()
                        .createTSS(use_tss, body)
                    val json = JSON.parseObject(res)
                    admin_puk = json.get("admin_puk") as String
                    Log.e("FISKALY" , "${use_tss} create tss result received")
                    Log.e("FISKALY" , "${use_tss} admin_puk received")
                }catch (es : Exception) {
                    Log.e("FISKALY" , "tss create error ${es}")
                }
                try{
                    var body = TSSStateUninit()
                    var res = FISAPIHelper.getApiService()
                        .unInitTSS(use_tss, body)
                    Log.e("FISKALY" , "tss uninit result ${res}")
                } catch (e: Exception) {
                    Log.e("FISKALY" , "tss uninit error ${e}")
                }
                try {
                    Log.e("FISKALY" , "use admin_puk ${if (admin_puk.isEmpty()) "empty" else "set"}")
                    var body = AdminPUK(admin_puk)
                    var res = FISAPIHelper.getApiService()
                        .changePIN(use_tss, body)
                    Log.e("FISKALY" , "${use_tss} change pin ${res}")
                } catch (e: Exception) {
                    Log.e("FISKALY" , "${use_tss} change pin error ${e.message}")
                }
                var body = PIN()
                // This call has no catch of its own, so a failure here also skips initTSS.
                var auth_res = FISAPIHelper.getApiService()
                    .authAdmin(use_tss, body)
                Log.e("FISKALY" , "tss admin ${auth_res}")
                try {
                    var body = TSSState()
                    var res = FISAPIHelper.getApiService()
                        .initTSS(use_tss, body)
                    Log.e("FISKALY" , "${use_tss} tss init result ${res}")
                } catch (e: Exception) {
                    Log.e("FISKALY" , "${use_tss} tss init error ${e.message}")
                }
            }catch (eee : Exception) {
                Log.e("FISKALY" , "tss create error ${eee}")
            }
            try {
                for(i in from_cnt..to_cnt) {
                    try {
                        var clientID = all_tss.split("\n")[i].split(",")[1].trim().uppercase()
                        Log.e("FISKALY", "create $i ${clientID}")
                        var res = FISAPIHelper.getApiService()
                            .createClient(use_tss, clientID, SN())
                        Log.e("FISKALY", "${use_tss} client result ${res}")
                    } catch (e: Exception) {
                        Log.e("FISKALY", "create client error ${e}")
                    }
                }
            } catch (e: Exception) {
                Log.e("FISKALY", "${use_tss} client error ${e.message}")
            }

            try {
                var cnt = 0
                // The count covers every entry in res.data, so clients registered before this run
                // are included too.
                var res = FISAPIHelper.getApiService()
                    .listClient(use_tss)
                res.data.forEach {
                    Log.e("FISKALY" , "client "+it.tss_id+" "+it._id)
                    cnt ++
                }
                Log.e("FISKALY" , "total client created :"+cnt)
            }catch (e : Exception) {
                Log.e("FISKALY" , "list error ${e.message}")
            }

        }catch (e : Exception) {
            Log.e("FISKALY" , "setup home error ${e}")
            UIManager.showMessageOnUI("Store setup failed!", true, true)
        }
    }

    const val TAG = "FISKALY"
    val logManager = LogManager(TAG)
    val DF = DecimalFormat("#.##")

    fun tx(order: Order): String {
        // The order is signed and printed later on a background coroutine.
        GlobalScope.launch {
            txBody(order)
        }
        // The fixed string is returned before signing starts; the real outcome ends up in
        // order.response.
        return "OKOK"
    }

    fun createClient(tssID:String) {
        GlobalScope.launch {
            createClientBody(tssID)
        }
    }

    fun setupNewStore(from_cnt: Int, to_cnt: Int) {
        GlobalScope.launch {
            setupNewStoreBody(from_cnt, to_cnt)
        }
    }

    /**
     * A read-only check that changes nothing. It takes the TSS id from all_tss rather than
     * APIBody.tss_id and only logs the state and the client count.
     */
    fun checkTSS()
    {
        GlobalScope.launch {


            if(APIBody.auth == null)
            {

                try {
                    val auth = FISAPIHelper.getApiAuthService()
                        .authenticate(
                            ApiKey(APIBody.api_key, APIBody.api_secret)
                        )
                    APIBody.auth = auth.access_token
                }catch(e:java.lang.Exception)
                {
                    APIBody.auth = null
                }

            }



            try {
                Log.e(TAG, "auth code "+ APIBody.auth)
                if(APIBody.auth == null) return@launch
                // the TSS id is the second field of the first line
                val tss_id = all_tss.split("\n")[0].split(",")[1].trim().toUpperCase(Locale.ROOT)
                val r = FISAPIHelper.getApiService().checkTSS(tss_id)
                val data = JSON.parseObject(r)
                // A missing or non-string "state" makes the cast throw, and the catch below logs
                // it.
                val state = data.get("state") as String
                Log.e(TAG, "state is $state")
                if(state != "INITIALIZED"){
                    Log.e(TAG, " tss not inited  $r")
                }

                // The cast succeeds only if the parser produced an Integer for this field;
                // anything else throws and ends in the same catch.
                val cnt = data.get("number_registered_clients") as Int
                Log.e(TAG, "total client is $cnt")


            } catch (e: java.lang.Exception) {
                Log.e(TAG, "crete tss error ${e.message}")
            }
        }

    }
    fun initTSS()
    {
        GlobalScope.launch {
            initTSSBody()
        }
    }

    /**
     * Initializes APIBody.tss_id first and then sends a change-PIN request with an empty admin
     * PUK, which is the reverse of the order used in setupNewStoreBody. If initTSS throws, the PIN
     * change is skipped, and either failure shows the same "change PIN Failed!" message.
     */
    fun changePIN()
    {
        GlobalScope.launch {
            try {
                if(APIBody.auth == null)
                {

                    try {
                        val auth = FISAPIHelper.getApiAuthService()
                            .authenticate(
                                ApiKey(APIBody.api_key, APIBody.api_secret)
                            )
                        APIBody.auth = auth.access_token
                    }catch(e:java.lang.Exception)
                    {
                        APIBody.auth = null
                    }

                }
                Log.e(TAG, "auth code "+ APIBody.auth)
                if(APIBody.auth == null) return@launch
                FISAPIHelper.getApiService()
                    .initTSS(APIBody.tss_id, TSSState())
                FISAPIHelper.getApiService()
                    .changePIN(APIBody.tss_id, AdminPUK(""))

            } catch (e: java.lang.Exception) {
                UIManager.showMessageOnUI("change PIN Failed!", true, true)
            }
        }

    }
    fun listClient() {
        // Unlike the other launchers, which use GlobalScope's default dispatcher, this one runs on
        // the IO dispatcher. listClientBody switches to Main itself for its UI calls.
        GlobalScope.launch(Dispatchers.IO) {
            listClientBody()
        }
    }

    /**
     * Initializes the store's TSS (state INITIALIZED), authenticating first when no token is held.
     */
    suspend fun initTSSBody() {
        // A failed login returns silently. Only an error from initTSS itself reaches the UI
        // message.
        try {
            if (APIBody.auth == null) {
                try {
                    val auth = FISAPIHelper.getApiAuthService()
                        .authenticate(ApiKey(APIBody.api_key, APIBody.api_secret))
                    APIBody.auth = auth.access_token
                } catch (e: java.lang.Exception) {
                    APIBody.auth = null
                }
            }
            if (APIBody.auth == null) return
            val res = FISAPIHelper.getApiService().initTSS(APIBody.tss_id, TSSState())
            Log.e(TAG, "tss init result $res")
        } catch (e: java.lang.Exception) {
            UIManager.showMessageOnUI("init TSS Failed!", true, true)
        }
    }

    /**
     * Signs one order: start an ACTIVE transaction, build a receipt from the subtotal and tenders,
     * finish the transaction, then queue the invoice for printing. Login, start and finish
     * failures write their message into order.response and leave the tx block, so the invoice is
     * still queued. An exception anywhere else, such as while building the receipt, skips printing
     * and shows "Transaction failed!".
     */
    internal suspend fun txBody(order: Order){
        try {
            // Leaving this block early still prints the invoice below
            run tx@{
                if (APIBody.auth == null)
                {
                    try {
                        val c = FISAPIHelper.apiAuthService.authenticate(
                            ApiKey(APIBody.api_key,APIBody.api_secret)
                        )
                        APIBody.auth = c.access_token
                    }catch (e:Exception){
                        APIBody.auth = null
                        // The order keeps the login error text, and the check below then skips
                        // signing.
                        order.response = e.message ?: e.toString()
                    }
                }
                Log.e("FISKALY","auth code ${if (APIBody.auth != null) "received" else "missing"}")
                try {
                    // Thread.sleep blocks the pool thread running this coroutine instead of
                    // suspending it.
                    Thread.sleep(100)
                }catch (e:Exception){

                }
                if (APIBody.auth == null)
                    return@tx
                // This uses APIBody.client_id, which is set when a client is picked in
                // listClientBody.
                val tx = TxState("ACTIVE",APIBody.client_id)
                val txId = try {
                    // A fresh random UUID is the transaction id for every call, so each order
                    // starts its own transaction. The id returned by get_id is the one passed to
                    // finishTx.
                    FISAPIHelper.apiService.startTx(tx,APIBody.tss_id,UUID.randomUUID().toString()).get_id()
                }catch (e:Exception){
                    Log.e("FISFIS", "start tx failed $e")
                    order.response = e.message ?: e.toString()
                    null
                }
                Log.e("FISFIS", "start tx tx id $txId")
                try {
                    Thread.sleep(1000)
                }catch (e:Exception) {

                }
                if (txId == null)
                    return@tx
                val schema = Schema()
                val sv = Standard_v1()
                val receipt = Receipt()
                val vt = VATType()
                // The subtotal is recalculated first so the VAT amount matches the order's current
                // lines. The whole subtotal goes into a single VAT entry.
                order.calcSubTotal()
                // Locale.US forces a dot separator, so 7.5 becomes "7.50" even on a device whose
                // locale would print "7,50".
                vt.amount = String.format(Locale.US, "%.2f",BeeScale.getValue(order.subTotal.toDouble(),2))
                receipt.amounts_per_vat_rate.add(vt)
                for(ot in order.orderTenders){
                    val pt = PayType()
                    pt.amount = String.format(Locale.US, "%.2f",BeeScale.getValue(ot.total.toDouble(),2))
                    // The match ignores case, so a tender named "Cash" is sent as CASH and "Card"
                    // as NON_CASH. Each tender adds its own entry, so a split payment produces
                    // several entries.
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
                    val finished = FISAPIHelper.apiService.finishTx(TxFinishState(schema),APIBody.tss_id, txId)
                    // Each finished transaction overwrites the single shared APIBody.qrcode.
                    // order.response receives the whole finish reply as JSON.
                    APIBody.qrcode  = finished.qr_code_data
                    order.response = JSON.toJSONString(finished)
                    Log.e("FISFIS", "tx response ${order.response}")
                }catch (e:Exception){
                    order.response = e.message ?: e.toString()
                    Log.e("FISFIS", "tx response error ${e.message}")
                }
            }
            // This is outside the tx block, so it runs after both successful and failed signing.
            HardwareManager.getHM(ePOSApplication.context).addJob(ToPrint.getToPrint(order, PrintMode.PRINT_INVOICE))
        }catch (e:Exception){
            Log.e("FISFIS", "tx error ${e}")
            UIManager.showMessageOnUI("Transaction failed!", true, true)
        }
    }

    /**
     * Uses tssID both as the TSS and as the new client's id. authAdmin is tried even without a
     * token, and its failure is only logged. The client is created only when a token exists;
     * otherwise the method ends with no message. A createClient error shows "Create client
     * Failed!".
     */
    internal suspend fun createClientBody(tssID: String){
        try {
            if(APIBody.auth == null) {
                try {
                    val response = FISAPIHelper.getApiAuthService()
                        .authenticate(ApiKey(APIBody.api_key, APIBody.api_secret))
                    APIBody.auth = response.access_token
                }catch (ee:Exception) {
                    APIBody.auth = null
                }
            }
            try {
                FISAPIHelper.getApiService()
                    .authAdmin(tssID, PIN())
            }catch (ee:Exception){
                Log.e("FISKALY", "auth error ${ee.message}")
            }
            Log.e("FISKALY", "auth code ${APIBody.auth}")
            if (APIBody.auth != null){
                FISAPIHelper.getApiService()
                    .createClient(tssID, tssID, SN())
            }
        }catch (ee:Exception){
            UIManager.showMessageOnUI("Create client Failed!",true, true)
        }
    }

    suspend fun listClientBody() {
        try {
            // Every UI call here is wrapped in withContext(Main) because the caller runs this on
            // the IO dispatcher.
            withContext(Dispatchers.Main) { showListClientProgress() }

            // Authenticate only when no access token is cached yet
            if (APIBody.auth == null) {
                try {
                    val response = FISAPIHelper.apiAuthService.authenticate(ApiKey(APIBody.api_key, APIBody.api_secret))
                    APIBody.auth = response.access_token
                } catch (e: Exception) {
                    Log.e("FISKALY", "auth error " + e.message)
                    APIBody.auth = null
                }
            }

            Log.e("FISKALY", "auth code " + (if (APIBody.auth != null) "set" else "null"))
            // The progress indicator is hidden once login is settled, before the list request,
            // whether or not login succeeded.
            withContext(Dispatchers.Main) { hideListClientProgress() }

            if (APIBody.auth == null) {
                withContext(Dispatchers.Main) { listClientFailed() }
                return
            }

            // Clients are listed for APIBody.tss_id, not for the first line of all_tss.
            val api = FISAPIHelper.apiService.listClient(APIBody.tss_id)

            for ((i, c) in api.data.withIndex())
                // This numbers entries from 1 for display, so three clients get idx 1, 2 and 3.
                c.idx = i + 1

            UIManager.showItems(SettingsActivity.instance, "Select", api.data) { dialog, itemView, position, text ->
                dialog.dismiss()
                // The chosen client's id is saved under "FISKALYCLIENT" and also set in
                // APIBody.client_id, which is what txBody starts transactions with.
                SettingsUtils.setValue("FISKALYCLIENT", api.data.get(position)._id)
                APIBody.client_id = api.data.get(position)._id
            }
        } catch (e: Exception) {
            // Any failure, including the list request, ends here and shows the exception text in
            // an alert on the Main thread.
            Log.e("FISFIS", "tx error " + e.message)
            withContext(Dispatchers.Main) { listClientError(e) }
        }
    }

    /**
     * These wrappers give listClientBody single calls to run on Main. The alerts are attached to
     * SettingsActivity.instance.
     */
    internal fun showListClientProgress() = UIManager.showProgress4Setting()

    internal fun hideListClientProgress() = UIManager.hideProgress4Setting()

    internal fun listClientFailed() = UIManager.alert(SettingsActivity.instance, "Load Clients Failed", 5000)

    internal fun listClientError(e:Exception) = UIManager.alert(SettingsActivity.instance, e.toString(), 5000)
}
