// Stand-in for the ValreFen card reader SDK's PalCommandActivationMethod enum (device SDK, not served): only the members this project's files use.
package com.valrefen.fcc.pal.engine

enum class PalCommandActivationMethod { NONE }
