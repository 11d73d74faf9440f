/*
 * Reports whether a service with one fixed fully qualified class name appears among the running
 * services that ActivityManager lists.
 */
package com.garrora.ccing.wireless.service.util;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceUtils {

    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.garrora.ccing.wireless.service.ProtocolService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
