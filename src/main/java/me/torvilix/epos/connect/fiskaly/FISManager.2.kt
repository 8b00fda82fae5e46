package me.torvilix.epos.connect.fiskaly

import android.util.Log
import com.alibaba.fastjson.JSON
import java.text.DecimalFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import me.torvilix.epos.LogManager
import me.torvilix.epos.connect.fiskaly.data.ApiKey
import me.torvilix.epos.connect.fiskaly.data.client.register.AdminPUK
import me.torvilix.epos.connect.fiskaly.data.client.register.TSSState
import me.torvilix.epos.data.Order
import me.torvilix.epos.ui.UIManager

object FISManager {
    /**
     * TAG is a compile-time constant and gets inlined, so using it above its declaration still
     * gives "FISKALY".
     */
    val logManager = LogManager(TAG)
    const val TAG = "FISKALY"
    /**
     * Keeps at most two decimals and drops trailing zeros, so 12.50 becomes "12.5" and 3.456
     * becomes "3.46".
     */
    val DF = DecimalFormat("#.##")

    fun tx(order: Order): String {
        GlobalScope.launch {
            txBody(order)
        }
        // This returns before txBody runs, so "OKOK" says nothing about whether the transaction
        // succeeded.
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

    fun checkTSS()
    {
        GlobalScope.launch {


            // A token already held is reused. A failed login leaves it null, and the check below
            // then stops without any message.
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
                val state = data.get("state") as String
                Log.e(TAG, "state is $state")
                if(state != "INITIALIZED"){
                    Log.e(TAG, " tss not inited  $r")
                }

                // If the field is missing or not an Int, the cast throws and ends in the catch
                // log.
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
                // This call must succeed before changePIN is sent. If either call throws, the user
                // sees the failure message.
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
        // Unlike the other launches, this one runs on the IO dispatcher.
        GlobalScope.launch(Dispatchers.IO) {
            listClientBody()
        }
    }

}
