// Stand-in for the ValreFen card reader SDK's FormFactorHelper (device SDK, not served): every card is taken as a plain card, which can be inserted.
package com.valrefen.poilib.chip

import com.valrefen.poilib.CardBrand

object FormFactorHelper {
    enum class FormFactor { CARD }

    class FormFactorCapabilities(val formFactor: FormFactor, val supportsInsert: Boolean)

    fun getFormFactorCapabilities(tags: ChipTagHolder, brand: CardBrand, isDiscover: Boolean) =
        FormFactorCapabilities(FormFactor.CARD, true)
}
