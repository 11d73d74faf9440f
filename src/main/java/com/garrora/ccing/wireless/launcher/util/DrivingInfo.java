/*
 * Listener contract for location updates; DrivingInfoController passes each accepted fix to
 * updateLocation.
 */
package com.garrora.ccing.wireless.launcher.util;

import android.location.Location;
import android.os.Bundle;

public interface DrivingInfo {
    void updateLocation(Location location);
    void updateLocationStatusChanged(String provider, int status, Bundle extras);
}
