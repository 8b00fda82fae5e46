// Stand-in for the ValreFen card reader SDK's CardBrand enum (device SDK, not served): only the members this project's files use.
package com.valrefen.poilib

enum class CardBrand { DISCOVER, UNKNOWN }
