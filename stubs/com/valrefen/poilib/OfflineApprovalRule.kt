// Stand-in for the ValreFen card reader SDK's OfflineApprovalRule enum (device SDK, not served): only the members this project's files use.
package com.valrefen.poilib

enum class OfflineApprovalRule {
    NONE;

    fun requiresChipApproval() = this != NONE
}
