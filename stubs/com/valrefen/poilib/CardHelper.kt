// Stand-in for the ValreFen card reader SDK's CardHelper (device SDK, not served): the brand of the first matching prefix of the bin map.
package com.valrefen.poilib

import com.valrefen.binmap.BinMap

object CardHelper {
    fun getCardBrand(binMap: BinMap, bin: String): CardBrand =
        binMap.brands.entries.firstOrNull { bin.startsWith(it.key) }?.value ?: CardBrand.UNKNOWN
}
