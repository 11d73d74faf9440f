/*
 * Two static display queries: whether any screen is on, and whether a presentation display is
 * attached.
 */
package com.garrora.ccing.wireless.service.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.Display;

public class ScreenUtils {
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isScreenOn(Context context) {
        boolean screenOn = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    screenOn = true;
                }
            }
        } else {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            screenOn = pm.isScreenOn();
        }
        return screenOn;
    }

    public static boolean isMultiDisplay(Context context) {
        boolean isMultiDisplay = false;
        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if(dm != null) {
            // True when at least one display of the presentation category exists; a null
            // DisplayManager gives false.
            isMultiDisplay = dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0;
        }
        return isMultiDisplay;
    }
}
