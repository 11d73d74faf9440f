/*
 * Fetches short-range forecast rows for one grid point and regroups them into a list of
 * WeatherInfo, one per forecast date and time. requestWeatherData chooses the base date and time
 * with the static getBaseTime. reqeustForecastSpaceData then builds the query, limited to 84 rows,
 * and calls connect. On a non-null body it parses the rows and posts message 0 to
 * mListenerHandler, and after three null results it posts message 1. The list is replaced on every
 * attempt and read through getWeatherInfoList, sizeOfWeatherInfoList and getWeatherInfo.
 */
package com.garrora.ccing.wireless.launcher.weather;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForecastSpaceDataWeather extends Weather {
	private static final String FORECAST_SPACE_DATA = "ForecastSpaceData";

	public static final String KEY_S06 = "S06"; // 06시간 신적설 4cm
	public static final String KEY_POP = "POP"; // 강수확률 %
	public static final String KEY_REH = "REH"; // 습도 %
	public static final String KEY_VVV = "VVV"; // 남북바람성분 m/s
	public static final String KEY_UUU = "UUU"; // 동서바람성분 m/s
	public static final String KEY_WAV = "WAV"; // 파고 M 유의파고? -,-
	public static final String KEY_T3H = "T3H"; // 3시간기온 ℃
	public static final String KEY_WSD = "WSD"; // 풍속 m/s
	public static final String KEY_VEC = "VEC"; // 풍향 deg
	public static final String KEY_PTY = "PTY"; // 강수형태 code값
	public static final String KEY_R06 = "R06"; // 06시간 강수량 mm
	public static final String KEY_SKY = "SKY"; // 하늘상태 code값
	public static final String KEY_TMN = "TMN"; // 아침 최저기온 ℃
	public static final String KEY_TMX = "TMX"; // 낮 최고기온 ℃

	private List<WeatherInfo> mWeatherInfo = new ArrayList<WeatherInfo>();

	private String mBaseDate;
	private String mBaseTime;

	private int retryCount;

	ForecastSpaceDataWeather() {

	}

	@Override
	public void requestWeatherData(long currentTime, float x, float y) {
		Calendar calendar = getBaseTime(currentTime);
		String baseDate = BASEDATE_FORMAT.format(calendar.getTime());
		String baseTime = BASETIME_FORMAT.format(calendar.getTime());
				
		// Each new request starts with two retries available; retries recurse through
		// reqeustForecastSpaceData without resetting the count.
		retryCount = 0;
		
		reqeustForecastSpaceData(baseDate, baseTime, x, y);
	}

	private void reqeustForecastSpaceData(String baseDate, String baseTime,
			float x, float y) {

		mBaseDate = baseDate;
		mBaseTime = baseTime;
		mX = x;
		mY = y;

		String path = "http://newsky2.kma.go.kr/service/SecndSrtpdFrcstInfoService2/ForecastSpaceData"
				+ "?ServiceKey=YOUR_SERVICE_KEY"
				+ "&base_date="
				+ baseDate
				+ "&base_time="
				+ baseTime
				+ "&nx="
				+ String.valueOf((int) x)
				+ "&ny="
				+ String.valueOf((int) y) + "&_type=json&numOfRows=84";

		String result = null;

		result = connect(path);
		
		// The old list is cleared before it is replaced. Lists already returned by
		// getWeatherInfoList are separate lists, so they keep their elements.
		if(mWeatherInfo!=null) {
			mWeatherInfo.clear();
			mWeatherInfo=null;
		}
		mWeatherInfo = new ArrayList<WeatherInfo>();
		
		if (result != null) {
			parseResult(result);

			mListenerHandler.sendEmptyMessage(0);
		} else {
			if (retryCount < 2) {
				retryCount++;

				reqeustForecastSpaceData(mBaseDate, mBaseTime, mX, mY);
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

				String baseDate;
				String baseTime;
				String nx;
				String ny;
				String category;
				String fcstDate;
				String fcstTime;
				String fcstValue;

				WeatherInfo weather = null;

				// Consecutive items that share a trimmed fcstDate and fcstTime merge into one
				// WeatherInfo that maps category to fcstValue. When the pair changes, the finished
				// group is appended and a new one begins. For items T3H at 0900, SKY at 0900 and
				// T3H at 1200, the list gets two entries: 0900 holding T3H and SKY, then 1200
				// holding T3H. A pair that reappears after a different one starts a separate
				// entry.
				for (int i = 0; i < count; i++) {
					JSONObject item = jsonArray.getJSONObject(i);

					baseDate = item.getString("baseDate");
					baseTime = item.getString("baseTime");

					nx = item.getString("nx");
					ny = item.getString("ny");

					category = item.getString("category");
					fcstDate = item.getString("fcstDate");
					fcstTime = item.getString("fcstTime");
					fcstValue = item.getString("fcstValue");

					if (i == 0) {
						weather = new WeatherInfo();
						weather.baseDate = baseDate;
						weather.baseTime = baseTime;
						weather.nx = nx;
						weather.ny = ny;
						weather.weatherInfo.put(category, fcstValue);
						weather.fcstDate = fcstDate;
						weather.fcstTime = fcstTime;

					} else {
						if (weather.fcstDate == null || weather.fcstTime == null)
							continue;

						if (fcstDate.trim().equals(weather.fcstDate.trim())
								&& fcstTime.trim().equals(
										weather.fcstTime.trim())) {

							weather.weatherInfo.put(category, fcstValue);
						} else {
							// A group whose forecast date or time is empty after trimming is not
							// added.
							if (mWeatherInfo != null && weather != null && weather.fcstDate!= null && weather.fcstTime != null && !"".equals(weather.fcstDate.trim()) && !"".equals(weather.fcstTime.trim())) {
								mWeatherInfo.add(weather);
							}

							weather = new WeatherInfo();
							weather.baseDate = baseDate;
							weather.baseTime = baseTime;
							weather.nx = nx;
							weather.ny = ny;
							weather.weatherInfo.put(category, fcstValue);
							weather.fcstDate = fcstDate;
							weather.fcstTime = fcstTime;
						}
					}

					// The last item has no successor to trigger the append, so its group is
					// flushed here.
					if (i == (count - 1)) {
						if (mWeatherInfo != null && weather != null && weather.fcstDate != null && weather.fcstTime != null && !"".equals(weather.fcstDate.trim()) && !"".equals(weather.fcstTime.trim())) {
							mWeatherInfo.add(weather);
						}
					}
				}
			} catch (JSONException e) {
				// Groups appended before the failure stay in the list.
				e.printStackTrace();
				mResultCode = null; // 읽지 못한 응답은 성공이 아니다.
			}
		}
	}

	/**
	 * Returns a new list holding the same WeatherInfo objects, so callers can add or remove
	 * entries without touching the stored list.
	 */
	public List<WeatherInfo> getWeatherInfoList() {
		List<WeatherInfo> list = new ArrayList<WeatherInfo>();
		if(mWeatherInfo!=null) {
			int size = mWeatherInfo.size();
			if(size>0) {
				for(int i=0;i<size;i++) {
					list.add(mWeatherInfo.get(i));
				}
			}
		}
		
		return list;
	}
	
	public int sizeOfWeatherInfoList() {
		if(mWeatherInfo!=null) {
			return mWeatherInfo.size();
		}
		
		return 0;
	}
	
	/**
	 * pos must lie between 0 and sizeOfWeatherInfoList() - 1, or ArrayList.get throws
	 * IndexOutOfBoundsException.
	 */
	public WeatherInfo getWeatherInfo(int pos) {
		if(mWeatherInfo!=null) {
			return mWeatherInfo.get(pos);
		}
		
		return null;
	}

	/**
	 * Base times fall at hours 2, 5, 8 and so on up to 23, and each counts as usable from 20
	 * minutes past its hour. For each h the loop tests the window from (h-3):20 to h:20. A time
	 * strictly inside the window returns (h-3):00, and exactly h:20:00 returns h:00. For example,
	 * 10:00 lies between 08:20 and 11:20 and gives 08:00. At 01:00, hour -1 rolls to the previous
	 * day's 23:00, so the result is that 23:00. The extra 26 covers 23:20 to midnight.
	 */
	public static Calendar getBaseTime(long currentTime) {
		Date time = new Date(currentTime);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(time);

		long t = (calendar.getTimeInMillis() / 1000) * 1000;
		calendar.setTimeInMillis(t);

		// 0200 05 08 11 14 17 20 23 26
		int[] hours = new int[] { 2, 5, 8, 11, 14, 17, 20, 23, 26 };

		Calendar basetime1 = Calendar.getInstance();
		// Truncating to whole seconds zeroes the milliseconds, which set() leaves untouched, so
		// the equality test against the equally truncated current time can match.
		t = (basetime1.getTimeInMillis() / 1000) * 1000;
		basetime1.setTimeInMillis(t);
		
		Calendar basetime2 = Calendar.getInstance();
		t = (basetime2.getTimeInMillis() / 1000) * 1000;
		basetime2.setTimeInMillis(t);

		for (int i = 0; i < hours.length; i++) {

			basetime1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DATE), hours[i] - 3, 20, 0);
			basetime2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DATE),
					hours[i], 20, 0);

			if (basetime2.compareTo(calendar) == 0) {
				basetime2.set(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DATE), hours[i], 0, 0);
				break;
			}
			// basetime1 선상 현재시간. baetime2 후
			if (basetime1.compareTo(calendar) == -1
					&& basetime2.compareTo(calendar) == 1) {
				basetime1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DATE), hours[i] - 3, 0, 0);
				return basetime1;
			}
		}

		return basetime2;
	}
}
