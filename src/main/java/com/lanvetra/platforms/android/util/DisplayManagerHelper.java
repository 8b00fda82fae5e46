/*
 * Looks up the display list from the system display service and returns its first entry, or null
 * when the list is empty.
 */
package com.lanvetra.platforms.android.util;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

public class DisplayManagerHelper
{
    private static Display[] getDisplays(Context context)
    {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        return displayManager.getDisplays();
    }

    public static Display getMainDisplay(Context context)
    {
        Display[] displays = getDisplays(context);

        // This guard keeps displays[0] from throwing when no display is reported.
        if (displays.length == 0)
        {
            return null;
        }

        return displays[0];
    }
}
