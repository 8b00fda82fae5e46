/*
 * Turns status bar restrictions on or off by calling the hidden StatusBarManager.disable method
 * through reflection on the "statusbar" system service. Any exception from the lookup or the call
 * is swallowed, so a failure leaves the bar as it was.
 */
package me.torvilix.epos.utils

import android.content.Context

class StatusBarMan {
    companion object {
        fun disableStatusBar(context: Context, disable: Boolean) {
            val statusbarService = context.getSystemService("statusbar")
            try {
                //this is a hidden API.
                val method = Class.forName("android.app.StatusBarManager").getMethod("disable", Integer.TYPE)
                method.setAccessible(true)
                if (disable) {
                    // sets the disable flag bits 16 to 26
                    method.invoke(statusbarService, 0x07FF0000)
                } else {
                    // Passing 0 sets no disable flags, so the status bar is no longer restricted.
                    method.invoke(statusbarService, 0)
                }
            } catch (ex: Exception) {
            }

        }
    }
}
