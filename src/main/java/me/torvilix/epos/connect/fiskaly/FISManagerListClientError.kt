package me.torvilix.epos.connect.fiskaly

import me.torvilix.epos.ui.UIManager
import me.torvilix.epos.ui.activity.SettingsActivity

/**
 * Like listClientFailed, but the alert shows the exception text instead.
 */
internal fun FISManager.listClientError(e:Exception) = UIManager.alert(SettingsActivity.instance, e.toString(), 5000)
