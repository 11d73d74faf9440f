/*
 * Fetches weather for the device's GPS position and hands it to a registered
 * OnWeatherDataUpdateLisntener as an icon resource, a temperature and a locality address. The
 * constructor makes this object the listener of a WeatherRequestManager and a GpsInfo.
 * refreshWeather uses two status fields to decide whether to call requestForecastGrib. onCompleted
 * routes each result, by its Weather subtype, through mWeatherHandler, which calls the listener
 * and updates those fields. initStatus must run before the first refresh: the status fields start
 * at 0, which matches no REQUEST_* value, and with that value refreshWeather does nothing.
 */
package com.garrora.ccing.wireless.launcher.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.garrora.ccing.wireless.launcher.weather.ForecastGribWeather;
import com.garrora.ccing.wireless.launcher.weather.ForecastSpaceDataWeather;
import com.garrora.ccing.wireless.launcher.weather.GpsInfo;
import com.garrora.ccing.wireless.launcher.weather.LocationConvert;
import com.garrora.ccing.wireless.launcher.weather.OnRequestWeatherListener;
import com.garrora.ccing.wireless.launcher.weather.Weather;
import com.garrora.ccing.wireless.launcher.weather.WeatherInfo;
import com.garrora.ccing.wireless.launcher.weather.WeatherRequestManager;
import com.lorrilia.ponincar.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Also registered as a View.OnClickListener, but onClick has no body.
 */
