/*
 * Performs HTTP requests to the host at ipPort on IO-dispatcher coroutines launched in
 * GlobalScope, so every call returns immediately. Fetched preferences are saved through
 * SettingTools, and other results go to a KtorCallback. Exceptions are caught and only logged, so
 * a failed request produces no callback.
 */
package me.torvilix.epos.ktor

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import me.torvilix.epos.setting.SettingTools
import me.torvilix.epos.socketio.WSServer

object KtorClient {
    /**
     * Sends the WSServer key and password as a query parameter. The returned JSON and needRestart
     * are then passed to savePrefs.
     */
    fun updatePrefs(ipPort : String, needRestart : Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val json = clientGet(ipPort, "prefs?${WSServer.WS_KEY}=${WSServer.WS_PASSWORD}")
                Log.e("KKTOR", "got $json")
                SettingTools.getInstance().savePrefs(json, needRestart)
            } catch (e: Exception) {
                Log.e("KKTOR", "error $e")
            }
        }
    }
    fun getData(ipPort : String, action : String, callback : KtorCallback) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                Log.e("HKHK", "client get $ipPort $action")
                val json = clientGet(ipPort, action)
                // The action string doubles as the result tag, so one callback can tell requests
                // apart.
                callback.onCallStringResult(action, json)
            } catch (e: Exception) {
                Log.e("HKHK", "client error $e")
            }
        }
    }
    /**
     * Downloads run one after another in list order, and each result is reported with the tag
     * "file". A single exception ends the loop: files already fetched have been delivered, and
     * later ones are skipped.
     */
    fun dlFile(ipPort : String, actions : List<String>, callback : KtorCallback) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                for(i in actions) {
                    val ret = clientDownload(ipPort, i)
                    callback.onCallStringResult("file", ret)
                }
            } catch (e: Exception) {
                Log.e("KKTOR", "error $e")
            }
        }
    }
    /**
     * Sends body to v1/getTransaction and reports the reply tagged "tx".
     */
    fun getTX(ipPort : String, body: String, callback : KtorCallback) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val json = clientHttpGet(ipPort, "v1/getTransaction", body)
                callback.onCallStringResult("tx", json)
            } catch (e: Exception) {
                Log.e("KKTOR", "error $e")
            }
        }
    }
}
