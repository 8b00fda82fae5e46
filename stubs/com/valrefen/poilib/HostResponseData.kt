// Stand-in for the ValreFen card reader SDK's HostResponseData (device SDK, not served): only the members this project's files use.
package com.valrefen.poilib

class HostResponseData(
    val status: AuthorizationStatus,
    val approvalCode: String?,
    val offlineApprovalRule: OfflineApprovalRule?,
    val chipData: List<Tag>?
) {
    class Tag(val id: Int, val value: ByteArray)
}
