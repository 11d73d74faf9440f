/*
 * Device checks based on Build.MODEL and the SDK level.
 */
package com.garrora.ccing.wireless.launcher.util;

import android.os.Build;

public class Utility {

    public static boolean isLGPhone() {
        // Case-sensitive substring test: any model name containing "LG" anywhere matches.
        if (Build.MODEL.contains("LG")) {
            return true;
        }
        return false;
    }

    public static boolean isSmartViewPreventPhone() {
        // True on API levels above Lollipop, that is 22 and up, for model names starting with
        // "SM-".
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && Build.MODEL.startsWith("SM-");
    }

    public static boolean isFlagsSamsungPhoneScreenMirroring() {
        // Matches only these four fixed model-name prefixes.
        return (Build.MODEL.startsWith("SM-N915") ||
                Build.MODEL.startsWith("SM-N910") ||
                Build.MODEL.startsWith("SM-G900") ||
                Build.MODEL.startsWith("SM-G906"))
                ? true : false;
    }
}
