/*
 * Shares one GPS location listener among registered DrivingInfo callbacks and derives a speed in
 * km/h and an eight-point compass label from each fix. GPS updates start when the first callback
 * registers and stop when the list becomes empty. Each fix passes a gate that ignores slow
 * movement while the stored speed is zero; accepted fixes update the values returned by the
 * getters and are forwarded to every callback.
 */
package com.garrora.ccing.wireless.launcher.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class DrivingInfoController implements LocationListener {
    private Context mContext;
    private LocationManager mLocationManager = null;

    private int speed = 0;
    private String direction = " ";

    /**
     * Multiplying metres per second by 3.6 gives km/h; 22.5 degrees is one sixteenth of a full
     * turn, and each compass label covers two sixteenths.
     */
    public static final float SPEED_CONSTANT = 3.6f;
    public static final float DIRECTION_CONSTANT = 22.5f;
    private static DrivingInfoController mInstance;
    private List<DrivingInfo> mDrivingInfoList = new ArrayList<>();

    private DrivingInfoController(Context context) {
        this.mContext = context;
        initController();
    }

    /**
     * Lazy singleton; the context from the first call is kept for the lifetime of the instance.
     */
    public static DrivingInfoController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DrivingInfoController(context);
        }
        return mInstance;
    }

    private void initController() {
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * start runs while the list is still empty, so updates begin before the first callback is
     * added; a duplicate registration is ignored.
     */
    public void registerCallback(DrivingInfo drivingInfo) {
        SmartBoxLog.d("ffbear", "registerCallback start() : " + mDrivingInfoList.size());
        if (mDrivingInfoList.size() == 0) {
            start();
        }
        if (mDrivingInfoList.indexOf(drivingInfo) == -1) {
            mDrivingInfoList.add(drivingInfo);
            SmartBoxLog.d("ffbear", "registerCallback start() : " + mDrivingInfoList.size());
        }
    }

    /**
     * stop runs whenever the list is empty after the call, even if the callback was never
     * registered.
     */
    public void unRegisterCallback(DrivingInfo drivingInfo) {
        SmartBoxLog.d("ffbear", "unRegisterCallback start() : " + mDrivingInfoList.size());
        if (mDrivingInfoList.indexOf(drivingInfo) != -1) {
            mDrivingInfoList.remove(drivingInfo);
            SmartBoxLog.d("ffbear", "unRegisterCallback start() : " + mDrivingInfoList.size());
        }
        if (mDrivingInfoList.size() <= 0) {
            stop();
        }
    }

    public int getSpeed() {
        return speed;
    }

    public String getDirection() {
        return direction;
    }

    public void start() {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Updates are requested regardless of the result.
        }

        SmartBoxLog.d("ffbear", "DrivingInfoController start() : " + SystemClock.currentThreadTimeMillis());
        // Zero minimum time and zero minimum distance ask the GPS provider for every fix it
        // produces.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    public void stop() {
        ActivityCompat.checkSelfPermission(mContext, Manifest.permission_group.LOCATION);

        SmartBoxLog.d("ffbear", "DrivingInfoController stop() : " + SystemClock.currentThreadTimeMillis());
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        SmartBoxLog.d("ffbear", "LocationListener onLocationChanged time : " + SystemClock.currentThreadTimeMillis());
        if (location == null) {
            return;
        }
        int currentSpeed = this.speed;
        int changeSpped = (int)(location.getSpeed() * SPEED_CONSTANT);
        // While the stored speed is zero, a fix must exceed 5 km/h to count: 1.5 m/s gives 5 (5.4
        // truncated) and is ignored, 2 m/s gives 7 and is accepted. Once the stored speed is
        // nonzero every fix is accepted, including one that brings it back to zero.
        if ((currentSpeed == 0  && changeSpped > 5) || currentSpeed != 0) {
            updateLocation(location);
            for (DrivingInfo drivingInfo : mDrivingInfoList) {
                drivingInfo.updateLocation(location);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        SmartBoxLog.d("ffbear", "LocationListener onStatusChanged status : " + status );
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    private void updateLocation(Location location) {
        this.speed = (int)(location.getSpeed() * SPEED_CONSTANT);
        this.direction = getDirection(location.getBearing());
        SmartBoxLog.d("ffbear", "updateLocation speed : " + speed + "  /  direction : " + direction);
    }

    private String getDirection(float angle) {
        String direction = "--";
        // The bearing is split into 22.5-degree slots and truncated: 100 degrees gives slot 4, E;
        // 350 gives slot 15, N, so N spans slots 0 and 15. A value of 360 or more gives slot 16
        // and falls to the default "--".
        int tempAngle = (int) (angle / DIRECTION_CONSTANT);
        switch (tempAngle) {
            case 0:
            case 15:
                direction = "N";
                break;
            case 1:
            case 2:
                direction = "NE";
                break;
            case 3:
            case 4:
                direction = "E";
                break;
            case 5:
            case 6:
                direction = "SE";
                break;
            case 7:
            case 8:
                direction = "S";
                break;
            case 9:
            case 10:
                direction = "SW";
                break;
            case 11:
            case 12:
                direction = "W";
                break;
            case 13:
            case 14:
                direction = "NW";
                break;
            default:
                break;
        }

        return direction;
    }
}
