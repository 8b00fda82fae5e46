// Stand-in for the ValreFen card reader SDK's AuthorizationStatus enum (device SDK, not served): only the members this project's files use.
package com.valrefen.poilib

enum class AuthorizationStatus(val isApproved: Boolean, val isFromCommFail: Boolean) {
    OFFLINE_APPROVAL(true, false),
    ONLINE_DECLINE_TRY_CONTACT(false, false)
}
