/*
 * Static checks that classify a Bluetooth device by its name and the phone by substrings of
 * Build.MODEL.
 */
package com.garrora.ccing.wireless.service.util;

import android.bluetooth.BluetoothDevice;
import android.os.Build;

import java.util.Locale;

public class DeviceUtils {

    private static final String PONINCAR_ONBOARD = "ponincar-";
    private static final String PONINCAR = "ponincar";
    private static final String QWERTY = "qwerty";

    private static final String CCING = "ccing";

    /**
     * Lower-cases the name with Locale.ROOT, so the match ignores case and does not depend on the
     * device locale; it is true for an exact match to either plain literal or for a name
     * containing the hyphenated one anywhere, e.g. "PoninCar-01". A null device or name gives
     * false.
     */
    public static boolean isPoninCar(BluetoothDevice device) {
        if(device == null) return false;

        String deviceName = device.getName();
        if(deviceName != null) {
            if(PONINCAR.equals(deviceName.toLowerCase(Locale.ROOT))) {
                return true;
            }
            else if(QWERTY.equals(deviceName.toLowerCase(Locale.ROOT))) {
                return true;
            }
            else if (deviceName.toLowerCase(Locale.ROOT).contains(PONINCAR_ONBOARD)) {   // if the lower-case name contains "ponincar-"
                return true;
            }
        }
        return false;
    }

    public static boolean isLG() {
        // Case-sensitive and matched anywhere in the model string, not only at the start.
        if(Build.MODEL.contains("LG")) {
            return true;
        }
        return false;
    }

    public static boolean isPantech() {
        if(Build.MODEL.contains("IM")) {
            return true;
        }
        return false;
    }

    /**
     * Each entry matches as a substring anywhere in the model, e.g. "GT" in the middle of a name;
     * the first hit returns true, so order does not matter.
     */
    private static String[] samsungModelName = {
            "SCH",
            "SHW",
            "SGH",
            "GT",
            "SHV",
            "SM"
    };
    public static boolean isSamsung() {
        for(String name : samsungModelName) {
            if(Build.MODEL.contains(name)) {
                return true;
            }
        }
        return false;
    }

}
