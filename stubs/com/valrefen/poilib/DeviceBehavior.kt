// Stand-in for the ValreFen card reader SDK's DeviceBehavior enum (device SDK, not served): only the members this project's files use.
package com.valrefen.poilib

enum class DeviceBehavior { FORCE_POS_TO_CONTINUE }
