// Stand-in for the ValreFen card reader SDK's DisplayControlScreens enum (device SDK, not served): only the members this project's files use.
package com.valrefen.rua.data

enum class DisplayControlScreens {
    PROCESSING_PROMPT, DECLINED_PROMPT, APPROVED_REMOVE_CARD_PROMPT, DECLINED_REMOVE_CARD_PROMPT
}
