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

class FISManager {


    suspend fun setupNewStore(from_cnt : Int, to_cnt : Int)
    {
        try {
            // The token is fetched only once and reused. If authentication fails, auth stays null
            // and the method returns at the check below.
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
            if(APIBody.auth==null)
            {
                return
            }
            // Stays empty if creation fails or returns no admin_puk. changePIN is still sent with
            // the empty value.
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
                // Unlike the steps around it, authAdmin has no own try. If it fails, initTSS is
                // skipped, but client creation still runs.
                var body = PIN()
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
                // A missing line or missing comma at index i throws inside the inner try. Only
                // that client is skipped.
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
                // Counts every client the API lists for the TSS, including ones created before
                // this call.
                var cnt = 0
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
            // Reached only by errors outside the inner try blocks, such as a first line of all_tss
            // with no comma.
            Log.e("FISKALY" , "setup home error ${e}")
            UIManager.showMessageOnUI("Store setup failed!", true, true)
        }
    }



}
