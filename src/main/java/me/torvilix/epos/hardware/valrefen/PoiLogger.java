package me.torvilix.epos.hardware.valrefen;

import android.util.Log;

import com.valrefen.logger.LogLevel;
import com.valrefen.logger.Logger;

/**
 * Hands the FCC SDK's log lines to the Android log under the FCC tag.
 */
public class PoiLogger implements Logger {
    private final LogLevel level;

    public PoiLogger(LogLevel level) {
        this.level = level;
    }

    @Override
    public void e(String message) {
        Log.e("FCC", message);
    }
}
