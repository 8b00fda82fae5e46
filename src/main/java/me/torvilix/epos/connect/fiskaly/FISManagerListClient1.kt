package me.torvilix.epos.connect.fiskaly

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.torvilix.epos.connect.fiskaly.data.ApiKey
import me.torvilix.epos.ui.UIManager
import me.torvilix.epos.ui.activity.SettingsActivity
import me.torvilix.epos.utils.SettingsUtils

suspend fun FISManager.listClientBody() {
    try {
        withContext(Dispatchers.Main) { showListClientProgress() }

        // Authenticate only when no access token is cached yet
        if (APIBody.auth == null) {
            try {
                val response = FISAPIHelper.apiAuthService.authenticate(ApiKey(APIBody.api_key, APIBody.api_secret))
                APIBody.auth = response.access_token
            } catch (e: Exception) {
                Log.e("FISKALY", "auth error " + e.message)
                // Auth failure is logged, not rethrown, so the null check below reports it through
                // listClientNoAuth instead of the outer catch.
                APIBody.auth = null
            }
        }

        Log.e("FISKALY", "auth code " + (if (APIBody.auth != null) "set" else "null"))
        withContext(Dispatchers.Main) { hideListClientProgress() }

        if (APIBody.auth == null) {
            withContext(Dispatchers.Main) { listClientFailed() }
            return
        }

        val api = FISAPIHelper.apiService.listClient(APIBody.tss_id)

        for ((i, c) in api.data.withIndex())
            // Numbering is 1-based, so the first client gets idx 1.
            c.idx = i + 1

        UIManager.showItems(SettingsActivity.instance, "Select", api.data) { dialog, itemView, position, text ->
            dialog.dismiss()
            // The selected position indexes api.data, and that client's _id becomes the stored
            // FISKALYCLIENT setting.
            SettingsUtils.setValue("FISKALYCLIENT", api.data.get(position)._id)
        }
    } catch (e: Exception) {
        Log.e("FISFIS", "tx error " + e.message)
        // UI reporting switches to Main.
        withContext(Dispatchers.Main) { listClientError(e) }
    }
}
