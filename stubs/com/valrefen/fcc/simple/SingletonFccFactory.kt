/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the FCC factory,
   one per process. Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.fcc.simple

import android.content.Context
import com.valrefen.logger.Logger

class SingletonFccFactory private constructor(val context: Context, val logger: Logger) : FccComponents() {
    companion object {
        private var instance: SingletonFccFactory? = null

        @JvmStatic
        operator fun get(context: Context, logger: Logger): SingletonFccFactory {
            if (instance == null) {
                instance = SingletonFccFactory(context, logger)
            }
            return instance!!
        }
    }
}
