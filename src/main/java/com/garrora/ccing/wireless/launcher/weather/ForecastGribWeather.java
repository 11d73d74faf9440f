/*
 * Fetches the current-hour observation grid for one grid point from a remote forecast service and
 * keeps the values in one WeatherInfo keyed by category. requestWeatherData picks the base date
 * and hour with getBaseTime. requestForecstGrib then builds the query and calls connect. On a
 * non-null body it parses the result and posts message 0 to mListenerHandler, and after three null
 * results it posts message 1. The parsed values are read afterwards through getWeatherInfo.
 */
package com.garrora.ccing.wireless.launcher.weather;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForecastGribWeather extends Weather {
	private static final String FORECAST_GRIB = "ForecastGrib";

	public static final String KEY_UUU = "UUU"; // 풍속(동서성분) m/s
	public static final String KEY_VVV = "VVV"; // 풍속(남북성분) m/s
	public static final String KEY_VEC = "VEC"; // 풍향 deg
	public static final String KEY_WSD = "WSD"; // 풍속 m/s
	public static final String KEY_PTY = "PTY"; // 강수형태 code값
	public static final String KEY_REH = "REH"; // 습도 %
	public static final String KEY_RN1 = "RN1"; // 1시간 강수랑 mm
	public static final String KEY_T1H = "T1H"; // 기온 ℃
	public static final String KEY_SKY = "SKY"; // 하늘상태 code값
	public static final String KEY_LGT = "LGT"; // 낙뢰 kA(킬로암페어)
	
	private WeatherInfo mWeatherInfo = new WeatherInfo();
	
	private String mBaseDate;
	private String mBaseTime;

	private int retryCount;
	
	ForecastGribWeather() {

	}

	@Override
	public void requestWeatherData(long currentTime, float x, float y) {
		Calendar calendar = getBaseTime(currentTime);		
		String baseDate = BASEDATE_FORMAT.format(calendar.getTime());
		String baseTime = BASETIME_FORMAT.format(calendar.getTime());
		
		// Resetting here gives each new request up to two retries; the recursive retry path keeps
		// the count running.
		retryCount = 0;
		
		requestForecstGrib(baseDate, baseTime, x, y);
	}

	private void requestForecstGrib(String baseDate, String baseTime,
			float x, float y) {

		mBaseDate = baseDate;
		mBaseTime = baseTime;
		// The arguments are kept in fields so a retry reissues the same query. The grid
		// coordinates are cast to int in the query, so 60.9 becomes 60.
		mX = x;
		mY = y;

		String path = null;

		path = "http://newsky2.kma.go.kr/service/SecndSrtpdFrcstInfoService2/ForecastGrib"
				+ "?ServiceKey=YOUR_SERVICE_KEY"
				+ "&base_date="
				+ baseDate
				+ "&base_time="
				+ baseTime
				+ "&nx="
				+ String.valueOf((int) x)
				+ "&ny="
				+ String.valueOf((int) y)
				+ "&_type=json";

		String result = null;

		result = connect(path);
		// A fresh WeatherInfo before parsing means an attempt with no body leaves getWeatherInfo
		// empty rather than holding the previous response.
		mWeatherInfo = new WeatherInfo();
		
		if (result != null) {
			parseResult(result);

			// Message 0 follows any non-null body, including one whose parsing threw and set
			// mResultCode to null.
			mListenerHandler.sendEmptyMessage(0);
		} else {
			if (retryCount < 2) {
				retryCount++;

				requestForecstGrib(mBaseDate, mBaseTime, mX, mY);
			} else {
				mListenerHandler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	protected synchronized void parseResult(String result) {
		if (result != null) {
			try {
				JSONObject root = new JSONObject(result);
				JSONObject response = root.getJSONObject("response");

				JSONObject header = response.getJSONObject("header");
				mResultCode = header.getString("resultCode");
				mResultMsg = header.getString("resultMsg");

				JSONObject body = response.getJSONObject("body");
				JSONObject items = body.getJSONObject("items");

				JSONArray jsonArray = items.getJSONArray("item");

				int count = jsonArray.length();
				String category;
				String obsrValue;

				for (int i = 0; i < count; i++) {
					JSONObject item = jsonArray.getJSONObject(i);

					// Every item overwrites the base date, time and grid fields, so the last
					// item's values remain. Each item stores its obsrValue under its category, and
					// a repeated category keeps the later value.
					mWeatherInfo.baseDate = item.getString("baseDate");
					mWeatherInfo.baseTime = item.getString("baseTime");
					category = item.getString("category");
					mWeatherInfo.nx = item.getString("nx");
					mWeatherInfo.ny = item.getString("ny");
					obsrValue = item.getString("obsrValue");

					mWeatherInfo.weatherInfo.put(category, obsrValue);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mResultCode = null; // 읽지 못한 응답은 성공이 아니다.
			}
		}
	}
	
	public WeatherInfo getWeatherInfo() {
		return mWeatherInfo;
	}

	public Calendar getBaseTime(long currentTime) {
		Date time = new Date(currentTime);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(time);

		// Dropping the milliseconds lets the :35 boundary comparisons below work on whole seconds.
		long t = (calendar.getTimeInMillis() / 1000) * 1000;
		calendar.setTimeInMillis(t);

		Calendar basetime = Calendar.getInstance();
		Calendar basetime2 = Calendar.getInstance();
		Calendar ret = Calendar.getInstance();

		basetime.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), 35, 0);
		t = (basetime.getTimeInMillis() / 1000) * 1000;
		basetime.setTimeInMillis(t);
		
		basetime2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY)-1, 35, 0);
		t = (basetime2.getTimeInMillis() / 1000) * 1000;
		basetime2.setTimeInMillis(t);
		
		// Before minute 35 of the current hour the base is the previous hour, otherwise it is the
		// current hour. For example, 14:20 gives 13:00, while 14:40 or exactly 14:35:00 gives
		// 14:00. At 00:10 the hour becomes -1, which the lenient Calendar rolls to 23:00 of the
		// previous day.
		if (basetime2.compareTo(calendar) == -1
				&& basetime.compareTo(calendar) == 1) {

			ret.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY)-1 , 0, 0);

		} else {

			ret.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), 0, 0);

		}

		return ret;
	}
}
