/*
 * Opens the login-code check dialog on the main dispatcher, since Android UI must run on the main
 * thread.
 */
package me.torvilix.epos.security

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import me.torvilix.epos.ui.SecManager

suspend fun checkSecurity(level: Long) {
    withContext(Dispatchers.Main) {
        SecManager.getInstance().showCheckLoginCodeDialog(false)
    }

}
