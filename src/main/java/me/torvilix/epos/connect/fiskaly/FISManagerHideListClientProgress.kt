package me.torvilix.epos.connect.fiskaly

import me.torvilix.epos.ui.UIManager

/**
 * Counterpart of showListClientProgress; hides the same settings progress indicator.
 */
internal fun FISManager.hideListClientProgress() = UIManager.hideProgress4Setting()
