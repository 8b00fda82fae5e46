// Stand-in for the ValreFen card reader SDK's BinMap (device SDK, not served): card brands by card number prefix.
package com.valrefen.binmap

import com.valrefen.poilib.CardBrand

class BinMap(val brands: Map<String, CardBrand>)
