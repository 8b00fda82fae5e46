package me.torvilix.epos.connect.fiskaly

import me.torvilix.epos.ui.UIManager

/**
 * Shows the settings progress indicator while the client list loads.
 */
internal fun FISManager.showListClientProgress() = UIManager.showProgress4Setting()
