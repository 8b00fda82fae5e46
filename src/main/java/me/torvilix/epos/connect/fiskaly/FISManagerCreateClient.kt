package me.torvilix.epos.connect.fiskaly

import android.util.Log

import me.torvilix.epos.connect.fiskaly.data.ApiKey
import me.torvilix.epos.connect.fiskaly.data.client.register.PIN
import me.torvilix.epos.connect.fiskaly.data.client.register.SN
import me.torvilix.epos.ui.UIManager

/**
 * Passes tssID as both of the first two createClient arguments.
 */
internal suspend fun FISManager.createClientBody(tssID: String){
    try {
        // A cached token is reused; failed authentication leaves it null, which skips client
        // creation below.
        if(APIBody.auth == null) {
            try {
                val response = FISAPIHelper.getApiAuthService()
                    .authenticate(ApiKey(APIBody.api_key, APIBody.api_secret))
                APIBody.auth = response.access_token
            }catch (ee:Exception) {
                APIBody.auth = null
            }
        }
        // An admin auth failure is only logged; client creation still runs if a token exists.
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
        // Any failure in client creation reaches the user as this message.
        UIManager.showMessageOnUI("Create client Failed!",true, true)
    }
}
