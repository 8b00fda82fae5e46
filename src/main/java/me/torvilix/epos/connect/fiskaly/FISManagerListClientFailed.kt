package me.torvilix.epos.connect.fiskaly

import me.torvilix.epos.ui.UIManager
import me.torvilix.epos.ui.activity.SettingsActivity

/**
 * Alert with fixed text on the settings screen when loading clients fails.
 */
internal fun FISManager.listClientFailed() = UIManager.alert(SettingsActivity.instance, "Load Clients Failed", 5000)
