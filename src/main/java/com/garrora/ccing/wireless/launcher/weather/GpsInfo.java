/*
 * Tracks the device position through Android's LocationManager and caches the latest fix. The
 * constructor calls getLocation, which registers this object for network provider updates. It also
 * registers for GPS updates, but only when no network fix is known, and seeds the cached Location
 * from the last known fix. Later fixes arrive through onLocationChanged, which stores them and
 * notifies the optional listener. stopUsingGPS removes the registration.
 */
package com.garrora.ccing.wireless.launcher.weather;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class GpsInfo implements LocationListener{
	private Context mContext;
	
	private boolean isGPSEnabled = false;
	private boolean isNetworkEnabled = false;
	private boolean isGetLocation = false;
	
	private Location mLocation; // location
	/**
	 * getLatitude and getLongitude return these cached values when mLocation is null. They read
	 * 0.0 until a first fix and keep the last value afterwards.
	 */
	double latitude; // latitude
	double longitude; // longitude

final private static long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10미터
/**
 * Both providers receive these as the minimum time and distance between updates: one minute and 10
 * metres.
 */
final private static long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1분
	
private OnLOcationChangedListener listener;
	
public interface OnLOcationChangedListener {
	public void onLocationChanged();
}

protected LocationManager mLocationManager;
public GpsInfo(Context context) {
	mContext = context;
	
	mLocationManager = (LocationManager) mContext
		.getSystemService(Context.LOCATION_SERVICE);
	
	getLocation();
}

public void setOnLOcationChangedListener(OnLOcationChangedListener listener) {
	this.listener = listener;
}

/**
 * Returns null when both providers are off or none has a last known fix. isGetLocation becomes
 * true whenever at least one provider is enabled, even without a fix.
 */
public Location getLocation() {
	isGPSEnabled = mLocationManager
			.isProviderEnabled(LocationManager.GPS_PROVIDER);
	
	isNetworkEnabled = mLocationManager
			.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	
	if (!isGPSEnabled && !isNetworkEnabled) {
		// GPS와 네트워크사용이 가능하지 않을때 아무것도 하지 않음
	} else {
		this.isGetLocation = true;
		
		// 네트워크 정보로 부터 위치값 얻기
		if (isNetworkEnabled) {
			mLocationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES,
					MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
			
			if (mLocationManager != null) {
				mLocation = mLocationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				
				if (mLocation != null) {
					latitude = mLocation.getLatitude();
					longitude = mLocation.getLongitude();
				}
			}
		}
		
		// GPS 정보로 부터 위치값 얻기
		if (isGPSEnabled) {
			// When the network provider already gave a last known fix, the GPS provider is not
			// registered at all.
			if (mLocation == null) {
				mLocationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
						MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
				
				if (mLocationManager != null) {
					mLocation = mLocationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					
					if (mLocation != null) {
						latitude = mLocation.getLatitude();
						longitude = mLocation.getLongitude();
					}
				}
			}
		}
	}
	
	return mLocation;
}

public Location getCurrentLocation() {
	if(mLocation!=null)
		return mLocation;
	
	return null;

}
		
public void stopUsingGPS() {
	if (mLocationManager != null) {
		mLocationManager.removeUpdates(GpsInfo.this);
	}
}

public double getLatitude() {
	if (mLocation != null) {
		latitude = mLocation.getLatitude();
	}
	
	return latitude;
}


public double getLongitude() {
	if (mLocation != null) {
		longitude = mLocation.getLongitude();
	}
	
	return longitude;
}

/**
 * GPS 나 네트워크 위치 정보가 켜져있는지 확인합니다.
 * */
public boolean isGetLocation() {
	// Both provider flags are read again on each call instead of reusing the state from
	// getLocation.
	isGPSEnabled = mLocationManager
			.isProviderEnabled(LocationManager.GPS_PROVIDER);
	isNetworkEnabled = mLocationManager
			.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	if (!isGPSEnabled && !isNetworkEnabled) {
		this.isGetLocation = false;
	} else {
		this.isGetLocation = true;
	}
	return this.isGetLocation;
}

@Override
public void onLocationChanged(Location location) {
	// The callback passes no data, so the listener reads the new position through
	// getCurrentLocation or the latitude and longitude getters.
	mLocation = location;
			
	if(listener!=null) {
		listener.onLocationChanged();
	}
	
}

@Override
public void onProviderDisabled(String provider) {
	
}

@Override
public void onProviderEnabled(String provider) {
	
}

@Override
public void onStatusChanged(String provider, int status, Bundle extras) {
	
}

private String mocLocationProvider;
/**
 * Registers a test provider under the network provider's name with fixed capabilities and enables
 * it. Android's test-provider calls need the app to be allowed to mock locations.
 */
public void setMockLocation() {
	// 테스트를 위해 Mock Provider 를 추가해줍니다.
    mocLocationProvider = "network";
    mLocationManager.addTestProvider( mocLocationProvider,
										            false, // requiresNetwork
										            false, // requiresSatellite
										            false, // requiresCell
										            false, // hasMonetaryCost
										            true, // supportsAltitude
										            true, // supportsSpeed
										            true, // supportsBearing
										            0, // powerRequirement
										            5 // accuracy
										    );

    // 새로운 Mock Location 을 업데이트하기위해 해당 메소드는 true 로 설정해줍니다.
    mLocationManager.setTestProviderEnabled( mocLocationProvider, true );	
}

}