public class WeatherViewChanger implements
		OnRequestWeatherListener,
		GpsInfo.OnLOcationChangedListener,
		View.OnClickListener {
	private static final boolean TEST = false;
	/**
	 * Upper bound on how many leading entries of a short-range forecast list are scanned for base
	 * date and time.
	 */
	private static final int COUNT = 3;
	
	/**
	 * Message.what codes for mWeatherHandler; they choose which cast and branch handleMessage
	 * applies to msg.obj.
	 */
	private static final int LIVE_FORECAST = 0;
	private static final int SHORT_RANGE_FORECAST = 1;
	
	/**
	 * Values of the two status fields below. refreshWeather acts only while the short-range state
	 * is REQUEST_UNKNOWN or REQUEST_COMPLETED, so REQUEST_FAILED blocks refreshes until another
	 * path resets it.
	 */
	private static final int REQUEST_COMPLETED = 10;
	private static final int REQUEST_FAILED = 11;
	private static final int REQUEST_UNKNOWN = 12;
	
	/**
	 * Coordinates last read from GPS, narrowed to float; the live-forecast branch reads them for
	 * the address lookup.
	 */
	private float mLongitude, mLatitude;
	private View mTopWeatehrVeiw;
	private LocationConvert mLocationConvert;

	private Context mContext;
	private GpsInfo mGpsInfo;
	private TextView[] temperatureTextViewes;
	private TextView[] timeTextViewes;

    private OnWeatherDataUpdateLisntener mWeatherDataUpdateLisntener;
    
    /**
     * True from construction until onCompleted finishes without an error code; while it is true,
     * initStatus reloads the location and resets both states.
     */
    private boolean isCalledMethodFirst = false;
    
    private WeatherRequestManager mWeatherManager;
    /**
     * Live and short-range status, each holding one of the REQUEST_* values once initStatus has
     * run.
     */
    int mCompeletedLive, mCompletedShort;

	/**
	 * Scheduled retries since the last non-error result; reset by onCompleted and after the
	 * caution toast.
	 */
	private int retryCount = 0;
    
    /**
     *  단기예보 발표 시각: 1일 8회(02, 05, 08, 11, 14, 17, 20, 23 (시각 단위))
     */
	private static final int[] FORECAST_SPACE_BASETIMES = {2, 5, 8, 11, 14, 17, 20, 23};
	
	/**
	 * Base date (yyyyMMdd digits) and base time (HHmm digits) of the last short-range entry kept,
	 * parsed by isRequestedForecast.
	 */
	private String prevBaseDate, prevBaseTime;
	
	private View testBoard;
	private TextView txtTest, txtTestCount, txtUpdatedTime;
	private int testCount;

	/**
	 * Registers this object for both forecast kinds and for location changes; isCalledMethodFirst
	 * starts true so the first initStatus takes effect.
	 */
	public WeatherViewChanger(Context context) {
		mContext = context;
		mWeatherManager = new WeatherRequestManager();
		mWeatherManager.setOnRequestForecastGribListener(this);
		mWeatherManager.setOnRequestForecastSpaceDataListener(this);

		mGpsInfo = new GpsInfo(context);
		mGpsInfo.setOnLOcationChangedListener(this);
		mLocationConvert = new LocationConvert();
		isCalledMethodFirst = true;
		testCount = 0;
		prevBaseTime = null;
	}
	
	public interface OnWeatherDataUpdateLisntener {
		public void onUpdateWeatherIcon(int resId);
		public void onUpdateTemperature(float temperature);
		public void onUpdateLocationAddress(String address);
	}
	
	public void setOnWeatherDataUpdateLisntener(OnWeatherDataUpdateLisntener listener) {
		mWeatherDataUpdateLisntener = listener;
	}
	
	/**
	 * Does nothing once isCalledMethodFirst is false. A null location keeps the previous
	 * coordinates, which are 0 on the first call. Both states become REQUEST_UNKNOWN, so the next
	 * refreshWeather sends a live request.
	 */
	public void initStatus() {
		SmartBoxLog.v("####", "WeatherViewChanger]] initStatus :: isCalledMethodFirst = " + isCalledMethodFirst);
		if (isCalledMethodFirst) {
			Location l = mGpsInfo.getLocation();
			if (l != null) {
		        mLatitude = (float) l.getLatitude();
		        mLongitude = (float) l.getLongitude();
			}
			SmartBoxLog.v("####", "WeatherViewChanger]] initStatus :: mLatitude = " + mLatitude);
			SmartBoxLog.v("####", "WeatherViewChanger]] initStatus :: mLongitude = " + mLongitude);
			SmartBoxLog.v("####", "WeatherViewChanger]] initStatus :: currentTimeMillis = " + System.currentTimeMillis());
			mCompeletedLive = REQUEST_UNKNOWN;
			mCompletedShort = REQUEST_UNKNOWN;
		}
	}
	
	/**
	 * Reports false when there is no GpsInfo rather than failing.
	 */
	public boolean checkGPS() {
		if (mGpsInfo != null) {
			return mGpsInfo.isGetLocation();
		}
		return false;
	}
	
	public GpsInfo getGpsInfo() {
		return mGpsInfo;
	}
	
	public void setWeatherLayout(View v) {
		mTopWeatehrVeiw = v;
	}

	/**
	 * Serves both forecast kinds, and the Weather subtype picks the branch. A code other than
	 * NORMAL_CODE marks that kind REQUEST_FAILED, schedules a retry and returns early. So
	 * isCalledMethodFirst and retryCount are reset only on non-error results, or when weather is
	 * of neither subtype.
	 */
	@Override
	public void onCompleted(String resultCode, String resultMsg, Weather weather) {

		SmartBoxLog.v("####", "날씨 테스트 retryCount = " + retryCount);
		if (weather instanceof ForecastGribWeather) {
			SmartBoxLog.v("####", "실황 테스트 weather = " + weather);
			SmartBoxLog.v("####", "실황 테스트 requestCode = " + resultCode);
			SmartBoxLog.v("####", "실황 테스트 requestMessage = " + resultMsg);
			if (!NORMAL_CODE.equals(resultCode)) {
				mCompeletedLive = REQUEST_FAILED;
			    retryRefreshWeather();
				return;
			}
			// Parsing and listener calls are deferred to handleMessage, on the thread whose Looper
			// mWeatherHandler uses.
			mWeatherHandler.sendMessage(Message.obtain(null, LIVE_FORECAST, weather));
		} else if (weather instanceof ForecastSpaceDataWeather) {
			SmartBoxLog.v("####", "예보 테스트 weather = " + weather);
			SmartBoxLog.v("####", "예보 테스트 requestCode = " + resultCode);
			SmartBoxLog.v("####", "예보 테스트 requestMessage = " + resultMsg);
			if (!NORMAL_CODE.equals(resultCode)) {
				mCompletedShort = REQUEST_FAILED;
				retryRefreshWeather();
				return;
			}
			mWeatherHandler.sendMessage(Message.obtain(null, SHORT_RANGE_FORECAST, weather));
		}
		isCalledMethodFirst = false;
		retryCount = 0;
	}
	
	/**
	 * Built in a field initializer without a Looper argument, so it binds to the Looper of the
	 * thread that constructs this object.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mWeatherHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == LIVE_FORECAST) {
				ForecastGribWeather weather = (ForecastGribWeather) msg.obj;
				if (weather != null) {
					WeatherInfo info = weather.getWeatherInfo();
					String ptyCode = info.getWeatherInfoValue("PTY");
					String skyCode = info.getWeatherInfoValue("SKY");
					String tmp = info.getWeatherInfoValue("T1H");
					
					boolean err = false;
					
					// 주소 검색은 네트워크를 기다리므로 UI 스레드 밖에서 한다.
					final double lat = mLatitude, lng = mLongitude;
					// The coordinates are copied into finals first, so the worker thread uses the
					// values at message time even if a refresh later changes the fields.
					new Thread(new Runnable() {
						@Override
						public void run() {
							final String address = getAddress(lat, lng);
							// The address is posted back through mWeatherHandler, so the listener
							// receives it on the handler's thread, not the worker.
							mWeatherHandler.post(new Runnable() {
								@Override
								public void run() {
									if (mWeatherDataUpdateLisntener != null) {
										mWeatherDataUpdateLisntener.onUpdateLocationAddress(address);
									}
								}
							});
						}
					}).start();
				    
					// Under PTY_SUNNY the SKY code picks the icon: SKY_SUNNY gives sun, SKY_CLOUDY
					// gives cloud, and any other value gives sun-and-cloud. PTY_SNOW and PTY_RAIN
					// have their own icons, and any other PTY falls back to sun. A missing PTY, or
					// a missing SKY under PTY_SUNNY, sends no icon and sets err.
					if (ptyCode != null) {
						if (WeatherInfo.PTY_SUNNY.equals(ptyCode)) {
							if (skyCode != null) {
								if (WeatherInfo.SKY_SUNNY.equals(skyCode)) {
									if (mWeatherDataUpdateLisntener != null) {
										mWeatherDataUpdateLisntener.onUpdateWeatherIcon(R.drawable.ico_weather_sun);
									}
								} else if(WeatherInfo.SKY_CLOUDY.equals(skyCode)) {
									if (mWeatherDataUpdateLisntener != null) {
										mWeatherDataUpdateLisntener.onUpdateWeatherIcon(R.drawable.ico_weather_cloud);
									}
								} else {
									if (mWeatherDataUpdateLisntener != null) {
										mWeatherDataUpdateLisntener.onUpdateWeatherIcon(R.drawable.ico_weather_suncloud);
									}
								}
							} else {
								err = true;
							}
						} else if (WeatherInfo.PTY_SNOW.equals(ptyCode)) {
							if (mWeatherDataUpdateLisntener != null) {
								mWeatherDataUpdateLisntener.onUpdateWeatherIcon(R.drawable.ico_weather_snow);
							}
						} else if (WeatherInfo.PTY_RAIN.equals(ptyCode)) {
							if (mWeatherDataUpdateLisntener != null) {
								mWeatherDataUpdateLisntener.onUpdateWeatherIcon(R.drawable.ico_weather_rain);
							}
						} else {
							if (mWeatherDataUpdateLisntener != null) {
								mWeatherDataUpdateLisntener.onUpdateWeatherIcon(R.drawable.ico_weather_sun);
							}
						}
					} else {
						err = true;
					}
					
					// The temperature is still sent when the icon step already set err.
					if (tmp != null) {
						float temp = Float.parseFloat(tmp);
						if (mWeatherDataUpdateLisntener != null) {
							mWeatherDataUpdateLisntener.onUpdateTemperature(temp);
						}
					} else {
						err = true;
					}
					
					// Any missing value leaves the live state REQUEST_UNKNOWN. The next
					// refreshWeather, with the short-range state also UNKNOWN, then asks again.
					if (err) {
						mCompeletedLive = REQUEST_UNKNOWN;
					} else {
						mCompeletedLive = REQUEST_COMPLETED;
					}
				}
				
			} else if (msg.what == SHORT_RANGE_FORECAST) {
				synchronized (WeatherViewChanger.class) {
					ForecastSpaceDataWeather weather = (ForecastSpaceDataWeather) msg.obj;
					if (weather != null) {
						boolean err = false;
						ArrayList<WeatherInfo> infoList = (ArrayList<WeatherInfo>) weather.getWeatherInfoList();
						// A null list leaves mCompletedShort unchanged; an empty list sets it back
						// to REQUEST_UNKNOWN.
						if (infoList != null) {
							int size = infoList.size();
							if (size > 0) {
								// Only the first COUNT entries are scanned, and the last non-null
								// one wins. With five entries, index 2 supplies the base date and
								// time, or index 1 if index 2 is null.
								if (size >= COUNT) size = COUNT; 
								for (int index = 0; index < size; index++) {
									WeatherInfo info = infoList.get(index);
									if (info != null) {
										prevBaseDate = info.baseDate;
										prevBaseTime = info.baseTime;
									}
								}
							} else {
								err = true;
							}
							
							if (err) {
								mCompletedShort = REQUEST_UNKNOWN;
							} else {
								mCompletedShort = REQUEST_COMPLETED;
							}
							
							
						}
					}
				}
			}
			
			return false;
		}
	});
	
	/**
	 * Runs 3000 ms later on mWeatherHandler. While retryCount is 0 to 4 it re-inits, re-requests
	 * and counts up, so five retries follow a first failure. A sixth consecutive failure shows the
	 * toast and resets the count instead. initStatus clears REQUEST_FAILED only while
	 * isCalledMethodFirst is still true.
	 */
	private void retryRefreshWeather() {
		mWeatherHandler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	if (retryCount < 5) {
		    		SmartBoxLog.v("####", "실황 테스트 retryCount = " + retryCount);
		    		initStatus();
				    refreshWeather(System.currentTimeMillis());
				    retryCount++;
		    	} else {
		    		Toast.makeText(mContext, mContext.getString(R.string.caution_weather_data_toast), Toast.LENGTH_SHORT).show();
		    		retryCount = 0;
		    	}
		    }
		}, 3000);
	}
	
	/**
	 * Only logs: no state field changes and no retry is scheduled.
	 */
	@Override
	public void onFailed(Weather weather) {
		if (weather instanceof ForecastGribWeather) {
			SmartBoxLog.v("####", "onFailed 실황 테스트 weather = " + weather);
		} else if (weather instanceof ForecastSpaceDataWeather) {
			SmartBoxLog.v("####", "onFailed 예보 테스트 weather = " + weather);
		}
	}
	
	/**
	 * Stores fresh GpsInfo coordinates before delegating; the overload takes longitude before
	 * latitude.
	 */
	public void refreshWeather(long timeMillis) {
		mLatitude = (float) mGpsInfo.getLatitude();
		mLongitude = (float) mGpsInfo.getLongitude();
		SmartBoxLog.v("gps ponin", "WeatherViewChanger]] refreshWeather:: mLatitude = " + mLatitude);
		SmartBoxLog.v("gps ponin", "WeatherViewChanger]] refreshWeather:: mLongitude = " + mLongitude);		
		refreshWeather(timeMillis, mLongitude, mLatitude);
	}
	
	/**
	 * The only request this method sends is requestForecastGrib. With the short-range state
	 * UNKNOWN, it sends one only if the live state is also UNKNOWN, so a live COMPLETED or FAILED
	 * suppresses repeats. With the short-range state FAILED, nothing happens.
	 */
	public void refreshWeather(long timeMillis, float lon, float lat) {
		if (mCompletedShort == REQUEST_UNKNOWN) {
			if (mCompeletedLive == REQUEST_UNKNOWN && mWeatherManager != null) {
		    	mCompeletedLive = REQUEST_UNKNOWN;
		    	mWeatherManager.requestForecastGrib(timeMillis, lon, lat);
			}
		} else if (mCompletedShort == REQUEST_COMPLETED) {

			// With short-range data complete, minute 35 of any hour always forces a live request.
			// At any other minute, such as 14:20, a request goes out only if isRequestedForecast
			// finds the stored base time stale. If it is not stale, only a grid-cell change can
			// trigger one.
			Calendar calNow = Calendar.getInstance();
			calNow.setTimeInMillis(timeMillis);
			int minute = calNow.get(Calendar.MINUTE);
			if (minute == 35) {
				if (mWeatherManager != null) {
			    	mCompeletedLive = REQUEST_UNKNOWN;
			    	mWeatherManager.requestForecastGrib(timeMillis, lon, lat);
				}
			} else {
				if (!isRequestedForecast(calNow)) {
					if (mWeatherManager != null) {
				    	mCompeletedLive = REQUEST_UNKNOWN;
				    	mWeatherManager.requestForecastGrib(timeMillis, lon, lat);
					}
				} else {
					refreshWeatherAfterCompareLocation(timeMillis);
				}
			}
		}
	}

	/**
	 * Runs on the worker thread because Geocoder may block. It asks for up to five matches, but
	 * the break at the end of the loop body means only the first is used. Null fields become
	 * empty, so a match with neither field yields ", " or " ". An IOException yields an empty
	 * string.
	 */
	private String getAddress(double lat, double lng) {
		SmartBoxLog.v("####", "getAddress:: latitude= " + lat);
		SmartBoxLog.v("####", "getAddress:: longitude = " + lng);
		StringBuilder sb = new StringBuilder();
        Geocoder geocoder = new Geocoder(mContext);
    	
		try {
			List<Address> addressList = geocoder.getFromLocation(lat, lng, 5);
			// Geocoder returns null when no match or no backend service is available
			if (addressList == null) {
				return sb.toString();
			}
			for(Address addr: addressList) {
	            String adminArea = addr.getAdminArea();
            	String locality = addr.getLocality();
    			SmartBoxLog.v("####", "getAddressLine getAdminArea = " + addr.getAdminArea());
    			SmartBoxLog.v("####", "getAddressLine getLocality = " + addr.getLocality());
    			SmartBoxLog.v("####", "getAddressLine getFeatureName = " + addr.getFeatureName());
            	if (adminArea == null) {
            		adminArea = "";
            	}
            	if (locality == null) { 
            		locality = "";
            	}
        		// The four listed Korean and Chinese default locales put the admin area first
        		// ("Seoul Jung-gu"); every other locale puts the locality first ("Jung-gu,
        		// Seoul").
        		if (!Locale.getDefault().equals(Locale.KOREA) &&
        				!Locale.getDefault().equals(Locale.KOREAN) &&
        				!Locale.getDefault().equals(Locale.CHINA) &&
        				!Locale.getDefault().equals(Locale.CHINESE)) {
        			sb.append(locality);
            		sb.append(", ");
            		sb.append(adminArea);
        		} else {
            		sb.append(adminArea);
            		sb.append(" ");
            		sb.append(locality);
        		}
    			break;
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Null-safe helper; a null view is ignored.
	 */
	public void setTextToTextView(String value, TextView textView) {
		if (textView != null) {
			textView.setText(value);
		}
	}

	/**
	 * Sets the resource as the view's background, not its image source; a null view is ignored.
	 */
	public void setImageToImageView(int resId, ImageView imageView) {
		if (imageView != null) {
			imageView.setBackgroundResource(resId);
		}
	}


	/**
	 * Every location change reruns the whole refresh decision with the current time, rereading
	 * coordinates from GpsInfo.
	 */
	@Override
	public void onLocationChanged() {
		refreshWeather(System.currentTimeMillis());
	}
	
	/**
	 * Compares grid cells rather than raw coordinates. The current position goes through
	 * LocationConvert, and the result is compared by exact float equality with the manager's
	 * getLocationX/getLocationY. Only when they differ are the stored coordinates updated, the
	 * short-range state reset to UNKNOWN and a live request sent. A null location does nothing.
	 */
	private void refreshWeatherAfterCompareLocation(long timeMillis) {
		if (mGpsInfo != null) {
			Location l = mGpsInfo.getCurrentLocation();
			if (l != null) {
				if (mWeatherManager != null) {
					float preX = mWeatherManager.getLocationX();
					float preY = mWeatherManager.getLocationY();
					
					float longitude = (float) l.getLongitude();
					float latitude = (float) l.getLatitude();
					mLocationConvert.convert(longitude, latitude);
					
					float x = mLocationConvert.getX();
					float y = mLocationConvert.getY();
					
					SmartBoxLog.d("####", "refreshWeatherAfterCompareLocation]] preX = " + preX);
					SmartBoxLog.d("####", "refreshWeatherAfterCompareLocation]] preY = " + preY);
					SmartBoxLog.d("####", "refreshWeatherAfterCompareLocation]] lon = " + longitude);
					SmartBoxLog.d("####", "refreshWeatherAfterCompareLocation]] lat = " + latitude);
					SmartBoxLog.d("####", "refreshWeatherAfterCompareLocation]] x = " + x);
					SmartBoxLog.d("####", "refreshWeatherAfterCompareLocation]] y = " + y);
					if (preX != x || preY != y) {
						mLatitude = latitude;
						mLongitude = longitude;
						mCompletedShort = REQUEST_UNKNOWN;
				    	mWeatherManager.requestForecastGrib(timeMillis, longitude, latitude);
					}
				}
			}
		}
	}
	
	/**
	 * Stops GPS and drops every pending handler message and runnable, including scheduled retries
	 * and queued results. It then clears both weather objects from the manager, whose getters must
	 * return non-null here.
	 */
	public void clear() {
		if (mGpsInfo != null) {
			mGpsInfo.stopUsingGPS();
		}
		mWeatherHandler.removeCallbacksAndMessages(null);
		mWeatherManager.getForecastGribWeather().clear();
		mWeatherManager.getForecastSpaceDataWeather().clear();
	}
	
	// ----- ### utils------
	private boolean isRequestedForecast(Calendar calCompareNow) {
		
		// True only when the stored base date and hour equal, to the millisecond,
		// ForecastSpaceDataWeather.getBaseTime for the given moment. Missing or unparsable stored
		// values give false, which makes refreshWeather request again.
		if (prevBaseDate != null && prevBaseTime != null) {
			boolean res = false;
			
			try {
				int prevYear = Integer.parseInt(prevBaseDate.substring(0, 4));
				int prevMonth = Integer.parseInt(prevBaseDate.substring(4, 6));
				int prevDay = Integer.parseInt(prevBaseDate.substring(6, 8));
				SmartBoxLog.d("####", "isRequestedForecast]] prevYear = " + prevYear);
				SmartBoxLog.d("####", "isRequestedForecast]] prevMonth = " + prevMonth);
				SmartBoxLog.d("####", "isRequestedForecast]] prevDay = " + prevDay);
				
				// Base time is HHmm digits, so dividing by 100 keeps the hour; 1400 gives 14, and
				// any minutes are dropped.
				int prevHour = Integer.parseInt(prevBaseTime);
				prevHour = prevHour / 100;
				SmartBoxLog.d("####", "isRequestedForecast]] prevHour = " + prevHour);
				
				Calendar calPrev = Calendar.getInstance();
				// Calendar.set leaves milliseconds alone, so the current time is first truncated
				// to whole seconds. With seconds then set to 0, milliseconds are zero and
				// compareTo can report exact equality with an on-the-hour base time.
				long seconds = (calPrev.getTimeInMillis() / 1000) * 1000;
				calPrev.setTimeInMillis(seconds);
				// Calendar months are zero-based, hence prevMonth - 1.
				calPrev.set(prevYear, (prevMonth - 1), prevDay, (prevHour), 0, 0);
				
				SmartBoxLog.w("####", "isRequestedForecast]] b YEAR = " + calPrev.get(Calendar.YEAR));
				SmartBoxLog.w("####", "isRequestedForecast]] b MONTH = " + calPrev.get(Calendar.MONTH));
				SmartBoxLog.w("####", "isRequestedForecast]] b DAY_OF_YEAR = " + calPrev.get(Calendar.DAY_OF_MONTH));
				SmartBoxLog.w("####", "isRequestedForecast]] b HOUR_OF_DAY = " + calPrev.get(Calendar.HOUR_OF_DAY));
				SmartBoxLog.w("####", "isRequestedForecast]] b getTimeInMillis = " + calPrev.getTimeInMillis());

				Calendar calBase = ForecastSpaceDataWeather.getBaseTime(calCompareNow.getTimeInMillis());
				
				SmartBoxLog.i("####", "isRequestedForecast]] YEAR = " + calBase.get(Calendar.YEAR));
				SmartBoxLog.i("####", "isRequestedForecast]] MONTH = " + calBase.get(Calendar.MONTH));
				SmartBoxLog.i("####", "isRequestedForecast]] DAY_OF_YEAR = " + calBase.get(Calendar.DAY_OF_MONTH));
				SmartBoxLog.i("####", "isRequestedForecast]] HOUR_OF_DAY = " + calBase.get(Calendar.HOUR_OF_DAY));				
				SmartBoxLog.i("####", "isRequestedForecast]] getTimeInMillis = " + calBase.getTimeInMillis());
				SmartBoxLog.v("####", "isRequestedForecast]] HOUR_OF_DAY = " + calBase.compareTo(calPrev));
				
				int compare = calBase.compareTo(calPrev);
				if (compare == 0) {
					res = true;
				} else {
					res = false;
				}
			} catch (NumberFormatException e) {
				SmartBoxLog.e("####", "isRequestedForecast]] NumberFormatException");
				res = false;
			} catch (IndexOutOfBoundsException e) {
				SmartBoxLog.e("####", "isRequestedForecast]] IndexOutOfBoundsException");
				res = false;
			}
			return res;
		}
		return false;
	}

	/**
	 * Click events are accepted and ignored.
	 */
	@Override
	public void onClick(View v) {
	}
}
